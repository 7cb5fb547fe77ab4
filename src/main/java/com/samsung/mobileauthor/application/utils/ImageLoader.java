/*
 * DisplayImage records which path each view last asked for, then answers at once from an in-memory
 * cache or builds the thumbnail on one of two worker threads. The result is cached and set on the
 * main thread only if the view still maps to that path, so a reused view never shows an older
 * request's picture.
 */
package com.samsung.mobileauthor.application.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads small thumbnails of images and videos off the main thread and sets each on its view,
 * if the view still shows that path by then.
 */
public class ImageLoader {

	private static final int THUMB_SIZE = 150;

	/**
	 * Weak keys let dropped views be collected; the cache keeps every bitmap for the loader's
	 * lifetime with nothing removed.
	 */
	private final Map<ImageView, String> mViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final Map<String, Bitmap> mCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	private final ExecutorService mExecutor = Executors.newFixedThreadPool(2);
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) {
	}

	public void DisplayImage(final String path, final ImageView imageView) {
		// The path is recorded before the cache check, so a load still running for this view's
		// previous path sees that it is outdated.
		mViews.put(imageView, path);
		Bitmap cached = mCache.get(path);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		mExecutor.execute(new Runnable() {
			public void run() {
				final Bitmap bitmap = thumbnail(path);
				// A failed thumbnail is not cached, so the next request tries again.
				if (bitmap == null) {
					return;
				}
				mCache.put(path, bitmap);
				mHandler.post(new Runnable() {
					public void run() {
						if (path.equals(mViews.get(imageView))) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	private static Bitmap thumbnail(String path) {
		// The choice depends on the text after the last dot; a path without a dot passes the whole
		// path. Videos get the platform's mini thumbnail, and others are decoded through
		// MediaUtils with THUMB_SIZE on both sides.
		if (Utils.fileFilterVideo(path.substring(path.lastIndexOf('.') + 1))) {
			return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
		}
		return MediaUtils.decodeSampledBitmapFromFile(path, THUMB_SIZE, THUMB_SIZE);
	}
}
