package com.sylavio.classes;

import android.content.Context;

/**
 * Loads grid thumbnails, the same way as NoneProgressBarImageLoader.
 */
public class GridImageLoader extends NoneProgressBarImageLoader {

	public GridImageLoader(Context context) {
		super(context);
	}
}
