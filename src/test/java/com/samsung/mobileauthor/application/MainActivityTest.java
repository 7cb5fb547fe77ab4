/*
 * Checks MainActivity's start and how it handles a disconnect notice. The relaunch flag, kept in
 * the MobileAuthor preferences through Utils, chooses the start URL. Without the flag the start
 * page loads; with it the connection screen opens and the flag is cleared. On DISCONNECT_ACTION a
 * dialog appears whose positive button sets the flag, empties the mAuthorThumb folder and starts
 * MainActivity again. Destroying the activity then clears both again.
 */
package com.samsung.mobileauthor.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;

import com.samsung.mobileauthor.application.utils.Constants;
import com.samsung.mobileauthor.application.utils.Utils;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.File;

public class MainActivityTest extends AppTestSupport {

	private SharedPreferences prefs() {
		// The test reads and sets the relaunch flag in this preferences file, the one the activity
		// is expected to use.
		return app.getSharedPreferences("MobileAuthor", Context.MODE_PRIVATE);
	}

	private String loadedUrl(MainActivity activity) throws Exception {
		// The cast shows the Cordova web view is an android WebView, so its shadow can report the
		// last URL loaded.
		return shadowOf((android.webkit.WebView) webView(activity)).getLastLoadedUrl();
	}

	@Test
	public void startShowsSplashLoadsStartPageAndHoldsWakeLock() throws Exception {
		MainActivity main = launchMain().get();
		assertEquals("file:///android_asset/www/index.html", loadedUrl(main));
		Dialog splash = ShadowDialog.getLatestDialog();
		assertTrue(splash != null && splash.isShowing());
		// The wake lock must be held once the activity has started.
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void startAfterDisconnectOpensConnectionScreenAndClearsFlag() throws Exception {
		// The flag is set before launch so the start already sees it.
		Utils.setReLaunchPrefVal(prefs(), true);
		MainActivity main = launchMain().get();
		assertEquals("file:///android_asset/www/index.html#showConnection?app=init", loadedUrl(main));
		assertFalse(Utils.getReLaunchPrefVal(prefs()));
	}

	@Test
	public void disconnectNoticeSetsFlagEmptiesThumbnailsAndRelaunches() throws Exception {
		ActivityController<MainActivity> main = launchMain();
		File thumbs = new File(Environment.getExternalStorageDirectory(), "mAuthorThumb");
		thumbs.mkdirs();
		File thumb = new File(thumbs, "a.jpg");
		thumb.createNewFile();

		app.sendBroadcast(new Intent(Constants.DISCONNECT_ACTION));
		// Broadcast receivers run on the main looper, which is idled here before the dialog is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.disconneced), shadowOf(dialog).getMessage().toString());

		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(Utils.getReLaunchPrefVal(prefs()));
		assertFalse(thumb.exists());
		// The relaunch must be an explicit start of MainActivity itself.
		Intent relaunch = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), relaunch.getComponent().getClassName());

		thumb.createNewFile();
		// With a fresh thumbnail in place, destroying the activity must clear the flag and empty
		// the thumbnail folder again.
		main.pause().stop().destroy();
		assertFalse(Utils.getReLaunchPrefVal(prefs()));
		assertFalse(thumb.exists());
	}
}
