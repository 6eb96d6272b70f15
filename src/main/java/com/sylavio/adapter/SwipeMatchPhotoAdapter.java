/*
 * Pages through match photos, one SwipePicture fragment per URL in pic_list, and serves a page
 * indicator as an IconPagerAdapter.
 */
package com.sylavio.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;

import com.sylavio.swipe.SwipePicture;
import com.viewpagerindicator.IconPagerAdapter;

public class SwipeMatchPhotoAdapter extends FragmentPagerAdapter implements
		IconPagerAdapter {

	String[] pic_list;
	int match_num;

	public SwipeMatchPhotoAdapter(FragmentManager fm, String[] url,
			int match_num) {
		super(fm);
		this.pic_list = url;
		this.match_num = match_num;
		for (int i = 0; i < pic_list.length; i++) {
			Log.v("Swipe Adapter", "TEST : " + url[i]);
		}
	}

	/**
	 * Swaps the URL list and tells the pager to refresh; getCount follows the new length.
	 */
	public void updateData(String[] url) {
		this.pic_list = url;
		notifyDataSetChanged();
	}

	@Override
	public Fragment getItem(int position) {

		Log.v("Adapter Swipe", "POSITION " + position);

		Log.v("Swipe Adapter", "URL : " + pic_list[position]);

		return SwipePicture.newInstance(pic_list[position]);
	}

	@Override
	public int getCount() {
		return pic_list.length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// No page has a title, and getIconResId gives 0 for every index.
		return null;
	}

	@Override
	public int getIconResId(int index) {
		return 0;
	}
}
