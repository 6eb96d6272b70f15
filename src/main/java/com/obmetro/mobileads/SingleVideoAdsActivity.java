/*
 * Plays one saved ad video named by the launching intent and lists every video that the file
 * filter accepts in the hidden ads folder on external storage, so another one can be played from
 * the list. onCreate builds four parallel arrays, with one slot per file, and fills the labels
 * from the Advertise table while it is open. It then passes the arrays to ListAdsVideoAdapter.
 * onItemClick reads the same arrays by position, and rating the ad opens a small dialog.
 */
package com.obmetro.mobileads;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.io.IOException;

import brilador.Mp4Filter;

import sqlitedatabase.Advertise;

public class SingleVideoAdsActivity extends Activity{
	
	VideoView videoView;
	ListView list;
	RatingBar ratingBar;
	
	Advertise tblAds;
	/**
	 * Index i in listItems, listItemsVidoID, local_vid and bit describes the same file, so the
	 * four arrays share one length and order.
	 */
	String[] listItems;	
	String[] listItemsVidoID;
	String[] local_vid;
	Bitmap[] bit;
	
	TextView tv_title;
	String title ="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_single_video_ads);
		
		tv_title = (TextView)findViewById(R.id.rate_title);		
		
		Intent myIntent = getIntent(); // gets the previously created intent
		String file_name = myIntent.getStringExtra("file_name");
		title  = myIntent.getStringExtra("title");
		
		tv_title.setText(title);
		

		File sdcard = new File(Environment
				.getExternalStorageDirectory() + "/.MobileAds");
		// If the canonical path cannot be resolved, file_name stays the bare name from the extra.
		try {
			file_name = sdcard.getCanonicalPath() + "/" + file_name;
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		list = (ListView)findViewById(R.id.video_list);
		videoView = (VideoView)findViewById(R.id.videoViewSingleAds);		
		videoView.setVideoPath(file_name);
		videoView.start();
		
		ratingBar = (RatingBar)findViewById(R.id.ratebar);
		
		ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
	        // Fires on every rating change, since fromUser is not checked, and the rating value is
	        // not passed on.
	        public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
	        	RateDialog();
	        }
    	});
		
		tblAds = new Advertise(SingleVideoAdsActivity.this);
		tblAds.open();

		tblAds.getAdsRowCount(); 
		
		File path = new File(Environment
				.getExternalStorageDirectory() + "/.MobileAds");

		File dir = new File(path, "");
		File flist[] = dir.listFiles(new Mp4Filter());
		if (flist == null) // no ads folder (yet), or it can't be read
			flist = new File[0];
		String temp_file ="";
		int numberOfFile =0;
		String title_temp="";
		
		numberOfFile=flist.length;
		listItems = new String[numberOfFile];
		listItemsVidoID= new String[numberOfFile];
		local_vid = new String[numberOfFile];
		bit = new Bitmap[numberOfFile];
		
		for (int i = 0; i < numberOfFile; i++) {	
			title_temp="";
			temp_file=flist[i].toString();
			
			local_vid[i]=temp_file;
			// Keeps only the text after the last '/', so ".../.MobileAds/clip.mp4" becomes
			// "clip.mp4", which is the key used to search the ads table.
			temp_file = temp_file.substring(temp_file.lastIndexOf('/') + 1).trim();
			Log.i("Process here", "zzzzzz "+numberOfFile);
			// ThumbnailUtils returns null when it cannot extract a frame, so entries of bit may be
			// null.
			bit[i]=ThumbnailUtils.createVideoThumbnail(local_vid[i],  MediaStore.Images.Thumbnails.MICRO_KIND);
			Log.i(" video name : ", "//"+temp_file);		
				
				Cursor cur =  tblAds.getSelectedEntries(temp_file);
				
				if(cur.moveToFirst()){
					// Only the first matching row is read, and column 8 must exist; with no match,
					// title_temp stays empty.
					title_temp=cur.getString(8);
					Log.i(" database title : ", "   "+cur.getString(8));
				}	
				cur.close();
				// An empty title falls back to a fixed prefix plus the 1-based position, so the
				// third untitled file gets a label ending in "3".
				if(title_temp.equals(""))
				listItems[i] = "  ADS1407000"+(i+1);
				else 
					listItems[i] = "  "+title_temp;
				listItemsVidoID[i] = temp_file;			
		}
		tblAds.close();
	
		ListAdsVideoAdapter adapter =  new ListAdsVideoAdapter(SingleVideoAdsActivity.this, listItems,listItemsVidoID,local_vid,bit);
		list.setAdapter(adapter);		
	}
	
	public void RateDialog(){
		
		final Dialog dialog = new Dialog(SingleVideoAdsActivity.this);
		dialog.setContentView(R.layout.rate_dialog);
		dialog.setTitle("Rate this ads!");		
		
		final EditText et_des = (EditText)dialog.findViewById(R.id.et_des);
		final Button btn_ok = (Button)dialog.findViewById(R.id.btn_goto_setting);
		
		btn_ok.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});		
		dialog.show();
	}
	
	/**
	 * mPosition must lie within the arrays built in onCreate, and the title view then shows the
	 * list label with its two leading spaces.
	 */
	public void onItemClick(int mPosition)
	{
		videoView.setVideoPath(local_vid[mPosition]);
		videoView.start();
		tv_title.setText(listItems[mPosition]);
	}
}
