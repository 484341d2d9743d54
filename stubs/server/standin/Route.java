// Stand-in for the app's API server (not part of the app): one endpoint of the stand-in server.
package standin;

import org.json.JSONObject;

/**
 * Answers one endpoint. The reply gets "status" "200" and a "message" when it has none;
 * a refused request throws {@link ApiServer.Refused}.
 */
public interface Route {
	JSONObject handle(Request request) throws Exception;
}
