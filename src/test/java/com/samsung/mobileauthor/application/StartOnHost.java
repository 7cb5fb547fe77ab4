package com.samsung.mobileauthor.application;

import com.samsung.mobileauthor.application.utils.ServiceConstants;

import org.junit.Test;

import java.io.File;

import display.SignageDisplay;

/**
 * Starts the app on its host (README): launches MainActivity as the launcher does, with the display
 * stand-in running on 127.0.0.1, prints what it loaded and connects to the display. Not part of
 * the test suite.
 */
public class StartOnHost extends AppTestSupport {

	@Test
	public void start() throws Exception {
		SignageDisplay display = new SignageDisplay("Signage stand-in", new File("target/display"), 1L << 30);
		display.start();
		try {
			MainActivity main = launchMain().get();
			System.out.println("MainActivity loaded " + webView(main).getUrl());
			System.out.println("Plugins: " + webView(main).pluginManager.getPlugin("NetworkServiceHandler").getClass().getName()
					+ ", " + webView(main).pluginManager.getPlugin("ScreenOrientationPlugin").getClass().getName()
					+ ", " + webView(main).pluginManager.getPlugin("UtilityManagerHandler").getClass().getName());
			Answers connect = exec(main, "NetworkServiceHandler", "manualConnect", "\"127.0.0.1\"");
			System.out.println("manualConnect 127.0.0.1:" + ServiceConstants.MSG_PORT + " -> " + connect.await(1));
			Answers firmware = exec(main, "NetworkServiceHandler", "updateFirmwareInfo", "\"\"");
			System.out.println("updateFirmwareInfo -> " + firmware.await(1));
		} finally {
			display.stop();
		}
	}
}
