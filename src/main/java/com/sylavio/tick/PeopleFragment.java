package com.sylavio.tick;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sylavio.adapter.PeopleTabsAdapter;

/**
 * The People tab: a pager over PeopleTabsAdapter, the user's own pictures first. Its pages live in
 * the activity's FragmentManager, as does the detail MyPictureFragment adds into
 * root_frame_people, which Tick.onBackPressed looks up there.
 */
public class PeopleFragment extends Fragment {

	ViewPager pager;
	PeopleTabsAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.tick_fragment_people, container, false);

		pager = (ViewPager) rootView.findViewById(R.id.people_pager);
		adapter = new PeopleTabsAdapter(getFragmentManager(), getActivity());
		pager.setAdapter(adapter);

		return rootView;
	}
}
