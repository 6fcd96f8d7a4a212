/*
 * Sends an HTTP request whose parameters are URL-encoded into the query string, optionally posting
 * a byte body, and parses the response text into the requested class with JSONUtil. The GET entry
 * point only delegates to the POST one with no body, so both share the timeouts, the status check,
 * the reading and the parsing. Any failure reaches the caller as an exception.
 */
package com.obvenex.share.data;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * @describe HTTP请求，返回JSON解析后的对象
 */
public class HttpGet {

	public static <T> T sendGetRequest(Class<T> t, String path,
			Map<String, String> params, String encoding) throws Exception {
		// With null data no request method is set, so the connection keeps its default GET.
		return sendPostRequest(t, path, params, encoding, null);
	}

	/**
	 * 参数拼在URL上，data不为空时作为请求体POST
	 */
	public static <T> T sendPostRequest(Class<T> t, String path,
			Map<String, String> params, String encoding, byte[] data) throws Exception {
		StringBuilder url = new StringBuilder(path);
		if (params != null && !params.isEmpty()) {
			url.append('?');
			for (Map.Entry<String, String> entry : params.entrySet()) {
				url.append(entry.getKey()).append('=')
						.append(URLEncoder.encode(entry.getValue(), encoding))
						.append('&');
			}
			// Drops the trailing '&', so {a="x y"} under UTF-8 gives path?a=x+y. Keys are appended
			// without encoding.
			url.deleteCharAt(url.length() - 1);
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url.toString())
				.openConnection();
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(10000);
		try {
			if (data != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				// Any body is labelled image/jpeg, whatever bytes it holds.
				conn.setRequestProperty("Content-Type", "image/jpeg");
				OutputStream out = conn.getOutputStream();
				out.write(data);
				out.close();
			}
			// Every status but 200, including redirects and 204, becomes an exception carrying the
			// code.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("HTTP " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				body.write(buffer, 0, len);
			}
			in.close();
			// The whole body is buffered first, then decoded with the same encoding that was used
			// for the parameters.
			return JSONUtil.parse(body.toString(encoding), t);
		} finally {
			// Runs even when the status check or the parsing throws.
			conn.disconnect();
		}
	}
}
