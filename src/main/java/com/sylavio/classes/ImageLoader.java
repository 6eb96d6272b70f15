/*
 * Adds a DisplayImage variant with a progress bar to NoneProgressBarImageLoader. It uses the same
 * display options and the shared Universal Image Loader instance that the parent constructor
 * initialises.
 */
package com.sylavio.classes;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Loads a picture like NoneProgressBarImageLoader, showing the given ProgressBar while it loads.
 */
public class ImageLoader extends NoneProgressBarImageLoader {

	public ImageLoader(Context context) {
		super(context);
	}

	public void DisplayImage(String url, ImageView imageView, final ProgressBar progressBar) {
		// The listener shows the bar when loading starts and hides it on failure or completion;
		// because of the shared options, a failure still shows the blank image.
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url, imageView, option, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				progressBar.setVisibility(View.GONE);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				progressBar.setVisibility(View.GONE);
			}
		});
	}
}
