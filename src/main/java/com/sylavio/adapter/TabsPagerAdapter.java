/*
 * Supplies the five main pager tabs, building a new root fragment for index 0, 1, 3 or 4 and a
 * CameraFragment for index 2. As a FragmentStatePagerAdapter it may destroy and save pages that
 * are off screen and call getItem again to rebuild them.
 */
package com.sylavio.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;

import com.sylavio.classes.TickUserSessionManager;
import com.sylavio.tick.CameraFragment;
import com.sylavio.tick.RootHomeFragment;
import com.sylavio.tick.RootLikeFragment;
import com.sylavio.tick.RootMatchFragment;
import com.sylavio.tick.RootPeopleFragment;

public class TabsPagerAdapter extends FragmentStatePagerAdapter {

	Context context;
	boolean grid_detail = false;
	/**
	 * Read by getRegisteredFragment; SparseArray.get gives null for any position without an entry.
	 */
	SparseArray<Fragment> registeredFragments = new SparseArray<Fragment>();
	TickUserSessionManager tickSession;


	public TabsPagerAdapter(FragmentManager fm, Context con) {
		super(fm);

		this.context = con;
		tickSession = new TickUserSessionManager(context);

	}

	@Override
	public Fragment getItem(int index) {

		// An index outside 0 to 4 returns this null.
		Fragment fragment = null;

		switch (index) {
		case 0:
			fragment = new RootHomeFragment();
			return fragment;

		case 1:
			fragment = new RootMatchFragment();
			return fragment;

		case 2:
			fragment = new CameraFragment();
			return fragment;

		case 3:
			fragment = new RootLikeFragment();
			return fragment;
			
		case 4:
			fragment = new RootPeopleFragment();
			return fragment;

		}

		return fragment;
	}

	@Override
	public int getCount() {
		// get item count - equal to number of tabs

		return 5;
	}

	@Override
	public int getItemPosition(Object object) {
		
		// Reports every page object at index 1, whichever tab it is.
		return 1;
	}
	
	public Fragment getRegisteredFragment(int position) {
	    return registeredFragments.get(position);
	  }
}
