/*
 * Checks device discovery through the NetworkServiceHandler plugin. startAutoDiscSrvc should
 * answer with a JSON array describing the one SignageDisplay that DisplayTestSupport starts, and
 * say whether a phone holds it. It should answer "false" when that display is stopped.
 * stopAutoDiscSrvc should take the discovery service off the running list that ServiceHost keeps.
 */
package com.samsung.mobileauthor.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.ActivityManager;
import android.content.Context;

import com.samsung.mobileauthor.application.service.AutoDiscoverDeviceListService;
import com.samsung.mobileauthor.application.utils.ServiceConstants;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

/** Finding displays, from the plugin; discovery is pointed at 127.0.0.1, where the stand-in answers. */
public class DiscoveryTest extends DisplayTestSupport {

	@Before
	public void discoverHere() {
		ServiceConstants.strMulticastGroup = "127.0.0.1";
		ServiceConstants.TIME_OUT_VAL = 1000;
	}

	/**
	 * Expects exactly one device, named and addressed like the display from startDisplay, and
	 * returns it so callers can read connect_status.
	 */
	private JSONObject discoverOne() throws Exception {
		JSONArray devices = new JSONArray(plugin("startAutoDiscSrvc", "").await(1));
		assertEquals(1, devices.length());
		assertEquals("Lobby", devices.getJSONObject(0).getString("device_name"));
		assertEquals("127.0.0.1", devices.getJSONObject(0).getString("device_ip"));
		return devices.getJSONObject(0);
	}

	@Test
	public void discoveryListsTheDisplayAndWhetherAPhoneHoldsIt() throws Exception {
		assertEquals(false, discoverOne().getBoolean("connect_status"));
		// connect_status must go from false to true once manualConnect has answered true.
		connect();
		assertEquals(true, discoverOne().getBoolean("connect_status"));
	}

	@Test
	public void discoveryWithNothingAnsweringSaysFalse() throws Exception {
		// With the display stopped nothing replies within the timeout, and the plugin's first
		// answer must be the plain string false.
		display.stop();
		assertEquals("false", plugin("startAutoDiscSrvc", "").await(1));
	}

	@Test
	public void stopStopsTheDiscoveryService() throws Exception {
		plugin("startAutoDiscSrvc", "").await(1);
		assertTrue(discoveryRunning());
		// No await is needed, because exec pumps the host once, and that pump processes the stop
		// request and takes the service off the running list.
		plugin("stopAutoDiscSrvc", "");
		assertEquals(false, discoveryRunning());
	}

	/**
	 * Reads the list that ServiceHost pushes into the shadow ActivityManager, where a service is
	 * listed from its start command until its stop is pumped.
	 */
	private boolean discoveryRunning() {
		ActivityManager manager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (info.service.getClassName().equals(AutoDiscoverDeviceListService.class.getName())) {
				return true;
			}
		}
		return false;
	}
}
