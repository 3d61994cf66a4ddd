/*
 * Robolectric tests of the about page against canned server answers. They check the page's text
 * and the rows that open the introduction, FAQ, update and shop-download pages with their extras.
 * They also check that the shop row is hidden when no URL comes back.
 */
package com.ralleno.microaibum;

import static com.ralleno.microaibum.Backend.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
	@Rule
	public final Backend backend = new Backend();
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		// Every test gets this about-list answer; each test adds its own shop-app answer before it
		// opens the page.
		backend.json("album/aboutlist", "{\"success\":true,\"object\":{\"about\":\"We take photos\","
				+ "\"introduce\":\"How it works\",\"faq\":\"Questions\"}}");
	}

	private AboutActivity open() throws Exception {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		// setup runs the full lifecycle, and waiting for the about tab keeps the assertions from
		// running before the page is ready.
		waitFor(() -> "about".equals(about.getTabHost().getCurrentTabTag()));
		return about;
	}

	private Intent tap(Activity a, int id) {
		a.findViewById(id).performClick();
		// Returns the activity the click started, or null if it started none.
		return shadowOf(app).getNextStartedActivity();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheTextAndItsRowsOpenIntroductionFaqUpdateAndTheShopApp() throws Exception {
		// The shop answer is set before open, since the page reads it while it loads.
		backend.json("", "{\"success\":true,\"object\":{\"appIcon\":\"shop.png\",\"appName\":\"Shop App\","
				+ "\"appSlogan\":\"Buy more\",\"appUrl\":\"http://shop.example/apps/shop\"}}");
		AboutActivity about = open();
		assertEquals("We take photos", text(about, R.id.contentTextView));

		// Each description page is built from the intent its row started, so its title and text
		// show what the row passed on.
		DescActivity intro = Robolectric.buildActivity(DescActivity.class, tap(about, R.id.descRL)).setup().get();
		assertEquals("功能介绍", text(intro, R.id.topTextView));
		assertEquals("How it works", text(intro, R.id.contentTextView));
		DescActivity faq = Robolectric.buildActivity(DescActivity.class, tap(about, R.id.questionRL)).setup().get();
		assertEquals("常见问题", text(faq, R.id.topTextView));
		assertEquals("Questions", text(faq, R.id.contentTextView));
		assertEquals(UpdateActivity.class.getName(), tap(about, R.id.updateRL).getComponent().getClassName());

		assertEquals(View.VISIBLE, about.findViewById(R.id.downloadRL).getVisibility());
		// The label is the app name followed by 下载.
		assertEquals("Shop App下载", text(about, R.id.downloadTV));
		Intent shop = tap(about, R.id.downloadRL);
		assertEquals(DownloadShopApp.class.getName(), shop.getComponent().getClassName());
		assertEquals("http://shop.example/apps/shop", shop.getStringExtra("appUrl"));
		assertEquals("shop.png", shop.getStringExtra("appIcon"));
	}

	@Test
	public void theShopAppRowIsHiddenWithoutAUrl() throws Exception {
		// Without appUrl, both downloadRL and downloadV are hidden.
		backend.json("", "{\"success\":true,\"object\":{\"appName\":\"Shop App\"}}");
		AboutActivity about = open();
		assertEquals(View.GONE, about.findViewById(R.id.downloadRL).getVisibility());
		assertEquals(View.GONE, about.findViewById(R.id.downloadV).getVisibility());
	}
}
