/*
 * Stand-in for the conferencing web server, its media server and the XT endpoint's web page: one
 * HTTP server on 127.0.0.1 (plus, on request, an HTTPS port and an authenticating HTTP proxy port)
 * that routes on the last path segment: mw, AdmissionCenter, slider, branding/img/<file>, media
 * (the engines' channels), airpair.php (the XT role) and control (the other side of a meeting,
 * played by a tester or a test). Its state comes from the seed file, see State.
 */
package com.calmelio.ctm.stubs.server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

public final class StandInServer {
	/** Segments a..g of a seven-segment digit, bit 0 = a (top), clockwise, bit 6 = g (middle). */
	private static final int[] DIGITS = { 0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F };
	private static final DateTimeFormatter HTTP_DATE = DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);

	private final State state;
	private final WebApp webApp;
	private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "standin-http");
		t.setDaemon(true);
		return t;
	});
	private final HttpServer http;
	private HttpsServer https;
	private HttpServer proxy;
	private final Path seed;
	/** The meetings' redundancy server, started by the control call when it names no address. */
	private StandInServer second;

	private StandInServer(Path seed, int port) throws Exception {
		this.seed = seed;
		state = new State(seed);
		webApp = new WebApp(state);
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		http.createContext("/", this::handle);
		http.setExecutor(pool);
		http.start();
		state.address = getAddress();
	}

	/** Starts the stand-in on an ephemeral port of 127.0.0.1 with the state of that seed file. */
	public static StandInServer start(Path seed) throws Exception {
		return new StandInServer(seed, 0);
	}

	public static StandInServer start(String seed) throws Exception {
		return new StandInServer(Paths.get(seed), 0);
	}

	public static StandInServer start(Path seed, int port) throws Exception {
		return new StandInServer(seed, port);
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	/** "127.0.0.1:<port>": what to type as server address, and the tickets' MPCS. */
	public String getAddress() {
		return "127.0.0.1:" + getPort();
	}

	/** HTTPS (TLS 1.2 and 1.3) with the seed's self-signed key, on an ephemeral port; returns the port. */
	public synchronized int startTls() throws Exception {
		if (https == null) {
			char[] password = state.tlsPassword.toCharArray();
			KeyStore keys = KeyStore.getInstance("PKCS12");
			try (InputStream in = Files.newInputStream(state.dir.resolve(state.tlsKey))) {
				keys.load(in, password);
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(keys, password);
			SSLContext tls = SSLContext.getInstance("TLS");
			tls.init(kmf.getKeyManagers(), null, null);
			https = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
			https.setHttpsConfigurator(new HttpsConfigurator(tls) {
				@Override
				public void configure(HttpsParameters params) {
					SSLParameters p = tls.getDefaultSSLParameters();
					p.setProtocols(new String[] { "TLSv1.2", "TLSv1.3" });
					params.setSSLParameters(p);
				}
			});
			https.createContext("/", this::handle);
			https.setExecutor(pool);
			https.start();
		}
		return https.getAddress().getPort();
	}

	/**
	 * An HTTP proxy port: 407 with a Basic challenge until Proxy-Authorization carries these
	 * credentials, then the request (absolute URI in its request line) is served here. With a null
	 * user it asks for none (an open proxy: what the app sends to any host, e.g. an XT's page, is served here).
	 */
	public synchronized int startProxy(String user, String password) throws Exception {
		if (proxy == null) {
			String expected = user == null ? null : "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
			proxy = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
			proxy.createContext("/", ex -> {
				// The header must equal the expected string exactly, so a client that spells the
				// scheme "basic" is refused here, though HTTP treats scheme names as
				// case-insensitive.
				if (expected != null && !expected.equals(ex.getRequestHeaders().getFirst("Proxy-Authorization"))) {
					ex.getResponseHeaders().set("Proxy-Authenticate", "Basic realm=\"standin\"");
					reply(ex, 407, "text/plain", "Proxy authentication required\n".getBytes(StandardCharsets.UTF_8));
				} else if (!ex.getRequestURI().isAbsolute()) {
					reply(ex, 400, "text/plain", "A proxy request needs an absolute URI\n".getBytes(StandardCharsets.UTF_8));
				} else {
					handle(ex);
				}
			});
			proxy.setExecutor(pool);
			proxy.start();
		}
		return proxy.getAddress().getPort();
	}

	/** The control call from Java, e.g. control("meeting=1000&action=join&name=Bob"); values URL-encoded. */
	public String control(String query) {
		Map<String, String> a = new LinkedHashMap<String, String>();
		params(query, a);
		a.replaceAll((k, v) -> URLDecoder.decode(v, StandardCharsets.UTF_8));
		return control(a);
	}

	/**
	 * A failover (redundancy, unreachable) that names no address goes to a second stand-in from the
	 * same seed, which serves that meeting itself.
	 */
	private String control(Map<String, String> a) {
		String action = a.getOrDefault("action", "");
		if ((action.equals("redundancy") || action.equals("unreachable")) && !a.containsKey("address") && state.meeting(a.get("meeting")) != null) {
			try {
				synchronized (this) {
					second = second != null ? second : start(seed);
				}
			} catch (Exception e) {
				return "no second stand-in: " + e + "\n";
			}
			a.put("address", second.getAddress());
			second.control("action=redundancy&meeting=" + URLEncoder.encode(a.get("meeting"), StandardCharsets.UTF_8) + "&address=" + second.getAddress());
		}
		return state.control(a);
	}

	public void stop() {
		if (second != null) {
			second.stop();
		}
		state.close();
		http.stop(0);
		if (https != null) {
			https.stop(0);
		}
		if (proxy != null) {
			proxy.stop(0);
		}
		pool.shutdownNow();
	}

	/** Splits on '&', then on the first '='; values stay as sent (shared/ref/protocol.md §1.2). */
	private static Map<String, String> params(String raw, Map<String, String> into) {
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (!pair.isEmpty()) {
					into.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
				}
			}
		}
		return into;
	}

	private static String cookie(HttpExchange ex, String name) {
		List<String> headers = ex.getRequestHeaders().get("Cookie");
		if (headers != null) {
			for (String header : headers) {
				for (String c : header.split(";")) {
					String[] kv = c.trim().split("=", 2);
					if (kv.length == 2 && kv[0].equals(name)) {
						return kv[1].replaceAll("^\"|\"$", "");
					}
				}
			}
		}
		return null;
	}

	private static void reply(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		if (type != null) {
			ex.getResponseHeaders().set("Content-Type", type);
		}
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static void xml(HttpExchange ex, String xml) throws IOException {
		reply(ex, 200, "text/xml; charset=UTF-8", xml.getBytes(StandardCharsets.UTF_8));
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getRawPath();
			String[] segments = path.replaceAll("^/+|/+$", "").split("/+");
			String last = segments[segments.length - 1];
			String prefix = segments.length > 1 ? segments[0].toLowerCase() : "";
			Map<String, String> p = params(ex.getRequestURI().getRawQuery(), new LinkedHashMap<String, String>());
			if (ex.getRequestMethod().equals("POST")) {
				params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
			}
			String jsessionid = cookie(ex, "JSESSIONID");
			if (path.contains("/branding/img/")) {
				file(ex, last);
			} else if (last.equals("airpair.php") || "airpairgetinfo".equals(p.get("command"))) {
				xtPage(ex, p);
			} else {
				switch (last) {
				case "mw":
					xml(ex, webApp.mw(p, jsessionid, prefix));
					break;
				case "AdmissionCenter":
					xml(ex, webApp.ticket(p, jsessionid));
					break;
				case "slider":
					slide(ex, p);
					break;
				case "media":
					media(ex, p);
					break;
				case "control":
					p.replaceAll((k, v) -> URLDecoder.decode(v, StandardCharsets.UTF_8));
					reply(ex, 200, "text/plain; charset=UTF-8", control(p).getBytes(StandardCharsets.UTF_8));
					break;
				default:
					reply(ex, 404, null, new byte[0]);
				}
			}
		} catch (RuntimeException e) {
			reply(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	/** GET <base>branding/img/<name>: a file the seed names, with Last-Modified; 304 when unchanged. */
	private void file(HttpExchange ex, String name) throws IOException {
		String path = state.files.get(name);
		if (path == null) {
			reply(ex, 404, null, new byte[0]);
			return;
		}
		Path file = state.dir.resolve(path);
		long modified = Files.getLastModifiedTime(file).toMillis() / 1000;
		ex.getResponseHeaders().set("Last-Modified", HTTP_DATE.format(Instant.ofEpochSecond(modified).atZone(ZoneOffset.UTC)));
		String since = ex.getRequestHeaders().getFirst("If-Modified-Since");
		try {
			if (since != null && ZonedDateTime.parse(since, DateTimeFormatter.RFC_1123_DATE_TIME).toEpochSecond() >= modified) {
				reply(ex, 304, null, new byte[0]);
				return;
			}
		} catch (RuntimeException unreadableDate) {
			// served in full
		}
		reply(ex, 200, "image/png", Files.readAllBytes(file));
	}

	/** GET <base>slider?id=&slide=[&width=&height=]: a plain slide with its number, drawn for the request. */
	private void slide(HttpExchange ex, Map<String, String> p) throws IOException {
		int slide, w, h;
		synchronized (state) {
			State.Meeting m = null;
			for (State.Meeting x : state.meetings.values()) {
				if (x.sliderId != null && x.sliderId.equals(p.get("id"))) {
					m = x;
				}
			}
			slide = Integer.parseInt(p.getOrDefault("slide", "-1"));
			if (m == null || slide < 0 || slide >= m.slideCount) {
				reply(ex, 404, null, new byte[0]);
				return;
			}
		}
		w = Math.max(16, Math.min(4096, Integer.parseInt(p.getOrDefault("width", "1024"))));
		h = Math.max(16, Math.min(4096, Integer.parseInt(p.getOrDefault("height", "768"))));
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(0xF4F1E8));
		g.fillRect(0, 0, w, h);
		g.setColor(new Color(0x1E5AA0));
		g.fillRect(0, 0, w, h / 10);
		g.setColor(new Color(0x222222));
		String number = String.valueOf(slide + 1);
		int dh = h / 2, dw = Math.min(dh / 2, w / (number.length() * 2)), t = Math.max(1, dw / 5), gap = dw / 2;
		int x = (w - number.length() * (dw + gap) + gap) / 2, y = h / 10 + (h - h / 10 - dh) / 2;
		for (char c : number.toCharArray()) {
			int s = DIGITS[c - '0'];
			int[][] rects = { { x, y, dw, t }, { x + dw - t, y, t, dh / 2 }, { x + dw - t, y + dh / 2, t, dh - dh / 2 }, { x, y + dh - t, dw, t },
					{ x, y + dh / 2, t, dh - dh / 2 }, { x, y, t, dh / 2 }, { x, y + (dh - t) / 2, dw, t } };
			for (int i = 0; i < 7; i++) {
				if ((s & (1 << i)) != 0) {
					g.fillRect(rects[i][0], rects[i][1], rects[i][2], rects[i][3]);
				}
			}
			x += dw + gap;
		}
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(img, "png", png);
		reply(ex, 200, "image/png", png.toByteArray());
	}

	/** GET /media?conf=&cuid=&name=: an engine's channel, streamed until it or the meeting ends. */
	private void media(HttpExchange ex, Map<String, String> p) throws IOException {
		p.replaceAll((k, v) -> URLDecoder.decode(v, StandardCharsets.UTF_8));
		Channel channel = new Channel();
		State.Participant me;
		synchronized (state) {
			State.Meeting m = state.meetings.get(p.get("conf"));
			if (m != null && m.unreachable) {
				reply(ex, 503, "text/plain", "Media server unreachable\n".getBytes(StandardCharsets.UTF_8));
				return;
			}
			me = state.attach(p.get("conf"), p.get("cuid"), p.get("name"), channel);
		}
		if (me == null) {
			reply(ex, 404, "text/plain", "Unknown conference\n".getBytes(StandardCharsets.UTF_8));
			return;
		}
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		ex.sendResponseHeaders(200, 0);
		boolean ended;
		try (OutputStream out = ex.getResponseBody()) {
			ended = channel.pump(out);
		} catch (IOException gone) {
			ended = false;
		}
		if (!ended) {
			state.channelLost(me);
		}
	}

	/** The XT's web page: GET /web/airpair/airpair.php/?command=airpairgetinfo&airpairid=... */
	private void xtPage(HttpExchange ex, Map<String, String> p) throws IOException {
		String value;
		synchronized (state) {
			State.AirPair ap = state.airPairs.get(p.getOrDefault("airpairid", ""));
			State.Xt xt = state.xtAt(ex.getRequestHeaders().getFirst("Host"));
			if (ap == null) {
				value = "Error-AirpairID";
			} else if (xt == null || xt.unplugged || xt.busy || !xt.available) {
				value = "NotAvailable";
			} else {
				ap.reached.add(xt);
				value = "OK";
			}
		}
		String status = value.equals("OK") ? "" : "<STATUS><CODE>1</CODE><DESCRIPTION>" + value + "</DESCRIPTION></STATUS>";
		xml(ex, "<response><ReturnValue>" + value + "</ReturnValue>" + status + "</response>");
	}

	/** Runs alone: StandInServer [seed.xml] [port] [-tls] [-proxy user:password] */
	public static void main(String[] args) throws Exception {
		String seed = "stubs/seed.xml";
		int port = 0;
		boolean tls = false;
		String proxyUser = null;
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("-tls")) {
				tls = true;
			} else if (args[i].equals("-proxy")) {
				proxyUser = args[++i];
			} else if (args[i].matches("\\d+")) {
				port = Integer.parseInt(args[i]);
			} else {
				seed = args[i];
			}
		}
		StandInServer server = start(Paths.get(seed), port);
		System.out.println("web app, media channels, XT page and control: http://" + server.getAddress() + "/");
		if (tls) {
			System.out.println("https: https://127.0.0.1:" + server.startTls() + "/");
		}
		if (proxyUser != null) {
			String[] up = proxyUser.split(":", 2);
			System.out.println("proxy: 127.0.0.1:" + server.startProxy(up[0], up[1]));
		}
		Thread.currentThread().join();
	}
}
