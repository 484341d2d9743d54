// Stand-in for the app's API server (not part of the app): one request as the routes see it.
package standin;

import java.util.HashMap;
import java.util.Map;

/** The endpoint name and the merged query and body parameters of one request. */
public class Request {

	/** A file part of a multipart body. */
	public static class Upload {
		public final String fileName;
		public final byte[] bytes;

		Upload(String fileName, byte[] bytes) {
			this.fileName = fileName;
			this.bytes = bytes;
		}
	}

	public final String method;
	/** The last path segment, e.g. "UserLogin". */
	public final String endpoint;
	public final Map<String, String> params = new HashMap<String, String>();
	public final Map<String, Upload> files = new HashMap<String, Upload>();

	Request(String method, String endpoint) {
		this.method = method;
		this.endpoint = endpoint;
	}

	/** The parameter's value, or "" when it was not sent. */
	public String param(String name) {
		String value = params.get(name);
		return value == null ? "" : value;
	}
}
