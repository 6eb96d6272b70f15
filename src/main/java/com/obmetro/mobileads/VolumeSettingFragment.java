/*
 * Shows a single-choice dialog for the media volume setting with the stored choice preselected. A
 * tap only updates selectedIndex, and the button labelled Save persists the choice to the session
 * and applies it through MainClass.
 */
package com.obmetro.mobileads;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.ListView;

import brilador.MainClass;
import brilador.UserSessionManager;

@SuppressLint("NewApi")
public class VolumeSettingFragment extends DialogFragment{
	
	MainClass objMain;
	UserSessionManager session;
	int selectedIndex=0;
	
	  public static VolumeSettingFragment newInstance(String title) {
		  VolumeSettingFragment frag = new VolumeSettingFragment();
	        Bundle args = new Bundle();
	        args.putString("title", title);
	        frag.setArguments(args);
	        return frag;
	    }

	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState){
		
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		session = new UserSessionManager(getActivity().getApplicationContext());
		
		// The stored index is kept as a string and must parse as an integer, or parseInt throws
		// and the dialog is not built.
		selectedIndex=Integer.parseInt(session.getIndexMediaVolume());
		getActivity().setTitle("Home");
		
		String volume_title = getActivity().getString(R.string.volume_setting);
		builder.setTitle(volume_title)
		       .setSingleChoiceItems(R.array.media_volum_lit, selectedIndex, new DialogInterface.OnClickListener() {					
			
		           @SuppressLint("UseValueOf")
				public void onClick(DialogInterface dialog, int which) {
		              ListView lv = ((AlertDialog) dialog).getListView();
		               // The tapped position goes onto the list view's tag and is read straight
		               // back, so selectedIndex tracks the last tapped row.
		               lv.setTag(new Integer(which));
		               selectedIndex=(Integer) lv.getTag();		             
		           }
		       })
		       .setNegativeButton("Save", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   		session.setIndexMediaVolum(Integer.toString(selectedIndex));
		        	   		objMain=new MainClass();
		        	   		// Index 1 passes false and any other index passes true, so picking row
		        	   		// 1 stores "1" and calls setMediaVolume(false, ...).
		        	   		objMain.setMediaVolume(selectedIndex==1?false:true, getActivity().getApplicationContext());
		           }
		       });		
		return builder.create();
		
	}
}
