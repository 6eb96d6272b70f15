/*
 * Hosts the people tab. Each time its view is created it replaces the contents of
 * root_frame_people with a new PeopleFragment tagged "PeopleFragment". MyPictureFragment adds its
 * photo detail fragment into this same container. Visibility changes are only logged, and only
 * while the fragment is visible.
 */
package com.sylavio.tick;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sylavio.classes.TickUserSessionManager;

public class RootPeopleFragment extends Fragment {
	private static final String TAG = "RootFragment";
	TickUserSessionManager tickSession;
	 @Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,

			Bundle savedInstanceState) {
		 
			View rootView = inflater.inflate(R.layout.tick_root_people_fragment, container, false);
			
			
			tickSession = new TickUserSessionManager(getActivity());
			
			 FragmentTransaction ft = getFragmentManager().beginTransaction();
			// replace removes whatever is in the frame, including an added detail fragment, each
			// time the view is re-created.
			ft.replace(R.id.root_frame_people, new PeopleFragment(),"PeopleFragment");
         
			
			
			ft.commit();
			
			
			
			return rootView;

		}
	 @Override
	    public void setUserVisibleHint(boolean isVisibleToUser)
	    {
		    super.setUserVisibleHint(isVisibleToUser);

		    // Skips hints that arrive before the view is shown.
		    if (this.isVisible())
		    {
		        // we check that the fragment is becoming visible
		        if (!isVisibleToUser)   
		        {
		            Log.i("RootPeopleFragment is invisible","INVISIBLE");
		        }else{
		        	
		        	Log.i("RootPeopleFragment is visible","VISIBLE");
		        }
		        
		    }
		 
	 }
	
	 
}
