/*
 * Serves three JS utility actions. It reports whether DataManager marks a download as done, opens
 * the Wi-Fi network picker, or plays a promo video in the YouTube app with a web fallback. Every
 * action returns true, and only isImportRequired answers the callback.
 */
package com.samsung.mobileauthor.application.plugins;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.samsung.mobileauthor.application.manager.DataManager;
import com.samsung.mobileauthor.application.utils.Constants;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONException;

public class UtilityManagerHandler extends CordovaPlugin {

	private static String TAG = UtilityManagerHandler.class.getSimpleName();
	private static final String OPEN_YOUTUBE_VIDEO = "openYouTubeVideo";
	private static final String SCHEDULE_IMPORT_CHECK = "isImportRequired";
	private static final String OPEN_WIFI_SETTINGS = "openWiFiSettings";
	private DataManager mDataManager = DataManager.getInstance();
	private CallbackContext mCallbackContext = null;

	@Override
	public boolean execute(String action, String data,
			CallbackContext callbackContext) throws JSONException {
		Log.d(TAG, "@ Excuting utility manager plugin");

		mCallbackContext = callbackContext;

		try {

			if (SCHEDULE_IMPORT_CHECK.equals(action)) {

				PluginResult result = null;

				if (mDataManager.isDownloaded()) {

					// The answer is the number 1 when a download exists and 0 when none does, not
					// a boolean.
					result = new PluginResult(PluginResult.Status.OK, 1);

				} else {

					result = new PluginResult(PluginResult.Status.OK, 0);

				}

				mCallbackContext.sendPluginResult(result);

			}

			else if (OPEN_WIFI_SETTINGS.equals(action)) {

				Intent wifiIntent = new Intent(
						WifiManager.ACTION_PICK_WIFI_NETWORK);

				// No result is sent, so the JS callback for this action stays unanswered.
				cordova.getActivity().startActivity(wifiIntent);
			}

			else if (OPEN_YOUTUBE_VIDEO.equals(action)) {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse("vnd.youtube:" + Constants.PROMO_YOUTUBE_ID));
					cordova.getActivity().startActivity(intent);
				} catch (ActivityNotFoundException ex) {
					// When no app handles the vnd.youtube scheme, the same video ID is opened as a
					// web URL. If that also fails, the outer catch only prints.
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse("http://www.youtube.com/watch?v="
									+ Constants.PROMO_YOUTUBE_ID));
					cordova.getActivity().startActivity(intent);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Unknown actions also return true and receive no reply, so JS cannot tell them apart from
		// valid ones.
		return true;
	}
}
