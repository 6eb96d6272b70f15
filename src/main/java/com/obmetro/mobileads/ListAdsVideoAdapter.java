/*
 * Adapts the index-aligned ad arrays to list rows. Each row shows a thumbnail and a title and
 * carries its file name as the view tag. A click is routed through OnItemClickListener: it either
 * plays the row inside SingleVideoAdsActivity or opens that activity for the chosen file.
 */
package com.obmetro.mobileads;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class ListAdsVideoAdapter extends ArrayAdapter<String> implements View.OnTouchListener {
	private final Activity context;
	/**
	 * The super call receives this array, so its length sets the row count. The other three arrays
	 * must be at least as long.
	 */
	private final String[] txt_title;
	private final String[] vdo_filename;
	private final String[] filePath;
	private final Bitmap[] bit;

	public ListAdsVideoAdapter(Activity context, String[] txt_title, String[] vdo_file_name, String[] local_video, Bitmap[] bit) {
		super(context, R.layout.drawer_listads_item, txt_title);
		this.context = context;
		this.txt_title = txt_title;
		this.vdo_filename = vdo_file_name;
		this.filePath = local_video;
		this.bit = bit;
	}
	
	
	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		LayoutInflater inflater = context.getLayoutInflater();
		// A new row is inflated on every call; the recycled view argument is not reused.
		View rowView = inflater.inflate(R.layout.drawer_listads_item, null, true);

		ImageView thumnail =(ImageView) rowView.findViewById(R.id.img_thumnail);
	    	
		TextView txtTitle = (TextView) rowView.findViewById(R.id.titleVideo);
	    	
		txtTitle.setText(txt_title[position]);
	    rowView.setTag(vdo_filename[position]);
	    	
	    // onTouch returns false, so touches are not consumed and the click listener still fires.
	    rowView.setOnTouchListener(this);
	    thumnail.setImageBitmap(bit[position]);
	    	
	    rowView.setOnClickListener(new OnItemClickListener(position));
	    	
		return rowView;
	}


	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	   /**
	    * Captures the row position; a click opens SingleVideoAdsActivity with that row's file name
	    * and title, or, inside SingleVideoAdsActivity's playlist, plays that row there.
	    */
	   private class OnItemClickListener  implements View.OnClickListener{           
	        /**
	         * Fixed at creation, so a click always refers to the row this listener was built for.
	         */
	        private int mPosition;
	        
	        OnItemClickListener(int position){
	            mPosition = position;
	        }
	       
	        @Override
	        public void onClick(View arg0) {	        	
	        	Log.i("file name is :" ,""+ vdo_filename[mPosition]);			
	        	// When the adapter already lives in SingleVideoAdsActivity, the click is handed to
	        	// that activity instead of starting a new one.
	        	if (context instanceof SingleVideoAdsActivity) {
	        		((SingleVideoAdsActivity) context).onItemClick(mPosition);
	        		return;
	        	}
				Intent intent = new Intent(context, SingleVideoAdsActivity.class);
                // The activity is started with NEW_TASK and receives the row's file name and title
                // as extras.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("file_name", vdo_filename[mPosition]);
                intent.putExtra("title", txt_title[mPosition]);
				context.startActivity(intent);
	        }
	    }
	
	
}
