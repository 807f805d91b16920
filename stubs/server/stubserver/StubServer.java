/*
 * Stands in for the app's backend server, which can't be had: the HTTP API that the app's code
 * calls as /api/<Controller>/<action>/token/<t>/<name>/<value>/... on its made-up hosts
 * (stubs/hosts routes them all to 127.0.0.1). This file is the HTTP side: port 80 (http) and
 * 443 (https, key target/stub.p12), every host answered the same way; Api.java does the work.
 * Run on its own: java -cp <test classes and class path> stubserver.StubServer (from the project root).
 */
package stubserver;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/*
 * A plain socket server rather than com.sun.net.httpserver: the app puts unencoded Chinese in
 * some paths (the city of Home/recommendPeople), which the JDK client sends as raw UTF-8 and
 * com.sun.net.httpserver refuses with 400.
 */
public final class StubServer {

	/** For tests: whether the server has the real-name check open. */
	public static volatile boolean realNameOpen = true;
	/** Names of the fields that arrived over plain http, for the tests' transport checks. */
	public static final Set<String> CLEARTEXT = ConcurrentHashMap.newKeySet();

	private static boolean started;

	/** For tests: while set, a request whose path contains this text gets no answer (the connection just closes), as when the network fails. */
	public static volatile String unreachable;
	private static final ExecutorService POOL = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "stub-server");
		t.setDaemon(true);
		return t;
	});

	/** Starts the server once per JVM; a second call returns at once. */
	public static synchronized void start() {
		if (started) return;
		started = true;
		try {
			Api.load(Path.of("stubs/server"));
			InetAddress local = InetAddress.getByName("service.example"); // where the hosts setting points the app
			ServerSocket http = new ServerSocket(80, 50, local);
			char[] pw = "changeit".toCharArray();
			KeyStore ks = KeyStore.getInstance("PKCS12");
			try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore", "target/stub.p12"))) {
				ks.load(in, pw);
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, pw);
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
			ServerSocket https = ssl.getServerSocketFactory().createServerSocket(443, 50, local);
			for (ServerSocket ss : new ServerSocket[] {http, https})
				POOL.execute(() -> {
					while (true) {
						try {
							Socket s = ss.accept();
							POOL.execute(() -> serve(s));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
		} catch (BindException e) {
			// another process (e.g. the README's server) already answers on these ports
			System.err.println("stub server: ports 80/443 taken, using the server already running");
		} catch (Exception e) {
			throw new IllegalStateException("stub server failed to start", e);
		}
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("stub server on ports 80 and 443 of the hosts setting's address");
		Thread.currentThread().join();
	}

	private static void serve(Socket s) {
		try (s) {
			InputStream in = new BufferedInputStream(s.getInputStream());
			String[] request = line(in).split(" ");
			Map<String, String> head = new HashMap<>();
			for (String h = line(in); !h.isEmpty(); h = line(in))
				if (h.indexOf(':') > 0) head.put(h.substring(0, h.indexOf(':')).trim().toLowerCase(), h.substring(h.indexOf(':') + 1).trim());
			byte[] bodyIn = in.readNBytes(Integer.parseInt(head.getOrDefault("content-length", "0")));
			String target = request.length > 1 ? request[1] : "/";
			String path = target.contains("?") ? target.substring(0, target.indexOf('?')) : target;
			String down = unreachable;
			if (down != null && path.contains(down)) return;
			Map<String, String> p = new HashMap<>();
			if (target.contains("?")) form(p, target.substring(target.indexOf('?') + 1));
			if (head.getOrDefault("content-type", "").contains("x-www-form-urlencoded"))
				form(p, new String(bodyIn, StandardCharsets.UTF_8));
			Object out;
			String mime = "application/json; charset=utf-8";
			if (path.startsWith("/img/") || path.startsWith("/voice/")) {
				out = Api.file(path.substring(path.indexOf('/', 1) + 1));
				mime = path.startsWith("/img/") ? "image/png" : "audio/amr";
			} else if (path.startsWith("/api/")) {
				String[] seg = path.substring(5).split("/", -1);
				for (int i = 2; i < seg.length; i += 2)
					p.put(dec(seg[i]), i + 1 < seg.length ? dec(seg[i + 1]) : "");
				if (!(s instanceof SSLSocket)) CLEARTEXT.addAll(p.keySet());
				out = seg.length < 2 ? null : Api.call(seg[0] + "/" + seg[1], p);
				if (out instanceof String) mime = "text/html; charset=utf-8";
			} else {
				out = null;
			}
			if (out == null) System.err.println("stub server: no answer for " + request[0] + " " + path);
			byte[] body = out == null ? "{\"code\":404,\"info\":\"not found\"}".getBytes(StandardCharsets.UTF_8)
					: out instanceof byte[] ? (byte[]) out : out.toString().getBytes(StandardCharsets.UTF_8);
			OutputStream os = s.getOutputStream();
			os.write(((out == null ? "HTTP/1.1 404 Not Found" : "HTTP/1.1 200 OK") + "\r\nContent-Type: "
					+ (out == null ? "application/json; charset=utf-8" : mime) + "\r\nContent-Length: " + body.length
					+ "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
			os.write(body);
			os.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** One header line; the request line may carry raw UTF-8 (unencoded Chinese). */
	private static String line(InputStream in) throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) if (c != '\r') b.write(c);
		return b.toString(StandardCharsets.UTF_8);
	}

	private static void form(Map<String, String> p, String s) {
		if (s == null || s.isEmpty()) return;
		for (String kv : s.split("&")) {
			int eq = kv.indexOf('=');
			if (eq > 0) p.put(URLDecoder.decode(kv.substring(0, eq), StandardCharsets.UTF_8),
					URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
		}
	}

	private static String dec(String s) {
		return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
	}
}
