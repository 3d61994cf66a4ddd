/*
 * Tests the cover screen in two modes. Online, it fetches the shop name, slogan and start image
 * from album/start, stores them in the Info preferences and opens the album after two seconds.
 * Offline, it shows the stored values, sends no request and opens the album after three seconds.
 * Each test configures the Backend rule before building the activity, so the first request reaches
 * the local server.
 */
package com.ralleno.microaibum;

import static com.ralleno.microaibum.Backend.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import com.ralleno.models.Constants;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CoverActivityTest {
	@Rule
	public final Backend backend = new Backend();

	private static String text(CoverActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheServersShopKeepsItAndOpensTheAlbumAfterTwoSeconds() throws Exception {
		// The startImg name in the JSON is also the name the image is served under, so the cover's
		// background can be loaded.
		backend.json("album/start", "{\"success\":true,\"object\":{\"siteName\":\"Lens Shop\","
				+ "\"slogan\":\"Every moment\",\"startImg\":\"start.png\"}}").image("start.png", 30, 40, 0x336699);
		CoverActivity cover = Robolectric.buildActivity(CoverActivity.class).setup().get();
		// The shop name comes from the network answer, so it is polled rather than asserted right
		// after setup.
		waitFor(() -> "Lens Shop".equals(text(cover, R.id.shopNameTV)));
		assertEquals("Every moment", text(cover, R.id.sloganTV));
		assertNotNull(cover.findViewById(R.id.containerRL).getBackground());

		SharedPreferences info = cover.getSharedPreferences("Info", Context.MODE_PRIVATE);
		assertEquals("Lens Shop", info.getString("siteName", null));
		assertEquals("start.png", info.getString("imageUrl", null));
		// No IMEI here: a random id is kept and sent as the token.
		assertEquals(info.getString("uuid", null), Constants.IMEI);
		// requests.get(0) is the album/start call; its body must carry the kept id as the token.
		assertTrue(backend.requests.get(0).contains("\"token\":\"" + Constants.IMEI + "\""));

		// Nothing has started yet, because the two-second delay waits on the paused main looper.
		assertNull(shadowOf(cover).getNextStartedActivity());
		// Advances the looper clock by exactly the two-second delay.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent album = shadowOf(cover).getNextStartedActivity();
		assertEquals(AlbumActivity.class.getName(), album.getComponent().getClassName());

		// The album's exit result closes the cover too.
		shadowOf(cover).receiveResult(album, android.app.Activity.RESULT_CANCELED, new Intent());
		assertTrue(cover.isFinishing());
	}

	@Test
	public void offlineShowsTheKeptShopAndOpensTheAlbumAfterThreeSeconds() {
		Context app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("Info", Context.MODE_PRIVATE).edit()
				.putString("siteName", "Kept Shop").putString("slogan", "Kept slogan").commit();
		// With a null active network the activity takes its offline path.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		CoverActivity cover = Robolectric.buildActivity(CoverActivity.class).setup().get();
		assertEquals("Kept Shop", text(cover, R.id.shopNameTV));
		assertEquals("Kept slogan", text(cover, R.id.sloganTV));

		// At 2.5 s nothing has started; the further 0.5 s reaches the 3 s mark, when the album
		// opens.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		assertNull(shadowOf(cover).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(AlbumActivity.class.getName(),
				shadowOf(cover).getNextStartedActivity().getComponent().getClassName());
		// The offline path made no request to the server.
		assertTrue(backend.requests.isEmpty());
	}
}
