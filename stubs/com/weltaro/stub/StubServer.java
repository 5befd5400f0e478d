// The server stand-in for the cotton trading app: serves ../shared/API.md's calls (POST /api) on
// 127.0.0.1, from the seed file /stub-data.json, plus the version file, its placeholder apk and the ad
// images. The calls' work is in StubState; this class is the HTTP side and the start/reset API.
package com.weltaro.stub;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.StandardMBean;

public final class StubServer {

	/** What other copies of this class (e.g. in a Robolectric sandbox's class loader) call. */
	public interface Control {
		String command(String cmd);
	}

	private static Control control; // this copy's way to the running stand-in
	private static HttpServer server; // set only in the copy that bound the port
	private static StubState state;
	private static byte[] apk;
	private static String versionFile; // a test's own version file, until the next reset

	private StubServer() {
	}

	/**
	 * Starts the stand-in on the port of config.properties' api_url, once per JVM: when this JVM
	 * already serves that port (from this or another class loader's copy), it only connects to it.
	 */
	public static synchronized void ensureStarted() {
		if (control == null) {
			attach(configPort());
		}
	}

	/** Forgets every change: reloads the state from the seed file. */
	public static void reset() {
		command("reset");
	}

	/** Serves this text as the version file in place of the seed's, until the next reset (tests). */
	public static void serveVersionFile(String text) {
		command("version\t" + text);
	}

	/** The last SMS code "sent" to a mobile number, a login name or a member id; null if none. */
	public static String lastSmsCode(String mobileOrUser) {
		return command("sms\t" + mobileOrUser);
	}

	/** The last password "sent" to a member (by login name, mobile or member id); null if none. */
	public static String lastNewPassword(String mobileOrUser) {
		return command("pwd\t" + mobileOrUser);
	}

	/** The address the stand-in answers on, e.g. http://127.0.0.1:18080 (for building URLs). */
	public static String baseUrl() {
		return command("base");
	}

	/** Runs the stand-in by hand: optional argument the port, else config.properties'. */
	public static void main(String[] args) throws Exception {
		attach(args.length > 0 ? Integer.parseInt(args[0]) : configPort());
		System.out.println("[stub] serving " + baseUrl() + "/api ; Ctrl-C stops it");
		new CountDownLatch(1).await();
	}

	private static String command(String cmd) {
		Control c;
		synchronized (StubServer.class) {
			ensureStarted();
			c = control;
		}
		return c.command(cmd);
	}

	static int configPort() {
		String url = ResourceBundle.getBundle("config").getString("api_url").trim();
		int port = URI.create(url).getPort();
		return port < 0 ? 80 : port;
	}

	private static synchronized void attach(int port) {
		try {
			MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
			ObjectName name = new ObjectName("com.weltaro.stub:type=StubServer,port=" + port);
			if (!mbs.isRegistered(name)) {
				start(port);
				mbs.registerMBean(new StandardMBean(StubServer::local, Control.class), name);
				control = StubServer::local;
				return;
			}
			control = cmd -> {
				try {
					return (String) mbs.invoke(name, "command", new Object[] { cmd },
							new String[] { String.class.getName() });
				} catch (Exception e) {
					throw new IllegalStateException("stub: " + e, e);
				}
			};
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new IllegalStateException("stub: cannot start on 127.0.0.1:" + port + ": " + e, e);
		}
	}

	private static void start(int port) throws Exception {
		HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		s.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-http");
			t.setDaemon(true);
			return t;
		}));
		s.createContext("/", StubServer::handle);
		state = new StubState(loadSeed(), s.getAddress().getPort());
		server = s;
		Thread t = new Thread(s::start); // a daemon starter: the server's threads then keep no JVM alive
		t.setDaemon(true);
		t.start();
		t.join();
		System.out.println("[stub] listening on " + state.base);
	}

	private static synchronized String local(String cmd) {
		String[] c = cmd.split("\t", 2);
		switch (c[0]) {
		case "reset":
			state = new StubState(loadSeed(), server.getAddress().getPort());
			versionFile = null;
			return "ok";
		case "version":
			versionFile = c[1];
			return "ok";
		case "sms":
			return state.sms.get(c[1]);
		case "pwd":
			return state.passwords.get(c[1]);
		case "base":
			return state.base;
		default:
			throw new IllegalArgumentException("stub: unknown command " + c[0]);
		}
	}

	private static JsonObject loadSeed() {
		InputStream in = StubServer.class.getResourceAsStream("/stub-data.json");
		if (in == null) {
			throw new IllegalStateException("stub: /stub-data.json is not on the class path");
		}
		try (InputStreamReader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
			return new JsonParser().parse(r).getAsJsonObject();
		} catch (Exception e) {
			throw new IllegalStateException("stub: bad /stub-data.json: " + e, e);
		}
	}

	private static void handle(HttpExchange ex) {
		int status = 200;
		String type = "application/json; charset=UTF-8";
		byte[] body;
		try {
			String path = ex.getRequestURI().getPath();
			byte[] in = ex.getRequestBody().readAllBytes();
			synchronized (StubServer.class) {
				if (path.equals("/api")) {
					Map<String, String> p = form(ex.getRequestURI().getRawQuery());
					p.putAll(form(new String(in, StandardCharsets.UTF_8)));
					String out = state.call(p);
					if (out.startsWith("<")) {
						type = "text/html; charset=UTF-8";
					}
					body = out.getBytes(StandardCharsets.UTF_8);
				} else if (path.equals("/mobile/version_guanjia.xml")) {
					type = "text/xml; charset=UTF-8";
					body = (versionFile != null ? versionFile : state.versionXml()).getBytes(StandardCharsets.UTF_8);
				} else if (path.equals("/mobile/guanjia.apk")) {
					type = "application/vnd.android.package-archive";
					body = apk();
				} else if (path.startsWith("/img/") && (body = state.image(path.substring(5))) != null) {
					type = "image/png";
				} else {
					status = 404;
					type = "text/plain; charset=UTF-8";
					body = ("not found: " + path).getBytes(StandardCharsets.UTF_8);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			body = StubState.envelope(1, "stub: " + e, null).getBytes(StandardCharsets.UTF_8);
		}
		try {
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(status, body.length);
			ex.getResponseBody().write(body);
		} catch (Exception e) {
			System.out.println("[stub] cannot answer: " + e);
		} finally {
			ex.close();
		}
	}

	private static Map<String, String> form(String s) {
		Map<String, String> m = new HashMap<>();
		if (s != null && !s.isEmpty()) {
			for (String pair : s.split("&")) {
				int eq = pair.indexOf('=');
				String k = eq < 0 ? pair : pair.substring(0, eq);
				String v = eq < 0 ? "" : pair.substring(eq + 1);
				m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
			}
		}
		return m;
	}

	/** The placeholder apk: a small zip holding one text entry. */
	private static byte[] apk() throws Exception {
		if (apk == null) {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			try (ZipOutputStream z = new ZipOutputStream(b)) {
				z.putNextEntry(new ZipEntry("README.txt"));
				z.write("placeholder apk served by the server stand-in\n".getBytes(StandardCharsets.UTF_8));
				z.closeEntry();
			}
			apk = b.toByteArray();
		}
		return apk;
	}
}
