package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 测试用的服务端：代替 App 的服务器接口 {host}/LFHAPI/V_1_0/clientapi.ashx?action=N
 * 和 {host}/upload/ 下的文件（真实的服务器在这里拿不到）。只用于测试，不属于 App。
 * 只绑定 127.0.0.1；状态都在内存里，启动时从 stubs/server/seed.json 读入
 * （目录取系统属性 stubs.dir，否则为工作目录下的 stubs/server）。
 */
public class ApiServer {
	static final String API = "/LFHAPI/V_1_0/clientapi.ashx";

	private final HttpServer server;
	private final ExecutorService pool = Executors.newCachedThreadPool();
	private final Api api;
	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

	private ApiServer(int port) throws IOException {
		Path dir = Paths.get(System.getProperty("stubs.dir", "stubs/server"));
		api = new Api(dir);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext(API, this::answer);
		server.createContext("/upload/", this::file);
		server.setExecutor(pool);
		server.start();
	}

	public static ApiServer start(int port) throws IOException {
		return new ApiServer(port);
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] args) throws IOException {
		ApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println(s.url());
	}

	// 接口：action 取自查询串，字段取自表单或 multipart
	private void answer(HttpExchange ex) throws IOException {
		try {
			Map<String, String> query = new HashMap<>();
			form(query, ex.getRequestURI().getRawQuery());
			Req r = parse(ex);
			Object ans;
			synchronized (api) {
				try {
					ans = api.handle(query.get("action"), r);
				} catch (Exception e) {
					ans = Api.no("服务器错误：" + e);
				}
			}
			send(ex, 200, "application/json; charset=utf-8", gson.toJson(ans).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	// 文件：种子图片、版本文件和运行时上传的文件
	private void file(HttpExchange ex) throws IOException {
		try {
			String name = ex.getRequestURI().getPath().substring("/upload/".length());
			Path p = api.files.find(name);
			if (p == null) {
				send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 200, type(name), Files.readAllBytes(p));
			}
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		ex.getResponseBody().write(body);
	}

	static String type(String name) {
		String n = name.toLowerCase();
		if (n.endsWith(".png")) return "image/png";
		if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
		if (n.endsWith(".gif")) return "image/gif";
		if (n.endsWith(".txt")) return "text/plain; charset=utf-8";
		if (n.endsWith(".apk")) return "application/vnd.android.package-archive";
		return "application/octet-stream";
	}

	/** 一个请求的字段：文本字段和文件 */
	static class Req {
		final Map<String, String> f = new HashMap<>();
		final Map<String, Part> files = new HashMap<>();

		String get(String k) {
			String v = f.get(k);
			return v == null ? "" : v.trim();
		}
	}

	/** multipart 里的一个文件 */
	static class Part {
		final String filename;
		final byte[] data;

		Part(String filename, byte[] data) {
			this.filename = filename;
			this.data = data;
		}
	}

	static Req parse(HttpExchange ex) throws IOException {
		Req r = new Req();
		byte[] body = ex.getRequestBody().readAllBytes();
		String ct = ex.getRequestHeaders().getFirst("Content-Type");
		Matcher b = ct == null ? null : Pattern.compile("(?i)boundary=\"?([^\";]+)\"?").matcher(ct);
		if (ct != null && ct.toLowerCase().startsWith("multipart/form-data") && b.find()) {
			multipart(r, body, b.group(1));
		} else {
			form(r.f, new String(body, StandardCharsets.UTF_8));
		}
		return r;
	}

	static void form(Map<String, String> to, String s) {
		if (s == null || s.isEmpty()) return;
		for (String kv : s.split("&")) {
			if (kv.isEmpty()) continue;
			int i = kv.indexOf('=');
			String k = i < 0 ? kv : kv.substring(0, i);
			String v = i < 0 ? "" : kv.substring(i + 1);
			to.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	static void multipart(Req r, byte[] b, String boundary) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(b, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length + 2; // 跳过分隔行末尾的 CRLF（或结尾的 "--"）
			int next = indexOf(b, delim, start);
			if (next < 0) break;
			int head = indexOf(b, blank, start);
			if (head >= 0 && head < next) {
				String headers = new String(b, start, head - start, StandardCharsets.UTF_8);
				byte[] data = Arrays.copyOfRange(b, head + 4, Math.max(head + 4, next - 2));
				String name = param(headers, "name"), filename = param(headers, "filename");
				if (name != null && filename != null) {
					if (data.length > 0 || !filename.isEmpty()) r.files.put(name, new Part(filename, data));
				} else if (name != null) {
					r.f.put(name, new String(data, StandardCharsets.UTF_8));
				}
			}
			pos = next;
		}
	}

	private static String param(String headers, String key) {
		Matcher m = Pattern.compile("(?i)(?:^|[;\\s])" + key + "=\"([^\"]*)\"").matcher(headers);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] b, byte[] p, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= b.length - p.length; i++) {
			for (int j = 0; j < p.length; j++) {
				if (b[i + j] != p[j]) continue outer;
			}
			return i;
		}
		return -1;
	}
}
