/*
 * Tests the item detail screen, which is built from intent extras: a title, content and a
 * pipe-separated url list that feeds a gallery with a page counter, plus price and phone actions.
 * The first test follows a gallery tap into the full-image page. It holds that image's download to
 * show the page opens before the image arrives, dials from the query dialog, and checks that
 * destroying the detail ends the adapter's loader thread. The second test checks that a positive
 * price is shown with the currency sign and that an empty phone gives a toast.
 */
package com.ralleno.microaibum;

import static com.ralleno.microaibum.Backend.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralleno.adapter.DetailImagesGalleryAdapter;

import java.io.File;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {
	@Rule
	public final Backend backend = new Backend();
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		// The two images have different widths, 30 and 40, so the one on screen can be identified.
		backend.image("d1.png", 30, 10, 0xaa0000).image("d2.png", 40, 10, 0x00aa00);
	}

	/**
	 * A price of "-1" hides the price row, as the first test asserts; an empty phone leads to the
	 * toast in the second test.
	 */
	private static Intent item(String price, String phone) {
		return new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra("type", "package")
				.putExtra("title", "Wedding set").putExtra("content", "Ten photos").putExtra("urls", "d1.png|d2.png")
				.putExtra("phone", phone).putExtra("price", price);
	}

	private static String text(DetailActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheItemCountsTheGalleryOpensTheImageAndOffersTheCall() throws Exception {
		ActivityController<DetailActivity> controller = Robolectric.buildActivity(DetailActivity.class,
				item("-1", "020-5555")).setup();
		DetailActivity detail = controller.get();
		assertEquals("套餐介绍", text(detail, R.id.topTextView));
		assertEquals("Wedding set", text(detail, R.id.titleTextView));
		assertEquals("Ten photos", text(detail, R.id.contentTextView));
		assertEquals(View.GONE, detail.findViewById(R.id.priceRL).getVisibility());
		Gallery gallery = detail.findViewById(R.id.gallery);
		// The counter is 1-based: position 0 of two urls shows 1/2.
		waitFor(() -> "1/2".equals(text(detail, R.id.pagesTextView)));
		gallery.setSelection(1);
		waitFor(() -> "2/2".equals(text(detail, R.id.pagesTextView)));

		// Position 1 is d2.png, the url the full-image page receives as imagesurl.
		gallery.performItemClick(null, 1, 1);
		Intent scan = shadowOf(app).getNextStartedActivity();
		assertEquals("d2.png", scan.getStringExtra("imagesurl"));
		// The full image is fetched anew (not cached yet): the page is up before it arrives.
		File cached = new File(Backend.TEMP + "d2.png");
		// Waits until the gallery has saved d2.png, then deletes it, so the full-image page must
		// fetch it again through the held answer.
		waitFor(() -> cached.length() > 0);
		cached.delete();
		CountDownLatch full = new CountDownLatch(1);
		// hold wraps the d2.png answer that setUp registered.
		backend.hold("/staticmedia/images/d2.png", full);
		ImageScanActivity page = Robolectric.buildActivity(ImageScanActivity.class, scan).setup().get();
		ImageView image = page.findViewById(R.id.imagescan_img);
		assertNull(image.getDrawable());
		full.countDown();
		waitFor(() -> image.getDrawable() != null);
		// A width of 40 shows that d2.png was loaded, not d1.png.
		assertEquals(40, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

		detail.findViewById(R.id.queryButton).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the dialog click's main-thread work finish before the started activity is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("tel:020-5555", shadowOf(app).getNextStartedActivity().getDataString());

		// Closing the detail stops the gallery's image loader.
		DetailImagesGalleryAdapter adapter = ReflectionHelpers.getField(detail, "galleryAdapter");
		Thread loader = ReflectionHelpers.getField(adapter.getAsynLoader(), "thread");
		controller.destroy();
		// The join is bounded to 5 s, so a loader that keeps running fails the assertion instead
		// of hanging the test.
		loader.join(5000);
		assertFalse(loader.isAlive());
	}

	@Test
	public void aPriceIsShownAndWithoutAPhoneThePriceButtonSaysSo() {
		DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, item("199", "")).setup().get();
		assertEquals(View.VISIBLE, detail.findViewById(R.id.priceRL).getVisibility());
		assertEquals("￥199", text(detail, R.id.priceTextView));
		detail.findViewById(R.id.queryPriceButton).performClick();
		assertEquals("对不起，没有获取到商家号码！", ShadowToast.getTextOfLatestToast());
	}
}
