/*
 * Robolectric tests of the share wrapper and the SDK beneath it. They cover a WeChat share when
 * WeChat is absent and the thumbnail size. They also check how the SDK's background thread stores
 * entries while the network type changes.
 */
package com.ralleno.lib.share;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.sharesdk.framework.AbstractWeibo;
import cn.sharesdk.framework.a.c;
import cn.sharesdk.framework.a.g;
import cn.sharesdk.framework.a.i;
import cn.sharesdk.framework.a.j;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class ShareLibsTest {
	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void weChatIsReportedMissingAndAShareIsSentAsAWebPageWithAThumbnail() throws Exception {
		ShareLibs.initShareLibs(app);
		// With no WeChat app present, checkVersion is false and the share request is only logged
		// under the WXAPI tag.
		assertFalse(ShareLibs.checkVersion());
		ShareLibs.share2WX("微相册", "快来", "http://shop.example/app", Bitmap.createBitmap(300, 200,
				Bitmap.Config.ARGB_8888), Configure.TIMELINE_PLATFORM);
		String sent = ShadowLog.getLogsForTag("WXAPI").get(0).msg;
		// The pattern requires scene=1 for the timeline platform and a byte count that starts with
		// a nonzero digit, which proves a thumbnail was made.
		assertTrue(sent, sent.matches("sendReq webpage\\d+ scene=1 title=微相册 description=快来 "
				+ "url=http://shop.example/app thumb=[1-9]\\d* bytes: no WeChat"));
		ShareLibs.destroyShareLibs(app);
	}

	@Test
	public void thumbnailsAreTheTopLeftSquareScaledTo120() throws Exception {
		Bitmap wide = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		BufferedImage thumb = ImageIO.read(new ByteArrayInputStream(Configure.bmpToByteArray(wide, true)));
		// A 300×200 bitmap gives 120×120: the 200×200 top-left square scaled down. The true
		// argument recycles the source.
		assertEquals(120, thumb.getWidth());
		assertEquals(120, thumb.getHeight());
		assertTrue(wide.isRecycled());
	}

	private void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	@Test
	public void theSdkEventThreadKeepsEventsOnlyWhileStartedAndQueuesALastOneOnStop() throws Exception {
		cn.sharesdk.framework.a.a.c store = cn.sharesdk.framework.a.a.c.a(app);
		// Counting first keeps entries already in the shared store out of the check.
		int before = store.a().size();
		// The network changes before each step, so each stored entry's k holds the type at that
		// step: wifi at init, cell at the add, none at stop.
		network(ConnectivityManager.TYPE_WIFI);
		AbstractWeibo.initSDK(app);
		j thread = j.a(app);
		network(ConnectivityManager.TYPE_MOBILE);
		thread.a(new c());
		network(-1);
		AbstractWeibo.stopSDK(app);
		// The join has a time limit, so a thread that never ends fails the assertion instead of
		// hanging the test.
		thread.join(5000);
		assertFalse(thread.isAlive());

		List<c> kept = store.a().subList(before, store.a().size());
		assertEquals(3, kept.size());
		assertTrue(kept.get(0) instanceof i);
		assertTrue(kept.get(2) instanceof g);
		assertEquals("wifi", kept.get(0).k);
		assertEquals("cell", kept.get(1).k);
		assertEquals("none", kept.get(2).k);
		assertEquals(app.getPackageName(), kept.get(1).j);

		// Stopped: a new event is dropped.
		j.a(app).a(new c());
		// The sleep gives a dropped entry time to show up before the count is checked.
		Thread.sleep(300);
		assertEquals(before + 3, store.a().size());
	}
}
