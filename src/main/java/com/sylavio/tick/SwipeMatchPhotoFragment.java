/*
 * Runs a swipe-to-match screen: it loads a batch of nearby profiles from the server and shows them
 * one at a time, with a picture pager, name and description. Like and unlike buttons post a vote
 * for the profile on screen and then move to the next one. The redo button steps back one profile,
 * so that the next vote is sent as an undo. Results come back through three AsyncTasks whose
 * onPostExecute methods update shared flags, counters and parallel lists on the UI thread. A
 * repeating Handler task fetches profiles again every 30 seconds after the server reports that no
 * one new is around.
 */
package com.sylavio.tick;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.sylavio.adapter.SwipeMatchViewPagerAdapter;
import com.sylavio.classes.TickUserSessionManager;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import brilador.MainClass;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Views are bound in onCreateView, and every later step runs on the UI thread: button clicks,
 * AsyncTask callbacks and the Handler updater. Because of this the fields below need no locking.
 */
public class SwipeMatchPhotoFragment extends Fragment {
	ViewPager pager;
	SwipeMatchViewPagerAdapter adapter;
	CirclePageIndicator circleIndicator;
	float density;
	ImageView imgUser;
	TextView tvSearching;
	Button img_redo, img_like, img_unlike;
	ImageButton ibNoConnection;
	RelativeLayout swipeLayout;
	
	//display image from url
    DisplayImageOptions option;
        
		TextView tv_match_name,tv_about_match,tv_no_more_match;
	/**
	 * These five lists run in parallel: position i in each of them describes the same profile.
	 * They are only appended to, one entry per profile, so a new batch continues the positions of
	 * the previous one.
	 */
	List<String> list_about_match =new ArrayList<String>();
	List<String> list_match_name =new ArrayList<String>();
	List<String> list_match_guid =new ArrayList<String>();
	List<List<String>> list_picture = new ArrayList<List<String>>();
	List<String> list_fbk_id = new ArrayList<String>();
	List<String> list_url;
	/**
	 * Counts the profiles appended so far. It therefore equals the position of the newest entry in
	 * list_fbk_id while that profile's pictures are being built.
	 */
	int index = 0;
	
	MainClass mainObj;
	/**
	 * Acts as a gate against double votes: a click clears it, and it is set again only when the
	 * like or nearby request returns.
	 */
	boolean likeStatus = true;
	/**
	 * Set when a vote was cast on the last loaded profile, so that the vote's response knows to
	 * fetch a new batch.
	 */
	boolean isLastMatch = false;
	boolean isDrawing = true;
	/**
	 * One-based position of the profile currently on screen. Zero means nothing has been shown
	 * yet, so setData is always called with matcher_counter - 1.
	 */
	int matcher_counter;
	/**
	 * These statics are read by the static network helpers on background threads, and each of them
	 * is copied into the JSON request bodies.
	 */
	static String app_id="";
	static String app_key="";
	static String user_guid="";
	static String user_id="";
	static String cp_guid = "";
	static String undo = "0";
	static String like = "0";
	static String matchUserName = "";
	static String matchUserProfile = "";
	
	static final String TAG = "SwipeMatchPhotoFragment";
	TickUserSessionManager tickSession;
	
	private Handler myHandler = new Handler();
    boolean isPause = false;
    /**
     * Set by a 412 nearby response. While it is true, the updater asks for profiles again on each
     * 30-second tick.
     */
    boolean isNoMoreMatch = false;
    boolean isSearching = true;
    boolean isSearchViewAdd = false;
    Runnable updater;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.tick_fragment_swipe_match_photo, container, false);
		this.tickSession = new TickUserSessionManager(getActivity());
		mainObj = new MainClass();
		// get detail of user
		HashMap<String, String> user = this.tickSession.getUserDetails();
		// The session stores the user record as a JSON string under "name". If parsing fails, the
		// exception is swallowed and user_guid and user_id keep their previous static values.
		try {
			Log.i("Home Fragment", user.get("name") + "");
			JSONObject jsonObject = new JSONObject(user.get("name"));
			this.user_guid = jsonObject.getString("user_guid");
			this.user_id = jsonObject.getString("email");
			Log.d(this.TAG, "User guid" + user_guid);
			Log.d(this.TAG, "User Id" + user_id);
		} catch (Exception e) {
		}
		/*CREATE, INITIALIZE & SETTING (IMAGE FROM URL)IMAGELOADER*/
        option = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.blank_img)
        .showImageForEmptyUri(R.drawable.blank_img)
        .showImageOnFail(R.drawable.blank_img)
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .considerExifParams(true)
        .build();
	
        // Every image shown through ImageLoader in this class depends on this init, including the
        // dialog and the profile picture.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getActivity()).build();
        ImageLoader.getInstance().init(config);
			
        pager = (ViewPager)rootView.findViewById(R.id.pager);
        density = getResources().getDisplayMetrics().density;
        circleIndicator = (CirclePageIndicator)rootView.findViewById(R.id.indicator);
        swipeLayout = (RelativeLayout)rootView.findViewById(R.id.viewpager_layout);
        tv_match_name = (TextView)rootView.findViewById(R.id.tv_match_name);
        tv_about_match = (TextView)rootView.findViewById(R.id.tv_match_des);

		img_like = (Button)rootView.findViewById(R.id.img_like);
        img_like.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Example with three profiles loaded: voting on the second one raises the counter
				// from 2 to 3. Since 3 <= 3, the vote is sent and setData(2) shows the third
				// profile. The task captures cp_guid and the other match fields in its
				// constructor, before setData overwrites them.
				if(likeStatus){
					likeStatus = false;
					like = "1";
					matcher_counter += 1;
					
					if(matcher_counter<=list_picture.size()){
						new getLikeProfile(cp_guid, matchUserName, matchUserProfile).execute(new String[]{"http://mobileads.example/tick-like-profile"});
						setData(matcher_counter -1);
					}else{
						// The vote is on the last loaded profile, so the counter is set back and
						// the searching view is shown. getLikeProfile then loads the next batch
						// once the vote returns.
						isLastMatch = true;
						matcher_counter -= 1;
						swipeLayout.setVisibility(View.INVISIBLE);
						imgUser.setVisibility(View.VISIBLE);
						tvSearching.setVisibility(View.VISIBLE);
						
						new getLikeProfile(cp_guid, matchUserName, matchUserProfile).execute(new String[]{"http://mobileads.example/tick-like-profile"});
					}
				}
			}
		});
        
        img_unlike = (Button)rootView.findViewById(R.id.img_unlike);
        img_unlike.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(likeStatus){
					likeStatus = false;
					like = "0";
					matcher_counter += 1;
					
					// Same flow as the like button, but it sends like = "0". Example: counter 3 of
					// 3 becomes 4, which is over the size, so it falls back to 3 and the screen
					// waits for a new batch.
					if(matcher_counter<=list_picture.size()){
						new getLikeProfile(cp_guid, matchUserName, matchUserProfile).execute(new String[]{"http://mobileads.example/tick-like-profile"});
						setData(matcher_counter -1);
					}else{
						isLastMatch = true;
						matcher_counter -= 1;
						swipeLayout.setVisibility(View.INVISIBLE);
						imgUser.setVisibility(View.VISIBLE);
						tvSearching.setVisibility(View.VISIBLE);					
						new getLikeProfile(cp_guid, matchUserName, matchUserProfile).execute(new String[]{"http://mobileads.example/tick-like-profile"});
					}
				}
			}
		});
        
        img_redo = (Button)rootView.findViewById(R.id.img_redo);
        img_redo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Example: at counter 3 the counter drops to 2 and setData(1) shows the second
				// profile again, and undo = "1" marks the next vote as an undo. At counter 1 it
				// drops to 0 and is reset to 1, leaving the screen unchanged. No request is sent
				// here.
				matcher_counter -= 1;
				if(matcher_counter>=1){
					undo = "1";
					setData(matcher_counter - 1);
				}else{
					matcher_counter = 1;
				}
			}
		});
        imgUser = (ImageView)rootView.findViewById(R.id.img_user);
        tvSearching = (TextView)rootView.findViewById(R.id.tv_searching);
        // imgUser must already be bound, because this task's onPostExecute writes into it.
        new addGetProfilePicture().execute(new String[]{"http://mobileads.example/tick-get-profile-pic"});
        
        ibNoConnection = (ImageButton) rootView.findViewById(R.id.ib_no_connection);
        ibNoConnection.setOnClickListener(new View.OnClickListener() {
        	@Override
			public void onClick(View v) {
				boolean connected = mainObj.checkNetworkConnection(getActivity(),
						false);
				if (connected) {
					imgUser.setVisibility(View.VISIBLE);
					tvSearching.setVisibility(View.VISIBLE);
					new getNearByProfile().execute(new String[]{"http://mobileads.example/tick-get-nearby-profile"});
					ibNoConnection.setVisibility(View.INVISIBLE);					
				} 
        	}
        });
        
        boolean connected = mainObj.checkNetworkConnection(getActivity(),
				false);
		if (connected) {
			imgUser.setVisibility(View.VISIBLE);
			tvSearching.setVisibility(View.VISIBLE);
			new getNearByProfile().execute(new String[]{"http://mobileads.example/tick-get-nearby-profile"});			
		} else {
			Toast.makeText(getActivity(), "No internet connection", Toast.LENGTH_SHORT).show();
			ibNoConnection.setVisibility(View.VISIBLE);
			imgUser.setVisibility(View.INVISIBLE);
			tvSearching.setVisibility(View.INVISIBLE);
		}
        
        // The nearby task started above posts its result only after onCreateView returns, so this
        // reset to 0 comes first, and the first batch raises the counter to 1.
        matcher_counter = 0;
        undo = "0";
        like = "0";
             
        // Reposts itself every 30 seconds. The fetch only happens while isNoMoreMatch is true, so
        // a normal batch stops the polling requests but not the timer.
        updater = new Runnable() {
			@Override
			public void run() {
				if (!isPause) {
					if(isNoMoreMatch){
						new getNearByProfile().execute(new String[]{"http://mobileads.example/tick-get-nearby-profile"});	
					}
					
		            myHandler.postDelayed(this, 30*1000);
				}
			}
		};
		myHandler.post(updater);
        
		return rootView;
	}
	
	public void removeView() {
	}
	
	public void addView() {
	}
	
	public boolean getAddViewStatus() {
		return isSearchViewAdd;
	}
	
	public void setAddViewStatus(boolean value) {
		isSearchViewAdd = value;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Log.i("wwwwwwwww", "wwwwwwwwwwwwwwwwwwwwwwwwwwww");
		myHandler.removeCallbacks(updater); // the updater runs while the screen is resumed
		// The updater was already posted in onCreateView, so removing it first keeps a single
		// chain of 30-second callbacks instead of two.
		myHandler.post(updater);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		Log.i("wwwwwwwww", "FFFFFFFFFFFFFFFFFFFFFF");
		myHandler.removeCallbacks(updater);
	}
	
	/**
	 * Reads position index from all the parallel lists, so index must be within their size. The
	 * profile's picture list must also hold at least one URL for get(0). The statics set here are
	 * the ones the next vote sends.
	 */
	public void setData(int index){
		tv_match_name.setText(list_match_name.get(index));
		tv_about_match.setText(list_about_match.get(index));
		cp_guid = list_match_guid.get(index);
		matchUserName = list_match_name.get(index);
		matchUserProfile = list_picture.get(index).get(0);
		// Without an attached activity no adapter can be built. The texts are still updated, but
		// the pager keeps the old pictures.
		if(getActivity()!=null){
			adapter = new SwipeMatchViewPagerAdapter(getActivity(),list_picture.get(index));
			pager.setAdapter(adapter);	        
			circleIndicator.setFillColor(Color.parseColor("#11bbf1"));
			circleIndicator.setStrokeColor(Color.parseColor("#939598"));
			circleIndicator.setStrokeWidth(1f);
			// The radius is 6 dp, converted to pixels with the screen density; for example,
			// density 2.0 gives 12 px.
			circleIndicator.setRadius(6*density);
			circleIndicator.setViewPager(pager);
		}
	}
	
	/**
	 * Runs a blocking POST and must be called from a background thread, as doInBackground does. On
	 * any exception it returns "", which later makes JSON parsing fail in the caller.
	 */
	public static String getProfilePic(String url){		
		String result = "";
		try {
			HttpParams httpParameters = new BasicHttpParams();			
			// Only this request sets timeouts: 3 seconds to connect and 5 seconds between reads.
			// The other two helpers use the client defaults.
			HttpConnectionParams.setConnectionTimeout(httpParameters, 3000);
			HttpConnectionParams.setSoTimeout(httpParameters, 5000);

			HttpClient httpclient = new DefaultHttpClient(httpParameters);
		    HttpPost httpPost = new HttpPost(url);
		    
		    JSONObject jsonObject = new JSONObject();
		    jsonObject.accumulate("app_id", app_id);
		    jsonObject.accumulate("app_key", app_key);
		    jsonObject.accumulate("user_id", user_id);
		    jsonObject.accumulate("user_guid", user_guid);
		    Log.i("user id is : ",user_id);
		    String json = jsonObject.toString();
		    StringEntity se = new StringEntity(json);
			httpPost.setEntity(se);
			
			httpPost.setHeader("Accept", "application/json");
	        httpPost.setHeader("Content-type", "application/json");	        
	        HttpResponse httpResponse = httpclient.execute(httpPost);
	        InputStream inputStream = httpResponse.getEntity().getContent();
	        
	        if(inputStream != null){
                result = convertInputStreamToString(inputStream);	
                Log.d("create url with json data :","success");
	        }else
	            result = "Did not work!";
	 
		} catch (Exception e) {
			Log.d("InputStream", e+"");
		}
		
		return result;
	}
	 
	/**
	 * Runs a blocking POST with the app credentials and user_guid. It returns the response body as
	 * text, or "" if any step throws.
	 */
	public static String NearByProfile(String url){
		String result = "";
		try {
			HttpClient httpclient = new DefaultHttpClient();
		    HttpPost httpPost = new HttpPost(url);
		    
		    JSONObject jsonObject = new JSONObject();
		    jsonObject.accumulate("app_id", app_id);
		    jsonObject.accumulate("app_key", app_key);
		    jsonObject.accumulate("user_guid", user_guid);
		    
		    String json = jsonObject.toString();
		    StringEntity se = new StringEntity(json);
			httpPost.setEntity(se);
			
			httpPost.setHeader("Accept", "application/json");
	        httpPost.setHeader("Content-type", "application/json");
	 
	        HttpResponse httpResponse = httpclient.execute(httpPost);
	        InputStream inputStream = httpResponse.getEntity().getContent();
	 
	        if(inputStream != null){
                result = convertInputStreamToString(inputStream);	
                Log.d("create url with json data :","success");
	        }else
	            result = "Did not work!";
	 
		} catch (Exception e) {
			Log.d("InputStream", "" + e.getLocalizedMessage());
		}
		
		return result;
	}
	
	/**
	 * Posts one vote for matchGuid. The like and undo flags come from the statics, so they reflect
	 * the values at the moment the background thread reads them.
	 */
	public static String SwipeLikeProfile(String url, String matchGuid){
		String result = "";
		try {					
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(url);
			
			JSONObject jsonObject = new JSONObject();
			jsonObject.accumulate("app_id", app_id);
			jsonObject.accumulate("app_key", app_key);
			jsonObject.accumulate("user_guid", user_guid);
			jsonObject.accumulate("cp_guid", matchGuid);
			jsonObject.accumulate("undo", undo);
			jsonObject.accumulate("like", like);
			Log.w(TAG, "user guid to sever "+user_guid);
			Log.w(TAG, "cp guid to sever "+matchGuid);
			Log.w(TAG, "like "+like);
			Log.w(TAG, "undo "+undo);
			String json = jsonObject.toString();
			StringEntity se = new StringEntity(json);
			httpPost.setEntity(se);
			
			httpPost.setHeader("Accept", "application/json");
			httpPost.setHeader("Content-type", "application/json");
			
			HttpResponse httpResponse = httpclient.execute(httpPost);
			InputStream inputStream = httpResponse.getEntity().getContent();
			
			if(inputStream != null){
				result = convertInputStreamToString(inputStream);
				Log.w("create url with json data :","success");
			}else
				result = "Did not work!";
			
		} catch (Exception e) {
			Log.w("InputStream", "" + e.getLocalizedMessage());
		}
		
		return result;
	}
 
	/**
	 * Joins the lines without their line breaks, which is harmless for single-value JSON. Closes
	 * the stream once it is fully read, but not when readLine throws.
	 */
	private static String convertInputStreamToString(InputStream inputStream) throws IOException{
	    BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream));
	    String result = "";
	    String line = "";
	    while((line = bufferedReader.readLine()) != null)
	        result += line;
	 
	    inputStream.close();
	    return result;
	}
	
	/**
	 * Shows the match overlay with the matched user's picture next to the current user's own
	 * picture. Its message button opens a chat with that user.
	 */
	public void matchDialog(final String sender_guid, final String img_profile, final String user_name) {
		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.tick_dialog_match);

		// Semi-transparent black background.
		Drawable d = new ColorDrawable(Color.BLACK);
		// An alpha of 100 out of 255 makes the black background about 39 percent opaque.
		d.setAlpha(100);
		dialog.getWindow().setBackgroundDrawable(d);

		ImageView d_img_mat = (ImageView) dialog.findViewById(R.id.img_mat);
		ImageView d_img_user = (ImageView) dialog.findViewById(R.id.img_user);
		Button btn_message = (Button) dialog.findViewById(R.id.btn_sms);
		btn_message.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// create Intent variable to go to chat activity
				Intent i = new Intent(getActivity(), ChatActivity.class);
				// ChatActivity receives the matched user's guid, picture and name under these
				// extra keys.
				i.putExtra("sender_guid", sender_guid);
				i.putExtra("mat_user_pro", img_profile);
				i.putExtra("mat_user_name", user_name);
				getActivity().startActivity(i);
			}
		});

		ImageLoader.getInstance().displayImage(img_profile, d_img_user);
		ImageLoader.getInstance().displayImage(getProfilePicture(), d_img_mat);
		dialog.show();
	}
	
	/**
	 * Picks the user's own picture in this order: the session's stored URL if it is not empty,
	 * then the Facebook Graph picture for the logged-in Facebook id, then a fixed fallback
	 * picture.
	 */
	public String getProfilePicture() {
		String pUrl = "";
		if (!this.tickSession.getUserImageProfileUrl().equals("")) {
			pUrl = this.tickSession.getUserImageProfileUrl();
		} else if (this.tickSession.getIsFacebookLogin()) {
			pUrl = "https://graph.facebook.com/"
					+ this.tickSession.getFacebookUserId() + "/picture?type=large";
		} else {
			pUrl = "https://graph.facebook.com/100000000000000/picture?type=large";
		}
		return pUrl;
	}
	
	/**
	 * Loads the current user's own picture into imgUser, which is shown while searching. A status
	 * of "200" yields a path relative to the upload folder, and "408" selects a default icon. Any
	 * other status leaves the image as it was.
	 */
	private class addGetProfilePicture extends AsyncTask<String, Void, String> {
	    @Override
	    protected String doInBackground(String... urls) {
	    	Log.d("Url ", ""+urls[0]);
	        return getProfilePic(urls[0]);
	    }
	    // onPostExecute after run the getProfilePic function
	    @Override
	    protected void onPostExecute(String result) {
	        Log.d("Return set profile picture result :",result);
	        
	        try{
	        	JSONObject jsonObject = new JSONObject(result);
	        	String status = jsonObject.getString("status"); 
	        	
	        	if(status.equals("200")){
	        		Log.i("get profile picture from server: ","Success added");
	        		String image_url = "http://mobileads.example" + "/uploads/tick/"+ jsonObject.getString("image_url");
		        	Log.d("image_url is : ", image_url);
		        	com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(image_url, imgUser, option);
	        	}else if(status.equals("408")){
	        		imgUser.setImageResource(R.drawable.icon_default_match_1);
	        	}
	        }
	        catch(JSONException e)
	        {
	            e.printStackTrace();
	        }
	    }
	}
	
	
	
	/**
	 * Sends one vote and handles its reply. It re-enables voting, clears undo, loads a new batch
	 * when the vote was on the last profile, and opens the match dialog when the server reports a
	 * mutual match.
	 */
	private class getLikeProfile extends AsyncTask<String, Void, String> {
		String matcherGuid, matchName, matchProfile;
		/**
		 * The match fields are copied here because the click handler calls setData right after
		 * starting the task, and setData overwrites the shared statics.
		 */
		public getLikeProfile(String cp_guid, String match_name, String match_profile){
			this.matcherGuid = cp_guid;
			this.matchName = match_name;
			this.matchProfile = match_profile;
		}
	    @Override
	    protected String doInBackground(String... urls) {
	    	Log.w("Url ", ""+urls[0]);
	        return SwipeLikeProfile(urls[0],matcherGuid);
	    }
	    // onPostExecute after run the SwipeLikeProfile function
	    @Override
	    protected void onPostExecute(String result) {
	    	// undo and likeStatus are reset before parsing, so a failed or unparsable reply still
	    	// clears them.
	    	undo = "0";
	    	likeStatus = true;
	    	Log.w(TAG + "get like profile result", result);
	    	try{
	    		JSONObject jsonObject = new JSONObject(result);
	    		String status = jsonObject.getString("status"); 
	    		String match = jsonObject.optString("match"); 

	    		// Statuses "200" and "413" are treated alike: either one loads the next batch if
	    		// the vote was on the last profile.
	    		if(status.equals("200")){
	    			if(isLastMatch){
	    				
	        			isLastMatch = false;	        			
	        			
	        			new getNearByProfile().execute(new String[]{"http://mobileads.example/tick-get-nearby-profile"});					
	        		}
	    		}else if(status.equals("413")){
	    			if(isLastMatch){
	    				isLastMatch = false;
	    				
	    				new getNearByProfile().execute(new String[]{"http://mobileads.example/tick-get-nearby-profile"});
					}
	    		}
	    		
	    		// optString yields "" when "match" is absent, so the dialog opens only when the
	    		// value is exactly "1", whatever the status was.
	    		if(match.equals("1")){
					matchDialog(matcherGuid, matchProfile, matchName);
				}
	    	}catch(Exception e){
	    		
	    	}	    	
	    }
	}
	
	/**
	 * Fetches a batch of nearby profiles, appends them to the parallel lists and shows the first
	 * new one. A "412" status switches the screen to searching mode instead.
	 */
	private class getNearByProfile extends AsyncTask<String, Void, String> {
	    @Override
	    protected String doInBackground(String... urls) {
	    	Log.d(TAG, "URL: "+urls[0]);
	        return NearByProfile(urls[0]);
	    }
	    // onPostExecute after run the NearByProfile function
	    @Override
	    protected void onPostExecute(String result) {
	    	// The gate is reopened on every reply, which also frees the like buttons after the
	    	// searching view was shown.
	    	likeStatus = true;
	    	 
	    	Log.v(TAG + "get nearby profile result", result);
	        
	        try{
	        	JSONObject jsonObject = new JSONObject(result);
	        	String status = jsonObject.getString("status");
	        	
	        	Log.v(TAG, "STATUS "+status);
	        	
	        	if(status.equals("200")){
	        		isNoMoreMatch = false;
	        		isSearching = false;
	        		isSearchViewAdd = false;
        			swipeLayout.setVisibility(View.VISIBLE);
					imgUser.setVisibility(View.INVISIBLE);
					tvSearching.setVisibility(View.INVISIBLE);
					
	        		JSONArray jsonArray = new JSONArray(jsonObject.getString("user_profiles"));
	        		// Example: the counter stands at 3 after the last of three profiles, and a
	        		// batch of two arrives. The counter becomes 4, and setData(5 - 2 = 3) shows
	        		// position 3, so the counter and the shown position agree.
	        		matcher_counter += 1;
	        		 
	        		for (int i = 0; i < jsonArray.length(); i++) {
	        			list_match_name.add(jsonArray.getJSONObject(i).getString("user_name"));
	            		list_about_match.add(jsonArray.getJSONObject(i).getString("about_me"));
	            		list_match_guid.add(jsonArray.getJSONObject(i).getString("user_guid"));
	            		list_fbk_id.add(jsonArray.getJSONObject(i).getString("fbk_id"));
	            		
	            		String pic_list = jsonArray.getJSONObject(i).getString("pic_list");
	            		Log.v(TAG, "Pic list data : "+pic_list);
	            		Log.v(TAG,"FBK ID JUST GET : "+list_fbk_id.get(i));
	            		for (int j = 0; j < list_fbk_id.size(); j++) {
	            			Log.v(TAG,"ZZZZZZZZZZ FBK ID"+list_fbk_id.get(j));
	            		}
	            		JSONArray subJsonArray = new JSONArray(pic_list);
	            		List<String> list_url = new ArrayList<String>();
	            		// Pictures are added in reverse order, so the last entry of pic_list
	            		// becomes the first pager page and the picture used in the match dialog.
	            		for (int k = subJsonArray.length()-1; k >=0 ; k--) {
	            			String url = subJsonArray.getJSONObject(k).getString("url");
	            			Log.v(TAG, "Pic list data URL : "+url);
							// An empty URL is replaced with the Facebook picture of this profile,
							// read through index. An id of three characters or fewer gets a fixed
							// fallback picture.
							if(url.equals("")){
								 
								// if user doesn't have their profile on database, so we get facebook profile picture instead.
								if(list_fbk_id.get(index).length()>3){
									String facebook_profile = "https://graph.facebook.com/"+list_fbk_id.get(index)+"/picture?type=large";
									list_url.add(facebook_profile);
									Log.v(TAG, "User have profile facebook");
								}else{
									String facebook_profile = "https://graph.facebook.com/100000000000000/picture?type=large";
									list_url.add(facebook_profile);
									Log.v(TAG, "User doesn't have profile facebook");
								}
							}else{
								
								list_url.add("http://mobileads.example" + "/uploads/tick/"+subJsonArray.getJSONObject(k).getString("url"));
							}							 							
	            		}
	            		
	            		// Appending here and to the other lists inside the same loop pass keeps
	            		// position i consistent across all five lists.
	            		list_picture.add(list_url);
	            		index ++;
	            		 	
					}
	        		 
	        		setData(list_match_name.size() - jsonArray.length());
	        		Log.i(TAG, "size of list fbk id "+list_fbk_id.size());
	        		for(int i = 0; i<list_fbk_id.size(); i++){
	        			Log.v(TAG,"FBK ID"+list_fbk_id.get(i)+"//"+list_match_name.get(i));
	        			for(int j=0; j<list_picture.get(i).size(); j++){
	        				Log.v(TAG, "IMAGE URL : "+list_picture.get(i).get(j));
	        			}
	        		}
	        		
	        	}else if(status.equals("412")){
	        		// Keeps the current lists and counter. The 30-second updater then retries the
	        		// request until a "200" arrives.
	        		isNoMoreMatch = true;
	        		isSearching = true;
	        		tvSearching.setText("There is no one new around you.\nSearching...");
	        	}
	        }catch(Exception e){
	        	// Parsing fails on the "" returned after a network error. The retry button is
	        	// shown only when no profile has been loaded yet, so a profile already on screen
	        	// stays usable.
	        	if(list_match_name.isEmpty() || list_match_name == null)
	        		ibNoConnection.setVisibility(View.VISIBLE);
	        }
	    }
	}
}
