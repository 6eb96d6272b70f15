/*
 * Shows a grid of images from an array of URIs, loading each cell through the Universal Image
 * Loader singleton. The constructor builds the display options and calls init on the singleton
 * with a default configuration, so the adapter must be built before getView runs. Cells are
 * recycled through a ViewHolder kept in the view's tag.
 */
package com.sylavio.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.sylavio.classes.GridImageLoader;
import com.sylavio.tick.R;

public class GridViewAdapter extends BaseAdapter {
	private Activity mContext;
	private String[] mThumbIds;
	private static LayoutInflater inflater = null;
	GridImageLoader imageLoader;
	DisplayImageOptions option;

	public GridViewAdapter(Activity c, String[] thum) {

		mContext = c;
		mThumbIds = thum;
		imageLoader = new GridImageLoader(mContext);
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// An empty URI or a failed load shows blank_img; loaded images are cached in memory and on
		// disk and rotated by their EXIF data.
		option = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.blank_img).showImageOnFail(R.drawable.blank_img)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.build();
		
		// init imageloader
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(c)
				.build();
		com.nostra13.universalimageloader.core.ImageLoader.getInstance()
				.init(config);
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

		// Returns the URI string at that position, while getItemId gives 0 for every cell.
		return mThumbIds[position];
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View vi = convertView;

		final ViewHolder holder;

		if (convertView == null) {

			// Inflated against parent without attaching, so the grid's layout params apply to the
			// cell.
			vi = inflater.inflate(R.layout.tick_grid_item, parent, false);

			holder = new ViewHolder();

			holder.img_grid = (ImageView) vi.findViewById(R.id.img_grid);
			vi.setTag(holder);
		} else {
			holder = (ViewHolder) vi.getTag();
		}

		com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(mThumbIds[position], holder.img_grid, option, new SimpleImageLoadingListener() {
		    @Override
		    public void onLoadingStarted(String imageUri, View view) {
		    	// Shows icon_loader while the image for this cell is on its way.
		    	holder.img_grid.setImageResource(R.drawable.icon_loader);
		    }
		});
		
		return vi;
	}

	public static class ViewHolder {
		public ImageView img_grid;
	}

}
