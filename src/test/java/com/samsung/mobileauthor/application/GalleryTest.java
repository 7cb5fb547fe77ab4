/*
 * Drives GalleryActivity over MediaStoreHost rows that describe images and videos written to a
 * DCIM folder on external storage. In send mode a test connects, calls launchGallery through the
 * plugin, opens the intent MainActivity started for a result, checks grid items and taps upload.
 * It then waits, pumping looper and services, for the gallery to finish or for a toast or dialog.
 * In pick mode the gallery is opened directly with galleryType and maxSelectCount extras, and the
 * result's path lists are checked.
 */
package com.samsung.mobileauthor.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore.Files.FileColumns;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.samsung.mobileauthor.application.utils.Constants;
import com.samsung.mobileauthor.application.utils.ServiceConstants;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.Callable;

/** The gallery in its two modes: sending to the display stand-in, and picking for a caller. */
public class GalleryTest extends DisplayTestSupport {

	private File pictures;
	private Intent launched;

	@Before
	public void mediaStore() {
		// MediaStoreHost keeps rows and cursors in static lists, which would otherwise carry over
		// between tests.
		MediaStoreHost.ROWS.clear();
		MediaStoreHost.CURSORS.clear();
		Robolectric.setupContentProvider(MediaStoreHost.class, "media");
		pictures = new File(Environment.getExternalStorageDirectory(), "DCIM");
		pictures.mkdirs();
	}

	/**
	 * Writes a real JPEG of the given size and registers it with the same width and height and a
	 * duration of zero.
	 */
	private File image(String name, int width, int height) throws Exception {
		File file = new File(pictures, name);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xff3366cc);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		MediaStoreHost.add(file, FileColumns.MEDIA_TYPE_IMAGE, width, height, 0);
		return file;
	}

	private File video(String name, int size) throws Exception {
		File file = sized(new File(pictures, name), size);
		// Videos are zero-filled files. The duration of 3725000 ms is what the tabs test expects
		// to see shown as 01h:02m:05s.
		MediaStoreHost.add(file, FileColumns.MEDIA_TYPE_VIDEO, 0, 0, 3725000);
		return file;
	}

	private GalleryActivity open(Intent intent) {
		// Tracking lets AppTestSupport destroy the activity after the test. The pump runs any
		// service start requested during setup.
		GalleryActivity gallery = track(Robolectric.buildActivity(GalleryActivity.class, intent).setup()).get();
		host.pump();
		return gallery;
	}

	/** Connects, then opens the gallery as JS does with launchGallery. */
	private GalleryActivity openToSend(String data, Answers[] js) throws Exception {
		connect();
		js[0] = plugin("launchGallery", data);
		// The gallery is expected to be started for a result from MainActivity. Keeping that
		// intent lets a test hand the gallery's result back through receiveResult.
		launched = shadowOf(main).getNextStartedActivityForResult().intent;
		return open(launched);
	}

	private Intent pick(String galleryType, String maxCount) {
		// maxSelectCount travels as a string. The tests pass -1 where no limit is under test.
		return new Intent(app, GalleryActivity.class).putExtra("galleryType", galleryType).putExtra("maxSelectCount", maxCount);
	}

	/** Taps the check boxes of the given grid positions. */
	private void check(GalleryActivity gallery, int... positions) {
		GridView grid = (GridView) gallery.findViewById(R.id.gridview);
		for (int position : positions) {
			// Each click goes through a fresh view from the adapter. Position 0 is the first row
			// of the shown type added to MediaStoreHost, as the pick test's index check relies on.
			gallery.libFrag.mAdapter.getView(position, null, grid).findViewById(R.id.th_checkBox).performClick();
		}
	}

	/** Opens the gallery, checks the given positions and taps the button (upload or add). */
	private GalleryActivity tap(GalleryActivity gallery, int button, int... positions) {
		check(gallery, positions);
		gallery.findViewById(button).performClick();
		return gallery;
	}

	private Callable<Boolean> finishing(final GalleryActivity gallery) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return gallery.isFinishing();
			}
		};
	}

	private Callable<Boolean> toast(final int text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.showedToast(app.getString(text));
			}
		};
	}

	private Callable<Boolean> dialogSays(final int text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// Only the latest dialog counts, and it must still be showing. An earlier dialog
				// with the same text is ignored.
				AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
				return dialog != null && dialog.isShowing()
						&& app.getString(text).equals(String.valueOf(shadowOf(dialog).getMessage()));
			}
		};
	}

	@Test
	public void sendImagesToTheDisplayThenPlayThemAtOnce() throws Exception {
		image("a.jpg", 64, 48);
		image("b.jpg", 32, 32);
		Answers[] js = new Answers[1];
		// In 1,true the first value picks the media type as in pick (1 images, 2 videos) and the
		// second turns instant play on, which the InstantPlay check below bears out.
		GalleryActivity gallery = tap(openToSend("1,true", js), R.id.uploadImage, 0, 1);
		waitFor(finishing(gallery));
		// Each sent image must give one file in MobilePlay and one thumbnail in MobilePlayThumb on
		// the display.
		assertEquals(2, display.folder("MobilePlay").list().length);
		assertEquals(2, display.folder("MobilePlayThumb").list().length);

		// The finished gallery's result is handed back to MainActivity by hand, and only then is
		// the launchGallery callback's answer awaited.
		shadowOf(main).receiveResult(launched, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
		JSONObject sent = new JSONObject(js[0].await(1));
		assertEquals("true", sent.getString("InstantPlay"));
		// ContentList keeps the checked order. actualPath is the device file, and thumbPath must
		// name an existing thumbnail file.
		assertEquals(new File(pictures, "a.jpg").getPath(), sent.getJSONArray("ContentList").getJSONObject(0).getString("actualPath"));
		assertTrue(new File(sent.getJSONArray("ContentList").getJSONObject(1).getString("thumbPath")).isFile());
	}

	@Test
	public void sendWithoutInstantPlayStaysOpenAndCleared() throws Exception {
		image("a.jpg", 64, 48);
		GalleryActivity gallery = tap(openToSend("1,false", new Answers[1]), R.id.uploadImage, 0);
		waitFor(toast(R.string.sent_to_signage));
		// Without instant play the gallery must stay open after the sent toast, and the upload
		// button must be disabled again because nothing is left checked.
		assertFalse(gallery.isFinishing());
		assertFalse(gallery.findViewById(R.id.uploadImage).isEnabled());
		assertEquals(1, display.folder("MobilePlay").list().length);
	}

	@Test
	public void displayWithoutSpaceRefusesWithTheDialog() throws Exception {
		// A 64 << 20 byte file on the display leaves no room, so the upload must show
		// disk_space_error and copy nothing.
		displayFile("Contents", "full.mp4", 64 << 20);
		image("a.jpg", 64, 48);
		tap(openToSend("1,true", new Answers[1]), R.id.uploadImage, 0);
		waitFor(dialogSays(R.string.disk_space_error));
		assertEquals(0, display.folder("MobilePlay").list().length);
	}

	@Test
	public void usbRemovedFromTheDisplayCancelsTheUpload() throws Exception {
		image("a.jpg", 64, 48);
		connect();
		assertEquals("true", plugin("setDeviceStorageOption", "USB").await(1));
		// Storage is switched to USB through the plugin and then the display's USB is unplugged.
		// The upload must show the same disk_space_error dialog, and its positive button must
		// bring up the loader until it closes.
		display.setUsbConnected(false);
		final GalleryActivity gallery = tap(openToSend("1,true", new Answers[1]), R.id.uploadImage, 0);
		waitFor(dialogSays(R.string.disk_space_error));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs the work the click posted, so LoaderWindow exists before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(gallery.LoaderWindow != null);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !gallery.LoaderWindow.isShowing();
			}
		});
	}

	@Test
	public void displayOutOfReachIsUnableToSend() throws Exception {
		image("a.jpg", 64, 48);
		GalleryActivity gallery = openToSend("1,true", new Answers[1]);
		// Changed after connecting, so the connection still stands but the data transfer goes to
		// port 1 instead of the display's 48484. The upload must then toast unable_to_send and
		// keep the gallery open.
		ServiceConstants.DATA_PORT = 1;
		tap(gallery, R.id.uploadImage, 0);
		waitFor(toast(R.string.unable_to_send));
		assertFalse(gallery.isFinishing());
	}

	@Test
	public void cancelInTheProgressPopupStopsTheSendAndKeepsTheLoaderUntilDone() throws Exception {
		video("big.mp4", 16 << 20);
		// A 16 MiB video with a transfer delay keeps the send running long enough for the progress
		// popup to appear and for cancel to be tapped.
		display.setTransferDelay(2);
		final GalleryActivity gallery = tap(openToSend("2,true", new Answers[1]), R.id.uploadImage, 0);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return gallery.ProgressWindow != null && gallery.ProgressWindow.isShowing();
			}
		});
		gallery.cancel_btn.performClick();
		// Right after cancel the loader must be showing. Then it must close, the gallery must stay
		// open, and the partial upload must disappear from MobilePlay.
		assertTrue(gallery.LoaderWindow.isShowing());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !gallery.LoaderWindow.isShowing();
			}
		});
		assertFalse(gallery.isFinishing());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return display.folder("MobilePlay").list().length == 0;
			}
		});
	}

	@Test
	public void pickReturnsTheSelectedPathsWithTheirThumbnails() throws Exception {
		// Makes BitmapFactory fail on bytes that are not an image, so the 10-byte undecodable.jpg
		// really fails to decode. Its thumbnail at index 2 must still be a file.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		image("a.jpg", 64, 48);
		image("b.jpg", 32, 32);
		MediaStoreHost.add(sized(new File(pictures, "undecodable.jpg"), 10), FileColumns.MEDIA_TYPE_IMAGE, 64, 48, 0);
		// The limit of 3 allows all three checked rows, so the add must go through.
		GalleryActivity gallery = tap(open(pick("1", "3")), R.id.addGalleryImage, 0, 1, 2);
		waitFor(finishing(gallery));
		// Pick mode must finish with result code 2. Each ACTUAL_PATH entry is the file path with
		// /image appended.
		assertEquals(2, shadowOf(gallery).getResultCode());
		Intent result = shadowOf(gallery).getResultIntent();
		assertEquals(new File(pictures, "b.jpg").getPath() + "/image", result.getStringArrayListExtra("ACTUAL_PATH").get(1));
		assertTrue(new File(result.getStringArrayListExtra("THUMB_PATH").get(1)).isFile());
		assertTrue(new File(result.getStringArrayListExtra("THUMB_PATH").get(2)).isFile());
	}

	@Test
	public void backFromTheGalleryLeavesThePluginConnected() throws Exception {
		GalleryActivity gallery = openToSend("1,true", new Answers[1]);
		gallery.onBackPressed();
		shadowOf(main).receiveResult(launched, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
		// After back, the plugin must still answer a firmware query from the display, so the
		// connection survives the gallery closing.
		assertEquals("SIGNAGE-STANDIN 1.0", plugin("updateFirmwareInfo", "").await(1));
	}

	@Test
	public void videosListAndCountWhenAnImageRowHasNoPath() throws Exception {
		image("a.jpg", 64, 48);
		// An image row with a null DATA path must not break the video tab. There pick 2 shows the
		// clip at position 0, and checking it must read selected_first, 1, selected_sec.
		MediaStoreHost.ROWS.get(0).put(FileColumns.DATA, null);
		video("clip.mp4", 100);
		GalleryActivity gallery = open(pick("2", "-1"));
		check(gallery, 0);
		assertEquals(app.getString(R.string.selected_first) + " 1 " + app.getString(R.string.selected_sec),
				((TextView) gallery.findViewById(R.id.selTxt)).getText().toString());
	}

	@Test
	public void pickForATemplateRescalesEachImage() throws Exception {
		image("a.jpg", 64, 48);
		// Template editing with width 20, height 10 and landscape must write the 64×48 image to
		// MobileAuthor/temp/a.jpg scaled to exactly 20×10.
		GalleryActivity gallery = tap(open(pick("1", "-1").putExtra("isEditTemplate", true).putExtra("width", "20")
				.putExtra("height", "10").putExtra("orientation", "landscape")), R.id.addGalleryImage, 0);
		waitFor(finishing(gallery));
		String actual = shadowOf(gallery).getResultIntent().getStringArrayListExtra("ACTUAL_PATH").get(0);
		assertTrue(actual, actual.endsWith("MobileAuthor/temp/a.jpg/image"));
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		// Strips the /image suffix to get the file, then decodes bounds only to read its size.
		BitmapFactory.decodeFile(actual.substring(0, actual.length() - "/image".length()), bounds);
		assertEquals(20, bounds.outWidth);
		assertEquals(10, bounds.outHeight);
	}

	@Test
	public void pickingMoreThanTheLimitShowsTheLimitDialog() throws Exception {
		image("a.jpg", 64, 48);
		image("b.jpg", 32, 32);
		// With a limit of 1 and two rows checked, the dialog must carry the limit between its two
		// strings and the gallery must stay open.
		GalleryActivity gallery = tap(open(pick("1", "1")), R.id.addGalleryImage, 0, 1);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.cant_add_img_first) + " 1 " + app.getString(R.string.cant_add_img_sec),
				shadowOf(dialog).getMessage().toString());
		assertFalse(gallery.isFinishing());
	}

	@Test
	public void imagesOverSixteenMegapixelsOrTheSizeLimitAreRefused() throws Exception {
		image("a.jpg", 64, 48);
		// This row reuses a.jpg but claims 5000×4000, which is 20 megapixels. The next file is
		// (MAX_FILE_SIZE + 1) << 20 bytes, one MiB over MAX_FILE_SIZE megabytes.
		MediaStoreHost.add(new File(pictures, "a.jpg"), FileColumns.MEDIA_TYPE_IMAGE, 5000, 4000, 0);
		File heavy = sized(new File(pictures, "heavy.jpg"), (Constants.MAX_FILE_SIZE + 1) << 20);
		MediaStoreHost.add(heavy, FileColumns.MEDIA_TYPE_IMAGE, 64, 48, 0);
		GalleryActivity gallery = open(pick("0", "-1"));
		GridView grid = (GridView) gallery.findViewById(R.id.gridview);
		for (int position = 1; position <= 2; position++) {
			CheckBox box = (CheckBox) gallery.libFrag.mAdapter.getView(position, null, grid).findViewById(R.id.th_checkBox);
			// Positions 1 and 2 are those two rows. Each click must leave its box unchecked and
			// show unsupported_high_resolution. That dialog is dismissed, so the next check needs
			// a fresh one.
			box.performClick();
			assertFalse(box.isChecked());
			assertTrue(dialogSays(R.string.unsupported_high_resolution).call());
			ShadowDialog.getLatestDialog().dismiss();
		}
		// Neither refused row may stay selected.
		assertEquals(0, gallery.libFrag.mAdapter.getSelectedItems());
	}

	@Test
	public void tabsSwitchBetweenImagesAndVideos() throws Exception {
		image("a.jpg", 64, 48);
		video("clip.mp4", 100);
		video("film.mkv", 100);
		GalleryActivity gallery = open(pick("0", "-1"));
		assertEquals("Images", ((TextView) gallery.imgBtn.getChildAt(0)).getText().toString());
		assertEquals("Videos", ((TextView) gallery.videoBtn.getChildAt(0)).getText().toString());
		// The images tab lists one row and the videos tab lists two (mp4 and mkv). Switching back
		// lists one again.
		assertEquals(1, gallery.libFrag.mAdapter.getCount());
		gallery.videoBtn.performClick();
		assertEquals(2, gallery.libFrag.mAdapter.getCount());
		// 3725000 ms is 3725 s, which is 1 h 2 min 5 s.
		assertEquals("01h:02m:05s", ((TextView) gallery.libFrag.mAdapter.getView(0, null,
				(GridView) gallery.findViewById(R.id.gridview)).findViewById(R.id.txtDuration)).getText().toString());
		gallery.imgBtn.performClick();
		assertEquals(1, gallery.libFrag.mAdapter.getCount());
		// Every cursor the gallery got from MediaStoreHost must be closed once it has switched
		// back to images.
		for (Cursor cursor : MediaStoreHost.CURSORS) {
			assertTrue(cursor.isClosed());
		}
	}

	@Test
	public void wifiOffShowsThePopupWhoseButtonOpensWifiSettings() throws Exception {
		GalleryActivity gallery = open(pick("1", "-1"));
		((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
		// The Wi-Fi state-change broadcast is sent explicitly. The popup it brings up must have a
		// button that opens Wi-Fi settings.
		app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
		settle(100);
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(R.id.btn_wifisetting).performClick();
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(gallery).getNextStartedActivity().getAction());
	}

	@Test
	public void disconnectBroadcastShowsTheDialog() throws Exception {
		open(pick("1", "-1"));
		app.sendBroadcast(new Intent(Constants.DISCONNECT_ACTION));
		settle(100);
		// A DISCONNECT_ACTION broadcast must make the open gallery show the disconneced dialog.
		assertTrue(dialogSays(R.string.disconneced).call());
	}
}
