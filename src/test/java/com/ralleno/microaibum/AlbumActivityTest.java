/*
 * Robolectric tests of the album page against canned server answers. They cover the image list and
 * its viewer intent, the failure path and the back confirmation. They also cover the path menu's
 * fan-out, repeat-tap guard and four actions, the centred menu's height, and the share panel's QR
 * and Sina routes. openAlbum serves three images of different widths and waits until the list has
 * its adapter.
 */
package com.ralleno.microaibum;

import static com.ralleno.microaibum.Backend.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.sharesdk.framework.AbstractWeibo;
import cn.sharesdk.framework.WeiboActionListener;

import com.ralleno.adapter.ShareSDKAdapter;
import com.ralleno.models.Constants;
import com.ralleno.pathbutton.PathButtonUtil;
import com.ralleno.pathbutton.composerLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AlbumActivityTest {
	@Rule
	public final Backend backend = new Backend();

	private AlbumActivity openAlbum() throws Exception {
		// All three images are 20 px high with widths 30, 40 and 50, so each row's scaled height
		// differs and the a.png row can be recognised by its ratio.
		backend.json("album/image", "{\"success\":true,\"object\":{\"id\":7,\"image\":\"a.png|b.png|c.png\"}}")
				.image("a.png", 30, 20, 0xcc3333).image("b.png", 40, 20, 0x33cc33).image("c.png", 50, 20, 0x3333cc);
		AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class).setup().get();
		ListView list = album.findViewById(R.id.listview);
		// Waiting for the adapter lets the album request finish before the tests look at the list.
		waitFor(() -> list.getAdapter() != null);
		return album;
	}

	private static composerLayout menu(AlbumActivity album) {
		ViewGroup content = album.findViewById(R.id.contentRL);
		// The menu is found by type among contentRL's children, and the test fails at once when
		// there is none.
		for (int i = 0; i < content.getChildCount(); i++)
			if (content.getChildAt(i) instanceof composerLayout) return (composerLayout) content.getChildAt(i);
		throw new AssertionError("no path menu");
	}

	@Test
	public void listsTheServersImagesAndATapOpensTheViewerAtThatImage() throws Exception {
		AlbumActivity album = openAlbum();
		ListView list = album.findViewById(R.id.listview);
		assertEquals(5, list.getAdapter().getCount()); // header, three images, footer
		// With the header at position 0, a.png is item 1 and b.png is item 2.
		assertEquals("b.png", list.getAdapter().getItem(2));
		// getView(1) builds the a.png row, whose image loads in the background, hence the wait
		// below.
		ViewGroup row = (ViewGroup) list.getAdapter().getView(1, null, list);
		ImageView image = row.findViewById(R.id.item_image);
		int width = Constants.screenWidth;
		// Rows are scaled to the screen width and keep their ratio: on a 480-px screen, 30×20
		// becomes 480×320.
		waitFor(() -> ((BitmapDrawable) image.getDrawable()).getBitmap().getHeight() == width * 20 / 30); // a.png
		assertEquals(width, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
		// The row's image is also saved to the temp folder as it loads.
		assertTrue(new File(Backend.TEMP + "a.png").length() > 0);

		// Clicking list position 2 sends currentposition 1 because the header is subtracted, and
		// the whole image string is passed on unchanged.
		list.performItemClick(null, 2, 2);
		Intent viewer = shadowOf((Activity) album).getNextStartedActivity();
		assertEquals(ImagesShowActivity.class.getName(), viewer.getComponent().getClassName());
		assertEquals(1, viewer.getIntExtra("currentposition", -1));
		assertEquals("a.png|b.png|c.png", viewer.getStringExtra("urls"));
	}

	@Test
	public void aFailureShowsTheReasonThenAnEmptyAlbumWithoutMenu() throws Exception {
		backend.json("album/image", "{\"success\":false,\"reason\":\"相册已关闭\"}");
		AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class).setup().get();
		// Two toasts appear, the server's reason first and then the no-data notice; after that the
		// menu is hidden and the list is left empty.
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().size() == 2);
		assertTrue(ShadowToast.showedToast("相册已关闭"));
		assertEquals("没有相关数据", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, menu(album).getVisibility());
		assertEquals(0, ((ListView) album.findViewById(R.id.listview)).getAdapter().getCount());
	}

	@Test
	public void backAsksToConfirmAndExitsWithAResultForTheCover() throws Exception {
		AlbumActivity album = openAlbum();
		album.onBackPressed();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// Back only opens the dialog; the activity finishes, with a result set, only after the
		// positive button is clicked.
		assertFalse(album.isFinishing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// idle runs the work posted to the main looper before finishing is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(album.isFinishing());
		assertNotNull(shadowOf((Activity) album).getResultIntent());
	}

	@Test
	public void thePathMenuFansOutItsFourItemsAndIgnoresAFastRepeatTap() throws Exception {
		AlbumActivity album = openAlbum();
		composerLayout menu = menu(album);
		// Child 0 of the menu holds the items and child 1 is the main button.
		ViewGroup items = (ViewGroup) menu.getChildAt(0);
		View mainButton = menu.getChildAt(1);
		mainButton.performClick();
		// The first tap fans out four items and gives each one animation.
		assertEquals(4, items.getChildCount());
		assertEquals(View.VISIBLE, items.getChildAt(3).getVisibility());
		assertEquals(1, shadowOf(items.getChildAt(3)).getAnimations().size());
		// A second tap 50 ms later is ignored; one a second later draws the items back in.
		Thread.sleep(50);
		mainButton.performClick();
		// The count staying at 1 shows the fast tap started no animation.
		assertEquals(1, shadowOf(items.getChildAt(3)).getAnimations().size());
		Thread.sleep(1000);
		// Thread.sleep lets a second of real time pass before the next tap, and idleFor runs the
		// animations to their end.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// The opened positions are recorded before the items are drawn in, so they can be compared
		// after reopening.
		RelativeLayout.LayoutParams opened = (RelativeLayout.LayoutParams) items.getChildAt(1).getLayoutParams();
		mainButton.performClick();
		assertEquals(2, shadowOf(items.getChildAt(3)).getAnimations().size());
		// Drawn in and fanned out again, an item stands where it stood the first time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Thread.sleep(1000);
		mainButton.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		RelativeLayout.LayoutParams reopened = (RelativeLayout.LayoutParams) items.getChildAt(1).getLayoutParams();
		assertEquals(opened.leftMargin, reopened.leftMargin);
		assertEquals(opened.topMargin, reopened.topMargin);

		items.getChildAt(0).performClick(); // play
		shadowOf(Looper.getMainLooper()).idle();
		Intent play = shadowOf((Activity) album).getNextStartedActivity();
		assertEquals(ImagesShowActivity.class.getName(), play.getComponent().getClassName());
		assertEquals("play", play.getStringExtra("type"));
		// With the list at its top, play starts at image 0.
		assertEquals(0, play.getIntExtra("currentposition", -1));
		// Scrolled so that the b.png row (position 2, after the header) is the top row, play starts there.
		// A short list lets the three rows scroll that far on any screen.
		ListView list = album.findViewById(R.id.listview);
		list.getLayoutParams().height = 10;
		list.setSelection(2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, list.getFirstVisiblePosition());
		items.getChildAt(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// First visible position 2, minus the header, gives currentposition 1.
		assertEquals(1, shadowOf((Activity) album).getNextStartedActivity().getIntExtra("currentposition", -1));
		items.getChildAt(1).performClick(); // share
		shadowOf(Looper.getMainLooper()).idle();
		// Share opens the panel inside the page, while menu and about each start an activity.
		assertEquals(View.VISIBLE, album.findViewById(R.id.shareLL).getVisibility());
		items.getChildAt(2).performClick(); // menu
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MenuHostActivity.class.getName(), shadowOf((Activity) album).getNextStartedActivity().getComponent().getClassName());
		items.getChildAt(3).performClick(); // about
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(AboutActivity.class.getName(), shadowOf((Activity) album).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aCentredMenuGetsRoomForItsItemsAboveAndBelow() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		int icon = BitmapFactory.decodeResource(activity.getResources(), R.drawable.album_play_icon).getHeight();
		composerLayout menu = new composerLayout(activity);
		// The parent gives less height than the menu needs, so the assertion shows init enlarging
		// it.
		new RelativeLayout(activity).addView(menu, new RelativeLayout.LayoutParams(1000, icon + 111));
		menu.init(new int[] { R.drawable.album_play_icon, R.drawable.album_share_icon }, R.drawable.main_button_bg,
				R.drawable.main_button, PathButtonUtil.CENTER, 100, 300, 800, 480, new Handler(Looper.getMainLooper()));
		// The height is twice (1.1 × the 100 passed to init + the icon height): with a 60-px icon,
		// that is (110 + 60) × 2 = 340.
		assertEquals((int) ((100 * 1.1 + icon) * 2), menu.getLayoutParams().height);
	}

	private static View shareItem(AlbumActivity album, int position) {
		GridView grid = album.findViewById(R.id.shareGrid);
		// Builds the item's view from the grid's adapter, so a click on it runs that item's own
		// listener.
		return grid.getAdapter().getView(position, null, grid);
	}

	@Test
	public void theSharePanelsQrItemShowsTheCodeWithTheIconAndCloseHidesIt() throws Exception {
		AlbumActivity album = openAlbum();
		// Position 4 is the QR item; its click starts ShareQrActivity with the picture's file path
		// as imageUri.
		shareItem(album, 4).performClick();
		Intent qr = shadowOf((Activity) album).getNextStartedActivity();
		assertEquals(ShareQrActivity.class.getName(), qr.getComponent().getClassName());
		ShareQrActivity page = Robolectric.buildActivity(ShareQrActivity.class, qr).setup().get();
		assertNotNull(((ImageView) page.findViewById(R.id.imageView)).getDrawable());
		// The picture is a QR code of the share address with the app icon in its middle, and a
		// scanner reads it as on the page: transparent pixels are white.
		BufferedImage code = ImageIO.read(new File(qr.getStringExtra("imageUri")));
		int w = code.getWidth(), h = code.getHeight();
		int[] pixels = code.getRGB(0, 0, w, h, null, 0, w);
		for (int i = 0; i < pixels.length; i++)
			if (pixels[i] >>> 24 == 0) pixels[i] = 0xffffffff;
		BinaryBitmap scanned = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)));
		assertEquals("http://203.0.113.1:8080/clientServer/mobile/application/1/1",
				new QRCodeReader().decode(scanned).getText());
		assertEquals(0xff96143c, code.getRGB(w / 2, h / 2));

		// The panel is made visible directly, so the close check doesn't depend on any share item.
		album.findViewById(R.id.shareLL).setVisibility(View.VISIBLE);
		album.findViewById(R.id.closeButton).performClick();
		assertEquals(View.GONE, album.findViewById(R.id.shareLL).getVisibility());
	}

	@Test
	public void sinaSharePassesTheShareSdkAdapterAndEndsInSuccess() throws Exception {
		AlbumActivity album = openAlbum();
		// The wrapper records each shared text and forwards every callback to the activity, so its
		// toasts still appear.
		List<Object> shared = new ArrayList<>();
		// mSinaWeibo is private, so it is read by reflection.
		AbstractWeibo sina = ReflectionHelpers.getField(album, "mSinaWeibo");
		sina.setWeiboActionListener(new WeiboActionListener() {
			public void onComplete(AbstractWeibo weibo, int action, HashMap<String, Object> res) {
				shared.add(res.get("text"));
				album.onComplete(weibo, action, res);
			}
			public void onError(AbstractWeibo weibo, int action, Throwable t) {
				album.onError(weibo, action, t);
			}
			public void onCancel(AbstractWeibo weibo, int action) {
				album.onCancel(weibo, action);
			}
		});
		// Item 0 opens the Sina dialog; its text box is read before the share button is pressed.
		shareItem(album, 0).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The button and text box are found in the dialog's window, not in the activity's views.
		Button share = dialog.getWindow().findViewById(R.id.share_btn);
		String text = ((EditText) dialog.getWindow().findViewById(R.id.share_content)).getText().toString();
		share.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Idling the looper lets the completion reach the activity and show its toast.
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		// The text in the dialog's box, prefilled with the share text, is what is shared, once.
		assertTrue(text.startsWith("我正在使用微相册"));
		assertEquals(List.of(text), shared);
		// The authorization page's title bar was hidden by the app's adapter.
		assertTrue(AbstractWeibo.getAuthorizeAdapter("SinaWeibo") instanceof ShareSDKAdapter);
		assertEquals(View.GONE, AbstractWeibo.getAuthorizeAdapter("SinaWeibo").getTitleLayout().getVisibility());
	}
}
