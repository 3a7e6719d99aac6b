package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for xUtils 2's HttpUtils (com.lidroid.xutils), which no registry serves: only the members the
 * app calls. Each request runs off the main thread on the platform's HttpURLConnection, form-encoded, or
 * multipart when a file is given; every callback is delivered on the main looper.
 */
public class HttpUtils {

	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
		Thread thread = new Thread(r, "HttpUtils");
		thread.setDaemon(true);
		return thread;
	});

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public void send(HttpRequest.HttpMethod method, String url, RequestCallBack<String> callBack) {
		send(method, url, new RequestParams(), callBack);
	}

	/**
	 * Returns nothing, unlike xUtils 2, whose send returns an HttpHandler that the caller can keep
	 * and cancel; here a request cannot be stopped once it is queued.
	 */
	public void send(HttpRequest.HttpMethod method, String url, RequestParams params, RequestCallBack<String> callBack) {
		mainHandler.post(callBack::onStart);
		EXECUTOR.execute(() -> {
			try {
				HttpURLConnection connection = open(method, url, params);
				try (InputStream in = connection.getInputStream()) {
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					in.transferTo(body);
					String result = body.toString(StandardCharsets.UTF_8);
					mainHandler.post(() -> callBack.onSuccess(new ResponseInfo<String>(result)));
				}
			} catch (IOException e) {
				fail(callBack, e);
			}
		});
	}

	/**
	 * Downloads url into the file target, reporting progress; autoResume and autoRename are not used.
	 */
	public void download(String url, String target, RequestParams params, boolean autoResume, boolean autoRename,
			RequestCallBack<File> callBack) {
		// Nothing is returned, unlike xUtils 2, where download returns an HttpHandler the caller
		// can cancel, so a download here always runs until it ends or fails.
		mainHandler.post(callBack::onStart);
		EXECUTOR.execute(() -> {
			try {
				HttpURLConnection connection = open(HttpRequest.HttpMethod.GET, url, params);
				long total = connection.getContentLengthLong();
				File file = new File(target);
				file.getParentFile().mkdirs();
				try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
					byte[] buffer = new byte[8192];
					long current = 0;
					mainHandler.post(() -> callBack.onLoading(total, 0, false));
					for (int n; (n = in.read(buffer)) > 0;) {
						out.write(buffer, 0, n);
						current += n;
						long done = current;
						// Progress is posted after every buffer read, unlike xUtils 2, which
						// spaces onLoading calls by the callback's rate.
						mainHandler.post(() -> callBack.onLoading(total, done, false));
					}
				}
				mainHandler.post(() -> callBack.onSuccess(new ResponseInfo<File>(file)));
			} catch (IOException e) {
				fail(callBack, e);
			}
		});
	}

	private void fail(RequestCallBack<?> callBack, IOException e) {
		HttpException error = new HttpException(e);
		mainHandler.post(() -> callBack.onFailure(error, String.valueOf(e.getMessage())));
	}

	private static HttpURLConnection open(HttpRequest.HttpMethod method, String url, RequestParams params)
			throws IOException {
		boolean hasBody = method == HttpRequest.HttpMethod.POST;
		String query = encode(params.getStringParams());
		if (!hasBody && !query.isEmpty()) {
			url += (url.contains("?") ? "&" : "?") + query;
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(15000);
		connection.setReadTimeout(30000);
		connection.setRequestMethod(method.name());
		if (hasBody) {
			connection.setDoOutput(true);
			byte[] body;
			if (params.getFileParams().isEmpty()) {
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				body = query.getBytes(StandardCharsets.UTF_8);
			} else {
				String boundary = "----HttpUtils" + System.nanoTime();
				connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
				body = multipart(params, boundary);
			}
			try (OutputStream out = connection.getOutputStream()) {
				out.write(body);
			}
		}
		int code = connection.getResponseCode();
		if (code >= 300) {
			throw new IOException("HTTP " + code + " " + connection.getResponseMessage());
		}
		return connection;
	}

	private static String encode(Map<String, String> fields) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> field : fields.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(String.valueOf(field.getValue()), "UTF-8"));
		}
		return sb.toString();
	}

	private static byte[] multipart(RequestParams params, String boundary) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Map.Entry<String, String> field : params.getStringParams().entrySet()) {
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field.getKey() + "\"\r\n\r\n"
					+ field.getValue() + "\r\n").getBytes(StandardCharsets.UTF_8));
		}
		for (Map.Entry<String, File> file : params.getFileParams().entrySet()) {
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + file.getKey()
					+ "\"; filename=\"" + file.getValue().getName()
					+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
			out.write(Files.readAllBytes(file.getValue().toPath()));
			out.write("\r\n".getBytes(StandardCharsets.UTF_8));
		}
		out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		return out.toByteArray();
	}
}
