/*
 * Shows one image from a url as a full page. The url travels in the fragment arguments, so a page
 * the pager recreates from saved state still knows what to load.
 */
package com.sylavio.swipe;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sylavio.classes.NoneProgressBarImageLoader;
import com.sylavio.tick.R;

/**
 * One picture of a nearby profile, a page of its photo carousel.
 */
public class SwipePicture extends Fragment {

	NoneProgressBarImageLoader imageLoader;
	ImageView img_picture;

	public static SwipePicture newInstance(String url) {
		SwipePicture fragment = new SwipePicture();
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.tick_swipe_picture, container, false);
		img_picture = (ImageView) rootView.findViewById(R.id.img_swipe_picture);
		// A loader is created each time the view is created. A picture that was already loaded
		// comes from the memory or disk cache.
		imageLoader = new NoneProgressBarImageLoader(getActivity());
		imageLoader.DisplayImage(getArguments().getString("url"), img_picture);
		return rootView;
	}
}
