/*
 * Bridges a Cordova page to a connection service and a device-discovery service. execute either
 * calls a helper or builds a Message with a numeric what and a Bundle, then sends it through
 * mNetworkServiceMgr. Replies arrive later on the Handlers built in connectionService and
 * startAutoDiscoverySrvc, which turn them into PluginResults. Those Handlers share two callback
 * fields with execute: mCallbackContext, which every call replaces, and mTransferCallbackContext,
 * which only uploads and downloads set. manualConnect must run first because it creates the
 * service manager; launchGallery unbinds the service, and onActivityResult starts it again.
 */
package com.samsung.mobileauthor.application.plugins;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.samsung.mobileauthor.application.GalleryActivity;
import com.samsung.mobileauthor.application.manager.DataManager;
import com.samsung.mobileauthor.application.service.AutoDiscoverDeviceListService;
import com.samsung.mobileauthor.application.service.AutoDiscoverySrvcMgr;
import com.samsung.mobileauthor.application.service.ConnectionService;
import com.samsung.mobileauthor.application.service.ServiceManager;
import com.samsung.mobileauthor.application.utils.Constants;
import com.samsung.mobileauthor.application.utils.DeviceDetailBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cordova plugin that turns JS actions into numbered Messages sent through ServiceManager to
 * ConnectionService. Replies from the service's Handler go to the callback stored by the most
 * recent execute call, except the progress and end of an upload or download, which go to the
 * callback of the action that started it.
 */
public class NetworkServiceHandler extends CordovaPlugin {

	private static String TAG = NetworkServiceHandler.class.getSimpleName();

	/**
	 * Action names compared with equals in execute, so the JS side must send exactly these
	 * strings, including case.
	 */
	private static final String MANUAL_CONNECT = "manualConnect";
	private static final String START_AUTO_DISCOVERY_SERVICE = "startAutoDiscSrvc";
	private static final String STOP_AUTO_DISCOVERY_SERVICE = "stopAutoDiscSrvc";
	private static final String START_UPLOADING = "startUploading";
	private static final String START_DOWNLOADING = "startDownloading";
	private static final String PLAYER_CMD = "playerCmd";
	private static final String STOP_NETWORK_SERVICE = "stopNetworkService";
	private static final String UPLOAD_DATA_LIST = "uploadDataList";
	public static final String GALLERY_ACTIVITY = "launchGallery";
	private static final String DOWNLOAD_MOBILE_PLAY_CONTENTS = "downloadMobilePlay";
	private static final String SET_DEVICE_STORAGE_LOC = "setDeviceStorageOption";
	private static final String CANCEL_UPLOAD_TASK = "cancelUploadTask";
	private static final String CANCEL_DOWNLOAD_TASK = "cancelDownloadTask";
	private static final String RESET_UPLOAD_LIST = "resetUploadList";
	private static final String REPLACE_OLD_SCHEDULE_FILE = "replaceOldSchedule";
	private static final String UPDATE_FIRMWARE_INFO = "updateFirmwareInfo";
	private static final String CURRENT_PLAYING_CONTENT = "currentPlayingContent";

	/**
	 * Instance of DataManager Class
	 */
	private DataManager mDataManager = DataManager.getInstance();

	/**
	 * Assigned only in connectionService. Every action that sends a message needs a prior
	 * manualConnect. Before that, the call throws a NullPointerException, which is logged and sent
	 * to JS as an error.
	 */
	private ServiceManager mNetworkServiceMgr;
	/**
	 * Null until startAutoDiscSrvc runs, which is why stopAutoDiscSrvc checks for null and then
	 * does nothing.
	 */
	private AutoDiscoverySrvcMgr mAutoDiscSrvcMgr;
	/**
	 * Replaced wholesale by the list in each discovery reply rather than merged, so it always
	 * holds only the latest scan.
	 */
	private List<DeviceDetailBean> deviceInfoArrayList = new ArrayList<DeviceDetailBean>();
	private CallbackContext mCallbackContext = null;
	/**
	 * Set only by startUploading and startDownloading, and read by handler cases 3, 4 and 5.
	 */
	private CallbackContext mTransferCallbackContext = null;

	/**
	 * Returns false for an unknown action, which Cordova answers as an invalid action. A failure
	 * that reaches the outer catch is printed and sent to JS as an error.
	 */
	@Override
	public boolean execute(String action, String data,
			CallbackContext callbackContext) throws JSONException {
		Log.d(TAG, "@ Excuting networkServiceHandler");

		// Stored before dispatch because both Handlers reply later through this field. Each new
		// action redirects those later replies to its own callback, except a transfer's progress
		// and end, which stay with the upload or download that started it.
		mCallbackContext = callbackContext;

		try {
			if (START_AUTO_DISCOVERY_SERVICE.equals(action)) {

				startAutoDiscoverySrvc();

			}

			else if (STOP_AUTO_DISCOVERY_SERVICE.equals(action)) {

				// Calling stop before any start is a no-op rather than an error.
				if (mAutoDiscSrvcMgr != null) {
					mAutoDiscSrvcMgr.stop();
				}

			}

			else if (MANUAL_CONNECT.equals(action)) {

				try {

					data = data.replace("\"", "").trim();
					mDataManager.setIPAddr(data);

					// connectionService reads the address back from DataManager. Any failure is
					// caught by the catch below and only printed, so JS gets no error for this
					// action.
					connectionService(mDataManager.getIPAddr());

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			else if (START_UPLOADING.equals(action)) {

				// Captured separately so that progress and finish replies still reach this
				// upload's callback after later actions replace mCallbackContext.
				mTransferCallbackContext = callbackContext;
				startUpload(data);

			}

			else if (START_DOWNLOADING.equals(action)) {

				// The stripped value is what startDownload sends under the key ipAddress.
				data = data.replace("\"", "").trim();

				mTransferCallbackContext = callbackContext;
				startDownload(data);
			}

			else if (PLAYER_CMD.equals(action)) {

				data = data.replace("\"", "").trim();

				try {

					Log.d(TAG, "@ PLAYER");

					// player command request
					Message msg = Message.obtain(null, 2001);

					Bundle bundle = new Bundle();
					bundle.putString("PLAYERCMD", data);
					msg.setData(bundle);

					Log.d(TAG, "@ send Message " + msg);

					// A RemoteException is caught here and only printed. An exception of any other
					// kind reaches the outer catch, which sends an error to JS.
					mNetworkServiceMgr.send(msg);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}

			else if (STOP_NETWORK_SERVICE.equals(action)) {

				stopNetworkService();
			}

			else if (UPLOAD_DATA_LIST.equals(action)) {

				// Unlike most actions, the data is passed on with its quotes intact;
				// startUploading also does this.
				saveUploadList(data);
			}

			else if (GALLERY_ACTIVITY.equals(action)) {

				// Expects "type,instantPlay", e.g. "\"1,true\"" gives ["1", "true"]. With no
				// comma, reading mValues[1] throws. The outer catch logs it and answers JS with an
				// error, and no gallery opens.
				String mValues[] = data.replace("\"", "").trim().split(",");

				String mActivityRedirect = mValues[0];

				String mInstantPlay = mValues[1];

				// startActivity unbinds the service before the gallery opens.
				startActivity(mActivityRedirect, mInstantPlay);

			}

			else if (CURRENT_PLAYING_CONTENT.equals(action)) {

				try {

					// current playing content request
					Message msg = Message.obtain(null, 1011);

					Bundle bundle = new Bundle();
					bundle.putString("currentPlayingContents", "");
					msg.setData(bundle);
					// The handler's case 8 reads the same key, currentPlayingContents, and sends
					// it to mCallbackContext.
					mNetworkServiceMgr.send(msg);
				} catch (RemoteException e) {
					Log.e(TAG, "" + e.getMessage());
					e.printStackTrace();
				}

			}

			else if (DOWNLOAD_MOBILE_PLAY_CONTENTS.equals(action)) {

				try {

					// mobile play download request
					Message msg = Message.obtain(null, 1013);

					Bundle bundle = new Bundle();
					bundle.putString("downloadType", "0");
					msg.setData(bundle);

					// Binds and starts the service again before sending. The catch for Exception
					// below answers JS itself, so the outer catch is not reached for this action.
					mNetworkServiceMgr.doBindService();
					mNetworkServiceMgr.start();

					mNetworkServiceMgr.send(msg);
				} catch (RemoteException e) {
					Log.e(TAG, "" + e.getMessage());
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
					callbackContext.error("" + e.getMessage());
				}
			}

			else if (SET_DEVICE_STORAGE_LOC.equals(action)) {
				try {

					// Any value other than the USB constant, including an empty string, selects
					// internal storage; equalsIgnoreCase makes the uppercasing irrelevant to the
					// match.
					String mDeviceLocations = data.replace("\"", "").trim()
							.toUpperCase();

					if (Constants.LFD_STORAGE_USB.equalsIgnoreCase(mDeviceLocations)) {

						mDataManager.setCurrentStorageLoc(Constants.LFD_STORAGE_USB);

					} else {

						mDataManager.setCurrentStorageLoc(Constants.LFD_STORAGE_INTERNAL);

					}

					// storage location update request
					Message msg = Message.obtain(null, 1014);

					Bundle bundle = new Bundle();
					// Sends the value stored in DataManager, which is one of the two constants,
					// not the raw input.
					bundle.putString("updateStorage",
							mDataManager.getCurrentStorageLoc());
					msg.setData(bundle);

					mNetworkServiceMgr.send(msg);

				} catch (RemoteException e) {
					Log.e(TAG, "" + e.getMessage());
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
					callbackContext.error("" + e.getMessage());
				}

			}

			else if (CANCEL_UPLOAD_TASK.equals(action)) {

				data = data.replace("\"", "").trim();

				// cancel upload request
				Message msg = Message.obtain(null, 1015);

				Bundle bundle = new Bundle();
				bundle.putString(Constants.UPLOAD_CANCEL_KEY, data);
				msg.setData(bundle);

				// This and the next cancel and reset actions have no inner catch, so a
				// RemoteException goes to the outer catch and JS receives an error.
				mNetworkServiceMgr.send(msg);
			}

			else if (CANCEL_DOWNLOAD_TASK.equals(action)) {

				// cancel download request
				Message msg = Message.obtain(null, 1016);

				Bundle bundle = new Bundle();
				// The same key as the upload cancel is used, with an empty string in place of a
				// task value.
				bundle.putString(Constants.UPLOAD_CANCEL_KEY, "");
				msg.setData(bundle);

				mNetworkServiceMgr.send(msg);

			}

			else if (RESET_UPLOAD_LIST.equals(action)) {

				// reset upload list request
				Message msg = Message.obtain(null, 1017);

				Bundle bundle = new Bundle();
				bundle.putString("uploadList", "");
				msg.setData(bundle);

				mNetworkServiceMgr.send(msg);

			}

			else if (REPLACE_OLD_SCHEDULE_FILE.equals(action)) {

				// replace old schedule request
				Message msg = Message.obtain(null, 1018);

				Bundle bundle = new Bundle();
				bundle.putString("oldSchedule", "");
				msg.setData(bundle);

				mNetworkServiceMgr.send(msg);

			}

			else if (UPDATE_FIRMWARE_INFO.equals(action)) {

				// firmware info request
				Message msg = Message.obtain(null, 1019);

				Bundle bundle = new Bundle();
				bundle.putString("updateFirmwareInfo", "");
				msg.setData(bundle);

				mNetworkServiceMgr.send(msg);

			}

			else {
				// Unknown actions return false, but mCallbackContext has already been replaced, so
				// later Handler replies go to this unused callback.
				return false;
			}

		} catch (Exception e) {
			e.printStackTrace();
			System.err.println("Exception: " + e.getMessage());
			// Concatenation turns a null exception message into the text "null" rather than
			// failing.
			callbackContext.error("" + e.getMessage());
		}
		// Returns true even after an error, because the failure was already reported through the
		// callback.
		return true;
	}

	/**
	 * Unbinds the connection service, then opens the gallery with the stored IP, gallery type and
	 * the instant-play flag. Request code 0 routes the result back to this plugin's
	 * onActivityResult.
	 */
	void startActivity(String galleryType, String mInstantPlay) {

		mNetworkServiceMgr.doUnbindService();

		Intent mIntent = new Intent(cordova.getActivity(),
				GalleryActivity.class);
		mIntent.putExtra("InstantPlay", mInstantPlay);
		mIntent.putExtra("SendMobileContent", true);
		mIntent.putExtra("ipAdd", mDataManager.getIPAddr());
		mIntent.putExtra("galleryType", galleryType);

		cordova.startActivityForResult(this, mIntent, 0);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Restarts the service released in startActivity, however the gallery was left and before
		// any result is sent.
		mNetworkServiceMgr.start();

		// A gallery closed without a result Intent sends nothing to JS, although the service is
		// still restarted above.
		if (mCallbackContext != null && data != null) {

			Bundle bundle = data.getExtras();
			String isInstantPlay = bundle.getString("InstantPlay");
			JSONObject message = new JSONObject();

			JSONArray jsonArray = new JSONArray();

			// ACTUAL_PATH and THUMB_PATH are paired by index. With 3 actual and 2 thumbnail paths,
			// the loop adds entries 0 and 1, then throws at i=2. The generic catch swallows this,
			// and because ContentList and InstantPlay are only put after the loop, JS receives an
			// empty object.
			ArrayList mActulePath = data
					.getParcelableArrayListExtra("ACTUAL_PATH");

			ArrayList mThubnailPath = data
					.getParcelableArrayListExtra("THUMB_PATH");

			try {
				for (int i = 0; i < mActulePath.size(); i++) {
					JSONObject deviceDetailsJson = new JSONObject();
					deviceDetailsJson.put("actualPath", mActulePath.get(i));
					deviceDetailsJson.put("thumbPath", mThubnailPath.get(i));
					jsonArray.put(i, deviceDetailsJson);

				}
				message.put("ContentList", jsonArray);
				message.put("InstantPlay", isInstantPlay);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception ex) {
				ex.printStackTrace();

				Log.d(TAG, "");
			}

			Log.d(TAG, "@ ConnectionThread");

			PluginResult result = new PluginResult(PluginResult.Status.OK,
					message);
			// Sent without keepCallback, so this result closes the JS callback.
			mCallbackContext.sendPluginResult(result);

		}

	}

	/**
	 * Scans every running service, since the limit is Integer.MAX_VALUE, and matches
	 * ConnectionService by fully qualified class name.
	 */
	private boolean isMyServiceRunning() {
		ActivityManager manager = (ActivityManager) cordova.getActivity()
				.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (ConnectionService.class.getName().equals(
					service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Stop the Network Service
	 */
	private void stopNetworkService() {

		// Stops only when the service is both running and a manager exists. Otherwise the action
		// does nothing and sends no reply.
		if (isMyServiceRunning()) {
			if (mNetworkServiceMgr != null) {
				mNetworkServiceMgr.stop();
			}
		}
	}

	/**
	 * Binds the connection service and connects to the given device
	 */
	private void connectionService(String address) {
		try {

			// A new Handler is built on each manualConnect. Every case below reads the callback
			// fields at the moment the reply arrives, not when the request was sent.
			mNetworkServiceMgr = ServiceManager.getInstance(
					cordova.getActivity(), ConnectionService.class,
					new Handler() {
						public void handleMessage(Message msg) {
							switch (msg.what) {

							// connection status
							case 1: {
								PluginResult result;
								String mMsg = msg.getData().get("connectionFlag")
										.toString();
								result = new PluginResult(
										PluginResult.Status.OK, mMsg);
								// keepCallback leaves the JS callback open, so repeated
								// connection-status messages reach the same callback. The transfer
								// progress case does the same.
								result.setKeepCallback(true);
								mCallbackContext.sendPluginResult(result);
								break;

							}

							// download finished
							case 3: {

								// Sent without keepCallback, so a finished download or upload
								// closes the transfer callback after the progress updates.
								mTransferCallbackContext.sendPluginResult(new PluginResult(
										PluginResult.Status.OK, ""
												+ msg.getData().get(
														"DownloadedFlag")));
								break;
							}

							// upload finished
							case 4: {
								mTransferCallbackContext.sendPluginResult(new PluginResult(
										PluginResult.Status.OK, ""
												+ msg.getData().get("uploadFlag")));
								break;
							}

							// progress update
							case 5: {
								PluginResult result = new PluginResult(
										PluginResult.Status.OK, ""
												+ msg.getData().get("progressFlag"));
								result.setKeepCallback(true);
								mTransferCallbackContext.sendPluginResult(result);
								break;
							}

							// player command result
							case 2001: {
								mCallbackContext.sendPluginResult(new PluginResult(
										PluginResult.Status.OK, ""
												+ msg.getData().get("playerFlag")));
								break;
							}

							// current playing content
							case 8: {

								String mCurentPlaying = msg.getData()
										.get("currentPlayingContents")
										.toString();

								mCallbackContext.sendPluginResult(new PluginResult(
										PluginResult.Status.OK, mCurentPlaying));

								break;
							}

							// firmware info
							case 15: {

								String mFirmwareInfo = msg.getData()
										.get("updateFirmwareInfo").toString();

								mCallbackContext.sendPluginResult(new PluginResult(
										PluginResult.Status.OK, mFirmwareInfo));

								break;
							}

							// gallery content list
							case 99991: {
								ArrayList mActulePath = msg.getData()
										.getParcelableArrayList("LISTACTUALPATH");

								ArrayList mThubnailPath = msg.getData()
										.getParcelableArrayList("LISTTHUMBPATH");

								JSONObject objJson = new JSONObject();

								try {

									// GALLARY_LIST carries the thumbnail paths and
									// GALLARY_PATHLIST the actual paths. The count is the
									// actual-path size as a string, e.g. "4". If either list is
									// missing, the exception is caught and nothing is sent.
									objJson.put("GALLARY_LIST", mThubnailPath);
									objJson.put("GALLARY_COUNT", ""+mActulePath.size());
									objJson.put("GALLARY_PATHLIST", mActulePath);

									PluginResult result = new PluginResult(PluginResult.Status.OK, objJson);
									mCallbackContext.sendPluginResult(result);

								} catch (JSONException e) {
									e.printStackTrace();
								} catch (Exception e) {
									e.printStackTrace();
								}

								break;

							}


							// video list
							case 13: {
								String listContent = msg.getData()
										.get("VIDEO_LIST").toString();

								PluginResult result = new PluginResult(PluginResult.Status.OK, listContent);
								mCallbackContext.sendPluginResult(result);

								break;

							}

							case 10: {
								// Cases 10 and 99999 both answer a fixed "true" without reading
								// the message data.
								mCallbackContext.sendPluginResult(new PluginResult(
										PluginResult.Status.OK, "true"));
								break;
							}

							case 99999: {
								mCallbackContext.sendPluginResult(new PluginResult(
										PluginResult.Status.OK, "true"));
								break;
							}

							// device disconnected
							case 2: {
								msg.getData().get("Disconnected").toString();

								// JS receives the fixed code "1001", and the service is then
								// unbound and stopped.
								mCallbackContext.sendPluginResult(new PluginResult(
										PluginResult.Status.OK, "1001"));

								if (mNetworkServiceMgr != null) {
									mNetworkServiceMgr.doUnbindService();
									mNetworkServiceMgr.stop();
								}

								break;

							}
							default:
								// Other codes fall through to Handler's default, which does
								// nothing.
								super.handleMessage(msg);
							}
						}
					});

			// Starts the service only if it is not already running, although connectionThread
			// calls start again in any case.
			if (!isMyServiceRunning()) {
				mNetworkServiceMgr.start();
			}

			if (address != null) {
				// Rereads the address from DataManager instead of using the parameter; the two
				// hold the same value when called from manualConnect.
				connectionThread(mDataManager.getIPAddr());
			}

		} catch (Exception e) {
			// Errors here are only printed, and JS gets no reply.
			System.err.println("Exception: " + e.getMessage());
		}
	}

	/**
	 * Sends what 1007 with the raw action data under EXPORT_META_DATA. Progress and completion
	 * arrive as handler cases 5 and 4, both routed to mTransferCallbackContext.
	 */
	private void startUpload(String mData) {

		try {
			Log.d(TAG, "@ Upload intiated");
			// start upload request
			Message msg = Message.obtain(null, 1007);
			Bundle bundle = new Bundle();
			bundle.putString(Constants.EXPORT_META_DATA, mData);
			msg.setData(bundle);

			mNetworkServiceMgr.send(msg);
		} catch (RemoteException e) {
			Log.e(TAG, "" + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Sends what 1009 with the unstripped data under the same EXPORT_META_DATA key that the upload
	 * uses.
	 */
	private void saveUploadList(String mData) {

		try {
			Log.d(TAG, "@ Upload intiated");
			// upload data list request
			Message msg = Message.obtain(null, 1009);
			Bundle bundle = new Bundle();
			bundle.putString(Constants.EXPORT_META_DATA, mData);
			msg.setData(bundle);

			mNetworkServiceMgr.send(msg);
		} catch (RemoteException e) {
			Log.e(TAG, "" + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 ** Start Download
	 **/
	private void startDownload(String ipaddrs) {

		try {

			Log.d(TAG, "@ ConnectionThread");
			// start download request
			Message msg = Message.obtain(null, 1006);

			Bundle bundle = new Bundle();
			bundle.putString("ipAddress", ipaddrs);
			msg.setData(bundle);

			Log.d(TAG, "@ Download Service Request " + msg);

			mNetworkServiceMgr.send(msg);

		} catch (RemoteException e) {
			Log.e(TAG, "" + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Blocks the calling thread for 1000 ms, calls start, then sends what 1004 with the device IP.
	 * If the sleep is interrupted, start is skipped but the connect message is still sent.
	 */
	public void connectionThread(String strDeviceIp) {
		try {

			Log.d(TAG, "@ ConnectionThread");
			try {
				Thread.sleep(1000);
				mNetworkServiceMgr.start();
			} catch (InterruptedException ex) {
				ex.printStackTrace();
			}

			// connect client request
			Message msg = Message.obtain(null, 1004);

			/**
			 ** Bundle to send the Ip address of the Device
			 **/

			Bundle bundle = new Bundle();
			bundle.putString("ipAddress", strDeviceIp);
			msg.setData(bundle);
			Log.d(TAG, "@ send Message " + msg);

			mNetworkServiceMgr.send(msg);

		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Auto Discover Service
	 */
	public void startAutoDiscoverySrvc() {

		// Each call builds a new manager and Handler. Discovery results are sent to whichever
		// callback mCallbackContext holds when they arrive.
		mAutoDiscSrvcMgr = AutoDiscoverySrvcMgr.getInstance(
				cordova.getActivity(), AutoDiscoverDeviceListService.class,
				new Handler() {

					@Override
					public void handleMessage(Message msg) {

						switch (msg.what) {

						// discovered device list
						case 4: {

							Bundle mBundle = msg.getData();

							deviceInfoArrayList = mBundle
									.getParcelableArrayList("IPADD");

							if (deviceInfoArrayList.size() > 0) {
								// Sorts in place by DeviceDetailBean's natural ordering, so JS
								// receives devices in that order.
								Collections.sort(deviceInfoArrayList);
								System.out.println("Info");
								for (DeviceDetailBean info : deviceInfoArrayList) {
									System.out.println(info.getDeviceName());
								}
							}

							updateDeviceNameList(deviceInfoArrayList);
							break;

						}

						default:
							super.handleMessage(msg);
						}

					}
				});

		mAutoDiscSrvcMgr.start();

	}

	/**
	 * Sends the device list to the callback
	 * 
	 * @param deviceList
	 */
	protected void updateDeviceNameList(List<DeviceDetailBean> deviceList) {

		// Builds one object per device with device_name, device_ip and connect_status. The bare
		// array is sent, not the wrapping message object.
		JSONObject message = new JSONObject();
		JSONArray jsonArray = new JSONArray();

		try {
			for (int i = 0; i < deviceList.size(); i++) {
				JSONObject deviceDetailsJson = new JSONObject();
				deviceDetailsJson.put("device_name", deviceList.get(i)
						.getDeviceName());
				deviceDetailsJson.put("device_ip", deviceList.get(i)
						.getDeviceIP());
				deviceDetailsJson.put("connect_status", deviceList.get(i)
						.getConnectionStatus());
				jsonArray.put(i, deviceDetailsJson);

			}
			message.put("device_details", jsonArray);
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
		PluginResult result = null;
		// Two devices give a two-element array. An empty list gives the string "false", so JS has
		// to handle two result types.
		if (jsonArray.length() > 0) {

			result = new PluginResult(PluginResult.Status.OK, jsonArray);

		} else {

			result = new PluginResult(PluginResult.Status.OK, "false");
		}

		if (result != null) {

			mCallbackContext.sendPluginResult(result);

		}

	}

}
