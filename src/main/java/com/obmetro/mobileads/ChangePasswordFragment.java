/*
 * Lets the signed-in user change their password and sends the request to a JSON web service.
 * Releasing the button checks the three fields, then ChangePasswordServer builds the request body
 * from those fields and the user JSON in the session. It posts the body through
 * CallWebServiceJSONObject off the main thread and, back on it, turns the reply's status into a
 * toast or a restart of MainActivity. The back key leaves the form for HomeFragment and restores
 * the welcome title.
 */
package com.obmetro.mobileads;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import brilador.MainClass;
import brilador.UserSessionManager;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class ChangePasswordFragment extends Fragment {
	Button btnChangePassword;
	EditText txtOldPass,txtNewPass,txtConfirm;
	UserSessionManager session;
	MainClass objMain;
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
		session = new UserSessionManager(getActivity().getApplicationContext());
		objMain = new MainClass();
		View rootView = inflater.inflate(R.layout.fragment_change_password,container, false);
		// A view only receives key events while it has focus, so without these two calls the
		// back-key listener below would never fire.
		rootView.setFocusableInTouchMode(true);
		rootView.requestFocus();
		rootView.setOnKeyListener( new View.OnKeyListener()
        {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event )
            {
            	boolean returnValue = false;
                if( keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) // once, on release
                {   
                	((MainActivity) getActivity()).setActionBarTitle("Welcome "+session.getUserName());
            		Fragment fragment;
            		fragment = new HomeFragment();
            		FragmentManager fragmentManager = getFragmentManager();
            		// The fragment is swapped in place without addToBackStack, so going back to
            		// this form requires opening it again.
            		fragmentManager.beginTransaction().replace(R.id.frame_container, fragment).commit();
            		// Returning true consumes the back press, so the activity does not also handle
            		// it and close.
            		returnValue = true;
                }
                return returnValue;               
            }
        } );
		txtOldPass = (EditText) rootView.findViewById(R.id.txtOldPassword);
		txtNewPass = (EditText) rootView.findViewById(R.id.txtPassword);
		txtConfirm = (EditText) rootView.findViewById(R.id.txtConfirmPassword);
		btnChangePassword = (Button) rootView.findViewById(R.id.btnChangePassword);
		btnChangePassword.setOnTouchListener(new View.OnTouchListener() {     
			@Override
            public boolean onTouch(View btnChangePassword, MotionEvent motionEvent) {
                // ACTION_DOWN shows the pressed drawable and ACTION_UP restores it and submits,
                // while every other action is ignored.
                switch (motionEvent.getAction()) {
                	case MotionEvent.ACTION_DOWN:
                		btnChangePassword.setBackgroundResource(R.drawable.btn_save2);
                    	break;

                	case MotionEvent.ACTION_UP: 
                		 btnChangePassword.setBackgroundResource(R.drawable.btn_save);
                		 // Checks run in order and stop at the first failure. With old "a", new
                		 // "x" and confirm "" the mismatch toast appears. With old "a" and new ""
                		 // the new-password toast appears even though the confirm field matches.
                		 if(txtOldPass.getText().toString().equals("")){
                			 Toast.makeText(getActivity().getApplicationContext(), "Please input current password!", Toast.LENGTH_LONG).show();
                		 }else if(txtNewPass.getText().toString().equals("")){
                			 Toast.makeText(getActivity().getApplicationContext(), "Please input new password!", Toast.LENGTH_LONG).show();
                		 }else if(!txtConfirm.getText().toString().equals(txtNewPass.getText().toString())){
                			 Toast.makeText(getActivity().getApplicationContext(), "Confirm password does not match!", Toast.LENGTH_LONG).show();
                		 }else{
                			 ChangePasswordServer chPassword = new ChangePasswordServer();
	 						 // CallWebServiceJSONObject appends the endpoint name without a
	 						 // separator, so the trailing slash here yields ".../user-chpassword".
	 						 chPassword.execute("https://server.example" + "/" );
                		 }
                		break;
                }
                // Every touch event is consumed here, so this listener, not a click listener, is
                // the only place the form is submitted.
                return true;
            }
		});
		return rootView;
	}
	/** Server for change password */
	private class ChangePasswordServer extends AsyncTask<String, Void, String>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(String... urls) {
			JSONObject jsonObject = new JSONObject();
			JSONObject jsonUserInfo;
			// The "email" entry of the session details holds JSON text carrying user_id. If it
			// does not parse, the catch below runs before anything is accumulated, and "{}" is
			// posted.
			String valueUser = session.getUserDetails().get("email");
			try {
				jsonUserInfo = new JSONObject(valueUser);		  				
				// accumulate on a key that is not yet present behaves like put, so each field is
				// sent as a plain value.
				jsonObject.accumulate("app_key", "APP_KEY_PLACEHOLDER");
				jsonObject.accumulate("app_id", "APP_ID_PLACEHOLDER");
				jsonObject.accumulate("password", txtOldPass.getText().toString());
				jsonObject.accumulate("new_password", txtNewPass.getText().toString());
				jsonObject.accumulate("user_id", jsonUserInfo.getString("user_id"));
			} catch (JSONException e) {
					Log.d("Catche exception", e.toString());
			        e.printStackTrace();
			}
			return CallWebServiceJSONObject(urls[0],"user-chpassword",jsonObject);
		}
		@Override
		protected void onPostExecute(String result) {
			// When the request fails, result is "", so parsing throws below and Unknown Error! is shown.
			Log.d("Change Password Result", result);
			if (getActivity() == null)
				return; // the user left this page while the request ran
			try {
				JSONObject jsonResponse = new JSONObject(result);
				String status = jsonResponse.getString("status");				
				// getString coerces a numeric status such as 200 to "200", so string comparison
				// covers both forms. A missing status or a non-JSON body goes to the catch.
				if(status.equals("200")){
					Toast.makeText(getActivity(), "Successfully Changed!", Toast.LENGTH_LONG).show();
					// Starting a fresh MainActivity and finishing the current one reloads the main
					// screen after a successful change, instead of leaving this form on the stack.
					Intent refresh = new Intent(getActivity(), MainActivity.class);
			    	startActivity(refresh);
			    	getActivity().finish();	
				}else if(status.equals("402")){
					Toast.makeText(getActivity(), "The current password is not correct.", Toast.LENGTH_LONG).show();
				}else{
					Toast.makeText(getActivity(), "Unknown Error!", Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(getActivity(), "Unknown Error!", Toast.LENGTH_LONG).show();
			}
		}
	 }
	/** Calling function service for JSON object */
	public static String CallWebServiceJSONObject(String BaseURL, String PublicURL, JSONObject jsonobj) {
	    String result = "";
		String myURL = BaseURL + PublicURL;
		HttpClient httpclient;
		HttpPost httpPost;
		
	    try {
	    	httpclient = new DefaultHttpClient();
	        httpPost = new HttpPost(myURL);
	        String json = jsonobj.toString();
	        StringEntity se = new StringEntity(json);
	        httpPost.setEntity(se);
	        httpPost.setHeader("Accept", "application/json");
	        httpPost.setHeader("Content-type", "application/json");
	        HttpResponse httpResponse = httpclient.execute(httpPost);
	        InputStream inputStream = httpResponse.getEntity().getContent();
	        if (inputStream != null) {
	                    BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
	                    String line = "";
	                    while ((line = br.readLine()) != null)
	                        result+=line;
	                    inputStream.close();
	                    br.close();
	                } else
	                    System.out.println("No Response from the server.");
	    } 
	    catch (Exception e) {
	    	Log.d("Exception", e.toString());
	    }
		return result;
	}
}
