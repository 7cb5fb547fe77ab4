/*
 * Lets JS set the screen orientation: setOrientation maps its first argument, landscape, portrait
 * or unspecified, to the matching ActivityInfo constant.
 */
package com.samsung.mobileauthor.application.plugins;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class ScreenOrientationPlugin extends CordovaPlugin {

	private static final String ORIENTATION_ACTION = "setOrientation";
	private static final String ORIENTATION_LANDSCAPE = "landscape";
	private static final String ORIENTATION_PORTRAIT = "portrait";
	private static final String ORIENTATION_UNSPECIFIED = "unspecified";

	@Override
	public boolean execute(String action, JSONArray data,
			CallbackContext callbackContext) throws JSONException {

		boolean callbackStatus = true;
		if (action.equals(ORIENTATION_ACTION)) {
			// optString returns "" when there is no argument, so no branch matches and the
			// orientation stays the same, yet success is still sent.
			String orientation = data.optString(0);
			Activity activity = cordova.getActivity();

			if (orientation.equals(ORIENTATION_UNSPECIFIED)) {
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			} else if (orientation.equals(ORIENTATION_LANDSCAPE)) {
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else if (orientation.equals(ORIENTATION_PORTRAIT)) {
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			callbackContext.success("success");

		} else {
			// Other actions return false and send no result.
			callbackStatus = false;
		}

		return callbackStatus;
	}

}
