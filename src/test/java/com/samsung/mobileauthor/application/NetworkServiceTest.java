package com.samsung.mobileauthor.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.samsung.mobileauthor.application.manager.DataManager;
import com.samsung.mobileauthor.application.utils.ServiceConstants;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

/** The plugin's display jobs, from Cordova's plugin manager against the display stand-in. */
public class NetworkServiceTest extends DisplayTestSupport {

	/** Another phone's connection request, as a raw line on the message port. */
	private String otherPhoneConnects() throws Exception {
		// Opens a fresh connection on each call, so the display sees a client other than the one
		// the plugin holds. The socket is closed after its single answer line.
		Socket s = new Socket("127.0.0.1", ServiceConstants.MSG_PORT);
		new PrintWriter(s.getOutputStream(), true).println(ServiceConstants.CONNECT_REQ);
		String answer = new BufferedReader(new InputStreamReader(s.getInputStream())).readLine();
		s.close();
		return answer;
	}

	@Test
	public void manualConnectHoldsTheDisplayAndStopReleasesIt() throws Exception {
		connect();
		assertEquals("127.0.0.1", DataManager.getInstance().getIPAddr());
		// While the plugin holds the display, the other phone gets a code instead of true. Once
		// stopNetworkService releases the display, the same request is accepted.
		assertEquals("1004|0X6022", otherPhoneConnects());

		plugin("stopNetworkService", "");
		// Gives the release time to reach the display before the next raw request, which could
		// otherwise still find the display held.
		settle(500);
		assertEquals("1004|true", otherPhoneConnects());
	}

	@Test
	public void manualConnectAnswersFalseWhereNothingListensAndTheCodeWhenTaken() throws Exception {
		Socket other = new Socket("127.0.0.1", ServiceConstants.MSG_PORT);
		new PrintWriter(other.getOutputStream(), true).println(ServiceConstants.CONNECT_REQ);
		// Reading the answer ensures the other phone holds the display before the plugin tries, so
		// the plugin is refused with the code.
		new BufferedReader(new InputStreamReader(other.getInputStream())).readLine();
		assertEquals("0X6022", plugin("manualConnect", "127.0.0.1").await(1));
		other.close();

		// With nothing listening on the port the connect fails, and the plugin answers false
		// rather than an error.
		display.stop();
		assertEquals("false", plugin("manualConnect", "127.0.0.1").await(1));
	}

	@Test
	public void playerCommandsActOnTheDisplay() throws Exception {
		displayFile("Contents", "a.jpg", 10);
		displayFile("Contents", "b.jpg", 10);
		connect();
		assertEquals("true", plugin("playerCmd", ServiceConstants.PLAY_REQUEST).await(1));
		assertEquals("true", plugin("playerCmd", ServiceConstants.PAUSE_REQUEST).await(1));
		assertEquals("true", plugin("playerCmd", ServiceConstants.NEXT_REQUEST).await(1));
		// Nothing is current before the first NEXT, so it lands on the first file in name order,
		// a.jpg. The following NEXT moves to b.jpg.
		assertEquals("Contents/a.jpg", plugin("currentPlayingContent", "").await(1));
		plugin("playerCmd", ServiceConstants.NEXT_REQUEST).await(1);
		assertEquals("Contents/b.jpg", plugin("currentPlayingContent", "").await(1));
		assertEquals("true", plugin("playerCmd", ServiceConstants.VOLUME_REQUEST + "|12").await(1));
		// A volume that is not a number is refused with BAD_REQUEST, which comes back as the
		// plugin's answer.
		assertEquals(ServiceConstants.BAD_REQUEST, plugin("playerCmd", ServiceConstants.VOLUME_REQUEST + "|loud").await(1));
		// The playlist comes back as comma-joined display paths in name order.
		assertEquals("Contents/a.jpg,Contents/b.jpg", plugin("playerCmd", ServiceConstants.PLAY_LIST_REQUEST).await(1));
	}

	@Test
	public void storageOptionAndFirmwareInfo() throws Exception {
		connect();
		assertEquals("true", plugin("setDeviceStorageOption", "usb").await(1));
		// The lower-case option is accepted and stored upper-cased in DataManager.
		assertEquals("USB", DataManager.getInstance().getCurrentStorageLoc());
		assertEquals("true", plugin("setDeviceStorageOption", "INTERNAL").await(1));
		assertEquals("SIGNAGE-STANDIN 1.0", plugin("updateFirmwareInfo", "").await(1));
	}

	@Test
	public void displayGoneSendsTheDisconnectMarkerAndShowsTheDialog() throws Exception {
		// The connect callback stays open after its first answer, so the loss of the display can
		// arrive on it as a later message.
		Answers connection = plugin("manualConnect", "127.0.0.1");
		assertEquals("true", connection.await(1));
		display.stop();
		assertEquals("1001", connection.await(2));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The dialog text is the app's disconnect string, read through Robolectric's dialog
		// shadow.
		assertEquals(main.getString(R.string.disconneced), shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void displayThatStopsAnsweringKeepAlivesIsLost() throws Exception {
		// Frees the message port so a listener can take it that accepts the connect request and
		// then stays silent.
		display.stop();
		final ServerSocket silent = new ServerSocket();
		// Address reuse lets the port be bound again right after the display closed it.
		silent.setReuseAddress(true);
		silent.bind(new InetSocketAddress("127.0.0.1", ServiceConstants.MSG_PORT));
		new Thread(new Runnable() {
			public void run() {
				try {
					Socket phone = silent.accept();
					new BufferedReader(new InputStreamReader(phone.getInputStream())).readLine();
					// Answers only the connect request. Keep-alives sent after it get no reply.
					phone.getOutputStream().write("1004|true\n".getBytes());
				} catch (Exception e) {
					// closed by the test
				}
			}
		}).start();
		try {
			// Shortens the keep-alive timeout to 500 ms so the silent display is declared lost
			// quickly.
			ServiceConstants.TIME_OUT_VAL = 500;
			Answers connection = plugin("manualConnect", "127.0.0.1");
			assertEquals("true", connection.await(1));
			assertEquals("1001", connection.await(2));
		} finally {
			// Closing the server ends a pending accept in the listener thread, and the catch there
			// swallows the resulting exception.
			silent.close();
		}
	}
}
