/*
 * Tests the update screen. On open it posts the current apk name to newVersions, reads the latest
 * apk name from the reason field, shows both versions and switches to the update tab. A newer
 * version, once confirmed, is downloaded from newVersions/get into TEMP, and a file that is not a
 * valid apk of this app is refused with a toast and no installer is started. The same version
 * gives the already-latest toast instead.
 */
package com.ralleno.microaibum;

import static com.ralleno.microaibum.Backend.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import java.io.File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpdateActivityTest {
	@Rule
	public final Backend backend = new Backend();

	@Before
	public void setUp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	private UpdateActivity open(String latestApk) throws Exception {
		// The version is taken from the apk name in reason, so MicroAlbum1.3.apk shows as 1.3.
		backend.json("newVersions", "{\"success\":true,\"reason\":\"" + latestApk + "\"}");
		UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class).setup().get();
		waitFor(() -> "update".equals(update.getTabHost().getCurrentTabTag()));
		assertEquals("当前版本：1.0", ((TextView) update.findViewById(R.id.currentVersionTV)).getText().toString());
		// requests.get(0) is the version check, which names the installed apk.
		assertTrue(backend.requests.get(0).contains("\"apkName\":\"MicroAlbum1.0.apk\""));
		return update;
	}

	@Test
	public void aNewerVersionIsDownloadedAndAFileThatIsNotThisAppIsRefused() throws Exception {
		// Serves ten bytes that are not an apk: the file is saved but fails the check.
		backend.file("/clientServer/mobile/newVersions/get", "not an apk".getBytes());
		UpdateActivity update = open("MicroAlbum1.3.apk");
		assertEquals("最新版本：1.3", ((TextView) update.findViewById(R.id.latestVersionTV)).getText().toString());
		update.findViewById(R.id.updateB).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "更新文件校验失败".equals(ShadowToast.getTextOfLatestToast()));
		// The second request is the download, and it names the apk to fetch.
		assertTrue(backend.requests.get(1).startsWith("/clientServer/mobile/newVersions/get "));
		assertTrue(backend.requests.get(1).contains("\"apkName\":\"MicroAlbum1.3.apk\""));
		// 10 is the length of "not an apk", so the whole file was written before it was refused.
		assertEquals(10, new File(Backend.TEMP + "MicroAlbum1.3.apk").length());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void theSameVersionIsReportedAsLatest() throws Exception {
		UpdateActivity update = open("MicroAlbum1.0.apk");
		update.findViewById(R.id.updateB).performClick();
		// Lets the main looper run the work that shows the toast.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("当前已经是最新版本", ShadowToast.getTextOfLatestToast());
	}
}
