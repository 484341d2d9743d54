/*
 * Runs HTTP GET or multipart POST requests on a shared cached thread pool and hands the response
 * body to a callback on the main thread. Callers set url and resultCode, then call one connect
 * method. Both values are read when the request starts, so the object can be reused for another
 * request. apiUrl rewrites and escapes the address on the worker thread just before sending. A
 * cancelable progress dialog is shown only for a live Activity on the main thread, and it is
 * dismissed before the callback runs.
 */
package com.valvadex.wedoli.http;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.http.RequestParams;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络请求：GET/POST 在后台线程执行，回调在主线程执行一次（失败时内容为 ""）。
 * 系统属性 wedoli.api（如 http://127.0.0.1:8080）设置时，替换每个地址的协议、主机和端口。
 */
public class HttpConnectService {

	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
	private static final Handler MAIN = new Handler(Looper.getMainLooper());
	/**
	 * One boundary serves the whole process and is fixed when the class loads. The same value goes
	 * into the Content-Type header and between the parts.
	 */
	private static final String BOUNDARY = "----wedoli" + System.currentTimeMillis();

	private String url;
	private int resultCode;

	public void setUrl(String url) {
		this.url = url;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	/**
	 * 按设置 wedoli.api 改写地址的协议、主机和端口，空格和中文按 UTF-8 转义
	 */
	public static String apiUrl(String url) {
		String api = System.getProperty("wedoli.api");
		if (api != null && !api.equals("")) {
			int start = url.indexOf("://");
			int path = url.indexOf('/', start < 0 ? 0 : start + 3);
			// An address with no slash after the host becomes just the property value.
			url = api + (path < 0 ? "" : url.substring(path));
		}
		StringBuilder encoded = new StringBuilder();
		for (char c : url.toCharArray()) {
			// Printable ASCII other than space is kept as is, including '%', so text that is
			// already escaped is not escaped twice. Anything else is written as percent-escaped
			// UTF-8 bytes; a Chinese character, for example, is three bytes and becomes three %XX
			// groups.
			if (c > ' ' && c < 127) {
				encoded.append(c);
			} else {
				try {
					for (byte b : String.valueOf(c).getBytes("UTF-8")) {
						encoded.append(String.format("%%%02X", b & 0xff));
					}
				} catch (java.io.UnsupportedEncodingException e) {
					encoded.append(c);
				}
			}
		}
		return encoded.toString();
	}

	public void connectGet(Context context, final GetCallBack callBack, String loadingText) {
		// resultCode is copied here, so a later setResultCode call does not change the code of a
		// request already in flight.
		final int code = resultCode;
		request(context, url, null, loadingText, new Reply() {
			@Override
			public void deliver(String body) {
				callBack.getCallBack(code, body);
			}
		});
	}

	public void connectPost(Context context, final PostCallBack callBack, RequestParams params, String loadingText) {
		final int code = resultCode;
		request(context, url, params, loadingText, new Reply() {
			@Override
			public void deliver(String body) {
				callBack.postCallBack(code, body);
			}
		});
	}

	public void connectPost(Context context, final PostCallBackWithMessageId callBack, RequestParams params,
			String loadingText, final String messageId) {
		final int code = resultCode;
		request(context, url, params, loadingText, new Reply() {
			@Override
			public void deliver(String body) {
				callBack.postCallBack(code, body, messageId);
			}
		});
	}

	private interface Reply {
		void deliver(String body);
	}

	private void request(Context context, final String address, final RequestParams params, String loadingText,
			final Reply reply) {
		// The dialog is created on the caller's thread before the work is queued. It is null when
		// showDialog declines to show one.
		final ProgressDialog dialog = showDialog(context, loadingText);
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				String body;
				try {
					body = send(apiUrl(address), params);
				} catch (Exception e) {
					e.printStackTrace();
					// Any failure becomes "", so the callback still runs and the dialog is still
					// dismissed.
					body = "";
				}
				final String result = body;
				MAIN.post(new Runnable() {
					@Override
					public void run() {
						// The dialog can be null or already closed by the user, since it is
						// cancelable. Dismissing it can throw once its window is gone, so the
						// error is caught and the reply is still delivered.
						if (dialog != null && dialog.isShowing()) {
							try {
								dialog.dismiss();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						reply.deliver(result);
					}
				});
			}
		});
	}

	private static ProgressDialog showDialog(Context context, String loadingText) {
		// No dialog is shown unless the context is a running Activity, the text is non-empty and
		// this is the main thread.
		if (!(context instanceof Activity) || loadingText == null || loadingText.equals("")
				|| ((Activity) context).isFinishing() || Looper.myLooper() != Looper.getMainLooper()) {
			return null;
		}
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(loadingText);
		dialog.setCancelable(true);
		dialog.show();
		return dialog;
	}

	private static String send(String address, RequestParams params) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
		// Timeouts are in milliseconds: 15 seconds to connect and 30 seconds for each read.
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		try {
			// Any non-null params, even an empty set, switch the request to POST. GET requests
			// pass null.
			if (params != null) {
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
				OutputStream out = conn.getOutputStream();
				// Each string parameter is a [name, value] pair. All text parts are written before
				// any file part.
				for (String[] param : params.getStringParams()) {
					out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + param[0]
							+ "\"\r\n\r\n" + param[1] + "\r\n").getBytes("UTF-8"));
				}
				for (RequestParams.StreamPart part : params.getStreamParams()) {
					out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + part.name
							+ "\"; filename=\"" + part.fileName
							+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
					// Each stream is read to its end and then closed here.
					copy(part.in, out);
					part.in.close();
					out.write("\r\n".getBytes("UTF-8"));
				}
				out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
				out.close();
			}
			// Only status 200 is read. Any other status returns "", the same as a failure.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "";
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			copy(conn.getInputStream(), body);
			// The body is decoded as UTF-8 whatever charset the response declares.
			return body.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	private static void copy(InputStream in, OutputStream out) throws Exception {
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
	}
}
