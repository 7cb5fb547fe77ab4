/*
 * Holds one gallery item as a mutable record: its list position, a checked flag, the file path and
 * display name, duration, width, height and size, all set by the constructor and each exposed
 * through a getter and setter. LibraryFragment reads the checked flag and path to build the upload
 * path lists.
 */
package com.samsung.mobileauthor.application.beans;

public class MediaContent {
	private int position;
	private boolean isCheckedFlag;
	private String mMediaPath;
	private String mMediaName;
	private long mMediaDuration;
	private int mWidth;
	private int mHeight;

	/**
	 * Takes all eight values in field order; mMediaSize is assigned here even though it is
	 * declared at the end of the class.
	 */
	public MediaContent(int pos,boolean flag, String path,String name,long duration,int width,int height,long size)
	{
		position = pos;
		isCheckedFlag = flag;
		mMediaPath = path;
		mMediaName = name;
		mMediaDuration = duration;
		mWidth = width;
		mHeight = height;
		mMediaSize = size;


	}


	public void setPosition(int position) {
		this.position = position;
	}

	public int getPosition() {
		return position;
	}

	public void setCheckedFlag(boolean isCheckedFlag) {
		this.isCheckedFlag = isCheckedFlag;
	}

	public boolean getCheckedFlag() {
		return isCheckedFlag;
	}

	public void setMediaPath(String mMediaPath) {
		this.mMediaPath = mMediaPath;
	}

	public String getMediaPath() {
		return mMediaPath;
	}

	public void setmMediaDuration(long mMediaDuration) {
		this.mMediaDuration = mMediaDuration;
	}

	public long getmMediaDuration() {
		return mMediaDuration;
	}

	public String getMediaName() {
		return mMediaName;
	}

	public void setMediaName(String mMediaName) {
		this.mMediaName = mMediaName;
	}

	public int getWidth() {
		return mWidth;
	}

	public void setWidth(int mWidth) {
		this.mWidth = mWidth;
	}

	public int getHeight() {
		return mHeight;
	}

	public void setHeight(int mHeight) {
		this.mHeight = mHeight;
	}

	public long getMediaSize() {
		return mMediaSize;
	}

	public void setMediaSize(long mMediaSize) {
		this.mMediaSize = mMediaSize;
	}

	private long mMediaSize;
}
