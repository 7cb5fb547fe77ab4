/*
 * Shows the device's images or videos, newest first, in a grid backed by a MediaListAdapter, and
 * drives buttons that live in the host GalleryActivity's layout. onAttach stores that activity,
 * which onCreateView needs to find the buttons and read strGalleryType; toggleListView later swaps
 * images and videos. Both send paths first copy checked items into the activity's shownTabPathList
 * and otherTabPathList via setSendItemsInList. The add button then checks the combined count
 * against maxSelectedCount before performThumbnailTask; the upload button runs GenerateThumnails,
 * which extracts thumbnails off the UI thread and then calls UploadFiles.
 */
package com.samsung.mobileauthor.application.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.samsung.mobileauthor.application.GalleryActivity;
import com.samsung.mobileauthor.application.R;
import com.samsung.mobileauthor.application.adapter.MediaListAdapter;
import com.samsung.mobileauthor.application.beans.MediaContent;
import com.samsung.mobileauthor.application.utils.MediaUtils;

import java.util.ArrayList;

public class LibraryFragment extends Fragment implements android.view.View.OnClickListener{

	private static String TAG = LibraryFragment.class.getSimpleName();
	private enum CONTENTS {
		VIDEOS, IMAGES
	}
	private int contentIndex = 0;
	private int sortByIndex = 0;
	private TextView selected = null;
	private boolean sortByRecently = false;
	/**
	 * Overwritten in onCreateView with the activity's strGalleryType: "1" loads images, "2"
	 * videos, any other value images.
	 */
	String isGalleryType = "0";
	/**
	 * After a send it refers to the activity's shownTabPathList object itself, so later changes to
	 * that list show here too.
	 */
	ArrayList<String> sendItemsList = null;
	public ImageView imgNoContent = null;
	public TextView txtNoContent = null;
	/**
	 * Debounce flag for the upload button: set on a tap and reset by a Runnable posted clickDelay
	 * (2000 ms) later, so taps within those two seconds start no second upload.
	 */
	public boolean isClicked = false;
	Handler handle = new Handler();
	private int clickDelay = 2000;
	private ListView mListView = null;
	private GridView mGridView = null;
	/**
	 * Passed with every list to setMediaList; toggleListView sets it false for images and true for
	 * videos, and onCreateView passes whatever it currently holds, false until a toggle.
	 */
	private boolean mCurrentSelectedTab = false;
	private Runnable clickTask = new Runnable() {

		@Override
		public void run() {
			isClicked = false;
		}
	};
	public ImageView mUploadContent;
	GalleryActivity mActivityRemote;
	private View mRootView;
	public MediaListAdapter mAdapter;
	private ProgressBar mProgressBar;
	private Button mAddButton;
	/**
	 * True when the loaded list is empty or failed to load; then the placeholder image and text
	 * replace the grid.
	 */
	boolean isEmpty;
	public ImageView mBackBtn;
	public ImageView mHomeBtn;
	LinearLayout mLayout;
	private TextView mHederTxt;

	/**
	 * Stores the gallery type in the arguments Bundle under the key "isGalleryType".
	 */
	public static LibraryFragment newInstance(String isGalleryType)
	{
		LibraryFragment f = new LibraryFragment();
		Bundle args = new Bundle();
		args.putString("isGalleryType", isGalleryType );
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		Log.d(TAG, "@ onCreate()");
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// Throws ClassCastException unless the host is a GalleryActivity; onCreateView relies on
		// this reference to find buttons and read settings.
		mActivityRemote = (GalleryActivity) getActivity();
	}

	@Override
	public void onStart() {
		super.onStart();
	}
	/**
	 * Only usable once onCreateView has created mAdapter; before that mAdapter is null.
	 */
	public int getValue()
	{
		return mAdapter.getSelectedItems();
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		Log.d(TAG, "@ onCreateView()");
		mRootView =  inflater.inflate(R.layout.lib_fragment_ui, container, false);
		mGridView = (GridView) mRootView.findViewById(R.id.gridview);
		// These views are looked up in the activity's layout rather than mRootView; a missing id
		// makes the later calls on them throw NullPointerException.
		TextView selTxt = (TextView)mActivityRemote.findViewById(R.id.selTxt);
		mUploadContent = (ImageView)mActivityRemote.findViewById(R.id.uploadImage);
		mAddButton = (Button)mActivityRemote.findViewById(R.id.addGalleryImage);
		mBackBtn = (ImageView)mActivityRemote.findViewById(R.id.backButton);
		mHomeBtn = (ImageView)mActivityRemote.findViewById(R.id.homeButton);
		// Add and upload start disabled and dimmed to 70% opacity; the adapter receives both along
		// with selTxt.
		mAddButton.setEnabled(false);
		mAddButton.setAlpha(0.7F);
		mUploadContent.setEnabled(false);
		mUploadContent.setAlpha(0.7F);
		mAdapter = new MediaListAdapter(getActivity(),selTxt,mUploadContent,mAddButton);
		mAdapter.setMediaListLayout(R.layout.media_thumb_view, true);

		isGalleryType=mActivityRemote.strGalleryType;
		imgNoContent = (ImageView)mRootView.findViewById(R.id.main_backgroundImage);
		txtNoContent = (TextView)mRootView.findViewById(R.id.textview_img);
		
		// Each branch asks MediaUtils for rows sorted by date_modified descending, so the newest
		// media comes first.
		try {
			if( isGalleryType.equalsIgnoreCase("1") )
			{
				mAdapter.setMediaList(MediaUtils.getImageList(getActivity(), "date_modified DESC"),mCurrentSelectedTab);
				if(mAdapter.getCount() > 0) {
					isEmpty = false;

				} else{
					isEmpty = true;
					imgNoContent.setImageDrawable(getResources().getDrawable(R.drawable.no_image));
					txtNoContent.setText("No Image");
				}
			}
			else if( isGalleryType.equalsIgnoreCase("2") )
			{
				mAdapter.setMediaList(MediaUtils.getVideoList(getActivity(), "date_modified DESC"),mCurrentSelectedTab);

				if(mAdapter.getCount() > 0) {
					isEmpty = false;
				} else {
					isEmpty = true;
					imgNoContent.setImageDrawable(getResources().getDrawable(R.drawable.no_video));
					txtNoContent.setText("No Video");
				}
			}
			else
			{
				/**
				 * DEFAULT OPTION SHOWS IMAGES
				 */
				mAdapter.setMediaList(MediaUtils.getImageList(getActivity(), "date_modified DESC"),mCurrentSelectedTab);
				if(mAdapter.getCount() > 0) {
					isEmpty = false;
				} else{
					isEmpty = true;
					imgNoContent.setImageDrawable(getResources().getDrawable(R.drawable.no_image));
					txtNoContent.setText("No Image");
				}
			}
			mGridView.setAdapter(mAdapter);
			mGridView.setNumColumns(getColNum());
		} catch (Exception e1) {
			e1.printStackTrace();
			// A list that cannot be loaded shows the placeholder, as an empty one does.
			isEmpty = true;
			boolean video = "2".equalsIgnoreCase(isGalleryType);
			imgNoContent.setImageDrawable(getResources().getDrawable(video ? R.drawable.no_video : R.drawable.no_image));
			txtNoContent.setText(video ? "No Video" : "No Image");
		}

		mHederTxt = (TextView)mActivityRemote.findViewById(R.id.headerTitleTxt);
		mUploadContent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (!isClicked) {
					
					isClicked = true;
					handle.postDelayed(new Runnable() {

						@Override
						public void run() {

							isClicked = false;
						}
					}, clickDelay);

					// A fresh task per tap, since an AsyncTask instance can execute only once.
					new GenerateThumnails().execute();
				}
			}
		});

		mAddButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Refills both activity lists from the current checks before counting them.
				setSendItemsInList() ;

				int shownTabCount = 0;
				int otherTabCount = 0;

				// A maxSelectedCount of -1 skips the limit check and sends whatever is checked.
				if(mActivityRemote.maxSelectedCount == -1)
				{
					sendItemsList = ((GalleryActivity) getActivity()).shownTabPathList;
					mActivityRemote.performThumbnailTask();
				}
				else
				{
					// This condition will send the selected items.
					if( ((GalleryActivity) getActivity())
							.shownTabPathList != null)
					{
						shownTabCount = ((GalleryActivity) getActivity())
								.shownTabPathList.size();
					}
					if (((GalleryActivity) getActivity())
							.otherTabPathList != null) {
						otherTabCount = ((GalleryActivity) getActivity())
								.otherTabPathList.size();
					}
					// Both lists count toward the limit, but only shownTabPathList is handed on.
					// Example: 3 checked plus 2 in mMediaListPart gives 5, which shows the alert
					// when the maximum is 4.
					int totalCount = shownTabCount + otherTabCount;
					if (totalCount > mActivityRemote.maxSelectedCount) {
						mActivityRemote.showAlertDialog(mActivityRemote);
					} else {
						sendItemsList = ((GalleryActivity) getActivity())
								.shownTabPathList;
						mActivityRemote.performThumbnailTask();
					}
				}
			}
		});

		// Mobile-content mode hides back and add and sends through the upload button, with a home
		// button instead.
		if(mActivityRemote.isMobileContent){
			mBackBtn.setVisibility(View.GONE);
			mAddButton.setVisibility(View.GONE);
			mHomeBtn.setVisibility(View.VISIBLE);
			mUploadContent.setVisibility(View.VISIBLE);
			mHederTxt.setText(R.string.send_mobile_content);
		}

		// Shows either the placeholder pair or the grid, never both.
		if(isEmpty)
		{
			imgNoContent.setVisibility(View.VISIBLE);
			mGridView.setVisibility(View.GONE);
			txtNoContent.setVisibility(View.VISIBLE);
		}
		else
		{
			imgNoContent.setVisibility(View.GONE);
			mGridView.setVisibility(View.VISIBLE);
			txtNoContent.setVisibility(View.GONE);
		}
		return mRootView;
	}

	/**
	 * Gathers the selection on the UI thread, then extracts thumbnails off it behind a modal
	 * progress dialog. onPostExecute then runs on the UI thread, closes the dialog and only after
	 * that starts the upload.
	 */
	private class GenerateThumnails extends AsyncTask<Void, Void, Boolean> {
		private ProgressDialog mDialog;
		@Override
		protected void onPreExecute() {
			// Empty title and the loading string as message; this show overload makes the dialog
			// not cancelable.
			mDialog = ProgressDialog.show(mActivityRemote, "", getString(R.string.loading), true);
			// Runs here on the UI thread so the adapter is read before doInBackground starts.
			setSendItemsInList() ;
			sendItemsList = ((GalleryActivity) getActivity()).shownTabPathList;
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {

			// Returns true whatever extractThumbnails does; onPostExecute does not read the
			// result.
			mActivityRemote.extractThumbnails();
			return true;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Guarded because the dialog is created only in onPreExecute.
			if(mDialog!=null){
			mDialog.dismiss();}
			mActivityRemote.UploadFiles();
		}

	}

	/**
	 * True loads images and false loads videos, always newest first, then refreshes the grid and
	 * the placeholder the same way onCreateView does.
	 */
	public void toggleListView(boolean bThmbView) {
		mAdapter.getSelectedItemIndex(bThmbView);

		if(bThmbView) {
			mCurrentSelectedTab = false;
			try {
				mAdapter.setMediaList(MediaUtils.getImageList(getActivity(), "date_modified DESC"),mCurrentSelectedTab);

				if(mAdapter.getCount() > 0) {
					isEmpty = false;
				} else{
					isEmpty = true;
					imgNoContent.setImageDrawable(getResources().getDrawable(R.drawable.no_image));

					txtNoContent.setText("No Image");
				}
			} catch (Exception e) {
				// A failed load is treated as empty.
				e.printStackTrace();
				isEmpty = true;
			}	
		} else {
			try {
				mCurrentSelectedTab = true;
				mAdapter.setMediaList(MediaUtils.getVideoList(getActivity(), "date_modified DESC"),mCurrentSelectedTab);
				if(mAdapter.getCount() > 0) {
					isEmpty = false;
				} else {
					isEmpty = true;
					imgNoContent.setImageDrawable(getResources().getDrawable(R.drawable.no_video));
					txtNoContent.setText("No Video");
				}
			} catch (Exception e) {
				e.printStackTrace();
				isEmpty = true;
			}
		}
		// Tells the grid the adapter's list was replaced so it redraws.
		mAdapter.notifyDataSetChanged();

		if(isEmpty)
		{
			imgNoContent.setVisibility(View.VISIBLE);
			mGridView.setVisibility(View.GONE);
			txtNoContent.setVisibility(View.VISIBLE);
		}
		else
		{
			imgNoContent.setVisibility(View.GONE);
			mGridView.setVisibility(View.VISIBLE);
			txtNoContent.setVisibility(View.GONE);
		}
	}

	/**
	 * Fits as many columns of 100 dp plus 10 px as the screen width allows, dropping the
	 * remainder. Example: 1080 px at density 3.0 gives a column of 310 px and 1080 / 310 = 3.48,
	 * so 3 columns.
	 */
	private int getColNum() {

		DisplayMetrics metrics = getActivity().getResources().getDisplayMetrics();
		int width = metrics.widthPixels;

		float columnWidth = getResources().getDisplayMetrics().density*100 + 10.0f;

		int columns = (int)(width/columnWidth);

		return columns;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d(TAG, "@ onActivityCreated()");
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "@ onDestroy()");
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.d(TAG, "@ onStop()");
	}

	private enum SORT_BY {
		FILE_NAME
	}


	/**
	 * Does nothing; the buttons use the listeners set in onCreateView.
	 */
	@Override
	public void onClick(View v) {

	}


	/**
	 * Clears both activity lists first so repeated calls never duplicate paths. shownTabPathList
	 * gets the checked adapter items and otherTabPathList every path in mMediaListPart, the items
	 * checked on the tab last left. Needs an attached GalleryActivity.
	 */
	public void setSendItemsInList()
	{
		((GalleryActivity) getActivity()).shownTabPathList.clear();
		((GalleryActivity) getActivity()).otherTabPathList.clear();

		for(int i=0; i<mAdapter.getCount(); i++)
		{
			MediaContent mediaContent = (MediaContent) mAdapter.getItem(i);

			if(mediaContent.getCheckedFlag())
			{
				((GalleryActivity) getActivity()).shownTabPathList.add
				(mediaContent.getMediaPath());
				// In mobile-content mode each collected item's checked flag is cleared as it is
				// added.
				if(((GalleryActivity) getActivity()).isMobileContent)
					mediaContent.setCheckedFlag(false);
			}
		}

		for(int i=0; i<mAdapter.mMediaListPart.size(); i++)
		{
			((GalleryActivity) getActivity()).otherTabPathList.add
			(mAdapter.
					mMediaListPart.get(i).getMediaPath());
		}

	}

	/**
	 * Empties both activity path lists; when both are already empty it leaves them untouched,
	 * which has the same result. Needs an attached GalleryActivity.
	 */
	public void cleanSelectedListItems()
	{
		if(((GalleryActivity) getActivity()).shownTabPathList.isEmpty() && ((GalleryActivity) getActivity()).otherTabPathList.isEmpty())
		{
			// If selected items are already empty, then we don't have to clean the list.
		}
		else
		{
			((GalleryActivity) getActivity()).shownTabPathList.clear();
			((GalleryActivity) getActivity()).otherTabPathList.clear();
		}
	}


}
