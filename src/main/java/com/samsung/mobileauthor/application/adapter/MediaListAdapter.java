/*
 * Backs a list of media items, either images or videos, where each row has a thumbnail and a
 * checkbox, and keeps the selection count shown in a label and two optional controls. The
 * constructor loads a first list through MediaUtils, and setMediaList later swaps in another list,
 * re-checking items whose saved indices were recorded. getView binds rows and wires checkbox and
 * thumbnail taps, and both tap paths refuse an image over 16777216 pixels or over the size limit
 * with a dialog. getSelectedItemsCount recounts checked flags after every change and refreshes the
 * label and controls, while getSelectedItemIndex copies checked items into mMediaListPart so they
 * still count after the list is swapped.
 */
package com.samsung.mobileauthor.application.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.mobileauthor.application.R;
import com.samsung.mobileauthor.application.beans.MediaContent;
import com.samsung.mobileauthor.application.utils.Constants;
import com.samsung.mobileauthor.application.utils.ImageLoader;
import com.samsung.mobileauthor.application.utils.MediaUtils;
import com.samsung.mobileauthor.application.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class MediaListAdapter extends BaseAdapter 
{
	private static final String TAG = "MediaListAdapter";
	private Context mContext;
	private int mMediaListLayout;
	/**
	 * Checked items in the current list plus the size of mMediaListPart, recomputed from scratch
	 * by getSelectedItemsCount.
	 */
	private int selectedItems=0;
	private List<MediaContent> mMedaiList;
	private boolean mThmbView=true;
	private ViewHolder mViewHolder=null;
	public ImageLoader imageLoader ;
	private TextView mSelTxt;
	private ImageView mUploadContent;
	private Button mAddButton;
	/**
	 * Indices are kept as decimal strings, so setMediaList parses them back with Integer.parseInt
	 * and getView matches them with position+"".
	 */
	ArrayList<String> selectedIndexImg= new ArrayList<String>();
	ArrayList<String> selectedIndexVideo= new ArrayList<String>();
	Integer counterSelView=0;
	public  ArrayList<String> contentList;
	/**
	 * Picks which index list getView consults: true reads selectedIndexImg, false reads
	 * selectedIndexVideo; set by getSelectedItemIndex.
	 */
	boolean thumbTypeFlag =true;
	/**
	 * The first getView call only clears this flag, so that call skips the saved-index check.
	 */
	boolean initViewFlag =true;
	private boolean isVideo=false;
	/**
	 * Checked items captured by getSelectedItemIndex from the previous list; their count is added
	 * to selectedItems.
	 */
	public ArrayList<MediaContent> mMediaListPart = new ArrayList<MediaContent>();
	
	public MediaListAdapter(Context con,  TextView selTxt, ImageView uploadView, Button addButton)
	{		
		mContext=con;
		// If loading the list throws, the list stays null and getCount returns 0 until setMediaList
		// supplies one. The loader and the passed-in views are set first, so they are kept.
		try {
			imageLoader=new  ImageLoader(mContext);
			mSelTxt=selTxt;
			mUploadContent=uploadView;
			mAddButton=addButton;
			mMedaiList=MediaUtils.getImageList(mContext, "");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public int getSelectedItems() {
		return selectedItems;
	}

	public void setSelectedItems(int selectedItems) {
		this.selectedItems = selectedItems;
	}


	/**
	 * Besides storing the layout inflated for new rows, this resets isVideo, so image mode holds
	 * until setMediaList passes true.
	 */
	public void setMediaListLayout(int listLayout, boolean isThmbView)
	{
		this.mMediaListLayout=listLayout;
		this.isVideo=false;
		this.mThmbView=isThmbView;		
	}
	
	@Override
	public int getCount() 
	{
		Log.d(TAG,"@getCount()");
		int size=0;
		// A null list gives 0, so the view asks for no rows.
		if(mMedaiList !=null && mMedaiList.size() >0)
			size=mMedaiList.size();
		return size;
	}

	@Override
	public Object getItem(int position) 
	{
		Log.d(TAG,"@getItem()");
		// Throws if the list is still null or the position is out of range.
		return mMedaiList.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		Log.d(TAG,"@getItemId()");
		return 0;
	}
	
	/**
	 * Saved indices from the list matching the new mode mark the new items checked, so each index
	 * must be below mList.size() or get throws; e.g. saved "0" and "3" check items 0 and 3.
	 */
	public void setMediaList(List<MediaContent> mList, boolean video)
	{
		isVideo=video;
		ArrayList<String> arrChkSelected;
		if(isVideo)
			arrChkSelected=selectedIndexVideo;
		else
			arrChkSelected=selectedIndexImg;		
		
		for (String selectIdx:arrChkSelected) 
		{
			int i = Integer.parseInt(selectIdx);
			mList.get(i).setCheckedFlag(true);
		}
		// getSelectedItemsCount appends indices without clearing, so the list is emptied first to
		// avoid duplicates.
		arrChkSelected.clear();
		mMedaiList=mList;
		getSelectedItemsCount();
	}
	
	public ArrayList<MediaContent> getMediaList()
	{
		// The cast holds only when the list is an ArrayList; any other List type throws
		// ClassCastException.
		return (ArrayList<MediaContent>) mMedaiList;
	}
    /**
     * Shared across getView calls; each row sets it before the video check reads it.
     */
    String strExt="";

	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{		
		Log.d(TAG,"@getItemId()");	
		// New rows are inflated and their child views cached in the tag; recycled rows reuse the
		// cached holder.
		if(convertView == null)
		{
			LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);	
			mViewHolder = new ViewHolder();
			convertView = vi.inflate(mMediaListLayout, null);
			 
			mViewHolder.mVideoIcon = (ImageView) convertView.findViewById(R.id.videoIcon);
			mViewHolder.mThumb=(ImageView)convertView.findViewById(R.id.th_thumb);
			mViewHolder.mCheckBox=(CheckBox)convertView.findViewById(R.id.th_checkBox);
			mViewHolder.txtDuration=(TextView)convertView.findViewById(R.id.txtDuration);
			convertView.setTag(mViewHolder);
		}
		else
		{
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		final MediaContent pos = getSelectedPosition(position);	
		// mViewHolder is overwritten by every getView, so the thumbnail listener restores this
		// row's holder before updateCheckBox uses it.
		final ViewHolder holder = mViewHolder;
		mViewHolder.mCheckBox.setOnClickListener(myCheckClickList);
		mViewHolder.mThumb.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mViewHolder = holder;
				updateCheckBox(position);	
				
			}
		});
		// The checkbox tag carries the row position that myCheckClickList and updateCheckBox read
		// back.
		mViewHolder.mCheckBox.setTag(position);  
		mViewHolder.mCheckBox.setChecked(pos.getCheckedFlag());
		
		if(isVideo)
		{
			mViewHolder.mVideoIcon.setVisibility(View.VISIBLE);	
			// Both modes use a 50 by 50 checkbox on the right; videos get a top margin of 15
			// instead of 2.
			RelativeLayout.LayoutParams mLayParam=new RelativeLayout.LayoutParams(50, 50);
			mLayParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			mLayParam.setMargins(0, 15, 2, 0);
			mViewHolder.txtDuration.setVisibility(View.VISIBLE);
			mViewHolder.mCheckBox.setLayoutParams(mLayParam);
		}
		else
		{
			mViewHolder.mVideoIcon.setVisibility(View.GONE);
			mViewHolder.txtDuration.setVisibility(View.GONE);
			mViewHolder.txtDuration.setText("");
			RelativeLayout.LayoutParams  mLayParam=new RelativeLayout.LayoutParams(50, 50);
			mLayParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			mLayParam.setMargins(0, 2, 2, 0);
			mViewHolder.mCheckBox.setLayoutParams(mLayParam);						
		}		
		
		if(initViewFlag)
		{
			initViewFlag=false;
		}
		else
		{			
			if(thumbTypeFlag)
				contentList=selectedIndexImg;
			else
				contentList=selectedIndexVideo;
			// A saved index forces the box on even when the item's own flag is false.
			if(contentList.size()>0 && contentList.contains(position+""))
			{
					mViewHolder.mCheckBox.setChecked(true);
			}
		}	
		// Only these exact spellings count as images; a mixed case such as ".Jpg" falls to the
		// extension branch below.
		if(mMedaiList.get(position).getMediaPath().endsWith(".BMP") || mMedaiList.get(position).getMediaPath().endsWith(".bmp") || mMedaiList.get(position).getMediaPath().endsWith(".JPG") || mMedaiList.get(position).getMediaPath().endsWith(".JPEG") || mMedaiList.get(position).getMediaPath().endsWith(".jpeg") || mMedaiList.get(position).getMediaPath().endsWith(".png") || mMedaiList.get(position).getMediaPath().endsWith(".PNG")|| mMedaiList.get(position).getMediaPath().endsWith(".jpg")|| mMedaiList.get(position).getMediaPath().endsWith(".GIF")|| mMedaiList.get(position).getMediaPath().endsWith(".gif"))
		{			
			// Reset so an extension from an earlier row does not reach the video check.
			strExt="";
			mViewHolder.mThumb.setImageResource(R.drawable.default_thumbnail_image);
			imageLoader.DisplayImage(mMedaiList.get(position).getMediaPath(), mViewHolder .mThumb);		
		}
		else
		{
			// Keeps the text after the last dot, e.g. "/a/clip.mp4" gives "mp4"; a path with no
			// dot does not match and stays whole.
			strExt=mMedaiList.get(position).getMediaPath().replaceAll("^.*\\.(.*)$", "$1");
		}
		
		if(Utils.fileFilterVideo(strExt))
		{	
			mViewHolder.mThumb.setImageResource(R.drawable.default_thumbnail_video);
			imageLoader.DisplayImage(mMedaiList.get(position).getMediaPath(), mViewHolder .mThumb);					
			// Duration is shown only for rows that pass the video filter.
			mViewHolder.txtDuration.setText(msToHrsFormat(mMedaiList.get(position).getmMediaDuration()));
		}
		return convertView;
	}
	
	/**
	 * The box has already toggled when this runs, so isChecked is the new state; unchecking always
	 * goes through, and checking an oversized image is undone with a dialog.
	 */
	View.OnClickListener myCheckClickList = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			
			int position = (Integer) view.getTag();
			// 16777216 is 4096 times 4096 pixels; videos skip both checks.
			if (((CheckBox) view).isChecked() && ! isVideo)
			{
				int width = mMedaiList.get(position).getWidth();
				int height = mMedaiList.get(position).getHeight();
				// reject images above 16 megapixels or over the file size limit
				if(width * height  > 16777216 || Utils.getSizeInMegabyte(mMedaiList.get(position).getMediaSize()) > Constants.MAX_FILE_SIZE){
					((CheckBox) view).setChecked(false);					
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setTitle(mContext.getString(R.string.notification));
					builder.setCancelable(false);
					builder.setMessage(mContext.getString(R.string.unsupported_high_resolution))
					       .setCancelable(true)
					       .setPositiveButton(mContext.getString(R.string.ok), new DialogInterface.OnClickListener() {
					           public void onClick(final DialogInterface dialog, final int id) {
					           }
					       });					
					final AlertDialog alert = builder.create();
					alert.show();
					return;
				}
			}
			
			getSelectedPosition((Integer)view.getTag()).setCheckedFlag(((CheckBox)view).isChecked());
			// The recount below rebuilds the index list, so it is cleared first.
			if (isVideo)
				selectedIndexVideo.clear();
			else
				selectedIndexImg.clear();
			getSelectedItemsCount();
		};
		
	};
	
	View.OnClickListener mThumbClickListner=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
		
			
		}
	};
	
	CompoundButton.OnCheckedChangeListener myCheckChangList = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			getSelectedPosition((Integer)buttonView.getTag()).setCheckedFlag(isChecked);
			getSelectedItemsCount();
			
		}
	};
	
	/**
	 * Caches a row's child views so recycled rows skip findViewById.
	 */
	class ViewHolder
	{
		ImageView mThumb;
		ImageView mVideoIcon;
		CheckBox mCheckBox;
		TextView mImageName;
		TextView txtDuration;
	}
	/**
	 * Example: 3723000 ms gives 1 hour, 62-60=2 minutes and 3723-3720=3 seconds, printed as
	 * "01h:02m:03s"; hours above 99 print wider.
	 */
	private String msToHrsFormat(long millis)
	{
		 String strDuration = String.format("%02dh:%02dm:%02ds", 			
		    TimeUnit.MILLISECONDS.toHours(millis),
		    TimeUnit.MILLISECONDS.toMinutes(millis) - 
		    		TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),		
		    TimeUnit.MILLISECONDS.toSeconds(millis) - 
		    		TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
		    return strDuration;
	}
	
	
	/**
	 * Toggles the tapped item's flag from a thumbnail tap, applying the same image limits as the
	 * checkbox, and relies on mViewHolder already holding that row's holder.
	 */
	private void updateCheckBox(int position)
	{
		final MediaContent pos = getSelectedPosition(position);
		mViewHolder.mCheckBox.setTag(position);
		if (pos.getCheckedFlag())
		{
			mViewHolder.mCheckBox.setChecked(false);
			pos.setCheckedFlag(false);
		}
		else
		{
			if(! isVideo)
			{
				int width = mMedaiList.get(position).getWidth();
				int height = mMedaiList.get(position).getHeight();			
				if(width * height > 16777216 || Utils.getSizeInMegabyte(mMedaiList.get(position).getMediaSize())>Constants.MAX_FILE_SIZE)
				{
					mViewHolder.mCheckBox.setChecked(false);
					pos.setCheckedFlag(false);
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setTitle(mContext.getString(R.string.notification));
					builder.setCancelable(false);
					builder.setMessage(mContext.getString(R.string.unsupported_high_resolution))
					       .setCancelable(true)
					       .setPositiveButton(mContext.getString(R.string.ok), new DialogInterface.OnClickListener() {
					           public void onClick(final DialogInterface dialog, final int id) {
					           }
					       });					
					final AlertDialog alert = builder.create();
					alert.show();
					return;
				}
			}	
			// Box and item flag are set together so the list and the view agree before the rebind.
			mViewHolder.mCheckBox.setChecked(true);
			pos.setCheckedFlag(true);
		}		
		getSelectedPosition(position);	
		if (isVideo)
			selectedIndexVideo.clear();
		else
			selectedIndexImg.clear();
		getSelectedItemsCount();
		// Rebinds all rows so recycled views show the new flags.
		notifyDataSetChanged();		
	}
	
	MediaContent getSelectedPosition(int position)
	{	
		 return (MediaContent)getItem(position);
	}
	/**
	 * Example: items 1 and 4 checked and two items in mMediaListPart give 4, which is then shown
	 * in the label and enables both controls.
	 */
	public void getSelectedItemsCount()
	{
		setSelectedItems(0);
		for (int i = 0; i < mMedaiList.size(); i++) 
		{			
			if(mMedaiList.get(i).getCheckedFlag())
			{
				selectedItems++;
				if(isVideo)
					selectedIndexVideo.add(i+"");
				else
					selectedIndexImg.add(i+"");
			}			
		}
		selectedItems+=mMediaListPart.size();
		setSelectedItems(selectedItems);
		
		// The label, upload view and add button are each optional; a null one is skipped.
		if(mSelTxt!=null)
		{
			String mStrVal= mContext.getString(R.string.selected_first) + " " + selectedItems +" "+mContext.getString(R.string.selected_sec) ;
			
			mSelTxt.setText(mStrVal);
		}
		// Any selection enables the control at full opacity; none disables it and dims it to 0.7.
		if((mUploadContent!=null) && (selectedItems>0))
		{
			mUploadContent.setEnabled(true); 
			mUploadContent.setAlpha(1f);
		}
		else if(mUploadContent!=null)
		{
			mUploadContent.setEnabled(false);
			mUploadContent.setAlpha(.7f);
		}
		if((mAddButton!=null) && (selectedItems>0))
		{
			mAddButton.setEnabled(true);
			mAddButton.setAlpha(1f);
		}
		else if(mAddButton!=null)
		{	
			mAddButton.setEnabled(false);
			mAddButton.setAlpha(.7f);				
		}
	}	
	
	/**
	 * Replaces mMediaListPart with the checked items of the current list and records their
	 * indices; true fills selectedIndexVideo, false fills selectedIndexImg, the reverse of what
	 * getView reads for the same flag value.
	 */
	public void getSelectedItemIndex(boolean thumbType)
	{
		 thumbTypeFlag=thumbType;		
		 counterSelView=0;
		 boolean flagInit=true;		 
		mMediaListPart.clear();
		 if(thumbType)			
			selectedIndexVideo.clear();
		 else
			selectedIndexImg.clear(); 
		 
		for (int i = 0; i < mMedaiList.size(); i++) 
		{			
			if(mMedaiList.get(i).getCheckedFlag())
			{
				if(thumbType)					
				{
					if(flagInit)
					{
						selectedIndexVideo.clear();
						flagInit=false;
					}
					selectedIndexVideo.add(i+"");
					mMediaListPart.add(mMedaiList.get(i));
				}
				else
				{
					if(flagInit)
					{
						selectedIndexImg.clear();
						flagInit=false;
					}
					selectedIndexImg.add(i+"");
					mMediaListPart.add(mMedaiList.get(i));
				}
			}
		}
	}
}
