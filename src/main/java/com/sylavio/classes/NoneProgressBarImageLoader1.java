package com.sylavio.classes;

import android.content.Context;

/**
 * The same loader as NoneProgressBarImageLoader.
 */
public class NoneProgressBarImageLoader1 extends NoneProgressBarImageLoader {

	public NoneProgressBarImageLoader1(Context context) {
		super(context);
	}
}
