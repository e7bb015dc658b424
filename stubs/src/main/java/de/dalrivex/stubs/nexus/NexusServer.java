/*
 * Stand-in for a Nexus repository server, in memory, over HTTPS on this machine's loopback address
 * only, for one user with basic authentication (wrong credentials get 401). Its certificate for
 * localhost is the build's localhost.p12 beside this class (password changeit, also as localhost.pem):
 *   GET  /nexus/content/repositories/NAME[/PATH]   200 with the repository's paths or the file, 404 if missing
 *   PUT  /nexus/content/repositories/NAME/PATH     stores the file (201), 404 if the repository is missing
 *   POST /nexus/service/local/repositories         creates the repository {"data":{"id":"NAME",...}} (201)
 * Start: java de.dalrivex.stubs.nexus.NexusServer PORT USER PASSWORD
 */
package de.dalrivex.stubs.nexus;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Routes every request under /nexus/ through one handler, which first matches the Authorization
 * header against a precomputed Basic value and then branches on path and method; each repository
 * is a map from file path to bytes.
 */
public class NexusServer {

	private static final String CONTENT = "/nexus/content/repositories/";
	private static final Pattern ID = Pattern.compile("\"id\"\\s*:\\s*\"([^\"]+)\"");

	private final HttpServer server;
	private final String authorization;
	private final Map<String, Map<String, byte[]>> repositories = new ConcurrentHashMap<>();

	public NexusServer(int port, String user, String password) throws IOException, GeneralSecurityException {
		authorization = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = NexusServer.class.getResourceAsStream("localhost.p12")) {
			keyStore.load(in, "changeit".toCharArray());
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(keyStore, "changeit".toCharArray());
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(keys.getKeyManagers(), null, null);
		HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(tls));
		this.server = server;
		server.createContext("/nexus/", this::handle);
	}

	public NexusServer start() {
		server.start();
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body = read(exchange.getRequestBody());
		if (!authorization.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
			respond(exchange, 401, "Unauthorized");
		} else if (path.equals("/nexus/service/local/repositories") && exchange.getRequestMethod().equals("POST")) {
			Matcher id = ID.matcher(new String(body, StandardCharsets.UTF_8));
			if (!id.find()) {
				respond(exchange, 400, "No repository id");
			} else {
				// Only the id is read from the body, and an id that already exists keeps its files
				// and still gets 201, whereas the real server also reads the repository type,
				// provider and policy from this body.
				repositories.putIfAbsent(id.group(1), new ConcurrentHashMap<>());
				respond(exchange, 201, id.group(1));
			}
		} else if (path.startsWith(CONTENT)) {
			String[] parts = path.substring(CONTENT.length()).split("/", 2);
			Map<String, byte[]> repository = repositories.get(parts[0]);
			String file = parts.length > 1 ? parts[1] : "";
			if (repository == null) {
				respond(exchange, 404, "No repository " + parts[0]);
			} else if (exchange.getRequestMethod().equals("PUT") && !file.isEmpty()) {
				repository.put(file, body);
				respond(exchange, 201, file);
			} else if (!exchange.getRequestMethod().equals("GET")) {
				respond(exchange, 405, "Method not allowed");
			} else if (file.isEmpty()) {
				// A repository's listing here is its sorted file paths as plain text lines, not
				// the index page the real server renders.
				respond(exchange, 200, String.join("\n", new TreeMap<>(repository).keySet()));
			} else if (repository.containsKey(file)) {
				respond(exchange, 200, repository.get(file));
			} else {
				respond(exchange, 404, "No file " + file);
			}
		} else {
			respond(exchange, 404, "Not found");
		}
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static void respond(HttpExchange exchange, int status, String text) throws IOException {
		respond(exchange, status, text.getBytes(StandardCharsets.UTF_8));
	}

	private static void respond(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", "text/plain");
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws IOException, GeneralSecurityException {
		NexusServer server = new NexusServer(Integer.parseInt(args[0]), args[1], args[2]).start();
		System.out.println("Stand-in Nexus listening on localhost:" + server.getPort());
	}
}
