package com.sylavio.tick;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.sylavio.adapter.TabsPagerAdapter;
import com.sylavio.classes.MyTabFactory;
import com.sylavio.classes.TickUserSessionManager;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;

import brilador.CheckSum;
import brilador.MyService;
import brilador.MainClass;
import brilador.Mp4Filter;
import brilador.UserSessionManager;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sqlitedatabase.Advertise;

public class Tick extends ActionBarActivity implements
		TabHost.OnTabChangeListener, ViewPager.OnPageChangeListener {

	private ViewPager mViewPager;
	private TabsPagerAdapter mAdapter;
	/**
	 * Static so the static request method getCurrentAds can reach it. onCreate replaces it every
	 * time the activity is created.
	 */
	static MainClass mainObj;
	private TabHost mTabHost;
	/**
	 * Created on the main thread, so the updater and the tasks it starts are posted from that
	 * thread.
	 */
	private Handler myHandler = new Handler();
	Runnable updater;
	boolean isExit = false; // for checking Exit application
	// Getting value from json
	String command[], msg[], noti_user_guid[], media_id[], url[], noti_date[],
			notification_id[], post_description[], post_fdate[], pro_url[],
			noti_user_name[], noti_read[];;
	
	// check which detail pages is being viewed.
	int viewpager_pos = 0;
	// Get Checksum of all ads in server
	String sever_checksum[];
	// Created object to get Sqlite database functions
	Advertise tblAds;

	// Count how many ads in the server
	String video_server[];
	String video_database[];
	int number_sever_ads;

	UserSessionManager mobileAdsSession;

	TextView tv_username;
	Button btn_edit_profile, btn_menu_logout;

	TickUserSessionManager tickSession;

	private ProgressDialog pDialog;

	//getting user detail when click item in profile and list view.
	boolean homeUserDetail = false, homePhotoDetail = false, matchUserDetail = false, matchPhotoDetail = false,
			likeUserDetail = false, likePhotoDetail = false, 
			peopleUserDetail = false, peoplePhotoDetail = false;
	
	//Check new version usage
	public double currentAppVersion = 0.0;
	public double publishedAppVersion = 0.0;

		
	String frag_name = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().hide();
		setContentView(R.layout.tick_activity_main);

		
		/**
		 * copy mp3 file from asset to local storage
		 */
		
		copyFileAssets();
		
		
		/**
		 * check local and server ads
		 */
		startService(new Intent(this, MyService.class));
		tickSession = new TickUserSessionManager(getApplicationContext());
		mobileAdsSession = new UserSessionManager(getApplicationContext());
		mainObj = new MainClass();
		
		/**
		 * check current app version
		 */
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			// versionName must be a plain decimal such as "1.2", and only NameNotFoundException is
			// caught here. Because versions compare as doubles, "1.10" reads as 1.1 and counts as
			// lower than "1.2".
			currentAppVersion = Double.parseDouble(info.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		// get ads list from server to check ads status
		tblAds = new Advertise(this);

		// Ads are checked whether or not the user is logged in, and before the login redirect
		// below.
		if (mainObj.checkNetworkConnection(this, false)) {
			GetCurrentAds getCurrentAds = new GetCurrentAds();
			getCurrentAds.execute(mainObj.web_service_server1 + "/get-current-ads2");
		}

		// When no user is logged in, the login screen opens and this activity finishes. None of
		// the pager, tab or polling setup runs, and the version check is skipped.
		if (!tickSession.isUserLoggedIn()) {
			Intent intent = new Intent(this, TickLoginActivity.class);
			startActivity(intent);
			finish();
		}

		else {// go to tick main activity
			//check app version
			CheckAppVersion checkAppVersion = new CheckAppVersion();
			checkAppVersion.execute("https://androidquery.appspot.com/api/market?app=com.sylavio.tick");

			
			
			// for tracking tick user to tick user(user session)
			HashMap<String, String> user = tickSession
					.getUserDetails();
			try {
				Log.i("Home Fragment", user.get("name") + "");
				JSONObject jObj = new JSONObject(user.get("name"));
				// Sets the static user_guid and user_id read by the request builders. They come
				// from the JSON stored under "name". Any parse failure is ignored, and the earlier
				// values stay.
				user_guid = jObj.getString("user_guid");
				user_id = jObj.getString("email");

				Log.d("user guild in ", user_guid + "");
				Log.d("user emial in ", user_id + "");
			} catch (Exception e) {

			}

			// Polling starts from notification id "0". After each successful poll, onPostExecute
			// replaces it with the newest id.
			noti_id = "0";

			// Initialise View Pager
			mViewPager = (ViewPager) findViewById(R.id.viewpager);

			// Initialise the TabHost
			this.initialiseTabHost();

			// Initialise ViewPager
			FragmentManager fm = getSupportFragmentManager();
			mAdapter = new TabsPagerAdapter(fm, this);
			mViewPager.setAdapter(mAdapter);
			// The pager reports changes to this activity, which keeps the tab host in step. The
			// offscreen limit of 4 keeps all five pages alive at once.
			mViewPager.setOnPageChangeListener(this); // Whenever the page changes
														// call this Activity,
			mViewPager.setOffscreenPageLimit(4);

			mViewPager.setOnTouchListener(new View.OnTouchListener() {

				public boolean onTouch(View view, MotionEvent motionEvent) {
					// Stops the parent from taking the touch stream. Returning false still lets
					// the pager handle the swipe itself.
					view.getParent().requestDisallowInterceptTouchEvent(true);
					return false;
				}
			});
			
			updater = new Runnable() {

				@Override
				public void run() {
					if (isExit) {
						// Ends the polling cycle once the activity has been destroyed.
						myHandler.removeCallbacksAndMessages(updater);

					} else {
						// Check notification
						getNotification getNoti = new getNotification();
						getNoti.execute(mainObj.web_service_server1 + "/tick-get-notifications");
						// Re-posts itself every 3 * 60 * 1000 = 180000 ms (3 minutes). Once
						// onDestroy sets isExit, the next run takes the other branch and does not
						// re-post, so polling stops there.
						myHandler.postDelayed(this, 3 * 60 * 1000);

					}
				}
			};

			// The first poll runs right away; later polls follow the 3-minute delay.
			myHandler.post(updater);

		}

	}// end on Create
	
	
	
	/**
     * Check if update app
     */

    private class CheckAppVersion extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... args) { // params -- the one
            // from this.execute
            Log.d("Url ", args[0] + "");
            return checkAppVersion(args[0]);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        // onPostExecute displays the results of the AsyncTask.

        @Override
        protected void onPostExecute(String result) {
            Log.d("Return Check app version  result :", result);
            try {
                JSONObject obj = new JSONObject(result);

                publishedAppVersion = obj.getDouble("version");
                Log.v("bb", "app version publish : " + publishedAppVersion);
                Log.v("bb", "app version current : " + currentAppVersion);
                // The update dialog is shown only when the published version is strictly greater
                // than the installed one.
                if (currentAppVersion < publishedAppVersion) {
                    checkUpdateDialog();

                }

            } 
           
            catch (JSONException e) {

                e.printStackTrace();
            }
        }

    }
    
    

    
    public void checkUpdateDialog()
    {
    	
    	final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.tick_dialog_check_update);
		dialog.setTitle("New verion is available. Please update to the latest verion.");
		// The dialog cannot be dismissed by back or an outside touch. The image button is the only
		// way forward, and it does not close the dialog.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
	
		ImageButton imgCheckUpdate = (ImageButton) dialog.findViewById(R.id.img_checkupdate);
		imgCheckUpdate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				

				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.sylavio.tick")));
			}	
		});	

		dialog.show();
    	
    	
    }

	/**
	 * Stores the name of the fragment shown last, for example MatchActivityDetailFragment.
	 */
	public void setFragName(String name) {
		frag_name = name;// example MatchActivityDetailFragment
	}

	@Override
	protected void onDestroy() {
		// Polling stops the next time the updater runs; this line does not cancel a request that
		// is already running.
		isExit = true;// stop updating data
		Log.i("On destroy", "zzzzzzzzzzzzzzz");
		super.onDestroy();

	}

	// Manages the Tab changes, synchronizing it with Pages
	public void onTabChanged(String tag) {
		// viewpager_pos records the visible page (0 to 4) for setUserDetai, setPhotoDetai and
		// onBackPressed. Passing false switches pages without animation.
		int pos = this.mTabHost.getCurrentTab();
		viewpager_pos = this.mTabHost.getCurrentTab();
		this.mViewPager.setCurrentItem(pos, false);

	}

	public void onPageScrollStateChanged(int arg0) {
	}

	/**
	 * On every scroll callback the tab follows the pager's current item. setCurrentTab in turn
	 * reaches onTabChanged, which updates viewpager_pos.
	 */
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		int pos = this.mViewPager.getCurrentItem();
		this.mTabHost.setCurrentTab(pos);
	}

	public void onPageSelected(int arg0) {
	}

	/**
	 * true returns the pager to the home page; false finishes the activity.
	 */
	public void backToHome(boolean isBack) {
		if (isBack) {
			mViewPager.setCurrentItem(0, false);
		} else {

			this.finish();

		}

	}

	// Add Tabs, TabHost.TabSpec (will consists a tab attributes)
	private static void AddTab(Tick activity, TabHost tabHost,
			TabHost.TabSpec tabSpec) {
		tabSpec.setContent(new MyTabFactory(activity));
		tabHost.addTab(tabSpec);
	}

	// Initialise the Tab Host
	private void initialiseTabHost() {
		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup();

		// The order of AddTab calls sets the child indexes below. Index 0 to 4 matches tags "1" to
		// "5" and pager positions 0 to 4.
		TabHost.TabSpec home_tabspec = mTabHost.newTabSpec("1").setIndicator(""); // create
																					// home
																					// tabpanel
		TabHost.TabSpec match_tabspec = mTabHost.newTabSpec("2")
				.setIndicator(""); // create tab panel of match
		TabHost.TabSpec camera_tabspec = mTabHost.newTabSpec("3").setIndicator(
				""); // create tab panel of camera
		TabHost.TabSpec like_tabspec = mTabHost.newTabSpec("4")
				.setIndicator(""); // create tab panel of like
		TabHost.TabSpec people_tabspec = mTabHost.newTabSpec("5").setIndicator(
				""); // create tab panel of people

		AddTab(this, this.mTabHost, home_tabspec);// invoke static method
													// (activity,tapHost,tapspec)
		AddTab(this, this.mTabHost, match_tabspec);
		AddTab(this, this.mTabHost, camera_tabspec);
		AddTab(this, this.mTabHost, like_tabspec);
		AddTab(this, this.mTabHost, people_tabspec);

		mTabHost.getTabWidget().getChildAt(0)
				.setBackgroundResource(R.drawable.home_tab);
		mTabHost.getTabWidget().getChildAt(1)
				.setBackgroundResource(R.drawable.match_tab);
		mTabHost.getTabWidget().getChildAt(2)
				.setBackgroundResource(R.drawable.camera_tab);
		mTabHost.getTabWidget().getChildAt(3)
				.setBackgroundResource(R.drawable.like_tab);
		mTabHost.getTabWidget().getChildAt(4)
				.setBackgroundResource(R.drawable.people_tab);

		// Set the Tab Change Listener called when tab changed
		mTabHost.setOnTabChangedListener(this);
	}

	
	/**
	 * set true when users in home, match, or profile 
	 * click to viewed user detail page.
	 */
	public void setUserDetai(boolean flag) {
		// Position 2 (camera) has no detail flags, so the flag is ignored there.
		switch (viewpager_pos) {
		case 0:
			homeUserDetail = flag;
			break;
		case 1:
			matchUserDetail = flag;
			break;
		
		case 3:
			likeUserDetail = flag;
			break;
		case 4:
			peopleUserDetail = flag;
			break;
		default:
			break;
		}

	}

	
	/**
	 * set true when users in home, match, or profile 
	 * click to viewed photo detail page.
	 */
	public void setPhotoDetai(boolean flag) {
		switch (viewpager_pos) {
		case 0:
			homePhotoDetail = flag;
			break;
		case 1:
			matchPhotoDetail = flag;
			break;
		
		case 3:
			likePhotoDetail = flag;
			break;
		case 4:
			peoplePhotoDetail = flag;
			break;
		default:
			break;
		}

	}

	public void onBackPressed() {

		// Back closes the innermost open screen first, photo detail before user detail. The
		// fragment tags used here must match the tags the fragments were added with.
		// findFragmentByTag returns null when no fragment has that tag.
		switch (viewpager_pos) {
		case 0:
			if(homeUserDetail)
			{
				if(homePhotoDetail)
				{
					// The home tab reuses MatchPhotoDetailFragment, stored under its own tag.
					MatchPhotoDetailFragment matchObj = (MatchPhotoDetailFragment) getSupportFragmentManager()
							.findFragmentByTag("HomePhotoDetail");
					
					matchObj.Exit();
					homePhotoDetail = false;
				}
				else
				{
					MatchActivityDetailFragment matchObj = (MatchActivityDetailFragment) getSupportFragmentManager()
							.findFragmentByTag("MatchActivityDetailFragment");
					
					matchObj.Exit();
					homeUserDetail = false;
				}
				
			}
			else
			{
				// Back on the home page with nothing open finishes the activity. Every other page
				// returns to home instead.
				finish();
			}
			break;
		case 1:// match

			if (matchUserDetail) {
				if (matchPhotoDetail)// when is in photo detail
				{

					MatchPhotoDetailFragment matchObj = (MatchPhotoDetailFragment) getSupportFragmentManager()
							.findFragmentByTag("MatchPhotoDetail");
					matchObj.Exit();
					matchPhotoDetail = false;
					
				} else {
					MatchActivityDetailFragment matchObj = (MatchActivityDetailFragment) getSupportFragmentManager()
							.findFragmentByTag("ActivityUserDetailFragment");
					matchObj.Exit();
					matchUserDetail = false;
				}
			}

			else {
				mViewPager.setCurrentItem(0, false);


			}
			break;
		case 2:// Camera
				mViewPager.setCurrentItem(0, false);

			break;
		case 3:
			if (likeUserDetail) {//when dettail is opened.
				if (likePhotoDetail)// when is in photo detail
				{

					MatchPhotoDetailFragment matchObj = (MatchPhotoDetailFragment) getSupportFragmentManager()
							.findFragmentByTag("LikePhotoDetail");
					matchObj.Exit();
					likePhotoDetail = false;
				} else {
					MatchActivityDetailFragment matchObj = (MatchActivityDetailFragment) getSupportFragmentManager()
							.findFragmentByTag("LikeUserDetailFragment");
					matchObj.Exit();
					likeUserDetail = false;
				}
			}

			else {

				mViewPager.setCurrentItem(0, false);

			}
			break;
		case 4://people fragment
		
			// The people page checks only the photo flag. peopleUserDetail is never read on back.
			if(peoplePhotoDetail)//when is in photo detail
			{
				MatchPhotoDetailFragment matchObj = (MatchPhotoDetailFragment) getSupportFragmentManager()
						.findFragmentByTag("MyPicturePhotoDetail");
				matchObj.Exit();
				peoplePhotoDetail = false;
			}
			else
			{
				mViewPager.setCurrentItem(0, false);

			}
		
			break;
		}

	}

	
	/**
	 *  Get specific key infor to the server
	 */
	static String app_id = "YOUR_APP_ID", app_key = "YOUR_APP_KEY", user_id = "sample_user",
			user_guid = "", noti_id;

	/**
	 * check app version
	 * @param website
	 */
	public static String checkAppVersion(String website) {
		String result = "";
		InputStream instream = null;
		
		
		try {
			HttpClient httpClient = new DefaultHttpClient();
			
			HttpGet httpGet = new HttpGet(website);
			

			HttpResponse response = httpClient.execute(httpGet); // Where it
																	// stop
																	// depend on
																	// network
			HttpEntity entity = response.getEntity();
			// convert response to string (if you want json file check the URl
			// first)
		
			instream = entity.getContent();
			if (instream != null) {
				result = convertInputStreamToString(instream);

				Log.d("create url with json data :", "success");
			} else
				result = "Did not work!";
		} catch (Exception e) {
			Log.d("InputStream", "" + e.getLocalizedMessage());
		}
		// Returns "" after an exception and "Did not work!" when there is no content. Neither
		// string parses as JSON, so the caller's JSON catch handles both.
		return result;
	}

	/*
	 * Check with server if have new notification
	 */
	public static String getNoti(String website) {
		// send request to web server
		String result = "";
		InputStream instream = null;
		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(website);

			// Put all json parameter to the json object
			JSONObject jsonObject = new JSONObject();
			// The same static credentials and user fields are sent with every notification poll.
			jsonObject.accumulate("app_id", app_id);
			jsonObject.accumulate("app_key", app_key);
			jsonObject.accumulate("user_id", user_id);
			jsonObject.accumulate("user_guid", user_guid);
			jsonObject.accumulate("noti_id", noti_id);
			Log.i("user id is : ", user_id);
			Log.i("user guiid is : ", user_guid);
			Log.i("Noti id  is : ", noti_id + "");

			String json = jsonObject.toString();
			StringEntity se = new StringEntity(json);
			httpPost.setEntity(se);
			httpPost.setHeader("Accept", "application/json");
			httpPost.setHeader("Content-type", "application/json");

			HttpResponse response = httpClient.execute(httpPost); // Where it
																	// stop
																	// depend on
																	// network
			HttpEntity entity = response.getEntity();
			// convert response to string (if you want json file check the URl
			// first)

			instream = entity.getContent();
			if (instream != null) {
				result = convertInputStreamToString(instream);

				Log.d("create url with json data :", "success");
			} else
				result = "Did not work!";
		} catch (Exception e) {
			Log.d("InputStream", "" + e.getLocalizedMessage());
		}
		return result;
	}

	/**
	 * Background Async Task to get new notifications from server
	 * */
	private class getNotification extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... args) { // params -- the one
			// from this.execute
			Log.d("Url ", args[0] + "");
			return getNoti(args[0]);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		// onPostExecute displays the results of the AsyncTask.

		@Override
		protected void onPostExecute(String result) {

			Log.d("Return Notification Tick  result :", result);
			try {
				// The server sends the notification objects followed by one status object as the
				// last element. For example, 4 elements give 3 notifications at indexes 0 to 2 and
				// the status at index 3, which is why every array is sized length - 1.
				JSONArray json = new JSONArray(result);
				// last item is status, so need to minus 1
				
				command = new String[json.length() - 1];
				msg = new String[json.length() - 1];
				noti_user_guid = new String[json.length() - 1];
				noti_date = new String[json.length() - 1];
				notification_id = new String[json.length() - 1];
				url = new String[json.length() - 1];
				media_id = new String[json.length() - 1];
				post_description = new String[json.length() - 1];
				post_fdate = new String[json.length() - 1];
				pro_url = new String[json.length() - 1];
				noti_user_name = new String[json.length() - 1];
				noti_read = new String[json.length() - 1];
				
				// getting status of server when requested.
				String status = json.getJSONObject(json.length() - 1)
						.getString("status");

				Log.d("Status is ", status + "");
				// Items are read only when the status is "200". Otherwise the arrays stay
				// allocated with null entries and no notification is shown.
				if (status.equals("200"))// success
				{

					for (int i = 0; i < json.length() - 1; i++) {

						command[i] = json.getJSONObject(i).getString("command");
						msg[i] = json.getJSONObject(i).getString("msg");
						noti_user_guid[i] = json.getJSONObject(i).getString(
								"user_guid");
						media_id[i] = json.getJSONObject(i).getString(
								"media_id");
						url[i] = json.getJSONObject(i).getString("url");
						noti_date[i] = json.getJSONObject(i).getString(
								"noti_date");
						notification_id[i] = json.getJSONObject(i).getString(
								"noti_id");

						// noti_id always takes the id of the last notification (index length - 2,
						// just before the status object). It is sent as noti_id on the next poll
						// and saved to the session. The value is the same on every pass of the
						// loop.
						noti_id = json.getJSONObject(json.length() - 2)
								.getString("noti_id");
						tickSession.setNotificationId(json
								.getJSONObject(json.length() - 2).getString(
										"noti_id"));

						post_description[i] = json.getJSONObject(i).getString(
								"post_description");
						post_fdate[i] = json.getJSONObject(i)
								.getString("fdate");
						pro_url[i] = mainObj.web_service_server1
								+ "/uploads/tick/"
								+ json.getJSONObject(i).getString("pro_url");
						noti_user_name[i] = json.getJSONObject(i).getString(
								"user_name");
						
						noti_read[i] = json.getJSONObject(i).getString(
								"read");
						
						

						Log.i("command ", command[i]);
						Log.i("msg ", msg[i]);
						Log.i("user guid ", noti_user_guid[i]);
						Log.i("media id ", media_id[i]);
						Log.i("url ", url[i]);
						Log.i("noti date ", noti_date[i]);
						Log.i("notificaiont id ", notification_id[i]);
						Log.i("post_description ", post_description[i]);
						Log.i("fdate ", post_fdate[i]);

						
						 
						showNotification(command[i], msg[i], media_id[i],
								post_description[i], post_fdate[i],
								noti_user_guid[i], pro_url[i], noti_user_name[i], noti_read[i],pro_url[i], i);

					}// End of for loop
					
				}//End Checking status
				

			} catch (JSONException e) {

				e.printStackTrace();
			}
		}
	}

	/**
	 * show a notification for an unread item
	 */
	public void showNotification(String command, String msg,
			String media_idd, String post_description1, String post_fdate1,
			String noti_user_guid1, String pro_url1, String noti_user_name1, String noti_read1,
			String pro_url,
			int number_notification) {

		// Only items whose "read" field is exactly "0" raise a system notification. Any other
		// value is skipped silently.
		if(noti_read1.equals("0"))
		{
			NotificationManager notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
			Notification notification = new Notification.Builder(this).setSmallIcon(R.drawable.app_icon).setTicker(msg).setContentTitle("").setContentText(msg).build();
			notification.flags |= Notification.FLAG_AUTO_CANCEL;// enable remove
																	// after click
	
			notification.defaults |= Notification.DEFAULT_SOUND;
			notification.defaults |= Notification.DEFAULT_VIBRATE;
	
			PendingIntent intent = null;
			Log.d("post_description ", post_description1);// comment_status
			Log.d("fdate ", post_fdate1);// post_duration
			Log.d("noti command ", command + "");
	
			if (command.equals("comment") || command.equals("like")) {
				Log.d("media id ssssssss ", media_idd);
				Intent i = new Intent(this, CommentActivity.class);
				i.putExtra("post_id", media_idd);
				i.putExtra("comment_status", post_description1);
				i.putExtra("post_duration", post_fdate1);
				// The comment branch reads the trailing pro_url parameter and the chat branch
				// reads pro_url1. The caller passes pro_url[i] for both.
				i.putExtra("post_user_pro", pro_url);
				i.setAction(Intent.ACTION_MAIN);
				i.addCategory(Intent.CATEGORY_LAUNCHER);
				// The loop index is the request code. Each notification in one batch therefore
				// gets its own PendingIntent instead of sharing extras. FLAG_UPDATE_CURRENT
				// replaces the extras of an intent that has the same code.
				intent = PendingIntent.getActivity(this, number_notification,
						i, PendingIntent.FLAG_UPDATE_CURRENT);
	
			} else {
				Intent i = new Intent(this, ChatActivity.class);
				i.putExtra("sender_guid", noti_user_guid1);
				i.putExtra("mat_user_pro", pro_url1);
				i.putExtra("mat_user_name", noti_user_name1);
				i.setAction(Intent.ACTION_MAIN);
				i.addCategory(Intent.CATEGORY_LAUNCHER);
				intent = PendingIntent.getActivity(this, number_notification,
						i, PendingIntent.FLAG_UPDATE_CURRENT);
			}
			notification.contentIntent = intent;
			notification.number = 2;// show how many  notification
			Log.i("notification number", notification.number + "");
			// The id is also the loop index, so the next poll's item 0 replaces the notification
			// that is currently shown as item 0.
			notificationManager.notify(number_notification, notification);
		}

	}

	

	private static String convertInputStreamToString(InputStream inputStream)
			throws IOException {
		BufferedReader bufferedReader = new BufferedReader(
				new InputStreamReader(inputStream));
		String line = "";
		String result = "";
		// readLine drops line breaks and the lines are joined with nothing between them. JSON is
		// unaffected, but line structure is lost.
		while ((line = bufferedReader.readLine()) != null)
			result += line;
		// Only the input stream is closed; the reader wrapping it is not.
		inputStream.close();
		return result;

	}

	
	private void copyFileAssets() {

		File Root = new File(
				Environment.getExternalStorageDirectory() + "/.MobileAds");
		// mkdir creates only the last level. The dot prefix makes the folder hidden in most file
		// listings.
		if (!Root.exists()) {
			Root.mkdir();
			Log.i("Folder Mobile Ads is :", "Created");
		}
		AssetManager assetManager = this.getAssets();

		try {
			
			// copy the silent ring file to the ads folder
				InputStream in = null;
				OutputStream out = null;
			      in = assetManager.open("silent_ring.mp3");
			      out = new FileOutputStream(Environment.getExternalStorageDirectory()
			      + File.separator + "/.MobileAds/" + "silent_ring.mp3");
			      // Runs on every launch and overwrites any existing copy of the file.
			      copyFile(in, out);
			      in.close();
			      out.flush();
			      out.close();

		} catch (IOException e) {
			//get error message when copy files
			Log.e("tag", "Failed to copy asset file: ", e);
		}
	}

	private void copyFile(InputStream in, OutputStream out) throws IOException {

		// Copies in 1 KB chunks until end of stream. The caller owns both streams and closes them.
		byte[] buffer = new byte[1024];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
	}

	/**
	 * ads management ********************************************************************
	 */

	/**
	 * Background Async Task to Get Video from server first time show ads
	 * */
	private class GetVideoAds extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		/**
		 * args[0] = video ads url, args[1] = video name
		 * */
		protected String doInBackground(String... args) {
			downloadVideoFromServer(args[0], args[1]);
			return null;
		}

	}

	/**
	 * Function to download video from server
	 * 
	 * @param strVideoURL
	 *            url of the video to be downloaded
	 * @param vdo_id
	 *            name of the local file
	 * */
	public void downloadVideoFromServer(String strVideoURL, String vdo_id) {
		// getting URL string passed
		String strURL = strVideoURL;

		try {
			// creating a URL from the specified String
			URL url = new URL(strURL);
			Log.i("Downloading Video", " " + strURL);

			/*
			 * *******Making connection to the url********
			 */
			URLConnection ucon = url.openConnection();
			// Both timeouts are in milliseconds. A stalled read fails after 20 s and a stalled
			// connect after 30 s, and either failure ends in the IOException catch.
			ucon.setReadTimeout(20 * 1000);// 20 seconds
			ucon.setConnectTimeout(30 * 1000);// 30 seconds

			// Opening a stream to read the contents from the server
			InputStream is = ucon.getInputStream();

			// wrapping the input stream with buffered reader and specifying the
			// buffer size
			BufferedInputStream inStream = new BufferedInputStream(is,
					8 * 640);

			/*
			 * **********Creating a File object to store the contents of the
			 * server in your local machine
			 */
			File Root = new File(Environment.getExternalStorageDirectory()
					+ "/.MobileAds");
			if (!Root.exists()) {
				Root.mkdir();
				Log.i("Folder Mobile Ads is :", "Created");
			}

			// MobileAds folder
			// output file with specified name

			File videoFileOutput = new File(Root, vdo_id);
			String rootPath = Root.getCanonicalPath() + File.separator;
			// Resolves the file name against the ads folder and refuses any name whose canonical
			// path falls outside it, for example "../x.mp4". The trailing separator on rootPath
			// also stops a sibling folder such as ".MobileAdsX" from matching. The input stream is
			// closed before returning because the method exits without reaching the close calls
			// below.
			if (!videoFileOutput.getCanonicalPath().startsWith(rootPath)) {
				Log.w("Downloading Video", "Invalid video name: " + vdo_id);
				inStream.close();
				return;
			}

			// opening a output stream to write contents of the file; it is written under ".part" and
			// renamed when complete, so the checksum check never sees a file still downloading
			FileOutputStream outStream = new FileOutputStream(videoFileOutput + ".part");

			// Buffer of size 1 KB
			byte[] buff = new byte[1024];
			// Variable used to store length of characters in buffer
			int len;

			// Reading contents of file and saving to local file
			while ((len = inStream.read(buff)) != -1) {
				outStream.write(buff, 0, len);
			}

			// flushing output stream
			outStream.flush();

			// closing streams
			outStream.close();
			inStream.close();
			new File(videoFileOutput + ".part").renameTo(videoFileOutput);

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * call service to update current ads post parameter : app_id,app_key,
	 * float freespace : free space in user phone
	 * 
	 * first parameter is web URL.
	 */
	public static String getCurrentAds(String website, float freespace) {
		// send request to web server
		String result = "";
		InputStream instream = null;
		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(website);

			// Put all json parameter to the json object
			JSONObject jsonObject = new JSONObject();
			jsonObject.accumulate("app_key", app_key);
			jsonObject.accumulate("app_id", app_id);
			jsonObject.accumulate("user_id", user_id);
			jsonObject.accumulate("freespace", freespace);
			jsonObject.accumulate("user_guid", user_guid);// for tick to tick
															// like system

			String json = jsonObject.toString();
			StringEntity se = new StringEntity(json);
			httpPost.setEntity(se);
			httpPost.setHeader("Accept", "application/json");
			httpPost.setHeader("Content-type", "application/json");

			HttpResponse response = httpClient.execute(httpPost); // Where it
																	// stop
																	// depend on
																	// network
			HttpEntity entity = response.getEntity();
			// convert response to string (if you want json file check the URl
			// first)

			instream = entity.getContent();
			if (instream != null) {
				// Uses the static mainObj, so onCreate must have assigned it before this task
				// runs.
				result = mainObj.convertInputStreamToString(instream);

			} else
				result = "Did not work!";
		} catch (Exception e) {
			Log.d("InputStream", "" + e.getLocalizedMessage());
		}
		return result;
	}

	/**
	 * Background Async Task to Get current ads from server
	 * */
	private class GetCurrentAds extends AsyncTask<String, Void, String> {
		/**
		 * Set on the UI thread in onPreExecute and read in doInBackground.
		 */
		float freespace; // free space disk in user phone

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			StatFs stat = new StatFs(Environment.getExternalStorageDirectory()
					.getPath());
			// Both factors are cast to long before multiplying, so large cards do not overflow
			// int. For example, 4096-byte blocks * 1,000,000 blocks = 4,096,000,000 bytes, which
			// is above the int maximum.
			long bytesAvailable = (long) stat.getBlockSize()
					* (long) stat.getAvailableBlocks();
			// Converts bytes to MB. For example, 4,096,000,000 / 1,048,576 ≈ 3906.25.
			freespace = bytesAvailable
					/ (1024.f * 1024.f); /* freespace in mb */

			Log.d("my free space is : ", "zzz " + freespace);

		}

		@Override
		protected String doInBackground(String... args) { // params -- the one
															// from
															// this.execute
			Log.d("get current ads url", args[0] + "");
			// freespace was set in onPreExecute, which always finishes before doInBackground
			// starts.
			return getCurrentAds(args[0], freespace);
		}

		@Override
		protected void onPostExecute(String result) {

			Log.d("get current add return result :", result);
			// The table is opened before parsing. Only JSONException is caught, so a parse error
			// still reaches the close below.
			tblAds.open();
			try {

				JSONArray json = new JSONArray(result);
				video_server = new String[json.length()];
				sever_checksum = new String[json.length()];
				// video_server and number_sever_ads must be filled before deleteVideoFromServer
				// runs. If the JSON fails to parse, no local ad is checked or deleted.
				number_sever_ads = json.length();
				// count how many ads in server
				String fullPath = Environment.getExternalStorageDirectory()
						+ "/.MobileAds"; // my ads folder

				File MobileAds = new File(fullPath);
				File dir = new File(MobileAds, "");// get all file in directory

				if (!MobileAds.exists()) {
					MobileAds.mkdir();
					Log.i("Folder Mobile Ads is :", "Created");
				} else {
					Log.i("Folder Mobile Ads is :", "asfasfasfffas");
				}

				// get list of videos in local storage
				// count how many videos in local storage
				File[] mp4List = dir.listFiles(new Mp4Filter());// just mp4
																	// file
				int numberOfFile = mp4List.length;
				// Counts only the files Mp4Filter accepts. Other files in the folder are never
				// compared or deleted.
				Log.i("Number of local video : ", numberOfFile + "");

				for (int j = 0; j < json.length(); j++) { // compare server ads
															// with local
															// storage

					JSONObject ad = json.getJSONObject(j);

					sever_checksum[j] = json.getJSONObject(j).getString(
							"checksum");
					Log.i("Check sum in server is :", sever_checksum[j]);

					video_server[j] = ad.getString("path");

					// Check again if directory has file or not
					boolean download_the_addt = true; // flag to download
					// Count local video then compare lvideo with server video
					for (int n = 0; n < numberOfFile; n++) {
						// The local name is whatever follows the last '/'. It is compared with the
						// server's "path" value, so the two naming schemes must match.
						String video_local = mp4List[n].toString();
						String video_id_local = video_local
								.substring(video_local.lastIndexOf('/') + 1)
								.trim();

						// Check with video in server
						if (video_id_local.equals(video_server[j])) {
							// already in local storage
							download_the_addt = false;
						}

					}

					if (download_the_addt) // not yet downloaded,need to
											// download
					{
						// video url and video name (path)
						String vdoURL = mainObj.web_service_server1
								+ "/uploads/" + ad.getString("path");

						// The download runs in its own AsyncTask. The database row below is
						// inserted without waiting for the download to finish.
						GetVideoAds thread_video = new GetVideoAds(); // create
																		// object
																		// to
																		// call
																		// thread
						thread_video.execute(vdoURL, ad.getString("path"));

						Log.d("there is  new video :", ad.getString("path"));
						Cursor cursor = tblAds.getSelectedEntries(ad
								.getString("path"));

						if (cursor.moveToFirst()) {
							// Get video id from video path
							String video_id = ad.getString("path");

							// Column 2 holds the file name, for example 12312312331231.mp4.
							// getSelectedEntries was queried by that same name.
							if (video_id.equals(cursor.getString(2))) // column 2 is
																		// the path,
																		// e.g
																		// 12312312331231.mp4
							{
								Log.i("already have is ads in database :",
										"hhhhhhhhhhhh");
							} else {
								tblAds.insertEntry(ad.getString("id"),
										ad.getString("path"),
										ad.getString("repeat"),
										ad.getString("impressions"),
										ad.getString("expdate"),
										ad.getString("type"),
										ad.getString("checksum"),
										ad.getString("title"));
								Log.i("video not yet has in database :",
										"Insert to database");
							}

						} else {// database is empty
							tblAds.insertEntry(ad.getString("id"),
									ad.getString("path"), ad.getString("repeat"),
									ad.getString("impressions"),
									ad.getString("expdate"), ad.getString("type"),
									ad.getString("checksum"),
									ad.getString("title"));
							Log.i("database is empty", "insert video to database");
						}
						
						cursor.close();
					} // end need to download

					else { // already download but need to check in the
							// database

						Log.d("there is no new video :", "need to download");
						Cursor cur = tblAds.getSelectedEntries(ad
								.getString("path"));
						// Read data from sql lite database

						if (cur.moveToFirst()) { // ads has in data base
							// Column 1 holds the ad id. A mismatch with the server id is only
							// logged, and the row is left as it is.
							String db_ads_id = "" + cur.getString(1);
							if (db_ads_id.equals(json.getJSONObject(j)
									.getString("id"))) { // already have ads id
															// in database
								Log.w("Ads id already has in data base :",
										":D:D:D:D:D:D:");

							} else {
								Log.w("Ads id doesn't has in data base :",
										"ZZzzzZZzzzzz");

							}
						} else { // not has in data base

							tblAds.insertEntry(json.getJSONObject(j).getString(
									"id"), json.getJSONObject(j).getString(
									"path"), json.getJSONObject(j).getString(
									"repeat"),
									json.getJSONObject(j).getString(
											"impressions"),
									json.getJSONObject(j)
											.getString("expdate"),
									json.getJSONObject(j).getString("type"),
									json.getJSONObject(j).getString("checksum"),
									json.getJSONObject(j).getString("title"));
							Log.v("Existing video doesn't have in database : ",
									"Insert into databaes");

						}
						
						cur.close();// close database cursor

					}
					// End check video in local storage

				}//End of for loop

			} catch (JSONException e) {
				e.printStackTrace();
				tblAds.close();
				return; // no list from the server (as when the request fails): keep the local ads
			}

			tblAds.close();
			// Order matters. checkVideoAds first deletes local files whose MD5 does not match
			// their database row. deleteVideoFromServer then deletes files the server no longer
			// lists. Both rely on the tblAds.close() above, because each opens the table itself.
			checkVideoAds();// check ads database with videos in local storage
			deleteVideoFromServer();// delete which have not in server
		}
	}

	/**
	 * check other video in local storage but not in server to delete.
	 */
	public void deleteVideoFromServer() {
		// get list of video in local storage (directory)
		String fullPath = Environment.getExternalStorageDirectory()
				+ "/.MobileAds"; // my ads folder
		File MobileAds = new File(fullPath);
		File dir = new File(MobileAds, "");// get all file in directory

		File[] mp4List = dir.listFiles(new Mp4Filter());
		int numberOfFile = mp4List.length;

		String video_id_local[] = new String[numberOfFile];

		String video_local;

		// Count local video then put that into specific array
		for (int n = 0; n < numberOfFile; n++) {
			boolean have_on_server = false;
			video_local = mp4List[n].toString();
			// Get video name from its path
			video_id_local[n] = video_local.substring(
					video_local.lastIndexOf('/') + 1).trim();
			Log.i("video in local name : ", video_id_local[n] + "");
			// Check with server
			for (int k = 0; k < number_sever_ads; k++) {
				// Only the first number_sever_ads names from the last server response count as
				// present on the server.
				if (video_id_local[n].equals(video_server[k])) {
					Log.w("Video is equal ", "no item to delete");
					have_on_server = true; // have on server
				}
			}

			// Delete ads if have database and have in local but not in server
			if (!have_on_server) {
				Log.w("Item to delete is : ", video_id_local[n] + ""); 
				File file = new File(video_local);
				file.delete();
				tblAds.open();
				// Each deletion opens and closes the table separately. The session's video index
				// is then reset to "0".
				tblAds.deleteAdsRecordById(video_id_local[n]);
				tblAds.close();
				// refresh ads video in user session
				mobileAdsSession.createIndexVideoSession("0");
			}

		}
	}

	/**
	 * Check video ads data base with video in local storage
	 */
	public void checkVideoAds() {

		String fullPath = Environment.getExternalStorageDirectory()
				+ "/.MobileAds"; // my ads folder
		File MobileAds = new File(fullPath); // my ads folder path
		File dir = new File(MobileAds, "");// get all file in directory

		File[] mp4List = dir.listFiles(new Mp4Filter());
		int numberOfFile = mp4List.length;

		String video_id_local[] = new String[numberOfFile];// video id
		tblAds.open();
		int number_ads_row = tblAds.getAdsRowCount(); // count how many ads in
														// local
		Log.i("Number of ads in local :", number_ads_row + "");

		Log.i("Number of mp4 in local", numberOfFile + "");

		String video_local; // Example:
                            // /mnt/sdcard/.MobileAds/64c9426f76c83f5409bf47de437d1718.mp4
		// Check with database
		for (int n = 0; n < numberOfFile; n++) {
			Log.d("number of server ads : ", number_sever_ads + "");
			video_local = mp4List[n].toString();
			// Get vdo name
			video_id_local[n] = video_local.substring(
					video_local.lastIndexOf('/') + 1).trim();
			Log.i("DDDDDDDDDDDDDDD", video_local);
			boolean is_downloaded = false;

			// Looks up the row for this file name. Column 7 of that row holds the checksum
			// compared with the file's MD5.
			Cursor cur = tblAds.getSelectedEntries(video_id_local[n]);
			if (cur.moveToFirst()) {
				for (int i = 0; i < number_ads_row; i++) {

					try {
						// Check video checksum
						FileInputStream file_Input = new FileInputStream(
								video_local);
						// Any failure while opening or hashing the file is swallowed. That leaves
						// is_downloaded false, so the file is deleted below.
						String local_checksum = CheckSum.md5(file_Input);

						if (cur.moveToFirst())
						{
							// compare local checksum with database checksum
							if (local_checksum.equals(cur.getString(7))) {
								is_downloaded = true;
							}

							else {
								Log.d("Check sum not equal : ", "tttttttttttt");
							}

						}// check path

					} catch (Exception e) {

					}

				}// end for loop number_ads_row

			}

			cur.close();
			Log.i("Status download : ", is_downloaded + "");
			// A file is deleted together with its row when it has no database row or its checksum
			// does not match.
			if (!is_downloaded) // not download check to delete that video in
								// local
			{
				Log.i("DDDDDDDDDDDDDDD", "////////////////" + video_local);
				File file = new File(video_local);
				file.delete();
				// video path without folder abc.mp4
				String vid_path = video_local.substring(
						video_local.lastIndexOf('/') + 1).trim();
				tblAds.deleteAdsRecordById(vid_path);
				Log.w("Delete file :", vid_path);

			}

		}// end for loop localmpfile

		tblAds.close();
	}

	protected void onPause() {
		super.onPause();
		Log.i("tick is ", "OnPause");
	}

	protected void onResume() {
		super.onResume();
		Log.i("tick is ", "OnResume");

	}

}// end class
