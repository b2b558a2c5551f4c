package com.galrelio.canasta;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Base of the tests whose application start posts to the fixed hosts the code names
 * (CanastaApplication.onCreate: installation report, update check). The build points the JVM's HTTP
 * proxy at a closed local port, so every such request fails at once and no test reaches outside; a
 * test about HTTP starts a {@link LocalServer} and points the proxy at it.
 */
public abstract class LocalHostTestBase {

	/**
	 * Runs the main looper until the condition holds (requests answer from background threads).
	 */
	public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(10);
		}
		fail("condition not met in 5 s");
	}

	/**
	 * Waits until every Fetcher/Retainer request has ended, then runs what they posted.
	 */
	public static void settleRequests() throws InterruptedException {
		idleUntil(() -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t.isAlive() && t.getName().equals("Fetcher")));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * A local HTTP server standing in for the hosts the code names (reached through the proxy):
	 * answers each path with the status and body set for it (404 otherwise) and keeps every
	 * request as "METHOD uri body".
	 */
	public static class LocalServer implements AutoCloseable {
		public final List<String> requests = new CopyOnWriteArrayList<String>();
		private final Map<String, Object[]> answers = new ConcurrentHashMap<String, Object[]>();
		private final HttpServer server;
		private final String previousPort = System.getProperty("http.proxyPort");

		public LocalServer() throws IOException {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/", exchange -> {
				String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body);
				Object[] answer = answers.getOrDefault(exchange.getRequestURI().getPath(),
						new Object[] { 404, new byte[0] });
				byte[] bytes = (byte[]) answer[1];
				exchange.sendResponseHeaders((Integer) answer[0], bytes.length == 0 ? -1 : bytes.length);
				OutputStream out = exchange.getResponseBody();
				out.write(bytes);
				out.close();
			});
			server.start();
			System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		}

		public void answer(String path, int status, String body) {
			answer(path, status, body.getBytes(StandardCharsets.UTF_8));
		}

		public void answer(String path, int status, byte[] body) {
			answers.put(path, new Object[] { status, body });
		}

		/** The requests containing the text. */
		public long count(String text) {
			return requests.stream().filter(r -> r.contains(text)).count();
		}

		@Override
		public void close() {
			server.stop(0);
			System.setProperty("http.proxyPort", previousPort);
		}
	}
}
