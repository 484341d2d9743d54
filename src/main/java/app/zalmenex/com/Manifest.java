/*
 * Declares one permission name constant, JPUSH_MESSAGE, under this app's package.
 */
package app.zalmenex.com;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="app.zalmenex.com.permission.JPUSH_MESSAGE";
  }
}
