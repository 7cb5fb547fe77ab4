/*
 * Pairs a file path with a message format string, both given to the constructor and replaceable
 * later through their setters, with no checks on either value.
 */
package com.samsung.mobileauthor.application.beans;

public class UploadFileContent {
	private String mFilePath;
	private String mFileUpMsgFormat;
	
	public UploadFileContent(String filepath, String fileformat){
		
		mFilePath = filepath;
		mFileUpMsgFormat = fileformat;
		
	}
	
	public void setFilePath(String mFilePath) {
		this.mFilePath = mFilePath;
	}

	public String getFilePath() {
		return mFilePath;
	}

	public void setFileUpMsgFormat(String mFileUpMsgFormat) {
		this.mFileUpMsgFormat = mFileUpMsgFormat;
	}

	public String getFileUpMsgFormat() {
		return mFileUpMsgFormat;
	}

}
