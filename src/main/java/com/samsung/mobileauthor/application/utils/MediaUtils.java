/*
 * Reads image and video entries from the MediaStore external Files table into lists of
 * beans.MediaContent, and decodes, writes and classifies media files. getImageList and
 * getVideoList each query synchronously, filter rows by path or extension, and close the cursor
 * before returning; getVideoList uses isVideoFileFilter for its extension test.
 * decodeSampledBitmapFromFile runs a bounds-only decode first so that calculateInSampleSize can
 * pick a reduction factor before the real decode.
 */
package com.samsung.mobileauthor.application.utils;

import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Files.FileColumns;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class MediaUtils {

	private static final String TAG = MediaUtils.class.getSimpleName();

	
	/**
	 * loadInBackground is called directly, so the query blocks the calling thread. mSortingType
	 * goes straight into the query as the sort order.
	 */
	public static ArrayList<com.samsung.mobileauthor.application.beans.MediaContent> getImageList(
			Context mContext, String mSortingType) {

		List<com.samsung.mobileauthor.application.beans.MediaContent> mImageMediaList = new ArrayList<com.samsung.mobileauthor.application.beans.MediaContent>();

		String[] projection = new String[] { FileColumns._ID, FileColumns.DATA,
				FileColumns.DISPLAY_NAME, FileColumns.DATE_ADDED,
				FileColumns.MEDIA_TYPE, FileColumns.MIME_TYPE,
				FileColumns.TITLE, FileColumns.HEIGHT, FileColumns.WIDTH };
		String selection = FileColumns.MEDIA_TYPE + "="
				+ FileColumns.MEDIA_TYPE_IMAGE;

		Uri queryUri = MediaStore.Files.getContentUri("external");

		CursorLoader cursorLoader = new CursorLoader(mContext, queryUri,
				projection, selection, null, mSortingType);

		Cursor mCursor = cursorLoader.loadInBackground();

		int mColIndex = mCursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
		int mColName = mCursor
				.getColumnIndex(MediaStore.Files.FileColumns.DISPLAY_NAME);
		int mWidthIndex = mCursor.getColumnIndex(MediaStore.Files.FileColumns.WIDTH);
		int mHeighIndex = mCursor.getColumnIndex(FileColumns.HEIGHT);

		// Each kept item records the cursor row position, so skipped rows leave gaps in the
		// positions stored in the list.
		while (mCursor.moveToNext()) { /* Check availabe all posible image format */

			String strPath = mCursor.getString(mColIndex);
			Log.d(TAG, "FilePath: " + strPath);
			if (!strPath.contains(Constants.CONTENT_LOCATION)
					&& !strPath.contains("mAuthorThumb")
					&& !strPath.contains("mAuthorVThumb")) {
				try {
					// Width and height arrive as strings. A null or non-numeric value throws
					// NumberFormatException, which is caught below and drops only that row.
					int mMediaWidth = Integer.parseInt(mCursor
							.getString(mWidthIndex));
					int mMediaHeight = Integer.parseInt(mCursor
							.getString(mHeighIndex));

					/** Get file size **/
					long fileSize = new File(strPath).length();

					// The test is case-sensitive and lists only all-lower or all-upper forms, so
					// "a.JPEG" passes and "a.Jpeg" is dropped. "mpo" is matched without its dot,
					// and GIF is not accepted.
					if (mCursor.getString(mColIndex).endsWith(".BMP")
							|| mCursor.getString(mColIndex).endsWith(".bmp")
							|| mCursor.getString(mColIndex).endsWith(".JPG")
							|| mCursor.getString(mColIndex).endsWith(".JPEG")
							|| mCursor.getString(mColIndex).endsWith(".jpeg")
							|| mCursor.getString(mColIndex).endsWith(".png")
							|| mCursor.getString(mColIndex).endsWith(".PNG")
							|| mCursor.getString(mColIndex).endsWith(".jpg")
							|| mCursor.getString(mColIndex).endsWith("mpo")
							|| mCursor.getString(mColIndex).endsWith(".MPO")) {

						mImageMediaList
								.add(new com.samsung.mobileauthor.application.beans.MediaContent(
										mCursor.getPosition(), false, mCursor
												.getString(mColIndex), mCursor
												.getString(mColName), 0,
										mMediaWidth, mMediaHeight,
										fileSize));
					}

				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		mCursor.close();
		return (ArrayList<com.samsung.mobileauthor.application.beans.MediaContent>) mImageMediaList;
	}

	
	/**
	 * Blocks the calling thread like getImageList, but it has no per-row exception handling, so a
	 * failure on any row reaches the caller.
	 */
	public static ArrayList<com.samsung.mobileauthor.application.beans.MediaContent> getVideoList(
			Context mContext, String mSortingType) throws Exception {

		List<com.samsung.mobileauthor.application.beans.MediaContent> mVideoMediaList = new ArrayList<com.samsung.mobileauthor.application.beans.MediaContent>();

		String[] projection = new String[] { FileColumns._ID, FileColumns.DATA,
				FileColumns.DISPLAY_NAME, FileColumns.DATE_ADDED,
				FileColumns.MEDIA_TYPE, FileColumns.MIME_TYPE,
				FileColumns.TITLE, MediaStore.Video.VideoColumns.DURATION };
		String selection = FileColumns.MEDIA_TYPE + "="
				+ FileColumns.MEDIA_TYPE_VIDEO;

		Uri queryUri = MediaStore.Files.getContentUri("external");

		CursorLoader cursorLoader = new CursorLoader(mContext, queryUri,
				projection, selection, null, mSortingType);

		Cursor mCursor = cursorLoader.loadInBackground();

		int mColIndex = mCursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
		int mColName = mCursor
				.getColumnIndex(MediaStore.Files.FileColumns.DISPLAY_NAME);
		int durationIndex = mCursor
				.getColumnIndex(MediaStore.Video.VideoColumns.DURATION);

		while (mCursor.moveToNext()) {

			long duration = mCursor.getLong(durationIndex);

			// Exclude wrong media file with unknown duration, played 0 sec
			if (duration != 0) {

				String strFileName = mCursor.getString(mColIndex);

				String extension = "";
				// The extension is everything after the last dot, upper-cased for
				// isVideoFileFilter. For example, "/Movies/clip.mp4" gives "MP4" and is kept,
				// while a name with no dot gives "" and is dropped.
				int i = strFileName.lastIndexOf('.');
				if (i >= 0) {
					extension = strFileName.substring(i + 1);
				}
				if (isVideoFileFilter(extension.toUpperCase())) {

					// Passes the duration where getImageList passes 0, and passes zeros where
					// getImageList passes width, height and file size.
					mVideoMediaList
							.add(new com.samsung.mobileauthor.application.beans.MediaContent(
									mCursor.getPosition(), false, mCursor
											.getString(mColIndex), mCursor
											.getString(mColName), mCursor
											.getLong(durationIndex), 0, 0, 0));
				}

			}
		}
		mCursor.close();
		return (ArrayList<com.samsung.mobileauthor.application.beans.MediaContent>) mVideoMediaList;

	}

	
	/**
	 * Expects an upper-case extension without the dot, because the lookup is an exact set match;
	 * "mp4" or ".MP4" returns false. The set is rebuilt on every call.
	 */
	public static boolean isVideoFileFilter(String strExt) {
		String SET_VALUES[] = { "MPEG", "MPG", "MP4", "AVI", "MOV", "WMV",
				"TP", "TS", "TRP", "TSP", "M1V", "M2V", "M2P", "M2T", "M4V",
				"M4T", "VOB", "ASF", "ASX", "MKV", "RA", "RM", "RAM", "RMVB",
				"FLV", "3GP" };

		HashSet<String> MY_SET = new HashSet<String>(Arrays.asList(SET_VALUES));
		return MY_SET.contains(strExt);
	}

	public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth,
			int reqHeight) {

		Bitmap bitmap = null;

		final BitmapFactory.Options options = new BitmapFactory.Options();
		// With inJustDecodeBounds set, BitmapFactory only fills outWidth and outHeight and returns
		// null. This pass exists to give calculateInSampleSize its input.
		options.inJustDecodeBounds = true;

		try {
			Bitmap boundsOnly = BitmapFactory.decodeFile(path, options);

			if (boundsOnly != null) {

				if (boundsOnly.getHeight() < 0) {
					return bitmap;
				}
				if (boundsOnly.getWidth() < 0)
					return bitmap;
			}
		} catch (Exception e) {
			// Any exception in the bounds pass makes the method return null without trying the
			// full decode.
			return bitmap;
		}

		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, reqWidth,
				reqHeight);

		// Clearing the flag makes the second decode produce pixels, reduced by the chosen sample
		// size. The result is null if the file cannot be decoded.
		options.inJustDecodeBounds = false;
		bitmap = BitmapFactory.decodeFile(path, options);

		return bitmap;
	}

	/**
	 * Divides the smaller dimension by its requested size and rounds. For example, a 4000x3000
	 * image with reqWidth and reqHeight of 1000 has width > height, so 3000/1000 gives 3. The
	 * factor stays 1 when neither side exceeds its request, and it can also be 1 for small
	 * excesses, since 1100/1000 rounds to 1.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {

			if (width > height) {
				inSampleSize = Math.round((float) height / (float) reqHeight);
			} else {
				inSampleSize = Math.round((float) width / (float) reqWidth);
			}
		}
		return inSampleSize;
	}

	/**
	 * @param path path of the file
	 * @return MIME type matching the file's extension
	 */
	public static String getMimeType(String path) {

		// path must contain a dot; with none, lastIndexOf returns -1 and substring throws. The
		// dotted, lower-cased extension is reduced to the part after the dot, and
		// getMimeTypeFromExtension returns null for an extension the platform does not know.
		String extention = path.substring((path.lastIndexOf(".")));
		String mimeTypeMap = MimeTypeMap
				.getFileExtensionFromUrl(extention.toLowerCase());
		String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
				mimeTypeMap);
		return mimeType;

	}

	/**
	 * Writes the bitmap as PNG into SDCARD_PATH, replacing any file of the same name. A failure is
	 * logged, the file closed, and nothing is reported to the caller.
	 */
	public static void writeImageToSdcard(String fileName, Bitmap bmp) {

		FileOutputStream fos = null;
		try {

			fos = new FileOutputStream(new File(
					Constants.SDCARD_PATH, fileName));
			if (fos != null) {
				bmp.compress(Bitmap.CompressFormat.PNG, 100, fos); // PNG is a
																	// lossless
																	// format,
																	// the
																	// compression
																	// factor
																	// (100) is
																	// ignored
				fos.close();
			}
		} catch (Exception e) {
			// Closing here covers an exception thrown after the stream opened, and a failure to
			// close is ignored. A null bmp also ends up here.
			Log.e(TAG, "Exception: " + e.getMessage());
			try {
				if (fos != null)
					fos.close();
			} catch (IOException closing) {
			}
		}
	}

	/**
	 * Expects the extension with its leading dot, since the fallback strips the first character:
	 * ".pdf" gives "pdf" unless Utils.fileFilterVideo accepts it. Image extensions match without
	 * regard to case and include ".gif", which getImageList does not list. An empty string throws
	 * in the fallback.
	 */
	public static String getMediaType(String extention) {

		String mimeType;

		if ((Utils.fileFilterVideo(extention))) {
			mimeType = "Video";
		} else if (extention.equalsIgnoreCase(".BMP")
				|| extention.equalsIgnoreCase(".JPG")
				|| extention.equalsIgnoreCase(".JPEG")
				|| extention.equalsIgnoreCase(".png")
				|| extention.equalsIgnoreCase(".gif")) {

			mimeType = "Image";
		} else {
			mimeType = extention.substring(1);
		}
		return mimeType;

	}

	/**
	 * Rejects a file when either bound in options exceeds 6000, and logs its path. options must
	 * already hold the bounds from a bounds-only decode.
	 */
	private static boolean acceptable(BitmapFactory.Options options, String filePath) {
		boolean accept = true;
		if (options.outHeight > 6000 || options.outWidth > 6000) {
			accept = false;

			Log.e("DISCARDED", filePath);
		}

		
		return accept;
	}
}
