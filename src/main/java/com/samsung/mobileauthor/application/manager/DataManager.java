package com.samsung.mobileauthor.application.manager;

/**
 * The one instance that holds the connected display's IP, its storage location and whether a
 * schedule has been downloaded from it.
 */
public class DataManager {

	private static DataManager sInstance;

	private String mIPAddr;
	private String mCurrentStorageLoc;
	private boolean mDownloaded;

	public static synchronized DataManager getInstance() {
		if (sInstance == null) {
			sInstance = new DataManager();
		}
		return sInstance;
	}

	public String getIPAddr() {
		return mIPAddr;
	}

	public void setIPAddr(String ipAddr) {
		mIPAddr = ipAddr;
	}

	public String getCurrentStorageLoc() {
		return mCurrentStorageLoc;
	}

	public void setCurrentStorageLoc(String storageLoc) {
		mCurrentStorageLoc = storageLoc;
	}

	public boolean isDownloaded() {
		return mDownloaded;
	}

	public void setDownloaded(boolean downloaded) {
		mDownloaded = downloaded;
	}
}
