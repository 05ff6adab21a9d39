/*
 * Stand-in for the shop's API server, which can't be had: a small working replacement on the
 * JDK's HTTP server, listening on loopback. It answers the calls that ConnectionServiceBinder
 * builds (<apiUrl>/<market>/api/<call>?device_id=...), the /channel/ and CMS pages, the image
 * URLs it hands out, the placeholder videos of stubs/video and a page standing in for PayPal, from the seed data in stubs/seed.json and
 * the state that the calls build up (carts, accounts, orders, favourites).
 * Tests call start(port)/stop(); main(String[]) runs it alone (port argument, default 8780).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Each request becomes a Request, whose query and body are merged into one parameter map before
 * handle routes it by raw path. Image, generator, video, channel, CMS and PayPal paths are served
 * directly, and an image name holding '/' or not ending in .png falls back to grey.png. Any other
 * path's last segment names an API call: ShopCatalog answers it first, then ShopAccounts, under a
 * lock on accounts, and an unknown call gets a 404 error object inside an HTTP 200. Any exception
 * becomes a 500 JSON error, and the exchange is closed either way.
 */
public final class ShopApiServer implements HttpHandler {

	public static final int DEFAULT_PORT = 8780;

	private final File stubsDir;
	private final ShopCatalog catalog;
	private final ShopAccounts accounts;
	private HttpServer server;
	private ExecutorService executor;

	public ShopApiServer() throws IOException {
		this(findStubsDir());
	}

	public ShopApiServer(File stubsDir) throws IOException {
		this.stubsDir = stubsDir;
		String seed = new String(Files.readAllBytes(new File(stubsDir, "seed.json").toPath()), StandardCharsets.UTF_8);
		this.catalog = new ShopCatalog((Map<String, Object>) Json.parse(seed));
		this.accounts = new ShopAccounts(catalog);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		ShopApiServer shopServer = new ShopApiServer();
		shopServer.start(port);
		System.out.println("Shop API stand-in listening on http://127.0.0.1:" + shopServer.getPort());
	}

	/** Starts listening on 127.0.0.1; port 0 picks a free port. Returns the port in use. */
	public synchronized int start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this);
		executor = Executors.newFixedThreadPool(4);
		server.setExecutor(executor);
		server.start();
		return getPort();
	}

	public synchronized void stop() {
		if (server != null) {
			server.stop(0);
			executor.shutdownNow();
			server = null;
		}
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** The folder holding seed.json and images/: -Dstubserver.dir, else stubs/ above the working directory. */
	static File findStubsDir() {
		String configured = System.getProperty("stubserver.dir");
		if (configured != null) {
			return new File(configured);
		}
		for (File dir = new File(System.getProperty("user.dir")).getAbsoluteFile(); dir != null; dir = dir.getParentFile()) {
			if (new File(dir, "stubs/seed.json").isFile()) {
				return new File(dir, "stubs");
			}
		}
		throw new IllegalStateException("stubs/seed.json not found above " + System.getProperty("user.dir"));
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getRawPath();
			Request request = new Request(exchange);
			if (path.startsWith("/images/item/")) {
				sendImage(exchange, catalog.itemImage(path.substring("/images/item/".length()), request.i("nr", 0)) + ".png");
			} else if (path.startsWith("/images/")) {
				sendImage(exchange, path.substring("/images/".length()));
			} else if (path.equals("/image_generator")) {
				sendGeneratedImage(exchange, request);
			} else if (path.startsWith("/channel/")) {
				send(exchange, 200, "text/html", catalog.channelPage(request, decode(path.substring("/channel/".length()))));
			} else if (path.startsWith("/video/")) {
				sendVideo(exchange, decode(path.substring("/video/".length())));
			} else if (path.startsWith("/cms/")) {
				send(exchange, 200, "text/html", catalog.cmsHtml(request, decode(path.substring("/cms/".length()))));
			} else if (path.startsWith("/paypal/")) {
				String html;
				synchronized (accounts) {
					html = accounts.paypalPage(request, path.substring("/paypal/".length()));
				}
				send(exchange, 200, "text/html", html);
			} else {
				String call = path.substring(path.lastIndexOf('/') + 1);
				Object answer;
				synchronized (accounts) {
					answer = answer(call, request);
				}
				if (answer == null) {
					answer = ShopCatalog.error(404, "Unknown call: " + call);
				}
				send(exchange, 200, "application/json", Json.write(answer));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(exchange, 500, "application/json", Json.write(ShopCatalog.error(500, String.valueOf(e))));
		} finally {
			exchange.close();
		}
	}

	/** The JSON answer of one API call, or null when the call is unknown. */
	private Object answer(String call, Request r) {
		Object answer = catalog.answer(call, r);
		if (answer == null) {
			answer = accounts.answer(call, r);
		}
		return answer;
	}

	private void sendImage(HttpExchange exchange, String name) throws IOException {
		String file = decode(name);
		if (file.indexOf('/') >= 0 || !file.endsWith(".png")) {
			file = "grey.png";
		}
		File image = new File(new File(stubsDir, "images"), file);
		if (!image.isFile()) {
			image = new File(new File(stubsDir, "images"), "grey.png");
		}
		sendFile(exchange, image, "image/png");
	}

	/** A placeholder video of stubs/video (a one-colour clip), by the file name an item's video_url ends with. */
	private void sendVideo(HttpExchange exchange, String name) throws IOException {
		File video = new File(new File(stubsDir, "video"), name);
		if (name.indexOf('/') >= 0 || !video.isFile()) {
			send(exchange, 404, "text/plain", "This video does not exist.");
			return;
		}
		sendFile(exchange, video, "video/mp4");
	}

	private static void sendFile(HttpExchange exchange, File file, String type) throws IOException {
		byte[] bytes = Files.readAllBytes(file.toPath());
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/**
	 * The image generator that image_generator_url names: the image of image_url (one of ours, under
	 * /images/), scaled to the width asked for, else passed through as it is.
	 */
	private void sendGeneratedImage(HttpExchange exchange, Request request) throws IOException {
		String url = request.s("image_url");
		int at = url == null ? -1 : url.indexOf("/images/");
		String name = at < 0 ? "grey.png" : url.substring(at + "/images/".length()).split("[?#]")[0];
		int width = request.i("width", 0);
		if (width <= 0) {
			sendImage(exchange, name);
			return;
		}
		File file = new File(new File(stubsDir, "images"), decode(name));
		java.awt.image.BufferedImage image = file.isFile() && name.indexOf('/') < 0 ? javax.imageio.ImageIO.read(file) : null;
		if (image == null) {
			image = javax.imageio.ImageIO.read(new File(new File(stubsDir, "images"), "grey.png"));
		}
		int height = Math.max(1, image.getHeight() * width / image.getWidth());
		java.awt.image.BufferedImage scaled = new java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D g = scaled.createGraphics();
		g.drawImage(image, 0, 0, width, height, null);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		javax.imageio.ImageIO.write(scaled, "png", out);
		exchange.getResponseHeaders().set("Content-Type", "image/png");
		exchange.sendResponseHeaders(200, out.size());
		try (OutputStream body = exchange.getResponseBody()) {
			out.writeTo(body);
		}
	}

	private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	/**
	 * One request: the query and the body (form fields with PHP-style brackets, a JSON body, a
	 * "json_data" field holding JSON, or multipart parts) merged into one parameter map.
	 */
	public static final class Request {
		final Map<String, Object> params = new LinkedHashMap<String, Object>();
		byte[] upload;
		final String base;
		final String method;
		/** The market of an API call, the first segment of /<market>/api/<call> or /<market>/shops/<number>/<call>. */
		final String market;

		Request(HttpExchange exchange) throws IOException {
			String host = exchange.getRequestHeaders().getFirst("Host");
			base = "http://" + (host != null ? host : "127.0.0.1:" + exchange.getLocalAddress().getPort());
			method = exchange.getRequestMethod();
			String[] segments = exchange.getRequestURI().getRawPath().split("/");
			market = segments.length > 3 ? decode(segments[1]) : null;
			String query = exchange.getRequestURI().getRawQuery();
			if (query != null) {
				parseForm(query);
			}
			byte[] body = readAll(exchange.getRequestBody());
			if (body.length == 0) {
				return;
			}
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			type = type == null ? "" : type.toLowerCase();
			String text = new String(body, StandardCharsets.UTF_8);
			if (type.startsWith("multipart/")) {
				parseMultipart(body, type);
			} else if (type.contains("json") || text.trim().startsWith("{")) {
				try {
					Object json = Json.parse(text.trim());
					if (json instanceof Map) {
						params.putAll((Map<String, Object>) json);
					}
				} catch (IllegalArgumentException e) {
					parseForm(text);
				}
			} else {
				parseForm(text);
			}
			Object jsonData = params.get("json_data");
			if (jsonData instanceof Map) {
				params.putAll((Map<String, Object>) jsonData);
			}
		}

		private static byte[] readAll(InputStream in) throws IOException {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		}

		private void parseForm(String form) {
			for (String pair : form.split("&")) {
				if (pair.isEmpty()) {
					continue;
				}
				int eq = pair.indexOf('=');
				String key = decode(eq < 0 ? pair : pair.substring(0, eq));
				String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
				put(key, value);
			}
		}

		/** Puts one form value; "a[b][]" style keys build nested maps and lists, JSON text is parsed. */
		void put(String key, String value) {
			Object parsed = value;
			String trimmed = value.trim();
			if ((trimmed.startsWith("{") && trimmed.endsWith("}")) || (trimmed.startsWith("[") && trimmed.endsWith("]"))) {
				try {
					parsed = Json.parse(trimmed);
				} catch (IllegalArgumentException e) {
					parsed = value;
				}
			}
			int bracket = key.indexOf('[');
			if (bracket <= 0 || !key.endsWith("]")) {
				params.put(key, parsed);
				return;
			}
			List<String> path = new ArrayList<String>();
			path.add(key.substring(0, bracket));
			for (String part : key.substring(bracket + 1, key.length() - 1).split("\\]\\[", -1)) {
				path.add(part);
			}
			Object container = params;
			for (int i = 0; i < path.size(); i++) {
				String segment = path.get(i);
				boolean last = i == path.size() - 1;
				Object next = last ? parsed : null;
				if (!last) {
					String following = path.get(i + 1);
					next = following.isEmpty() || following.matches("\\d+") ? new ArrayList<Object>() : new LinkedHashMap<String, Object>();
				}
				container = putInto(container, segment, next, last);
			}
		}

		private static Object putInto(Object container, String segment, Object value, boolean last) {
			if (container instanceof Map) {
				Map<String, Object> map = (Map<String, Object>) container;
				Object existing = map.get(segment);
				if (!last && (existing instanceof Map || existing instanceof List)) {
					return existing;
				}
				map.put(segment, value);
				return value;
			}
			List<Object> list = (List<Object>) container;
			if (segment.isEmpty()) {
				list.add(value);
				return value;
			}
			int index = Integer.parseInt(segment);
			while (list.size() <= index) {
				list.add(null);
			}
			if (!last && (list.get(index) instanceof Map || list.get(index) instanceof List)) {
				return list.get(index);
			}
			list.set(index, value);
			return value;
		}

		private void parseMultipart(byte[] body, String type) {
			int b = type.indexOf("boundary=");
			if (b < 0) {
				return;
			}
			String boundary = "--" + type.substring(b + 9).replace("\"", "").split(";")[0].trim();
			String raw = new String(body, StandardCharsets.ISO_8859_1);
			for (String part : raw.split(java.util.regex.Pattern.quote(boundary))) {
				int headerEnd = part.indexOf("\r\n\r\n");
				if (headerEnd < 0) {
					continue;
				}
				String headers = part.substring(0, headerEnd);
				String content = part.substring(headerEnd + 4);
				if (content.endsWith("\r\n")) {
					content = content.substring(0, content.length() - 2);
				}
				java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
				if (!name.find()) {
					continue;
				}
				if (headers.contains("filename=") || headers.toLowerCase().contains("content-type: image")) {
					upload = content.getBytes(StandardCharsets.ISO_8859_1);
				} else {
					put(name.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
				}
			}
		}

		/** The first of the given keys that holds a non-empty value, as text. */
		public String s(String... keys) {
			for (String key : keys) {
				Object value = params.get(key);
				if (value != null && !(value instanceof Map) && !(value instanceof List) && !value.toString().isEmpty()
						&& !value.toString().equals("null")) {
					return value.toString();
				}
			}
			return null;
		}

		public int i(String key, int fallback) {
			String value = s(key);
			try {
				return value == null ? fallback : (int) Double.parseDouble(value);
			} catch (NumberFormatException e) {
				return fallback;
			}
		}

		public String deviceId() {
			String id = s("device_id");
			return id == null ? "" : id;
		}

		/** A list value; a map with index keys counts as a list too. */
		public static List<Object> list(Object value) {
			if (value instanceof List) {
				return (List<Object>) value;
			}
			List<Object> list = new ArrayList<Object>();
			if (value instanceof Map) {
				list.addAll(((Map<String, Object>) value).values());
			} else if (value != null && !value.toString().isEmpty()) {
				list.add(value);
			}
			return list;
		}

		public Map<String, Object> map(String key) {
			Object value = params.get(key);
			return value instanceof Map ? (Map<String, Object>) value : null;
		}
	}
}
