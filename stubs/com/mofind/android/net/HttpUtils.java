/* Stand-in for the maker's helper library com.mofind (HTTP client): HttpURLConnection on a worker thread, result on the main thread. */
package com.mofind.android.net;

import android.os.Handler;
import android.os.Looper;

import com.mofind.android.base.L;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class HttpUtils {
	private static final String TAG = "HttpUtils";
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 20000;
	private static final String CHARSET = "UTF-8";

	/** Receives the outcome of one request on the main thread. isResult is true for an HTTP 200 answer. */
	public interface HttpResultCallback {
		void result(String url, boolean isResult, String result);
	}

	private static final ExecutorService POOL = Executors.newFixedThreadPool(4, new ThreadFactory() {
		private int count = 0;

		@Override
		public synchronized Thread newThread(Runnable r) {
			Thread t = new Thread(r, "HttpUtils-" + (++count));
			t.setDaemon(true);
			return t;
		}
	});

	public static void startHttpGet(final String url, final HttpResultCallback callback) {
		POOL.execute(new Runnable() {
			@Override
			public void run() {
				request(url, "GET", null, callback);
			}
		});
	}

	public static void startHttpPost(final String url, final Map<String, String> params, final HttpResultCallback callback) {
		final String body = encodeParams(params);
		POOL.execute(new Runnable() {
			@Override
			public void run() {
				request(url, "POST", body, callback);
			}
		});
	}

	private static String encodeParams(Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		if (params == null) {
			return "";
		}
		try {
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (e.getKey() == null) {
					continue;
				}
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(e.getKey(), CHARSET));
				sb.append('=');
				sb.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), CHARSET));
			}
		} catch (IOException e) {
			L.e(TAG, "encode params", e);
		}
		return sb.toString();
	}

	private static void request(String url, String method, String body, HttpResultCallback callback) {
		boolean ok = false;
		String text = "";
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setRequestMethod(method);
			conn.setUseCaches(false);
			conn.setRequestProperty("Accept-Charset", CHARSET);
			if (body != null) {
				byte[] data = body.getBytes(CHARSET);
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
				conn.setFixedLengthStreamingMode(data.length);
				OutputStream out = conn.getOutputStream();
				try {
					out.write(data);
				} finally {
					out.close();
				}
			}
			int code = conn.getResponseCode();
			InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
			text = readAll(in);
			ok = code == HttpURLConnection.HTTP_OK;
			if (!ok) {
				L.e(TAG, method + " " + url + " -> HTTP " + code);
			}
		} catch (Exception e) {
			L.e(TAG, method + " " + url + " failed", e);
			ok = false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		deliver(callback, url, ok, text);
	}

	private static String readAll(InputStream in) throws IOException {
		if (in == null) {
			return "";
		}
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				bos.write(buf, 0, n);
			}
			return new String(bos.toByteArray(), CHARSET);
		} finally {
			in.close();
		}
	}

	private static void deliver(final HttpResultCallback callback, final String url, final boolean ok, final String text) {
		if (callback == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.result(url, ok, text);
			}
		});
	}
}
