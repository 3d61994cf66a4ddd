/*
 * Runs HttpUtils against the Backend rule, a server the tests fill with routes: a JSON echo, a
 * file and an image. One test shows that a request to any URL host reaches Backend with its path
 * and body kept; the other checks what each call returns when it fails.
 */
package com.ralleno.utils;

import static org.junit.Assert.*;

import com.ralleno.microaibum.Backend;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {
	@Rule
	public final Backend backend = new Backend();

	@Test
	public void theServerSettingRedirectsEveryRequestKeepingThePathAndBody() throws Exception {
		// The echo route wraps whatever body is posted, so {"siteId":1} comes back as
		// {"echo":{"siteId":1}}; x.png is 7 by 5 pixels.
		backend.json("album/start", body -> "{\"echo\":" + body + "}").file("/apps/shop", new byte[] { 1, 2, 3 })
				.image("x.png", 7, 5, 0x123456);
		assertEquals("{\"echo\":{\"siteId\":1}}",
				HttpUtils.getHttpString("http://203.0.113.10:8080/clientServer/mobile/album/start", "{\"siteId\":1}"));
		assertEquals(7, HttpUtils.getHttpImageWhole("http://images.example/staticmedia/images/x.png").getWidth());
		HttpUtils.downLoadApp("http://shop.example/apps/shop", "shop.apk");
		assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(new File(Backend.TEMP + "shop.apk").toPath()));
		HttpUtils.downLoadFile("http://203.0.113.10:8080/clientServer/mobile/album/start", "{\"a\":2}", "echo.json");
		assertEquals("{\"echo\":{\"a\":2}}", Files.readString(new File(Backend.TEMP + "echo.json").toPath()));
		// Backend records each request as path, space, body, so this checks that downLoadFile
		// posted its JSON.
		assertTrue(backend.requests.contains("/clientServer/mobile/album/start {\"a\":2}"));
	}

	@Test
	public void failuresGiveAnEmptyTextANullImageAndNoFile() {
		assertEquals("", HttpUtils.getHttpString("http://203.0.113.10:8080/clientServer/mobile/missing", "{}"));
		assertNull(HttpUtils.getHttpImageWhole("http://images.example/staticmedia/images/missing.png"));
		HttpUtils.downLoadApp("http://shop.example/apps/missing", "missing.apk");
		assertFalse(new File(Backend.TEMP + "missing.apk").exists());
		// With the setting at a closed port, the empty text comes from a connection failure, not
		// from a missing route.
		System.setProperty("microalbum.server", "127.0.0.1:1"); // nothing listens there
		assertEquals("", HttpUtils.getHttpString("http://203.0.113.10:8080/clientServer/mobile/album/start", "{}"));
	}
}
