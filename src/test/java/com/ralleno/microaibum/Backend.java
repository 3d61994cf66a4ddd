/*
 * Runs a local HTTP server for each test and points the app at it through the microalbum.server
 * system property, so the code under test talks to this server. Tests register answers per request
 * path with json, file and image before they start an activity. hold can wrap an answer that is
 * already registered, so its response waits until a latch opens. The server thread records each
 * request and looks up its answer, while waitFor lets the test thread drive the Robolectric main
 * looper as those responses arrive. before empties the temp directory, so files saved by an
 * earlier test cannot satisfy a later one.
 */
package com.ralleno.microaibum;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import javax.imageio.ImageIO;

import org.junit.rules.ExternalResource;

/**
 * Test fixture: the shop's backend and image host on 127.0.0.1, reached through the
 * "microalbum.server" setting, for each test (a JUnit rule). Answers are set per path; every request
 * is recorded.
 */
public class Backend extends ExternalResource {
	/**
	 * Directory where downloaded images and apks are expected to land; tests read file sizes from
	 * it, and before deletes it recursively.
	 */
	public static final String TEMP = "/mnt/sdcard/microalbum/temp/";
	private HttpServer server;
	/**
	 * Keyed by exact request path without the query. The function gets the request body as UTF-8
	 * and returns the response bytes, or null for a 404. The map is concurrent because the server
	 * thread reads it while the test thread adds to it.
	 */
	private final Map<String, Function<String, byte[]>> answers = new ConcurrentHashMap<>();
	/**
	 * Each entry is "path body" in arrival order, so tests can check requests.get(0) for the first
	 * call.
	 */
	public final List<String> requests = new CopyOnWriteArrayList<>();

	@Override
	protected void before() throws Exception {
		deleteTemp(new File(TEMP));
		// Port 0 makes the OS pick a free port; the chosen port is read back after start.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			requests.add(path + " " + body);
			Function<String, byte[]> answer = answers.get(path);
			byte[] out = answer == null ? null : answer.apply(body);
			// No registered answer, or an answer returning null, gives a 404 with no body (length
			// -1); otherwise the reply is 200 with the exact byte count.
			exchange.sendResponseHeaders(out == null ? 404 : 200, out == null ? -1 : out.length);
			if (out != null) exchange.getResponseBody().write(out);
			exchange.close();
		});
		server.start();
		System.setProperty("microalbum.server", "127.0.0.1:" + server.getAddress().getPort());
	}

	/** Answers POSTs to /clientServer/mobile/ + path with json, computed from the request body. */
	public Backend json(String path, Function<String, String> json) {
		// The request body is passed through, so an answer can depend on it, for example on the
		// modeId of a siteinfo call.
		answers.put("/clientServer/mobile/" + path, body -> json.apply(body).getBytes(StandardCharsets.UTF_8));
		return this;
	}

	public Backend json(String path, String json) {
		return json(path, body -> json);
	}

	/**
	 * Registers raw bytes under the full path, unlike json, which adds the mobile API prefix.
	 */
	public Backend file(String path, byte[] data) {
		answers.put(path, body -> data);
		return this;
	}

	/** Holds the answers to path until release is counted down, for 5 s at most. */
	public Backend hold(String path, CountDownLatch release) {
		// Wraps the answer registered at this moment, so the path's answer must be set before hold
		// is called. await returns after 5 s even if the latch is never counted down.
		Function<String, byte[]> answer = answers.get(path);
		answers.put(path, body -> {
			try {
				release.await(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			return answer.apply(body);
		});
		return this;
	}

	/** Serves a solid PNG of the given size and colour as /staticmedia/images/name. */
	public Backend image(String name, int width, int height, int rgb) throws Exception {
		// TYPE_INT_RGB has no alpha channel, and the PNG keeps the given width and height, which
		// tests assert on.
		BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < width; x++)
			for (int y = 0; y < height; y++) img.setRGB(x, y, rgb);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(img, "png", png);
		return file("/staticmedia/images/" + name, png.toByteArray());
	}

	@Override
	protected void after() {
		// Stops at once and clears the property, so the next test's before sets a fresh port.
		server.stop(0);
		System.clearProperty("microalbum.server");
	}

	/** Runs the main looper until the condition holds, for up to 10 s of real time. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Uses a wall-clock deadline because answers come from real threads that the paused looper
		// does not drive.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Runs queued main-thread work first, so callbacks posted by background loaders are
			// delivered before the check.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in time");
			Thread.sleep(20);
		}
	}

	/**
	 * Depth-first: children are deleted before their directory, because File.delete does not
	 * remove a non-empty directory. listFiles returns null for a plain file or a missing path,
	 * which ends the recursion.
	 */
	private static void deleteTemp(File f) {
		File[] children = f.listFiles();
		if (children != null) for (File c : children) deleteTemp(c);
		f.delete();
	}
}
