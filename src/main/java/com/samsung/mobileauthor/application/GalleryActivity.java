/*
 * Lets the user pick images and videos through a hosted LibraryFragment, writes a square JPEG
 * thumbnail for each chosen file, and then either hands the paths to the calling activity or sends
 * them through a bound ConnectionService. onCreate reads the launch extras, loads the fragment
 * and, for mobile content, binds the service with a Handler that drives a full-screen progress
 * popup from the service's replies. thumbGenerateImg and thumbGenerateVideo read the two selection
 * lists and append to actualfilePath and thumbnailPath; finish() packs both lists into the result.
 * Receivers registered in onStart and removed in onStop react to a disconnect broadcast and to
 * Wi-Fi being switched off.
 */
package com.samsung.mobileauthor.application;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.mobileauthor.application.fragment.LibraryFragment;
import com.samsung.mobileauthor.application.service.ConnectionService;
import com.samsung.mobileauthor.application.service.ServiceManager;
import com.samsung.mobileauthor.application.utils.Constants;
import com.samsung.mobileauthor.application.utils.MediaUtils;
import com.samsung.mobileauthor.application.utils.ServiceConstants;
import com.samsung.mobileauthor.application.utils.Utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

public class GalleryActivity extends Activity {

	private ServiceManager serviceConnection;
	private static String TAG = GalleryActivity.class.getSimpleName();
	/**
	 * Overall send progress bar from the popup built by showProgressBar. It is static, so every
	 * instance of this activity shares it; the handler null-checks it because it is only set once
	 * the popup exists.
	 */
	private static ProgressBar progressBar;
	/**
	 * Views inside the send popup; all stay null until showProgressBar runs, which is why the
	 * handler checks them before writing.
	 */
	private TextView txtPercent, txtFileNumber, mFileName,mTxtProgPercentage;
	public Button cancel_btn;
	/**
	 * Taken from the "SendMobileContent" extra. When true, paths go to the service untouched and
	 * thumbnails get timestamped names; when false, paths are tagged with "/image" or "/video" and
	 * returned through finish().
	 */
	public boolean isMobileContent;
	private ProgressBar mProgressBar;
    private final static String ORIENTATION_LANDSCAPE="landscape";
    private final static String ORIENTATION_PORTRAIT="portrait";
    /**
     * True only when the "orientation" extra is "landscape"; it then switches off ellipsizing on
     * the header and gives it fixed margins.
     */
    private boolean isOrienHorizontal;
    /**
     * Set from the "isEditTemplate" extra; together with positive mWidth and mHeigth it makes
     * thumbGenerateImg save a resized copy of every chosen image.
     */
    private boolean isTemplateImgUpdateReq;
    private int mWidth,mHeigth;
    private LinearLayout tabLayout;
    public LibraryFragment libFrag;
	private BroadcastReceiver mReceiver;
	private BroadcastReceiver wifiBroadcastReceiver;
	/**
	 * 1-based index of the file currently being sent, taken from service message 7 and reset to 1
	 * whenever the progress popup is rebuilt.
	 */
	private static int fileSendCounter=1;
	/**
	 * Percent done for the current file, parsed from the number before ">>>>" in service message
	 * 12.
	 */
	private static int fileProgCounter=1;
	private ProgressDialog progressDialog;
	private static final String THUMB_DIR=Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+"mAuthorThumb"+"/";
	private static final String VIDEO_THUMB_DIR=Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+"mAuthorVThumb"+"/";
	private static final String SEND_CONTENT_THUMB_DIR=Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+"MobileAuthor/MobilePlay/";
	/**
	 * Same directory as VIDEO_THUMB_DIR. copyFileFromAsset only creates VIDEO_THUMB_DIR, and that
	 * is what lets its placeholder copies into this directory succeed.
	 */
	private static final String DEFAULT_THUMB=Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+"mAuthorVThumb"+"/";;
	/**
	 * Relative path joined onto Utils.getSdcardRoot() when resized template images are written.
	 */
	private static final String TEMP_IMAGES="MobileAuthor/temp/";
	/**
	 * Selection lists read by the thumbnail generators; which one holds images depends on
	 * isImgThumbView at the moment of generation.
	 */
	public ArrayList<String> shownTabPathList = new ArrayList<String>();
	public ArrayList<String> otherTabPathList = new ArrayList<String>();
	public String strGalleryType;
	private PopupWindow Popupwindow;
	public PopupWindow ProgressWindow,LoaderWindow;
	private Context mContext;
	/**
	 * Thumbnail edge length in pixels. onCreate replaces it through getCalculatedImageSize; 157
	 * stays in effect only for screen densities below 1.0.
	 */
	private int IMG_SIZE = 157;
	/**
	 * Output lists. Both are cleared before each extraction and on cancel or failure, sent to the
	 * service by UploadFiles, and returned as THUMB_PATH and ACTUAL_PATH by finish().
	 */
	private ArrayList<String> thumbnailPath = new ArrayList<String>();
	private ArrayList<String> actualfilePath = new ArrayList<String>();
	public TextView mSelectecTxt;
	public RelativeLayout imgBtn = null;
	public RelativeLayout videoBtn = null;
	public Button mAddImageView = null;
	private ImageView mHomeButton = null, mBackBtn = null;
	/**
	 * Boxed flag for which tab is showing; false only for gallery type "2" or after the video tab
	 * is tapped.
	 */
	private Boolean isImgThumbView = true;
	/**
	 * Taken from the "ipAdd" extra and passed on to the service as "ipAddress".
	 */
	private String strIp = "";
	/**
	 * String flag holding "true", "false" or null. It comes from the "InstantPlay" extra and the
	 * popup checkbox rewrites it. It decides whether copyFiles copies anything and whether message
	 * 6 finishes the activity.
	 */
	public String strInstantPay = null;
    /**
     * Parsed from the "maxSelectCount" string extra. It stays 0 when that extra is missing or not
     * a number, and it appears in the limit message of showAlertDialog.
     */
    public int maxSelectedCount=0;
    private TextView mHeaderTxt;
	private String ProgressCounter = "";
	private SharedPreferences mSharedpreferences;

	/**
	 * Rebuilds both output lists from scratch. Images are processed before videos, so their
	 * entries come first and keep that order in what UploadFiles sends.
	 */
	public void extractThumbnails() {

		if(actualfilePath != null)
			actualfilePath.clear();
		if(thumbnailPath != null)
			thumbnailPath.clear();
		
		thumbGenerateImg();
		thumbGenerateVideo();
	}

	// Mobile Content sending code
	public void UploadFiles() {
		// Puts both path lists and the IP into a what=1010 message for the bound service and then
		// opens the progress popup. The popup reads actualfilePath.size() for its "1/N" label, so
		// extraction must already have run. If serviceConnection was never created, the send
		// throws and the generic catch only logs it.
		try {
			Message msg = Message.obtain(null, 1010);
			Bundle bundle = new Bundle();
			bundle.putStringArrayList(Constants.MOBILE_CONTENT_LIST, actualfilePath);
			bundle.putStringArrayList(Constants.MOBILE_CONTENT_THUMB_LIST, thumbnailPath);
			bundle.putString("ipAddress", strIp);
			msg.setData(bundle);
			serviceConnection.send(msg);
			showProgressBar();
		} catch (RemoteException e) {
			Log.e(TAG, "Exception: "+e.getMessage());
		} catch (Exception e) {
			Log.e(TAG, "Exception: "+e.getMessage());
		}
		
	}

	/**
	 * Reads the launch extras, fixes orientation, optionally binds the service, wires the tabs and
	 * navigation buttons, loads the fragment and prepares the broadcast receivers. The receivers
	 * themselves are registered later, in onStart.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = this.getIntent().getExtras();
		String orientation=null;
		mSharedpreferences = this.getSharedPreferences(Constants.M_AUTHOR_PREFERENCES,Context.MODE_PRIVATE);
		if(bundle != null){
			strGalleryType = bundle.getString("galleryType");
			strIp = bundle.getString("ipAdd");
			strInstantPay=bundle.getString("InstantPlay");
			isMobileContent=bundle.getBoolean("SendMobileContent");
			// A missing "maxSelectCount" makes Integer.parseInt(null) throw NumberFormatException;
			// it is caught here and the count stays 0.
			String count=bundle.getString("maxSelectCount");
			orientation=bundle.getString("orientation");
			try {
				maxSelectedCount = Integer.parseInt(count);
			} catch (NumberFormatException e) {
				Log.e(TAG, "Exception: "+e.getMessage());
				e.printStackTrace();
			}
			
			isTemplateImgUpdateReq=bundle.getBoolean("isEditTemplate");
			// Width and height are parsed only for template edits. A failure leaves them at 0,
			// which turns off resizing because thumbGenerateImg requires both to be positive.
			try
			{
				if(isTemplateImgUpdateReq){
					mWidth=Integer.parseInt(bundle.getString("width"));
					mHeigth=Integer.parseInt(bundle.getString("height"));
				}
			}
			catch(NumberFormatException e)
			{
				e.printStackTrace();
			}
		}
		
		// Any value other than "landscape" or "portrait" leaves the requested orientation as it
		// was, with isOrienHorizontal false.
		if(orientation != null){
            if(orientation.equals(ORIENTATION_LANDSCAPE)){
            	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            	isOrienHorizontal=true;
			}else if(orientation.equals(ORIENTATION_PORTRAIT)){
            	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            	isOrienHorizontal=false;
			} 
            
		}
		
		setContentView(R.layout.gallery_activity);
		mContext = this;
		
		mHeaderTxt = (TextView)findViewById(R.id.headerTitleTxt);
		if(isOrienHorizontal){
			mHeaderTxt.setEllipsize(null);
			LinearLayout.LayoutParams param =new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			param.setMargins(15, 15, 0, 0);
			mHeaderTxt.setLayoutParams(param);
		}
		
		if(actualfilePath != null)
			actualfilePath.clear();
		if(thumbnailPath != null)
			thumbnailPath.clear();
		
	// The service and its reply handler exist only in mobile-content mode. The Handler is created
	// on the main thread, so every case below may touch views directly.
	if(isMobileContent){
		try {
			serviceConnection = new ServiceManager(this, ConnectionService.class,new Handler() {
				
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {

					// Overall progress arrives as a percentage string, for example "40", which
					// sets the bar to 40 and the label to "40%". With a single file this also
					// drives the per-file bar, because message 12 updates that bar only when there
					// is more than one file.
					case 5: {
						ProgressCounter = msg.getData().getString("progressFlag");

						if (ProgressCounter != null && progressBar != null && mProgressBar != null && mTxtProgPercentage != null) {

							int mProgressConter = Integer.parseInt(ProgressCounter);
							progressBar.setProgress(mProgressConter);
							txtPercent.setText(mProgressConter+"%");

							if (actualfilePath.size() == 1) {
								mProgressBar.setProgress(mProgressConter);
								mTxtProgPercentage.setText(mProgressConter+"%");
							}

						}
						break;
					}

					// Send failure: shows a toast, closes the popup, empties both lists, dims the
					// upload button and clears the fragment's selection so the user can choose
					// again.
					case 14:
						Toast.makeText(mContext, getString(R.string.unable_to_send), Toast.LENGTH_LONG).show();
						if (ProgressWindow != null) {
							if (ProgressWindow.isShowing()) {
								ProgressWindow.dismiss();
							}
						}
						
						if(actualfilePath != null)
							actualfilePath.clear();
						
						if(thumbnailPath != null)
							thumbnailPath.clear();
						
						libFrag.mUploadContent.setEnabled(false);
						libFrag.mUploadContent.setAlpha(0.7F);
						
						if (libFrag == null) {
							loadLibFragement(strGalleryType);
						} else {
							libFrag.mAdapter.contentList.clear();
							libFrag.toggleListView(isImgThumbView);
						}
						
						if(libFrag != null)
							libFrag.isClicked = false;
						
						break;
					
					// Completion reply. The value is concatenated with "", so a missing entry
					// becomes the text "null" and does not count as "false". The outcome is a
					// failure dialog, a reset for another selection when instant play is "false",
					// or otherwise unbinding and finishing.
					case 6:
						String msgResponse=""+msg.getData().get("sendMobileContent");
						if(ProgressWindow != null)
						{
							if(ProgressWindow.isShowing())
							{
								ProgressWindow.dismiss();
							}	
						}
						
						if(libFrag != null)
							libFrag.isClicked = false;

						// Failure path: the gallery is reset inside a try so that a missing
						// fragment only gets logged, and then an informational dialog is shown
						// whose OK button does nothing beyond closing it.
						if(msgResponse.equalsIgnoreCase("false"))
						{
		                       try{
		                    	libFrag.mUploadContent.setEnabled(false);
		                    	libFrag.mUploadContent.setAlpha(0.7F);	
		           	        	if (libFrag == null) {
			       					loadLibFragement(strGalleryType);
			       				} else {
		           	        		libFrag.mAdapter.contentList.clear();
		           	        		libFrag.toggleListView(isImgThumbView);
			       				}
		           	        	
								if(actualfilePath != null)
									actualfilePath.clear();
								
								if(thumbnailPath != null)
									thumbnailPath.clear();
		           	        	
		           	        }
		           	        catch(Exception e){
		           	        	Log.e(TAG, "Exception: "+e.getMessage());
		           	        }
		           	            final AlertDialog.Builder builder =new AlertDialog.Builder(mContext);
	                            builder.setTitle(getString(R.string.sending_failed));
	            				builder.setCancelable(false);
	            				builder.setMessage(getString(R.string.unable_to_send))
	            				       .setCancelable(true)
	            				       .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
	            				           public void onClick(DialogInterface dialog, int id) {

	            				           }
	            				       });
	            				AlertDialog alert = builder.create();
	            					alert.show();
							break;
							
						}

						// With instant play off, the activity stays open: the selection is cleared
						// and a success toast is shown, so another batch can be sent.
						if(strInstantPay!=null&&strInstantPay.equalsIgnoreCase("false"))
						{
							if(libFrag != null)
								libFrag.isClicked = false;
							
							libFrag.mUploadContent.setEnabled(false);
							libFrag.mUploadContent.setAlpha(0.7F);
	           	        	try{
	           	        		if (libFrag == null) {
	       							loadLibFragement(strGalleryType);
	       						} else {
	           	        			libFrag.mAdapter.contentList.clear();
	           	        			libFrag.toggleListView(isImgThumbView);
	       						}
	           	        	}catch(Exception e)
	           	        	{
	           	        		Log.e(TAG, "Exception: "+e.getMessage());
	           	        	}

							if(actualfilePath != null)
								actualfilePath.clear();
							
							if(thumbnailPath != null)
								thumbnailPath.clear();
	           	        	
	           	        	Toast.makeText(mContext, getString(R.string.sent_to_signage), Toast.LENGTH_LONG).show();
				
						}
						else
						{
						// Reached when instant play is "true" or null. finish() returns the lists,
						// which still hold the sent paths, to the caller.
						Toast.makeText(mContext, getString(R.string.sent_to_signage), Toast.LENGTH_LONG).show();
						serviceConnection.doUnbindService();
						finish();
						}
						break;
						
					// Example: "fileSendCounter" of "2" with three files queued shows " (2/3)".
					case 7:
						String fileCounter = msg.getData().getString("fileSendCounter");
						if(fileCounter != null)
						{
							fileSendCounter = Integer.parseInt(fileCounter);
							
							if(txtFileNumber != null)
							{
								txtFileNumber.setText(" "+"("+fileSendCounter+"/"+actualfilePath.size()+")");
							}
						}
						break;
						
						// The payload has the form "percent>>>>name"; for example, "35>>>>a.jpg"
						// sets fileProgCounter to 35 and shows a.jpg. Payloads without the
						// separator are ignored, and the per-file bar moves here only when more
						// than one file is being sent.
						case 12:
							
							String mFileProgressMsg = msg.getData().getString("FileProgress");
							
							if(mFileProgressMsg != null && mFileProgressMsg.contains(">>>>"))
							{
								String[] mFileProgressArr = mFileProgressMsg.split(">>>>");
								
								fileProgCounter=Integer.parseInt(mFileProgressArr[0]);
								
								if(mFileProgressArr.length>1)
								{
									if(mFileName !=  null){
										mFileName.setText(mFileProgressArr[1]);
									}
								}
								
								if (actualfilePath.size() > 1) 
								{
								    if(mProgressBar != null)
								      mProgressBar.setProgress(fileProgCounter);
								    
								    if(mTxtProgPercentage != null)
								      mTxtProgPercentage.setText(fileProgCounter+"%");
								}
							}
							
							break;
							
						// Disk-space notice. The dialog always shows the fixed disk_space_error
						// text. The received value only decides whether pressing OK also sends a
						// cancel, which happens only when the value equals
						// USB_REMOVED_FROM_DEVICE.
						case 9:
							String mMsg="";
							if (ProgressWindow != null) {
								if (ProgressWindow.isShowing()) {
									ProgressWindow.dismiss();
								}
							}
							if(libFrag != null)
							libFrag.isClicked = false;

							mMsg=msg.getData().getString(ServiceConstants.DISK_SPACE_ERROR);
							String msgString=getString(R.string.disk_space_error);
							final String fMsg=mMsg;
							final AlertDialog.Builder builder =new AlertDialog.Builder(mContext);
                            builder.setTitle(getString(R.string.notification));
            				builder.setCancelable(false);
            				builder.setMessage( msgString )
            				       .setCancelable(false)
            				       .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            				           public void onClick(DialogInterface dialog, int id) {
            				           	try {

	            				             	// Same cancel sequence as the popup's cancel button:
	            				             	// the loader is shown and stays until service
	            				             	// message 11 dismisses it.
	            				             	if(Constants.USB_REMOVED_FROM_DEVICE.equalsIgnoreCase(fMsg)){
	                        			           	showLoader();
	                        				        Message msg = Message.obtain(null,1015);
	                        				        Bundle bundle = new Bundle();
	                        				        bundle.putString(Constants.UPLOAD_CANCEL_KEY, ServiceConstants.MOBILE_PLAY);
	                        				        msg.setData(bundle);
	                        						try {
	                        							if (serviceConnection != null) {
	                        								serviceConnection.send(msg);
	                        							}
	                        						} catch (RemoteException e) {
	                        							e.printStackTrace();
	                        						} catch (Exception e) {
	                        							e.printStackTrace();
	                        						}
	                        						if (ProgressWindow != null) {
	                        							if (ProgressWindow.isShowing()) {
	                        								ProgressWindow.dismiss();
	                        							}
	                        						}
	                                            }

										// After the dialog closes, the lists and the fragment
										// selection are reset whatever the error value was.
										if(actualfilePath != null)
											actualfilePath.clear();
										
										if(thumbnailPath != null)
											thumbnailPath.clear();
										
           	        					libFrag.mUploadContent.setEnabled(false);
            	        				libFrag.mUploadContent.setAlpha(0.7F);
            	        				if (libFrag == null) 
		           	        			{
            	        					loadLibFragement(strGalleryType);
		           	        			} 
            	        				else
            	        				{
		           	        				libFrag.mAdapter.contentList.clear();
		           	        				libFrag.toggleListView(isImgThumbView);
		           	        			}
										}
           	        	        catch(Exception e)
           	        	        {
           	        	        	Log.e(TAG, "Exception: "+e.getMessage());
           	        	        }
            				           }
            				       });
            				AlertDialog alert = builder.create();
    							alert.show();
    						break;
                            // Acknowledges a cancel by closing the loader that showLoader opened.
                            case 11:
								
								if (LoaderWindow != null) {
									if (LoaderWindow.isShowing()) {
										LoaderWindow.dismiss();
									}
								}
								
								break;	
								
					default:
						super.handleMessage(msg);
					}

				}

			});	

			// start() is called before doBindService(), following the order the ServiceManager
			// calls are made here.
			serviceConnection.start();
			serviceConnection.doBindService();
		} catch (Exception e) {
			Log.e(TAG, "Exception: "+e.getMessage());
		}
	}
		
		// Must run before any thumbnail generation, since generateThumb and the image decoding
		// both read IMG_SIZE.
		IMG_SIZE = getCalculatedImageSize();

		tabLayout = (LinearLayout) findViewById(R.id.tab);

		// Gallery types "1" and "2" hide the tab row, and type "2" starts in the video view; any
		// other type shows the tabs and starts on images.
		if (strGalleryType.equalsIgnoreCase("1")
				|| strGalleryType.equalsIgnoreCase("2")) {
			tabLayout.setVisibility(View.GONE);
		}

		if (strGalleryType.equalsIgnoreCase("2")) {
			isImgThumbView = false;
		} else {
			isImgThumbView = true;
		}

		imgBtn = (RelativeLayout) findViewById(R.id.gallaryImg);
		videoBtn = (RelativeLayout) findViewById(R.id.gallaryVdo);
		mAddImageView = (Button) findViewById(R.id.addGalleryImage);
		mSelectecTxt = (TextView) findViewById(R.id.selTxt);
		mSelectecTxt.setText("");

		// The two tabs mirror each other: the selected one is disabled, so tapping it again does
		// nothing and only the other tab can switch the list.
		imgBtn.setSelected(true);
		imgBtn.setEnabled(false);
		videoBtn.setSelected(false);
		videoBtn.setEnabled(true);
		imgBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				imgBtn.setSelected(true);
				imgBtn.setEnabled(false);
				videoBtn.setSelected(false);
				videoBtn.setEnabled(true);
				isImgThumbView = true;
				libFrag.toggleListView(true);
			}
		});
		videoBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				imgBtn.setSelected(false);
				imgBtn.setEnabled(true);
				videoBtn.setSelected(true);
				videoBtn.setEnabled(false);
				isImgThumbView = false;
				libFrag.toggleListView(false);
			}
		});

		mHomeButton = (ImageView) findViewById(R.id.homeButton);
		mHomeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Home is ignored while libFrag.isClicked is set. Otherwise the lists are emptied
				// first, so the caller receives empty results. The back image button skips the
				// isClicked check.
				if(!libFrag.isClicked){
				if (actualfilePath != null) {
					actualfilePath.clear();
				}
				if (thumbnailPath != null) {
					thumbnailPath.clear();
				}
				finish();
				}
			}
		});

		mBackBtn = (ImageView) findViewById(R.id.backButton);
		mBackBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (actualfilePath != null) {
					actualfilePath.clear();
				}
				if (thumbnailPath != null) {
					thumbnailPath.clear();
				}
				finish();
			}
		});
		loadLibFragement(strGalleryType);

		/*--DISCONNECT RECEIVER START--*/

		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				
	            final AlertDialog.Builder builder =new AlertDialog.Builder(mContext);
                builder.setTitle(getString(R.string.notification));
				builder.setCancelable(false);
				builder.setMessage(getString(R.string.disconneced))
				       .setCancelable(false)
				       .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				        	   Utils.setReLaunchPrefVal(mSharedpreferences, true);
								Intent i = getBaseContext().getPackageManager().getLaunchIntentForPackage(
										getBaseContext().getPackageName());
								i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(i);
								android.os.Process.killProcess(android.os.Process.myPid());
				           }
				       });
				AlertDialog alert = builder.create();
					alert.show();
			}
		};

		/*--DISCONNECT RECEIVER END--*/

		wifiBroadcastReceiver = new BroadcastReceiver() {
			Handler handler = new Handler();

			@Override
			public void onReceive(Context context, Intent intent) {
				if ((Utils.isWifiEnable(context) && Utils.getWifiStates(context) == WifiManager.WIFI_STATE_ENABLED)) {
				} else if (!Utils.isWifiEnable(context)
						&& Utils.getWifiStates(context) == WifiManager.WIFI_STATE_DISABLED) {

					handler.post(new Runnable() {
						public void run() {
							showWifiPopUp();
						}
					});

				}
			}
		};
        // Makes sure DEFAULT_THUMB.bmp exists in the placeholder directory as soon as the screen
        // opens.
        copyFileFromAsset(DEFAULT_THUMB+"DEFAULT_THUMB.bmp");
	
	}

	/**
	 * Registration here is paired with unregistration in onStop. unregisterReceiver throws
	 * IllegalArgumentException for a receiver that is not registered, so the two must stay
	 * balanced.
	 */
	@Override
	protected void onStart() {
		registerBroadCastReceivers();
		super.onStart();
	}

	@Override
	protected void onStop() {
		unregisterReceiver(mReceiver);
		unregisterReceiver(wifiBroadcastReceiver);
		super.onStop();
	}

	public void registerBroadCastReceivers() {
		// WIFI BROAD CAST RECEIVER FILTERS
		IntentFilter filters = new IntentFilter();
		filters.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		registerReceiver(wifiBroadcastReceiver, filters);

		// DISCONNECT FILTER
		IntentFilter mDisconnect = new IntentFilter(Constants.DISCONNECT_ACTION);
		registerReceiver(mReceiver, mDisconnect);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

	}

	/**
	 * Unbinds the service if one was created. The dialog check applies only in mobile-content
	 * mode.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(serviceConnection != null)
			serviceConnection.doUnbindService();
		
		if(isMobileContent)
		{
			if((progressDialog != null) && progressDialog.isShowing()){
				progressDialog.dismiss();
			}
		}
	}

	/**
	 * Every exit path, including super.onBackPressed, goes through this override. It always sets
	 * result code 2 with ACTUAL_PATH, THUMB_PATH and the current InstantPlay string.
	 */
	@Override
	public void finish() {
		Intent data = new Intent();
		data.putStringArrayListExtra("ACTUAL_PATH", actualfilePath);
		data.putStringArrayListExtra("THUMB_PATH", thumbnailPath);
		data.putExtra("InstantPlay",strInstantPay);
		this.setResult(2,data);
		super.finish();
	}

	// func to load fragment
	private void loadLibFragement(String strGalleryType) {
		// Builds a fresh LibraryFragment for the gallery type, replaces whatever occupies
		// R.id.libFrag and points libFrag at the new instance. The commit is asynchronous, so the
		// fragment's views are not ready when this returns.
		FragmentManager fragmentManager = this.getFragmentManager();
		libFrag = (LibraryFragment) fragmentManager.findFragmentByTag(Constants.LIB_FRAGMENT_LIST);
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		LibraryFragment libFragment = LibraryFragment.newInstance(strGalleryType);
		libFrag = libFragment;
		fragmentTransaction.replace(R.id.libFrag, libFragment,Constants.LIB_FRAGMENT_LIST);
		fragmentTransaction.commit();
	}

	// creating thumbnach
	public void sendPlugin() {
		// Same generation as extractThumbnails but without clearing the lists first, so each call
		// appends another full set of entries.
		thumbGenerateImg();
		thumbGenerateVideo();
	}

	/**
	 * Runs thumbnail generation off the main thread behind a loading dialog and finishes the
	 * activity when it is done.
	 */
	public void performThumbnailTask() {
		// Thumb Gen Task
		new ThumbnailCreationTask().execute();

	}

	private class ThumbnailCreationTask extends
			AsyncTask<Void, Void, Boolean> {

		ProgressDialog mProgressDialog;

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.fillInStackTrace();
			}	
			// finish() runs after generation, so the result carries the lists that doInBackground
			// filled.
			finish();
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			mProgressDialog = ProgressDialog.show(mContext, "",
					getString(R.string.loading), true);
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// The lists are filled on the worker thread. AsyncTask runs onPostExecute only after
			// this method returns, so finish() reads the completed lists.
			sendPlugin();
			return true;
		}
	}

	public void thumbGenerateImg() {
		String strFileName;
		ArrayList<String> selectedListImg;

		// The two selection lists swap roles with the current tab. In the image view
		// shownTabPathList holds images, otherwise otherTabPathList does, and thumbGenerateVideo()
		// reads the other list.
		if (isImgThumbView) {
			selectedListImg = shownTabPathList;
		} else {
			selectedListImg = otherTabPathList;
		}

		if (selectedListImg == null) {
			selectedListImg = new ArrayList<String>();
		}

		// For each path: the path is trimmed and decoded sampled down to IMG_SIZE, and the file
		// name is taken from the untrimmed entry after the last '/'. For example,
		// "/sdcard/DCIM/a.jpg" gives "a.jpg"; an entry with no '/' is used whole.
		for (int i = 0; i < selectedListImg.size(); i++) {
			try {
				String path = selectedListImg.get(i);
				if (path != null) {
					path = path.trim();
				}

				Bitmap bmThumbnail = null;
				bmThumbnail = MediaUtils.decodeSampledBitmapFromFile(path,IMG_SIZE, IMG_SIZE);

				strFileName = selectedListImg.get(i);
				strFileName = strFileName.substring(1+ strFileName.lastIndexOf('/'));
				if (bmThumbnail != null) {

					if(isMobileContent){

						// The name is split at the last dot and symbols are removed from the base.
						// For example, "My-Pic.v2.jpg" becomes "MyPicv2_<nanoTime>.jpg", which
						// gives every sent thumbnail a distinct name; a name without a dot is left
						// unchanged.
						String strTimeStamp = System.nanoTime() + "";

						String[] tokens = strFileName.split("\\.(?=[^\\.]+$)");
						if (tokens.length > 1) {
							String str = tokens[0].replaceAll("[^a-zA-Z 0-9]+","");
							strFileName = str + "_" + strTimeStamp + "."+ tokens[1];
						}  
					}
					
					// The thumbnail goes to THUMB_DIR under the derived name, and the returned
					// path is recorded even if the write failed.
					String strThumbPath = generateThumb(bmThumbnail, strFileName,THUMB_DIR);

					thumbnailPath.add(strThumbPath);

					if(isMobileContent){
						// Mobile content keeps the raw source path; copyFiles also copies the
						// thumbnail to SEND_CONTENT_THUMB_DIR, but only when instant play is
						// "true".
						actualfilePath.add(path);
						try {
							copyFiles(strThumbPath);
						} catch (IOException e) {
							Log.e(TAG, "Exception: "+e.getMessage());
						}
					}
					else{
						
						// Stretches the image to exactly mWidth by mHeigth without keeping its
						// aspect ratio. For example, 2000x1000 scaled to 800x600 uses factors 0.4
						// and 0.6.
						if(isTemplateImgUpdateReq && mWidth>0&&mHeigth>0)
						{
							try {
								FileInputStream in = new FileInputStream(path);
								BufferedInputStream bufferedstream = new BufferedInputStream(in);
								Bitmap _bitmapPreScale=BitmapFactory.decodeStream(bufferedstream);
								
								int oldWidth = _bitmapPreScale.getWidth();
								int oldHeight = _bitmapPreScale.getHeight();

								int newWidth = mWidth;
								int newHeight = mHeigth;

								float scaleWidth = ((float) newWidth) / oldWidth;
								float scaleHeight = ((float) newHeight) / oldHeight;
								
								Matrix matrix = new Matrix();
								matrix.postScale(scaleWidth, scaleHeight);

								Bitmap _bitmapScaled = Bitmap.createBitmap(
										_bitmapPreScale, 0, 0, oldWidth, oldHeight,
										matrix, true);

								String tempFolder=TEMP_IMAGES;
								Utils.createDirectories(Utils.getSdcardRoot(), tempFolder);
								// The resized copy goes under TEMP_IMAGES with the original file
								// name, so a later image with the same name overwrites it. The
								// recorded path is that copy, not the source.
								strFileName=Utils.getSdcardRoot()+"/"+tempFolder+strFileName;
								File file = new File(strFileName);
								file.createNewFile();
								FileOutputStream fos = new FileOutputStream(file);
								_bitmapScaled.compress(CompressFormat.JPEG,90, fos);
								actualfilePath.add(strFileName+"/"+"image");
								fos.close();
								in.close();

							} catch (FileNotFoundException e) {
								Log.d(TAG,"File not found: " + e.getMessage());
							} catch (IOException e) {
								Log.d(TAG,"Error accessing file: " + e.getMessage());
							}
						}else
							actualfilePath.add(path+"/"+"image");
					}
					bmThumbnail.recycle();

				} else {
					if(isMobileContent){
						actualfilePath.add(path);
					}
					else{
						actualfilePath.add(path+"/"+"image");
						
					}
					copyFileFromAsset(DEFAULT_THUMB +strFileName);
					thumbnailPath.add(DEFAULT_THUMB +strFileName);
				}
			} catch (Exception e) {
				Log.e("ImgResize FileNotFoundException", "" + e.getMessage());
				Log.e(TAG, "Exception: "+e.getMessage());
			}
		}
	}

	/**
	 * Video counterpart of thumbGenerateImg, using the platform's MINI_KIND frame as the source
	 * bitmap. This loop has no per-entry catch, so an exception ends the whole call.
	 */
	private void thumbGenerateVideo() {
		String strFileName;
		ArrayList<String> selectedListVideo;

		if (isImgThumbView) {
			selectedListVideo = otherTabPathList;
		} else {
			selectedListVideo = shownTabPathList;
		}

		if (selectedListVideo == null) {
			selectedListVideo = new ArrayList<String>();
		}

		for (int i = 0; i < selectedListVideo.size(); i++) {
			Bitmap bmThumbnail = null;
			String path = selectedListVideo.get(i);

			bmThumbnail = ThumbnailUtils.createVideoThumbnail(path,
					MediaStore.Video.Thumbnails.MINI_KIND);
			strFileName = selectedListVideo.get(i);
			strFileName = strFileName
					.substring(1 + strFileName.lastIndexOf('/'));

			if(isMobileContent){

				String strTimeStamp = System.nanoTime() + "";
				String[] tokens = strFileName.split("\\.(?=[^\\.]+$)");
				
				if (tokens.length > 1) {
					String str = tokens[0].replaceAll("[^a-zA-Z 0-9]+", "");
					strFileName = str + "_" + strTimeStamp + "." + tokens[1];
				}

			}else
				strFileName = strFileName + ".bmp";

			if (bmThumbnail != null) {

				String strThumbPath = generateThumb(bmThumbnail, strFileName,VIDEO_THUMB_DIR);

				thumbnailPath.add(strThumbPath);
				
				if(isMobileContent)
				{						
				actualfilePath.add(path);
				try {
					copyFiles(strThumbPath);
				} catch (IOException e) {
					Log.e(TAG, "Exception: "+e.getMessage());
				}
				}else
				actualfilePath.add(path+"/"+"video");

				bmThumbnail.recycle();
			} else {
				if(isMobileContent){
					actualfilePath.add(path);
				}
				else
					actualfilePath.add(path+"/"+"video");
				copyFileFromAsset(DEFAULT_THUMB+ strFileName);
				thumbnailPath.add(DEFAULT_THUMB+ strFileName);
			}
		}

	}

	/**
	 * Copies the bundled DEFAULT_THUMB.bmp asset to the given path in 1 KB chunks, overwriting any
	 * existing file. Only VIDEO_THUMB_DIR is created first, so the target has to lie in that
	 * directory.
	 */
	public void copyFileFromAsset(String strThumbPath) {

		InputStream in = null;
		OutputStream out = null;
		try {

			AssetManager assetManager = getAssets();
			createDir(VIDEO_THUMB_DIR);
			in = assetManager.open("DEFAULT_THUMB.bmp");
			out = new FileOutputStream(strThumbPath);

			byte[] buffer = new byte[1024];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null)
					in.close();
				if (out != null)
					out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Full-screen, focusable popup sized to the display; it stays open until service message 11
	 * arrives.
	 */
	public void showLoader() {

		/*
		* Creating Layout Inflater
		*/
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		
		/*
		 * Inflating pop up window layout
		 */
		View popupView = inflater.inflate(R.layout.send_content2,null);
		
		/*
		* Creating Metrics object to dynamically set width and height of pop up
		*/
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		
		/*
		* Creating pop up
		*/
		LoaderWindow = new PopupWindow(popupView, width,height, true);
		LoaderWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);
	}

	/**
	 * Builds the send popup and stores its views in the fields the service handler updates. The
	 * counter restarts at 1, so the label starts as " 1/N".
	 */
	public void showProgressBar() {
		fileSendCounter=1;

		/*
		 * Creating Layout Inflater
		 */
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
	
		/*
		 * Inflating pop up window layout
		 */
		View popupView = inflater.inflate(R.layout.send_content, null);

		/*
		 * Creating Metrics object to dynamically set width and height of pop up
		 */
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		int width = dm.widthPixels;
		int height = dm.heightPixels;

		RelativeLayout mProgressRootView=(RelativeLayout)popupView.findViewById(R.id.progress_file_content);
		
		/*
		 * Creating pop up
		 */
		ProgressWindow = new PopupWindow(popupView, width, height, true);
		ProgressWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);

		progressBar = (ProgressBar) popupView.findViewById(R.id.progressBar);
		txtPercent = (TextView) popupView.findViewById(R.id.txt_percent);
		txtFileNumber = (TextView) popupView.findViewById(R.id.txt_progress);

		// The per-file bar, percentage and file name are looked up inside the
		// progress_file_content block.
		mProgressBar = (ProgressBar) mProgressRootView.findViewById(R.id.progressBar2);
		mTxtProgPercentage = (TextView) mProgressRootView.findViewById(R.id.txt_percent2);
		mFileName = (TextView) mProgressRootView.findViewById(R.id.txt_file_name);

		txtFileNumber = (TextView) popupView.findViewById(R.id.txt_progress);

		txtFileNumber.setText(" "+fileSendCounter+"/"+actualfilePath.size());
		
		progressBar.setProgress(0);
		mProgressBar.setProgress(0);
		txtPercent.setText("0%");
		mTxtProgPercentage.setText("0%");

		cancel_btn = (Button) popupView.findViewById(R.id.btn_cancel);
		cancel_btn.setEnabled(true);
		
		// Cancel empties both lists, shows the loader, sends a what=1015 cancel tagged
		// MOBILE_PLAY, closes the popup and clears the fragment's selection.
		cancel_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (actualfilePath != null) {
					actualfilePath.clear();
				}
				if (thumbnailPath != null) {
					thumbnailPath.clear();
				}

				showLoader();
				
				Message msg = Message.obtain(null,1015);
				Bundle bundle = new Bundle();
				bundle.putString(Constants.UPLOAD_CANCEL_KEY, ServiceConstants.MOBILE_PLAY);
				msg.setData(bundle);
				try {
					if (serviceConnection != null) {
						serviceConnection.send(msg);
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				if (ProgressWindow != null) {
					if (ProgressWindow.isShowing()) {
						ProgressWindow.dismiss();
					}
				}
				
				if (libFrag == null) {
					loadLibFragement(strGalleryType);
				} else {
					libFrag.mAdapter.contentList.clear();
					libFrag.toggleListView(isImgThumbView);
					libFrag.mUploadContent.setEnabled(false);
					libFrag.mUploadContent.setAlpha(0.7F);
				}
			}
		});
		
		// The checkbox starts from strInstantPay and writes "true" or "false" back to it; the new
		// value is read when service message 6 arrives.
		CheckBox mCheckBox = (CheckBox) popupView.findViewById(R.id.chk_autoplay);
		
		if(strInstantPay!=null&&strInstantPay.equalsIgnoreCase("true"))
		{
			mCheckBox.setChecked(true);
		}else
			mCheckBox.setChecked(false);
		
		mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if(isChecked==true)
					strInstantPay = "true";
				else
					strInstantPay = "false";
			}
		});
	}

	public void copyFiles(String  srcPath) throws IOException{
		
        // Does nothing unless instant play is "true". It then copies the file to
        // SEND_CONTENT_THUMB_DIR under its last path segment; for example,
        // ".../mAuthorThumb/a_12.jpg" becomes SEND_CONTENT_THUMB_DIR + "a_12.jpg".
        if(strInstantPay!=null&&strInstantPay.equalsIgnoreCase("true"))
        {
        		
        		createDir(SEND_CONTENT_THUMB_DIR);
        		
        	    File src = new File(srcPath);
        	    String[] srcName=srcPath.split("/");
        	    int srcNameLen=srcName.length;
        	    File dst = new File(SEND_CONTENT_THUMB_DIR,srcName[srcNameLen-1]);
        	    FileInputStream inStream = new FileInputStream(src);
        	    FileOutputStream outStream = new FileOutputStream(dst);
        	    FileChannel inChannel = inStream.getChannel();
        	    FileChannel outChannel = outStream.getChannel();
        	    // Copies the whole file with one channel transfer starting at offset 0.
        	    inChannel.transferTo(0, inChannel.size(), outChannel);
        	    inStream.close();
        	    outStream.close();
        	
        }
        
	}

	// generating thumb
	public String generateThumb(Bitmap bitmap, String name, String thumbPath) {

		// Scales the bitmap to an IMG_SIZE square without keeping its aspect ratio and writes it
		// as JPEG at quality 100 whatever the name's extension. The result is built by plain
		// concatenation, so thumbPath must end with "/".
		try {
			FileOutputStream out;
			createDir(thumbPath);
			File filethumb = new File(thumbPath, name);

			out = new FileOutputStream(filethumb);
			Bitmap thumb = Bitmap.createScaledBitmap(bitmap, IMG_SIZE,IMG_SIZE, false);
			thumb.compress(CompressFormat.JPEG, 100, out);
			out.flush();
			out.close();
		} catch (Exception e) {
			Log.e(TAG, "Exception: "+e.getMessage());
		}
		return thumbPath + name;
	}

	// setting image size b ased on dpi
	private int getCalculatedImageSize() {
		// Maps display density to an edge size: for example, 2.0 and 2.75 both give 500, 4.0 and
		// above give 600, and 0.75 leaves the current value unchanged.
		double density = this.getResources().getDisplayMetrics().density;
		if (density >= 4.0) {
			IMG_SIZE = 600;
		}
		if (density >= 3.0 && density < 4.0) {
			IMG_SIZE = 550;
		}
		if (density >= 2.0 && density < 3.0) {
			IMG_SIZE = 500;
		}
		if (density >= 1.5 && density < 2.0) {
			IMG_SIZE = 450;
		}
		if (density >= 1.0 && density < 1.5) {
			IMG_SIZE = 350;
		}
		return IMG_SIZE;
	}

	private void createDir(String thmbPath) {
		File thmbFilePath = new File(thmbPath);
		// mkdirs also creates any missing parent directories.
		if (!thmbFilePath.exists()) {
			thmbFilePath.mkdirs();
		}
	}

    
    /**
     * Limit notice built around maxSelectedCount, using the image or video wording according to
     * the tab currently showing.
     */
    public void showAlertDialog(Activity mActivity){
    	String strAlertMsg ="";

    	if(isImgThumbView){
    		strAlertMsg = getString(R.string.cant_add_img_first)+" "
    				+maxSelectedCount+" "+getString(R.string.cant_add_img_sec);
    	}
    	else{
    		strAlertMsg = getString(R.string.cant_add_vdo_first)+" "
    				+maxSelectedCount+" "+getString(R.string.cant_add_vdo_sec);
    	}

    	AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity)
        .setTitle("")
        .setMessage(strAlertMsg)
        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() 
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });
    	dialog.setCancelable(false);
    	dialog.show();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();

    	// On returning from Wi-Fi settings with Wi-Fi enabled while the Wi-Fi popup is open, the
    	// popup is closed and the process is killed. The disabled branch does nothing.
    	if ((Utils.isWifiEnable(mContext) && Utils
				.getWifiStates(mContext) == WifiManager.WIFI_STATE_ENABLED)) {
			if (Popupwindow != null) {
				if (Popupwindow.isShowing()) {
					Popupwindow.dismiss();
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			}
		} else {
			if (!Utils.isWifiEnable(mContext)
					&& Utils.getWifiStates(mContext) == WifiManager.WIFI_STATE_DISABLED) {

			}
		}
    
    }
    
    @Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
    
	/**
	 * Full-screen Wi-Fi prompt. Close kills the process, and the settings button opens the system
	 * Wi-Fi settings, after which onResume decides what happens.
	 */
	private void showWifiPopUp() {
		/*
		 * Creating Layout Inflater
		 */
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

		/*
		 * Inflating pop up window layout
		 */
		View popupView = inflater.inflate(R.layout.wifi_popup, null);

		/*
		 * Creating Metrics object to dynamically set width and height of pop up
		 */
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		int width = dm.widthPixels;
		int height = dm.heightPixels;

		/*
		 * Creating pop up
		 */
		Popupwindow = new PopupWindow(popupView, width, height, true);
		Popupwindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);

		/*
		 * Initializing progress bar and buttons
		 */
		Button dialogButton_close = (Button) popupView
				.findViewById(R.id.btn_close);
		Button dialogButton_help =(Button) popupView.findViewById(R.id.btn_wifisetting);
			
		ProgressBar mProgreesBar = (ProgressBar) popupView
				.findViewById(R.id.progressBar);

		/*
		 * On click listener for cancel button
		 */
		dialogButton_close.setOnClickListener(new Button.OnClickListener() {

			public void onClick(View v) {
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});
		
		/*
		 * On click listener for help button
		 */
		dialogButton_help.setOnClickListener(new Button.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
				startActivity(intent);
			}
		});
	}    
    
}
