/*
 * Collects the socket settings and message codes: a multicast group and port, data and message
 * ports, a timeout, and string codes grouped by leading digit (1 connection, 2 file transfer, 4
 * device info, storage and firmware, 5 playback control, 6 errors). The codes are strings, so they
 * match only by exact text. Several fields are not final and can be reassigned at run time.
 */
package com.samsung.mobileauthor.application.utils;

/**
 * Socket related constants
 * 
 */
public class ServiceConstants {

	/** Multicast port */
	public static int portAutoSiscovery = 58581;

	/**
	 * This address lies in the IPv4 multicast range and is paired with portAutoSiscovery for group
	 * traffic.
	 */
	public static String strMulticastGroup = "235.5.5.5";
	
	public static int DATA_PORT = 48484;

	public static int MSG_PORT = 58585;

	/**
	 * Evaluates to 6000.
	 */
	public static int TIME_OUT_VAL = 1000*6;

	/*************************************************************************
	 * 1XXX - will be used for Socket connection Msg
	 */

	public static final String AUTO_DISCOVERY = "1001";

	public static final String CONNECT_REQ = "1004";

	/**
	 * Unlike most codes here, it is not final and can be reassigned; the same holds for
	 * CANCEL_TRNASFER_REQUEST and CHECK_DOWNLOAD_LOCATION.
	 */
	public static String CONNECTION_STATUS_INFO = "1005";

	public static final String DISCONNECT = "1008";

	/*************************************************************************
	 * 2XXX - will be used for File transfer related
	 */

	public static final String FILE_UP_REQ = "2001";

	public static  final String FILE_RECEIVE_ACK = "2003";

	public static final String CONTENT_PUBLISH_CNT = "2004";

	public static  final String CONTENT_INFO_REQ = "2008";

	public static final String DELETE_MOBILEPLAY_CONTENT="2009";

	public static final String DELETE_CONTENTS_REQ = "2010";
	
	public static  final String NEW_FILE_REQUEST= "2011";
	
	public static  String CANCEL_TRNASFER_REQUEST="2014";

	public static  String CHECK_DOWNLOAD_LOCATION="2015";

	public static  final String CANCEL_DOWNLOAD_REQUEST="2016";
	
	public static  final String CANCEL_MOBILE_TRNASFER_REQUEST="2017";
	
	/**
	 * "200C" ends in a letter, so this code only works when compared as text, not parsed as a
	 * number.
	 */
	public static final String DOWNLOAD_FILE_INFO = "200C";

	/*************************************************************************
	 * 4XXX - LFD info, storage and FW upgrade
	 */

	public static final String LFD_INFO = "4001";

	public static final String UPDATE_STORAGE_MEDIUM = "4009";

	public static final String FIRMWARE_INFO = "4004";

	public static final String FIRMWARE_UPGRADE_REQ = "4008";

	public static final String FIRMWARE_CHUNK_UP_REQ = "4010";

	public static final String USB_CONNECT_STATUS = "4011";

	/*************************************************************************
	 * 5XXX - Control Command - Play/Pause/Next/Previous/Volume
	 */

	public static final String PLAY_REQUEST = "5010";

	public static final String PAUSE_REQUEST = "5011";

	public static final String SELECTED_CONTENT_PLAY = "5012";

	public static final String VOLUME_REQUEST = "5030";

	public static final String PLAY_LIST_REQUEST = "5008";

	public static final String CURRENT_PLAY_CONTENT = "5016";

	public static final String NEXT_REQUEST = "5021";

	public static final String PREVIOUS_REQUEST = "5020";

	/*************************************************************************
	 * 6XXX - reserver to tackle Error Cases
	 */
	public static final String DISK_SPACE_ERROR = "0X6001";

	public static final String TIME_STAMP_ERROR = "6002";

	public static final String CHECK_SUM_ERROR = "6003";

	public static final String FIRMWARE_VERSION_MISMATCH = "6004";

	public static final String DEVICE_ALREADY_CONNECTED = "6005";

	public static final String BAD_REQUEST = "6006";

	public static final String UNKNOWN_ERROR = "6007";

	public static final String UNSUPPORTED_FILE_FORMATE = "6008";

	public static final String USB_NOT_CONNECTED = "6009";

	public static final String FILE_UPLOAD_ERROR = "6010";

	public static final String WRONG_PLAY_PATH = "6011";

	/**
	 * These two fields sit outside the numbered groups and are not final.
	 */
	public static String MOBILE_PLAY = "0";
	public static String CONTENTS_SCHEDULE = "1";

}
