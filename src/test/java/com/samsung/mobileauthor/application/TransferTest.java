/*
 * Checks the network plugin's upload and download paths end to end. Phone files are listed, sent
 * with a schedule and published, or fetched from the display into the phone's content folder.
 * Helpers make phone files of given sizes, send the upload list as a JSON array and map a display
 * path to the phone's copy. A per-chunk transfer delay on the display slows transfers enough for
 * cancel requests to land mid-transfer. Some tests query firmware during a transfer to show the
 * control channel still answers.
 */
package com.samsung.mobileauthor.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.samsung.mobileauthor.application.utils.Constants;

import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/** Schedules and contents up and down, from the plugin against the display stand-in. */
public class TransferTest extends DisplayTestSupport {

	private File phoneFile(String name, int size) throws Exception {
		// Creates the file in the test's temporary folder at the given size, so sizes on the
		// display can be compared afterwards.
		return sized(new File(tmp.getRoot(), name), size);
	}

	private void uploadList(File... files) throws Exception {
		StringBuilder json = new StringBuilder("[");
		for (File f : files) {
			// The builder holds only the bracket until the first entry, so a comma goes before
			// every later entry. quote escapes each path for JSON.
			json.append(json.length() > 1 ? "," : "").append(JSONObject.quote(f.getPath()));
		}
		Answers answers = exec(main, "NetworkServiceHandler", "uploadDataList", json + "]");
		// The list must be accepted before startUploading, which sends the files listed here.
		assertEquals("true", answers.await(1));
	}

	private File phone(String displayPath) {
		// Downloaded files land under the phone's content location at the same relative path they
		// have on the display.
		return new File(Constants.SDCARD_PATH + Constants.CONTENT_LOCATION + "/" + displayPath);
	}

	@Test
	public void uploadSendsTheListedFilesThenTheScheduleAndPublishes() throws Exception {
		connect();
		uploadList(phoneFile("a.jpg", 3000), phoneFile("b.mp4", 5000));
		Answers upload = exec(main, "NetworkServiceHandler", "startUploading", "<schedule/>");
		// A firmware query answered mid-upload shows the transfer does not block the control
		// channel.
		assertEquals("SIGNAGE-STANDIN 1.0", plugin("updateFirmwareInfo", "").await(1));
		assertEquals("true", upload.awaitEnd());
		// The message just before the final true is the progress reaching 100.
		assertEquals("100", upload.messages().get(upload.results.size() - 2));
		assertEquals(3000, new File(display.folder("Contents"), "a.jpg").length());
		assertEquals(5000, new File(display.folder("Contents"), "b.mp4").length());
		// The schedule text is stored on the display as a file named schedule.
		assertEquals("<schedule/>", new String(Files.readAllBytes(new File(display.folder("Schedules"), "schedule").toPath())));
		// Publishing makes the first content in name order the current one.
		assertEquals("Contents/a.jpg", plugin("currentPlayingContent", "").await(1));
	}

	@Test
	public void resetUploadListLeavesOnlyTheSchedule() throws Exception {
		connect();
		uploadList(phoneFile("a.jpg", 3000));
		assertEquals("true", plugin("resetUploadList", "").await(1));
		Answers upload = exec(main, "NetworkServiceHandler", "startUploading", "<schedule/>");
		assertEquals("true", upload.awaitEnd());
		// After the reset only the schedule is sent, so the display's content folder stays empty.
		assertEquals(0, display.folder("Contents").list().length);
	}

	@Test
	public void uploadThatDoesNotFitIsRefusedWithTheDisplaysCode() throws Exception {
		connect();
		// 65 << 20 is 65 MiB (68,157,440 bytes), a size meant to exceed what the display can
		// store.
		uploadList(phoneFile("big.mp4", 65 << 20));
		Answers upload = exec(main, "NetworkServiceHandler", "startUploading", "<schedule/>");
		// The refusal arrives as the first answer, and no part of the file is kept.
		assertEquals("0X6001", upload.await(1));
		assertEquals(0, display.folder("Contents").list().length);
	}

	@Test
	public void cancelInTheMiddleOfAnUploadStopsItAndTheDisplayDropsThePart() throws Exception {
		connect();
		// The delay is 2 ms per 8 KB chunk. The 16 MiB file is 2048 chunks, about 4 s, long enough
		// for the cancel to land mid-transfer.
		display.setTransferDelay(2);
		uploadList(phoneFile("big.mp4", 16 << 20));
		Answers upload = exec(main, "NetworkServiceHandler", "startUploading", "<schedule/>");
		// Waiting for the first answer ensures the upload has started before it is cancelled.
		upload.await(1);
		plugin("cancelUploadTask", "1");
		// Polls until the display has deleted the partial file.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return display.folder("Contents").list().length == 0;
			}
		});
		// A cancelled upload must never report success.
		assertFalse(upload.messages().contains("true"));
	}

	@Test
	public void replaceOldScheduleEmptiesTheDisplay() throws Exception {
		displayFile("Schedules", "schedule", 10);
		displayFile("Contents", "a.jpg", 10);
		connect();
		assertEquals("true", plugin("replaceOldSchedule", "").await(1));
		// The sum of both folder counts is zero only if both folders were emptied.
		assertEquals(0, display.folder("Schedules").list().length + display.folder("Contents").list().length);
	}

	@Test
	public void downloadFetchesScheduleAndContentsThenImportIsRequired() throws Exception {
		displayFile("Schedules", "schedule", 100);
		displayFile("Contents", "a.jpg", 20000);
		displayFile("Contents", "b.mp4", 30000);
		connect();
		Answers download = plugin("startDownloading", "127.0.0.1");
		// Answered while the download is still running.
		assertEquals("SIGNAGE-STANDIN 1.0", plugin("updateFirmwareInfo", "").await(1));
		assertEquals("true", download.awaitEnd());
		assertEquals(30000, phone("Contents/b.mp4").length());
		assertEquals(100, phone("Schedules/schedule").length());
		Answers imports = exec(main, "UtilityManagerHandler", "isImportRequired", "\"\"");
		// After a download the import flag reads 1, where it reads 0 before any download.
		assertEquals("1", imports.await(1));
	}

	@Test
	public void downloadFromAnEmptyDisplayAnswersNoContent() throws Exception {
		connect();
		// With nothing on the display, the plugin answers NO_CONTENT_AVAILABLE at once instead of
		// starting a download.
		assertEquals(Constants.NO_CONTENT_AVAILABLE, plugin("startDownloading", "127.0.0.1").await(1));
	}

	@Test
	public void cancelInTheMiddleOfADownloadRemovesThePartialFile() throws Exception {
		displayFile("Contents", "big.mp4", 4 << 20);
		// Removes any copy left by an earlier run, so the check below sees only what this download
		// wrote.
		phone("Contents/big.mp4").delete();
		connect();
		// 4 MiB at 2 ms per 8 KB chunk is 512 chunks, about 1 s, so the cancel arrives before the
		// end.
		display.setTransferDelay(2);
		Answers download = plugin("startDownloading", "127.0.0.1");
		download.await(1);
		plugin("cancelDownloadTask", "");
		// Gives the cancelled task time to delete its partial file.
		settle(1000);
		assertFalse(phone("Contents/big.mp4").exists());
		assertFalse(download.messages().contains("true"));
	}

	@Test
	public void downloadMobilePlayPairsContentsWithTheirThumbnails() throws Exception {
		displayFile("MobilePlay", "a.jpg", 10);
		// The thumbnails are 7 and 8 bytes, unlike the 10-byte contents, so the length check can
		// tell a thumbnail from its content.
		displayFile("MobilePlayThumb", "a.jpg", 7);
		displayFile("MobilePlay", "b.mp4", 10);
		displayFile("MobilePlayThumb", "b.mp4", 8);
		connect();
		JSONObject list = new JSONObject(plugin("downloadMobilePlay", "").await(1));
		assertEquals("2", list.getString("GALLARY_COUNT"));
		// Contents are listed by display path, thumbnails by absolute phone path.
		assertEquals("[MobilePlay/a.jpg, MobilePlay/b.mp4]", list.getString("GALLARY_PATHLIST"));
		assertEquals("[" + phone("MobilePlayThumb/a.jpg").getAbsolutePath() + ", " + phone("MobilePlayThumb/b.mp4").getAbsolutePath() + "]",
				list.getString("GALLARY_LIST"));
		assertEquals(8, phone("MobilePlayThumb/b.mp4").length());
	}
}
