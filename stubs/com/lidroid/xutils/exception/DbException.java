// Stand-in for xUtils 2's com.lidroid.xutils.exception.DbException: the checked exception DbUtils throws.
package com.lidroid.xutils.exception;

/**
 * This stub has no no-argument or message-with-cause constructor.
 */
public class DbException extends Exception {

	private static final long serialVersionUID = 1L;

	public DbException(String message) {
		super(message);
	}

	public DbException(Throwable cause) {
		super(cause);
	}
}
