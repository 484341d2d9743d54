// Stand-in for xUtils 2's com.lidroid.xutils.http.RequestParams: the body parameters of a POST, kept in
// the order they were added, for HttpConnectService to send (strings, and stream parts as file uploads).
package com.lidroid.xutils.http;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {

	/** A file part of the body: the stream is read once when the request is sent. */
	public static class StreamPart {
		public final String name;
		public final InputStream in;
		public final long length;
		public final String fileName;

		public StreamPart(String name, InputStream in, long length, String fileName) {
			this.name = name;
			this.in = in;
			this.length = length;
			this.fileName = fileName;
		}
	}

	private final List<String[]> stringParams = new ArrayList<String[]>();
	private final List<StreamPart> streamParams = new ArrayList<StreamPart>();

	public void addBodyParameter(String name, String value) {
		stringParams.add(new String[] { name, value });
	}

	public void addBodyParameter(String name, InputStream in, long length, String fileName) {
		streamParams.add(new StreamPart(name, in, length, fileName));
	}

	/** Each entry is {name, value}; a value may be null when the caller passed null. */
	public List<String[]> getStringParams() {
		return stringParams;
	}

	public List<StreamPart> getStreamParams() {
		return streamParams;
	}
}
