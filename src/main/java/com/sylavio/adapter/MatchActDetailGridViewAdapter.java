/*
 * Shows a grid of images from an array of URLs, handing each cell's URL and ImageView to a
 * GridImageLoader built in the constructor. Cells are recycled through a ViewHolder kept in the
 * view's tag, and the cell count and item values come straight from the array.
 */
package com.sylavio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.sylavio.classes.GridImageLoader;
import com.sylavio.classes.NoneProgressBarImageLoader;
import com.sylavio.tick.R;

public class MatchActDetailGridViewAdapter extends BaseAdapter {
	private Context mContext;
	private String[] mThumbIds;
	private int[] default_img;
	/**
	 * Static, so each new adapter replaces the inflater all instances use.
	 */
	private static LayoutInflater inflater = null;
	GridImageLoader imageLoader;
	NoneProgressBarImageLoader noneProgressBarImageLoader;
	
	public MatchActDetailGridViewAdapter(Context c, String[] thum) {

		mContext = c;

		mThumbIds = thum;
		imageLoader = new GridImageLoader(mContext);
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void updateGridData(Context c, String[] thum) {

		this.mThumbIds = thum;
		notifyDataSetChanged();
	}


	@Override
	public int getCount() {

		return mThumbIds.length;
	}

	@Override
	public Object getItem(int position) {

		return mThumbIds[position];
	}

	@Override
	public long getItemId(int position) {

		// Every cell reports id 0, so ids cannot tell cells apart.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View vi = convertView;
		final ViewHolder holder;

		if (convertView == null) {

			vi = inflater.inflate(R.layout.tick_grid_item, parent, false);
			holder = new ViewHolder();
			holder.img_grid = (ImageView) vi.findViewById(R.id.img_grid);
			vi.setTag(holder);
		} else {

			holder = (ViewHolder) vi.getTag();
		}
		
		ImageView imageView = holder.img_grid;
		// Called on every bind, recycled or not, so a reused cell gets the URL of its new
		// position.
		imageLoader.DisplayImage(mThumbIds[position], imageView);
		
		return vi;
	}

	public static class ViewHolder {
		public ImageView img_grid;
	}
}
