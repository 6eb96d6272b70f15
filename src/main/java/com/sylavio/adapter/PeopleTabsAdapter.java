/*
 * Supplies four pager pages: a MyPictureFragment at index 0 and a new LikeFragment at each of
 * indexes 1 to 3.
 */
package com.sylavio.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.sylavio.classes.TickUserSessionManager;
import com.sylavio.tick.LikeFragment;
import com.sylavio.tick.MyPictureFragment;

public class PeopleTabsAdapter extends FragmentPagerAdapter {

	Context context;
	boolean grid_detail = false;

	TickUserSessionManager tickSession;

	public PeopleTabsAdapter(FragmentManager fm, Context con) {
		super(fm);

		this.context = con;
		tickSession = new TickUserSessionManager(context);
	}

	/**
	 * getItem is called only when the FragmentManager holds no fragment for that page yet.
	 */
	@Override
	public Fragment getItem(int index) {

		// Any index outside 0 to 3 falls through the switch and returns null.
		Fragment fragment = null;

		switch (index) {

		case 0:
			fragment = new MyPictureFragment();

			return fragment;

		case 1:
			fragment = new LikeFragment();

			return fragment;

		case 2:
			fragment = new LikeFragment();

			return fragment;

		case 3:
			fragment = new LikeFragment();

			return fragment;

		}

		return fragment;
	}

	@Override
	public int getCount() {
		// get item count - equal to number of tabs

		return 4;
	}

	@Override
	public int getItemPosition(Object object) {
		// Reports every page object at index 1, whichever page it is.
		return 1;
	}

}
