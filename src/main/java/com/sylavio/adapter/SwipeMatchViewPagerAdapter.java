/*
 * Feeds a ViewPager with one SwipePicture page per url in the list, building each page on demand;
 * the page count follows the list's current size.
 */
package com.sylavio.adapter;

import java.util.List;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.sylavio.swipe.SwipePicture;

/**
 * The photo pages of one nearby profile, one SwipePicture for each url.
 */
public class SwipeMatchViewPagerAdapter extends FragmentStatePagerAdapter {

	List<String> list_url;

	public SwipeMatchViewPagerAdapter(FragmentActivity act, List<String> url) {
		super(act.getSupportFragmentManager());
		this.list_url = url;
	}

	@Override
	public Fragment getItem(int position) {
		// Each page receives only its own url.
		return SwipePicture.newInstance(list_url.get(position));
	}

	@Override
	public int getCount() {
		return list_url.size();
	}
}
