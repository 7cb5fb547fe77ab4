/*
 * Holds the app's shared constants: codes for list filters, selections and import state,
 * preference and sort strings, timer values, folder names, fixed message strings and "0X60xx"
 * status codes. Every member is static and all but MAX_FILE_SIZE are final, so callers read them
 * without an instance.
 */
package com.samsung.mobileauthor.application.utils;

import android.os.Environment;

import java.io.File;

public class Constants {

	/**
	 * The groups in this block reuse the same numbers (RECENTLY_PLAYED, VIDEOS and IMPORTED_TRUE
	 * are all 1; ALL_CONTENTS, IMPORTED_FALSE and FILE_NAME are all 0), so a value only has
	 * meaning together with the group it was taken from.
	 */
	public static final int RECENTLY_PLAYED = 1;
	public static final int SELECT_ALL = 5;
	public static final int CLEAR_ALL = 6;
	public static final int ALL_CONTENTS = 0;
	public static final int VIDEOS = 1;
	public static final int IMPORTED_FALSE = 0;
	public static final int IMPORTED_TRUE = 1;
	public static final int IMAGES = 2;
	public static final int PDF = 3;
	public static final int PPT = 4;
	public static final int FILE_NAME = 0;

	public static final boolean DEBUG_MODE_ENBLED = true;
	public static final String M_AUTHOR_PREFERENCES = "MobileAuthor";
	/**
	 * Both sort strings are a MediaStore column name followed by a direction, which is the form
	 * that getImageList and getVideoList in MediaUtils pass to CursorLoader as the sort order.
	 */
	public static final String SORT_BY_DATE_WISE = "date_added desc";
	public static final String SORT_BY_NAME_WISE = "_display_name ASC";

	/**
	 * Evaluates to 5000; CURRENT_PLAYING_TIMER below evaluates to 3000.
	 */
	public static final int KEEP_ALIVE_TIMER = 1000 * 5;
	public static final int CURRENT_PLAYING_TIMER = 1000 * 3;
	public static final int IMG_CONTENT_WIDTH = 4096;
	public static final int IMG_CONTENT_HEIGHT = 4096;
	public static final String CONTENTS_FOLDER = "Contents";
	public static final String SCHEDULE_FOLDER = "Schedules";
	public static final String MOBILE_PLAY_FOLDER = "MobilePlay";
	public static final String MOBILE_PLAY_THUMB_FOLDER = "MobilePlayThumb";
	public static final String MOBILE_CONTENT_LIST = "MobileContentList";

	public static final String MOBILE_CONTENT_THUMB_LIST = "MobileContentThumbList";
	/**
	 * Computed once when the class loads, and it ends in a separator, so a bare file name can be
	 * appended to it.
	 */
	public static final String SDCARD_PATH = Environment
			.getExternalStorageDirectory().toString() + File.separator;
	/**
	 * getImageList drops any image whose path contains this text anywhere, in a folder name or a
	 * file name.
	 */
	public static final String CONTENT_LOCATION = "MobileAuthor";
	public static final String UPLOAD_CANCEL_KEY = "uploadCancel";
	public static final String KEEP_ALIVE_MSG = "KeepAlive";
	public static final String ALREADY_CONNECTED = "TRUE";
	public static final String ALREADY_NOT_CONNECTED = "FALSE";
	public static final String LIB_FRAGMENT_LIST = "LIB_FRAGMENT_LIST";
	public static final String REMOTE_FRAGMENT_UI = "REMOTE_FRAGMENT_UI";

	public static final String LFD_STORAGE_USB = "USB";
	public static final String LFD_STORAGE_INTERNAL = "INTERNAL";

	/**
	 * Not final, so any code may change it at run time.
	 */
	public static int MAX_FILE_SIZE = 20;
	public static final String PROMO_YOUTUBE_ID = "e0ABdnJAHLI";
	public static final String EXPORT_META_DATA = "mData";

	public static final String NO_CONTENT_AVAILABLE = "0X6021";
	public static final String CONNECTED_WITH_OTHERS = "0X6022";
	public static final String DOWNLOAD_LOCATION_CHANGE = "0X6023";
	public static final String NO_SPACE_AVAILABLE_ON_MOBILE = "0X6024";
	public static final String USB_REMOVED_FROM_DEVICE = "0X6025";
	public static final String DISCONNECT_ACTION = "com.samsung.mobileauthor.DISCONNECT_ACTION";

}
