package com.sylavio.classes;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.sylavio.tick.R;

/**
 * Loads a picture from its url into an ImageView off the main thread, cached in memory and on
 * disk, through Universal Image Loader. A null url shows the blank image.
 */
public class NoneProgressBarImageLoader {

	DisplayImageOptions option;

	public NoneProgressBarImageLoader(Context context) {
		option = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.blank_img).showImageOnFail(R.drawable.blank_img)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.build();
		// init imageloader
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.build();
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(config);
	}

	public void DisplayImage(String url, ImageView imageView) {
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url, imageView, option);
	}
}
