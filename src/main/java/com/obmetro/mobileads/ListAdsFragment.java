/*
 * Lists the ad videos stored as .mp4 files in the hidden .MobileAds directory on external storage.
 * Each row gets a thumbnail and a title looked up by file name in the Advertise table. Four
 * index-aligned arrays are handed to ListAdsVideoAdapter, and the back key returns to
 * HomeFragment.
 */
package com.obmetro.mobileads;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore.Video.Thumbnails;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.io.File;

import brilador.Mp4Filter;
import brilador.UserSessionManager;

import sqlitedatabase.Advertise;

@SuppressLint("NewApi")
public class ListAdsFragment extends Fragment {
	
	ListView listViewVideo;
	Advertise tblAds;
	UserSessionManager session;
	
	String[] ads_title;
	Bitmap[] bit;
	
	int count;
	
	public ListAdsFragment(){}

	@Override   
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_listads, container, false);
		
		
		session = new UserSessionManager(getActivity());
		
		//get focusing
		rootView.setFocusableInTouchMode(true);
		// The root view must hold focus, or its key listener never receives the back key.
		rootView.requestFocus();
		rootView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Acting only on ACTION_UP means one press causes one fragment replacement, not
				// two.
				if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP){ // once, on release
					
					((MainActivity) getActivity()).setActionBarTitle("Welcome " + session.getUserName());
					
					Fragment fragment = null;
					fragment = new HomeFragment();
					FragmentManager fragmentManager = getFragmentManager();
					fragmentManager.beginTransaction()
					.replace(R.id.frame_container, fragment).commit(); 
					return true;
				}
				return false;
			}
		});
		
		
		listViewVideo = (ListView) rootView.findViewById(R.id.listAdvertise);
		
		tblAds = new Advertise(getActivity());
		tblAds.open();
		
		count = tblAds.getAdsRowCount();
		
        File sdcard = new File(Environment.getExternalStorageDirectory() + "/.MobileAds");
        File dir= new File(sdcard,"");
        // listFiles returns null when the directory is missing or unreadable: no ads then.
        File[] mp4List =  dir.listFiles(new Mp4Filter());	       
        if (mp4List == null)
        	mp4List = new File[0];
	    
        int numberOfFile = mp4List.length;
        
	    String[] listItems = new String[numberOfFile];
	    String[] listItemsVidoID = new String[numberOfFile]; 
	    String[] local_vid = new String[numberOfFile]; 
	    bit = new Bitmap[numberOfFile];
	    
	    // For each file the code keeps the full path, the name after the last '/', and a micro
	    // thumbnail. ThumbnailUtils returns null for a file it cannot decode. It also reads the
	    // title from column 8 of the first database row matching the name.
	    for(int i=0; i < numberOfFile;i++){
	    	String video_local = mp4List[i].toString(); 
	    	local_vid[i] = video_local;
	    	String video_path_local = video_local.substring(video_local.lastIndexOf('/') + 1).trim();
	    	String title = "";
	    	
	    	Log.i("Process here", "zzzzzz " + numberOfFile);

		    bit[i] = ThumbnailUtils.createVideoThumbnail(local_vid[i], Thumbnails.MICRO_KIND);
		 
	    	Log.i(" video name : ", "//" + video_path_local);
	    	
	    	 Cursor cur = tblAds.getSelectedEntries(video_path_local);
	    	   if (cur.moveToFirst()) {
	    	    	title = cur.getString(8);
	    	    	Log.i(" database title : ", "   "+ cur.getString(8));
	    	    }
	    	   cur.close();
			// Files with no stored title get a generated label. For example, the third file (i =
			// 2) shows "  ADS14070003".
			if(title.equals("")){
				listItems[i] = "  ADS1407000"+ (i+1);
			}else{
				listItems[i] = "  "+ title;
			}
	    	listItemsVidoID[i] = video_path_local;
	    }
	    
	    // Each cursor is closed inside the loop, so the table can be closed once all files are
	    // processed.
	    tblAds.close();
	    
	    // Index i in every array refers to the same file; the adapter relies on that alignment.
	    ListAdsVideoAdapter adapter=new ListAdsVideoAdapter(getActivity(), listItems, listItemsVidoID,local_vid, bit);
	    listViewVideo.setAdapter(adapter);

		return rootView;
	}
}
