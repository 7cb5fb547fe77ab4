package com.samsung.mobileauthor.application.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Environment;

import java.io.File;

/**
 * Small helpers shared by the activities: the relaunch flag, folders, Wi-Fi state and file types.
 */
public class Utils {

	private static final String RELAUNCH_KEY = "isReLaunch";

	public static boolean getReLaunchPrefVal(SharedPreferences preferences) {
		return preferences.getBoolean(RELAUNCH_KEY, false);
	}

	public static void setReLaunchPrefVal(SharedPreferences preferences, boolean value) {
		preferences.edit().putBoolean(RELAUNCH_KEY, value).commit();
	}

	/**
	 * Empties the folder: every file and sub-folder below it is removed, the folder itself stays.
	 */
	public static void deleteFiles(String path) {
		File[] children = new File(path).listFiles();
		if (children == null) {
			return;
		}
		for (File child : children) {
			if (child.isDirectory()) {
				deleteFiles(child.getAbsolutePath());
			}
			child.delete();
		}
	}

	public static boolean isWifiEnable(Context context) {
		return wifiManager(context).isWifiEnabled();
	}

	public static int getWifiStates(Context context) {
		return wifiManager(context).getWifiState();
	}

	private static WifiManager wifiManager(Context context) {
		return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	public static String getSdcardRoot() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	public static void createDirectories(String root, String folder) {
		new File(root, folder).mkdirs();
	}

	/**
	 * True for a video extension, with or without its leading dot, in any case.
	 */
	public static boolean fileFilterVideo(String extension) {
		if (extension.startsWith(".")) {
			extension = extension.substring(1);
		}
		return MediaUtils.isVideoFileFilter(extension.toUpperCase());
	}

	public static double getSizeInMegabyte(long bytes) {
		return bytes / (1024.0 * 1024.0);
	}
}
