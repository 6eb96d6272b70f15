/*
 * Hosts the like tab. Each time its view is created it replaces the contents of root_frame_like
 * with a new LikeFragment tagged "LikeFragment". Visibility changes are only logged, and only
 * while the fragment is visible on screen.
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

public class RootLikeFragment extends Fragment {
	private static final String TAG = "RootFragment";
	TickUserSessionManager tickSession;
	 @Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,

			Bundle savedInstanceState) {
		 
			View rootView = inflater.inflate(R.layout.tick_root_like_fragment, container, false);
			
			// The transaction is committed asynchronously, so the LikeFragment is attached after
			// this method returns.
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			tickSession = new TickUserSessionManager(getActivity());
	
			ft.replace(R.id.root_frame_like, new LikeFragment(),"LikeFragment");
         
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
		            Log.i("RootLikeFragment is invisible","INVISIBLE");
		        }else{
		        	
		        	Log.i("RootLikeFragment is visible","VISIBLE");
		        }
		        
		    }
		 
	 }
	
	 
}
