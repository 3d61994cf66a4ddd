/*
 * Tests the shop-app download page. Its name and slogan come from intent extras at once, the icon
 * loads asynchronously from the image host, and the download button saves a file into TEMP and
 * starts an installer intent. External storage is reported mounted before each test. The saved
 * file's 9 bytes match what the local server serves at /apps/shop.
 */
package com.ralleno.microaibum;

import static com.ralleno.microaibum.Backend.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadShopAppTest {
	@Rule
	public final Backend backend = new Backend();
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		// External storage is reported mounted so the page can write the download.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		backend.image("shop.png", 24, 24, 0xff8800).file("/apps/shop", "apk bytes".getBytes());
	}

	@Test
	public void showsTheShopAppAndItsDownloadSavesTheFileAndOpensTheInstaller() throws Exception {
		Intent intent = new Intent(app, DownloadShopApp.class).putExtra("appIcon", "shop.png")
				.putExtra("appName", "Shop App").putExtra("appSlogan", "Buy more")
				.putExtra("appUrl", "http://shop.example/apps/shop");
		// The icon comes over the network: the screen is up before it arrives.
		CountDownLatch icon = new CountDownLatch(1);
		// The icon answer is held before the activity is built, so its first request waits.
		backend.hold("/staticmedia/images/shop.png", icon);
		DownloadShopApp page = Robolectric.buildActivity(DownloadShopApp.class, intent).setup().get();
		assertEquals("Shop App", ((TextView) page.findViewById(R.id.nameTextView)).getText().toString());
		assertEquals("Buy more", ((TextView) page.findViewById(R.id.sloganTextView)).getText().toString());
		ImageView iconView = page.findViewById(R.id.iconImageView);
		// Still held, so no drawable can be set yet.
		assertNull(iconView.getDrawable());
		icon.countDown();
		waitFor(() -> iconView.getDrawable() != null);
		// A width of 24 shows that the server's icon was decoded.
		assertEquals(24, ((BitmapDrawable) iconView.getDrawable()).getBitmap().getWidth());

		page.findViewById(R.id.downloadButton).performClick();
		Intent[] install = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so the lambda keeps that result in
		// the array instead of calling it again.
		waitFor(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		File apk = new File(install[0].getData().getPath());
		// Canonical paths are compared, so different spellings of the same file still match.
		assertEquals(new File(Backend.TEMP + "shop.apk").getCanonicalPath(), apk.getCanonicalPath());
		// 9 is the length of "apk bytes".
		assertEquals(9, apk.length());
	}
}
