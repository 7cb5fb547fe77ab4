/*
 * Holds one selectable media item: its list position, whether it is checked, its file path and its
 * display name, each with a getter and setter. Unlike the beans.MediaContent that MediaUtils
 * builds, it carries no duration, size or dimensions.
 */
package com.samsung.mobileauthor.application.utils;

public class MediaContent {
	private int position;
	private boolean isCheckedFlag;
	private String mMediaPath;
	private String mMediaName;



	public MediaContent(int position, boolean isCheckedFlag,
			String mMediaPath, String mMediaName) {

		this.position = position;
		this.isCheckedFlag = isCheckedFlag;
		this.mMediaPath = mMediaPath;
		this.mMediaName = mMediaName;
	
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

	public String getMediaName() {
		return mMediaName;
	}

	public void setMediaName(String mMediaName) {
		this.mMediaName = mMediaName;
	}

}
