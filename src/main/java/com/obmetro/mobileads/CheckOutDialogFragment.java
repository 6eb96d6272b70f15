/*
 * Dialog for choosing a media volume option from a string array. It preselects the index stored in
 * the session, and on Save stores the choice and applies it through MainClass.setMediaVolume.
 * Create it with newInstance, because onCreateDialog reads the "title" argument that only
 * newInstance sets.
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
public class CheckOutDialogFragment extends DialogFragment {
	MainClass objMain;
	int selectedIndex;
	UserSessionManager session;
	public static CheckOutDialogFragment newInstance(String title) {
        CheckOutDialogFragment frag = new CheckOutDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        frag.setArguments(args);
        return frag;
    }
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        session = new UserSessionManager(getActivity().getApplicationContext());
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // parseInt throws NumberFormatException if the stored value is not a number.
        selectedIndex = Integer.parseInt(session.getIndexMediaVolume()); // the stored choice is preselected
        getActivity().setTitle("Home");
        builder.setTitle(getArguments().getString("title"))
        		.setSingleChoiceItems(R.array.media_volum_lit, selectedIndex, new DialogInterface.OnClickListener(){
        			@SuppressLint("UseValueOf")
					@Override
					public void onClick(DialogInterface dialog, int which) {
        						
        						ListView lv = ((AlertDialog) dialog).getListView();// ListView of SinglechoiceItems
        						// The tag round trip leaves selectedIndex equal to which. Tapping
        						// an item only records it, and nothing is stored until Save.
        						lv.setTag(new Integer(which));// set Tag to selected Index
        						selectedIndex = (Integer) lv.getTag();// get Tag from Listview
        					}
        		} )
               .setNegativeButton("Save", new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialog, int id) {
                	   session.setIndexMediaVolum(Integer.toString(selectedIndex));
                	   objMain = new MainClass();
                	   // Index 1 passes false and every other index passes true, so a stored "1"
                	   // calls setMediaVolume(false, …).
                	   if(selectedIndex==1){
                		   objMain.setMediaVolume(false, getActivity().getApplicationContext());
                	   }else{
                		   objMain.setMediaVolume(true, getActivity().getApplicationContext());
                	   }
                   }
               });
        return builder.create();
    }
}
