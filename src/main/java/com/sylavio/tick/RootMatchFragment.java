/*
 * Hosts the match tab. Each time its view is created it replaces the contents of root_frame_match
 * with a new MatchFragment tagged "MatchFragment", committed asynchronously. The
 * MatchPhotoDetailFragment and MatchFragment kept in fields are separate instances from the one
 * added to the frame.
 */
package com.sylavio.tick;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sylavio.classes.TickUserSessionManager;
import com.sylavio.swipe.FragmentCommunicator;

public class RootMatchFragment extends Fragment {
	private static final String TAG = "RootFragment";
	TickUserSessionManager tickSession;
	
	Fragment matchPhotoDetail,matchFragment;
	FragmentManager fm ;
	FragmentTransaction ft;
	String viewPagerId = "";
	View view;
	 FragmentCommunicator fragmentCommunicator;
	 int viewPagerPos = 0;
	 boolean addViewStatus = false;
	 @Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,

			Bundle savedInstanceState) {
		 
			 view = inflater.inflate(R.layout.tick_root_match_fragment, container, false);
			 tickSession = new TickUserSessionManager(getActivity());
			 
			 FragmentTransaction ft = getFragmentManager().beginTransaction();
			 matchPhotoDetail = new MatchPhotoDetailFragment();
			 matchFragment = new MatchFragment();
			 ft.replace(R.id.root_frame_match, new MatchFragment(),"MatchFragment");
			
			ft.commit();
			
			
			
			return view;

		}
	 
	
	 
	
}
