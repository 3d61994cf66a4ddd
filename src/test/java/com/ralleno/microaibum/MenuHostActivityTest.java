/*
 * Tests the tab host holding three list activities, photo, package and activity, each filled from
 * album/siteinfo, plus a query button that dials the phone from the photo list. records answers
 * siteinfo with two records whose ids, names and images carry the request's modeId, so each tab
 * can be checked to show its own mode's data. The answer on the empty path in setUp serves the
 * shop-app footer shown under each list. child waits for a tab's activity and its list adapter
 * before a test touches them.
 */
package com.ralleno.microaibum;

import static com.ralleno.microaibum.Backend.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MenuHostActivityTest {
	@Rule
	public final Backend backend = new Backend();
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		backend.json("", "{\"success\":true,\"object\":{\"appName\":\"Shop App\",\"appSlogan\":\"Buy more\","
				+ "\"appIcon\":\"shop.png\"}}").image("shop.png", 12, 6, 0x0000ff)
				.image("p0.png", 20, 10, 0x111111).image("p1.png", 20, 10, 0x222222).image("p2.png", 20, 10, 0x333333);
	}

	/** Two records of the request's modeId; the photo list's first one carries the phone. */
	private void records(String phone) {
		backend.json("album/siteinfo", body -> {
			// Reads the single digit after "modeId": (9 characters), so a body containing
			// "modeId":2 gives 2; only one digit is read.
			int mode = body.charAt(body.indexOf("\"modeId\":") + 9) - '0';
			// For mode 1 this gives ids 11 and 12, names Item 1a and Item 1b, and images
			// "p1.png|p1.png" and "p1.png"; only the first record has a phone, and only the second
			// has a price, 199.
			return "{\"success\":true,\"records\":[{\"id\":" + mode + "1,\"name\":\"Item " + mode + "a\","
					+ "\"description\":\"First of " + mode + "\",\"image\":\"p" + mode + ".png|p1.png\","
					+ "\"phone\":\"" + phone + "\",\"price\":\"-1\"},{\"id\":" + mode + "2,\"name\":\"Item " + mode
					+ "b\",\"image\":\"p" + mode + ".png\",\"price\":\"199\"}]}";
		});
	}

	/**
	 * Polls until the tab's activity exists and its list has an adapter, since both may appear
	 * only after background work.
	 */
	private static Activity child(MenuHostActivity host, String tag) throws Exception {
		waitFor(() -> host.getLocalActivityManager().getActivity(tag) != null);
		Activity child = host.getLocalActivityManager().getActivity(tag);
		ListView list = child.findViewById(R.id.listview);
		waitFor(() -> list.getAdapter() != null);
		return child;
	}

	@Test
	public void tabsShowTheListsAndQueryOffersThePhoneThePhotoListBroadcast() throws Exception {
		records("020-5555");
		MenuHostActivity host = Robolectric.buildActivity(MenuHostActivity.class).setup().get();
		Activity photo = child(host, "photo");
		// photo is the tab that shows first.
		assertEquals("photo", host.getTabHost().getCurrentTabTag());
		((RadioButton) host.findViewById(R.id.packageRadioButton)).setChecked(true);
		assertEquals("package", host.getTabHost().getCurrentTabTag());
		child(host, "package");

		// The query uses the phone from the photo list's first record, even while the package tab
		// is shown.
		host.findViewById(R.id.queryRadioButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("电话：020-5555", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent call = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:020-5555", call.getDataString());
		// Querying does not change the tab: package stays checked.
		assertTrue(((RadioButton) host.findViewById(R.id.packageRadioButton)).isChecked());

		host.findViewById(R.id.backButton).performClick();
		assertTrue(host.isFinishing());
	}

	@Test
	public void queryWithoutAPhoneSaysSoAndKeepsTheTab() throws Exception {
		records("");
		MenuHostActivity host = Robolectric.buildActivity(MenuHostActivity.class).setup().get();
		// Waits for the photo list first, so the query runs after the records have loaded.
		child(host, "photo");
		host.findViewById(R.id.queryRadioButton).performClick();
		assertEquals("对不起，没有获取到商家号码！", ShadowToast.getTextOfLatestToast());
		assertTrue(((RadioButton) host.findViewById(R.id.photoRadioButton)).isChecked());
	}

	@Test
	public void eachListShowsTheRecordsOfItsModeAndATapOpensTheDetail() throws Exception {
		records("020-5555");
		MenuHostActivity host = Robolectric.buildActivity(MenuHostActivity.class).setup().get();
		String[] tabs = { "photo", "package", "activity" };
		int[] radios = { R.id.photoRadioButton, R.id.packageRadioButton, R.id.activityRadioButton };
		for (int mode = 0; mode < 3; mode++) {
			((RadioButton) host.findViewById(radios[mode])).setChecked(true);
			Activity list = child(host, tabs[mode]);
			ListView rows = list.findViewById(R.id.listview);
			// Rows 0 and 1 are the records, and row 2 is the footer.
			assertEquals(3, rows.getAdapter().getCount()); // two records and the shop-app footer
			View footer = rows.getAdapter().getView(2, null, rows);
			assertEquals("Shop App", ((TextView) footer.findViewById(R.id.appName)).getText().toString());
			// The server's icon (12x6, shown 80 wide), not the built-in square one.
			assertEquals(40, ((BitmapDrawable) ((ImageView) footer.findViewById(R.id.appIcon)).getDrawable())
					.getBitmap().getHeight());
			footer.findViewById(R.id.downLoad).performClick();
			// Only the prefix of the toast text is checked.
			assertTrue(ShadowToast.getTextOfLatestToast().startsWith("正在披星戴月制作中"));

			// Row 0 is the mode's first record, the one with price -1.
			rows.performItemClick(null, 0, 0);
			Intent detail = shadowOf(app).getNextStartedActivity();
			assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
			assertEquals(tabs[mode], detail.getStringExtra("type"));
			assertEquals("Item " + mode + "a", detail.getStringExtra("title"));
			assertEquals("p" + mode + ".png|p1.png", detail.getStringExtra("urls"));
			assertEquals("-1", detail.getStringExtra("price"));
		}
		// Goes back to the package tab's second record, the one with price 199.
		View packageRow = ((ListView) host.getLocalActivityManager().getActivity("package").findViewById(R.id.listview))
				.getAdapter().getView(1, null, null);
		assertEquals("Item 1b", ((TextView) packageRow.findViewById(R.id.item_name)).getText().toString());
		assertEquals("￥199", ((TextView) packageRow.findViewById(R.id.item_price)).getText().toString());
	}
}
