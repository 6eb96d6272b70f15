/*
 * Shows a single-choice dialog for picking the app language, with the stored index preselected.
 * Taps only update the pending index; Save persists it, maps it to a locale code and updates the
 * resource configuration. Save then restarts MainActivity so its text reloads.
 */
package com.obmetro.mobileads;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Locale;

import brilador.MainClass;
import brilador.UserSessionManager;

public class LanguageFragment extends DialogFragment{

	MainClass objMain;
	/**
	 * Fragments need a public no-argument constructor so the framework can recreate them.
	 */
	public LanguageFragment(){}

	public static LanguageFragment newInstance(String title) {

		LanguageFragment frag = new LanguageFragment();
		Bundle args = new Bundle();
		args.putString("title", title);
		frag.setArguments(args);
		return frag;
	}
	
	UserSessionManager session;
	
	Spinner spinner_language;
	TextView tv_language_setting;
	Button btn_save;
	String lanIndex;
	String lan = "";
	int getLanIndex = 0;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        session = new UserSessionManager(getActivity().getApplicationContext());
        lanIndex = session.getLanguage();
        
        // The stored language must be a numeric index string. Any other value makes parseInt throw
        // before the dialog is built.
        getLanIndex = Integer.parseInt(lanIndex);

        getActivity().setTitle("Home");
		String lan_setting = getActivity().getString(R.string.language_setting);
	    builder.setTitle(lan_setting)
	    // Set the action buttons
	           .setSingleChoiceItems(R.array.language_list, getLanIndex, new DialogInterface.OnClickListener() {  
	    @SuppressLint("UseValueOf")
		@Override
	    public void onClick(DialogInterface dialog, int which) {
	               // The 'which' argument contains the index position
	               // of the selected item
	    	   ListView lv = ((AlertDialog)dialog).getListView();
	    	   // The chosen index goes through the list view's tag and back into getLanIndex and
	    	   // lanIndex. Nothing is persisted until Save.
	    	   lv.setTag(new Integer(which));
               getLanIndex = (Integer) lv.getTag();
	    	   lanIndex = String.valueOf(getLanIndex);
	          }
	       })
	           .setNegativeButton("Save", new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int id) {
	            	   // Save is wired as the negative button. Index "1" maps to "en", index "0"
	            	   // maps to an empty language code, and any other index maps to "km".
	            	   session.setLanguage(lanIndex);

	            	   if(lanIndex.equals("0")){  		   
		            	    lan = "";
	            	   }else if(lanIndex.equals("1"))
           			   {
           			    lan = "en";
           			   }
           			   else
           			   {
           				lan = "km";
           			   }

	            	   Locale locale = new Locale(lan);  
		               Resources res = getResources(); 
		               DisplayMetrics dm = res.getDisplayMetrics(); 
		               Configuration conf = res.getConfiguration(); 
		               conf.locale = locale; 
		               // updateConfiguration changes the shared Resources in place. Restarting
		               // MainActivity and finishing this one rebuilds the views with strings for
		               // the new locale.
		               res.updateConfiguration(conf, dm); 
						
		               Intent refresh = new Intent(getActivity(), MainActivity.class);
		               startActivity(refresh);
		               getActivity().finish();

	               }
	           });   
	           
	    return builder.create();
	}
}
