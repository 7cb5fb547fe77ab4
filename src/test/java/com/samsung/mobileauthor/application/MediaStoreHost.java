/*
 * Serves test media through a ContentProvider for the media authority. Tests add rows to the
 * static ROWS list. query builds a MatrixCursor with the requested columns from each row whose
 * media type matches the selection, and keeps every cursor it hands out in CURSORS so tests can
 * check they were closed. Insert, update and delete change nothing, and getType returns null.
 */
package com.samsung.mobileauthor.application;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore.Files.FileColumns;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The host's MediaStore for the tests (Robolectric has none): serves the rows that it is given for
 * the "media" authority, filtered by media type, in the columns asked for, and keeps each cursor.
 */
public class MediaStoreHost extends ContentProvider {

	static final List<Map<String, Object>> ROWS = new ArrayList<Map<String, Object>>();
	static final List<Cursor> CURSORS = new ArrayList<Cursor>();

	static void add(File file, int mediaType, int width, int height, long duration) {
		Map<String, Object> row = new HashMap<String, Object>();
		// _ID numbers rows from 1 in the order they are added. The duration goes under the plain
		// duration column.
		row.put(FileColumns._ID, ROWS.size() + 1);
		row.put(FileColumns.DATA, file.getAbsolutePath());
		row.put(FileColumns.DISPLAY_NAME, file.getName());
		row.put(FileColumns.MEDIA_TYPE, mediaType);
		row.put(FileColumns.WIDTH, width);
		row.put(FileColumns.HEIGHT, height);
		row.put("duration", duration);
		ROWS.add(row);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		MatrixCursor cursor = new MatrixCursor(projection);
		CURSORS.add(cursor);
		for (Map<String, Object> row : ROWS) {
			// A row matches only when the selection is exactly media_type=N, for example
			// MEDIA_TYPE + "=" + 1 for a row whose type is 1. Any other form of selection gives an
			// empty cursor.
			if (selection.equals(FileColumns.MEDIA_TYPE + "=" + row.get(FileColumns.MEDIA_TYPE))) {
				Object[] values = new Object[projection.length];
				for (int i = 0; i < projection.length; i++) {
					// A requested column the row lacks yields null, since HashMap.get returns null
					// for a missing key.
					values[i] = row.get(projection[i]);
				}
				cursor.addRow(values);
			}
		}
		return cursor;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
