/*
 * Hosts the home tab. Each time its view is created it puts a new HomeFragment, tagged
 * "HomeFragment", into its root_frame_home frame. When it becomes visible and the session says the
 * user has posted, it clears that flag and asks that HomeFragment to refresh its list. As the
 * HomeUserDetailFragment callback target it shows the received string as a short toast.
 */
package com.sylavio.tick;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.sylavio.classes.MyListener;
import com.sylavio.classes.TickUserSessionManager;

public class RootHomeFragment extends Fragment implements HomeUserDetailFragment.TestInterface{
	private static final String TAG = "RootHomeFragment";
	 MyListener ml,test;
	 TickUserSessionManager tickSession;
	 /**
	  * Keeps the given listener; the no-argument constructor below leaves it null.
	  */
	 public RootHomeFragment(MyListener ml) {
		
	  this.ml=ml;
	 }
	 public RootHomeFragment(){
		 
	 }
	 @Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,

			Bundle savedInstanceState) {
			
			View rootView = inflater.inflate(R.layout.tick_root_home_fragment, container, false);
			FragmentManager fm = getFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			tickSession = new TickUserSessionManager(getActivity());
	
			ft.replace(R.id.root_frame_home, new HomeFragment(),"HomeFragment");
         
			ft.commit();
			
			
			
			return rootView;

		}
	 @Override
	    public void setUserVisibleHint(boolean isVisibleToUser)
	    {
		    super.setUserVisibleHint(isVisibleToUser);

		    // isVisible() is false before the view exists, so hints delivered before onCreateView
		    // skip this block, where tickSession would still be null.
		    if (this.isVisible())
		    {
		        // we check that the fragment is becoming visible
		        if (!isVisibleToUser)   
		        {
		            Log.i("RootHomeFragment is invisible","INVISIBLE");
		        }else{
		        	        	
		        	Log.i("RootHomeFragment is visible","VISIBLE");
		        	
		        	if(tickSession.getIsUserPost()){
		        		// The flag is cleared before the refresh so that one post triggers only
		        		// one refresh.
		        		tickSession.setIsUserPost(false);
		        		HomeFragment homePostFragment = (HomeFragment) getActivity().getSupportFragmentManager().findFragmentByTag("HomeFragment");
		        		homePostFragment.RefreshingListView();
		        	}
		        }
		        
		    }
		 
	 }
	
	 @Override
	 public void callBack(String string) {
			 Toast.makeText(getActivity(), ""+string, Toast.LENGTH_SHORT).show();
		}
}
