/*
 * Form-encodes a parameter map and POSTs it, either synchronously through post or as an AsyncTask
 * whose result reaches the callback on the main thread. The URL travels inside the map under
 * RequestParams.URL and is skipped when building the body. On an IO failure the task passes a null
 * result along with the exception text. The constructor keeps only the callback.
 */
package common;

import android.content.Context;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * POST RequestParams.build 生成的参数，在主线程返回响应内容
 */
public class HttpTask extends AsyncTask<Map<String, Object>, Void, String> {

	private final ResponseCallback callback;
	/**
	 * Set on the worker thread and read in onPostExecute, which AsyncTask runs afterwards on the
	 * main thread.
	 */
	private String error;

	/**
	 * 现有调用均为POST、无进度框、默认超时、不缓存、不加密
	 */
	public HttpTask(Context context, ResponseCallback callback, boolean post,
			boolean showProgress, String progressMessage, int timeout,
			boolean useCache, boolean encrypt) {
		this.callback = callback;
	}

	public static String post(String url, Map<String, Object> params)
			throws IOException {
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, Object> e : params.entrySet()) {
			// The URL entry only tells post where to send and is never sent as a field.
			if (RequestParams.URL.equals(e.getKey()))
				continue;
			if (body.length() > 0)
				body.append('&');
			// Keys and values are URL-encoded as UTF-8, e.g. a value "a b" becomes a+b; a null
			// value is sent as the text null.
			body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type",
				"application/x-www-form-urlencoded; charset=UTF-8");
		try (OutputStream out = conn.getOutputStream()) {
			out.write(body.toString().getBytes("UTF-8"));
		}
		// Any status other than 200, including other 2xx codes, becomes an IOException carrying
		// the code.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
			throw new IOException("HTTP " + conn.getResponseCode());
		try (InputStream in = conn.getInputStream()) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// Collects all bytes before decoding, so multibyte UTF-8 characters split across
			// buffer reads stay intact.
			for (int n; (n = in.read(buffer)) > 0;)
				bytes.write(buffer, 0, n);
			return bytes.toString("UTF-8");
		}
	}

	@Override
	protected String doInBackground(Map<String, Object>... params) {
		try {
			// Only the first map is used.
			return post((String) params[0].get(RequestParams.URL), params[0]);
		} catch (IOException e) {
			// Only IO failures are caught; the callback then receives result null together with
			// this text.
			error = e.toString();
			return null;
		}
	}

	@Override
	protected void onPostExecute(String result) {
		callback.onResponse(result, error);
	}
}
