/*
 * Shows the user's post feed in a pull-to-refresh list and fetches pages of posts from the server
 * as JSON sent by HTTP POST. The request parameters live in static fields: the session ids, the
 * pivot post id in posts_id and the direction in opt. The UI listeners set these fields and then
 * start a getCurrentPost task, whose static helper reads them on a background thread.
 * onPostExecute parses the reply into parallel lists, one per post attribute, putting newer posts
 * at the front or appending older ones. It then copies every list to an array and hands the arrays
 * to HomeListAdapter, while the flags isRequesting, scrollMore and isLoadComplete keep the refresh
 * and scroll listeners from starting a second fetch.
 */
package com.sylavio.tick;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.sylavio.adapter.HomeListAdapter;
import com.sylavio.classes.TickUserSessionManager;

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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment {

	static final String TAG = "HomeFragment";
	/**
	 * These values are sent in request bodies; user_id is only a default, because onCreateView
	 * overwrites it with the email from the session.
	 */
	static String app_id = "123";
	static String app_key = "123";
	static String user_id = "demo_user";
	static String password = "123456";
	static String older_date = "";
	/**
	 * current_date and newer_post_id are written by getNewerPost.onPostExecute and read back by
	 * PostToGetNewerPost, so each newer-post request pivots on the last post that was received.
	 */
	static String current_date = "";
	/**
	 * post_current_id, lat and lon are the post and location fields that LikeAPost puts in its
	 * body.
	 */
	static String post_current_id = "";
	static String newer_post_id = "";
	/**
	 * Filled from the session JSON in onCreateView and sent with every request.
	 */
	static String user_guid = "";
	/**
	 * Pivot for paging. "0" marks a first load, and then no opt is sent; otherwise it holds the
	 * newest loaded id (pull-to-refresh) or the oldest one (scroll to bottom), and opt gives the
	 * direction.
	 */
	static String posts_id = "0";
	/**
	 * ">" asks for newer posts and makes onPostExecute insert them at the front; any other value,
	 * including the empty string of a first load, makes it append them.
	 */
	static String opt ="";
	static String lat ="";
	static String lon ="";
	/**
	 * Cleared when a scroll load starts so that repeated onScroll calls at the bottom do not queue
	 * more tasks; set back to true in onPostExecute and on a request failure. Being static, it is
	 * shared by every instance of the fragment.
	 */
	static boolean scrollMore=true;
	
	/**
	 * Used here only for the network check before the first load.
	 */
	MainClass mainObj;
	HomeListAdapter adapter;

	/** Variables */
	public ProgressBar progress_bar;
	public ProgressBar pb_home_loading;

	ProgressBar profilePic_progressBar;
	ProgressBar post_progress_bar;

	ImageView img_post, img_like, img_user, img_action, img_hour,
			img_comment, imgDoubleTap, img_double_tab_like, img_likecount,img_no_connection,img_no_match;

	ImageView img_home_refresh;

	PullToRefreshListView listView;
	PullToRefreshBase.OnRefreshListener refreshListener;
	
	TickUserSessionManager tickSession;

	/**
	 * Parallel lists in which index i of every list describes the same post, so each insert must
	 * hit every list at the same position. list_tick_user_id is filled only by getNewerPost.
	 */
	List list_user_name = new ArrayList();
	List list_post_id = new ArrayList();
	List list_post_user_id = new ArrayList();
	List list_post_user_guid = new ArrayList();
	List list_image_url = new ArrayList();
	List list_description = new ArrayList();
	List list_post_date = new ArrayList();
	List list_latitude = new ArrayList();
	List list_longitude = new ArrayList();
	List list_like = new ArrayList();
	List list_img_like = new ArrayList();
	List list_liked = new ArrayList();
	List list_tick_user_id = new ArrayList();
	List list_duration_post = new ArrayList();
	List list_profilepic_path = new ArrayList();
	List list_fbk_id = new ArrayList();
	/**
	 * Per-comment detail lists, filled only by getNewerPost.
	 */
	List list_cmt_id = new ArrayList();
	List list_cmt_date = new ArrayList();
	List list_cmt_user_name = new ArrayList();
	List list_cmt_user_guid = new ArrayList();
	List list_cmt_text = new ArrayList();
	List list_comments = new ArrayList();
	List list_user_comment = new ArrayList();
	List list_post_count = new ArrayList();
	/**
	 * Scratch buffer that holds one post's comment text while it is built; it is reset to "" after
	 * each post is stored.
	 */
	String all_comments = "";
	/**
	 * Array snapshots of the lists, rebuilt after every reply and passed to the adapter.
	 */
	String user_name[], description[], post_date[], image_url[],
			post_id[], liked[], tick_user_id[], post_user_id[], longitude[],
			latitude[], duration_post[], profilepic_path[], fbk_id[],
			cmt_id[], cmt_date[], cmt_user_name[], cmt_user_guid[],
			cmt_text[], user_comment[],post_user_guid[],post_count[];

	Integer image_like[], likes[], comments[];

	// ///Dummy Images
	int[] user_image = { R.drawable.icon_default_top_menu,
			R.drawable.icon_default_top_menu, R.drawable.icon_default_top_menu };
	int[] post_image = { R.drawable.ic_launcher, R.drawable.home,
			R.drawable.like };

	boolean loadingMore = false;
	private ProgressDialog pDialog;
	/**
	 * An instance field, so it survives onCreateView being called again on the same fragment
	 * object and stops the initial fetch from running twice.
	 */
	boolean fragmentAlreadyLoaded = false;
	/**
	 * Starts true, and only getNewerPost sets it again. While it is false, pull-to-refresh just
	 * closes its header without fetching.
	 */
	boolean isLoadComplete=true;
	/**
	 * Set in getCurrentPost.onPreExecute and cleared in onPostExecute; the refresh and scroll
	 * listeners start no task while it is true.
	 */
	boolean isRequesting=false;
	DisplayImageOptions option;
	int counter = 0, list_item = 0, loadTenMore = 0, progress_status = 0;
	private Handler progressBarHandler = new Handler();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// attachToRoot is false because the fragment manager attaches the returned view itself.
		View rootView = inflater.inflate(R.layout.tick_fragment_home, container, false);
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		mainObj = new MainClass();
		Context context = getActivity();;
		tickSession = new TickUserSessionManager(context);
		// The "name" entry holds a JSON string from which user_guid and the email are read.
		HashMap<String, String> user = tickSession.getUserDetails();
		// Any failure here, such as a missing entry or bad JSON, is swallowed, and user_guid and
		// user_id keep whatever static values they already had.
		try {
			Log.i("Home Fragment",""+ user.get("name"));
			JSONObject jsonRootObject = new JSONObject(user.get("name"));

			user_guid = jsonRootObject.getString("user_guid");
			user_id = jsonRootObject.getString("email");
			Log.d("user guild in HomeFragment",""+ user_guid);
			Log.d("user emial in HomeFragment",""+ user_id);

		} catch (Exception e) {

		}

		// Resets paging so the first request from this view is a full fetch, because the static
		// fields may still hold values from an earlier instance.
		posts_id = "0";
		scrollMore = true;

		progress_bar = (ProgressBar) rootView.findViewById(R.id.home_progress_bar);
		pb_home_loading = (ProgressBar) rootView.findViewById(R.id.pb_home_loading);
	
		listView = (PullToRefreshListView) rootView.findViewById(R.id.pull_to_refresh_listview);
		// Before the adapter exists, posts_id and opt are left as they are. Afterwards, post_id[0]
		// is the newest post, because newer posts are always inserted at the front.
		listView.setOnRefreshListener(refreshListener = new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshBase refreshView) {
				if(isLoadComplete){
					if(adapter!=null){
						posts_id=post_id[0];
						opt =">";
						Log.i("Posts id for get lates",""+posts_id);
					}
					// If a task is already running, none is started here and that task's
					// onPostExecute closes the header.
					if(!isRequesting){
						new getCurrentPost().execute("http://feed.example" + "/tick-get-posts");
					}
					
				}else{
					listView.onRefreshComplete();
				}
			}
		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				// The bottom test: with firstVisibleItem 5 and visibleItemCount 4, lastInScreen is
				// 9, which equals a totalItemCount of 9.
				int lastInScreen = firstVisibleItem + visibleItemCount;
				
				if ((lastInScreen == totalItemCount) && loadingMore == false) {
					list_item = totalItemCount - 1;
					if(!isRequesting){
						if(adapter!=null && scrollMore) {
							Log.v(TAG, "listview scroll more "+scrollMore);
							// Cleared before execute so that further onScroll events arriving
							// while the list is still at the bottom do not each start a task.
							scrollMore=false;
							// Appended older posts sit at the end, so the last id is the oldest
							// one loaded, and "<" asks for posts before it.
							posts_id=post_id[post_id.length-1];
							opt="<";
						    new getCurrentPost().execute("http://feed.example" + "/tick-get-posts");
						}
					}
				}
			}
		});
		registerForContextMenu(listView);

		img_no_match = (ImageView) rootView.findViewById(R.id.img_no_match);
		img_no_match.setVisibility(View.GONE);
		img_no_connection = (ImageView) rootView.findViewById(R.id.img_no_connection);
		// Retry button: shows the loading spinner, fetches again and hides itself.
		img_no_connection.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pb_home_loading.setVisibility(View.VISIBLE);
			    new getCurrentPost().execute("http://feed.example" + "/tick-get-posts");
			    img_no_connection.setVisibility(View.INVISIBLE);	    
			}
		});

		// Runs only on a fresh creation of this fragment object, not after state restore or view
		// recreation.
		if (savedInstanceState == null && fragmentAlreadyLoaded == false) {
			// this calls the AsyncTask
			fragmentAlreadyLoaded = true;
			Log.w("first time running", "load only one time");
			// When the check fails, no request is made; the retry image is shown instead.
			if(mainObj.checkNetworkConnection(getActivity(), false))
			{
				pb_home_loading.setVisibility(View.VISIBLE);
			    new getCurrentPost().execute("http://feed.example" + "/tick-get-posts");
			}else{
				// show toast no internet
				Toast.makeText(getActivity(), "No internet connection", Toast.LENGTH_SHORT).show();
				img_no_connection.setVisibility(View.VISIBLE);
			}
			
		}

		
		// Assigned after the listeners are set, but any task's onPostExecute runs on the main
		// thread after onCreateView returns, so the adapter always receives it set.
		imgDoubleTap = (ImageView) rootView.findViewById(R.id.img_double_tab);

		return rootView;
	}

	/**
	 * isVisible() is false until the view exists, which keeps this from touching tickSession or
	 * listView when the pager calls it early.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisible()) {
			if (!isVisibleToUser) {
				Log.i("HomeFragment is invisible", "INVISIBLE");
			} else {
				Log.i("HomeFragment is visible", "VISIBLE");
				// The session flag makes the feed reload and scroll to the top once after the user
				// posts; it is cleared at once so later visibility changes do not reload again.
				if(tickSession.getIsUserPost()){
					RefreshingListView();
					tickSession.setIsUserPost(false);
					listView.getRefreshableView().setSelection(0);
				}
			}
		}
	}
	/**
	 * Only puts the list into its refreshing state; RefreshingListView also calls the listener so
	 * a fetch actually starts.
	 */
	public void refresh(){
		listView.setRefreshing();
	}

	/**
	 * 
	 * Async Request Posting Mechanism
	 * 
	 * */

	// get posts older or newer than posts_id, depending on opt
	public static String PostToGetCurrentPost(String url) {
		// Runs on the AsyncTask thread and reads the static request fields. It returns "" on any
		// exception, and "" fails the JSONArray parse in onPostExecute, which routes it to the
		// error branch.
		String result = "";
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(url);

			JSONObject jsonObject = new JSONObject();
			jsonObject.accumulate("app_id", app_id);
			jsonObject.accumulate("app_key", app_key);
			jsonObject.accumulate("user_id", user_id);
			jsonObject.accumulate("password", password);
			jsonObject.accumulate("user_guid", user_guid);
			jsonObject.accumulate("post_id",posts_id);
			// On a first load ("0"), opt is left out of the body.
			if(!posts_id.equals("0")){
				jsonObject.accumulate("opt", opt);
			}
			Log.i("Posts id to server ", ""+posts_id);
			Log.i("opt ", ""+opt);
			
			
			String json = jsonObject.toString();
			StringEntity se = new StringEntity(json);

			httpPost.setEntity(se);
			httpPost.setHeader("Accept", "application/json");
			httpPost.setHeader("Content-type", "application/json");

			HttpResponse httpResponse = httpclient.execute(httpPost);

			InputStream inputStream = httpResponse.getEntity().getContent();

			if (inputStream != null) {
				result = convertInputStreamToString(inputStream);
				Log.d("create url with json data :", "success");
			} else {
				// This text is not JSON either, so it also ends in onPostExecute's JSONException
				// branch.
				result = "Did not work!";
			}
		} catch (Exception e) {
			Log.d("InputStream", "" + e.getLocalizedMessage());
			// A failed request lets scroll loading start again.
			scrollMore=true;
		}

		return result;
	}
		
	// get newer than
	public static String PostToGetNewerPost(String url) {
		String result = "";
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(url);

			JSONObject jsonObject = new JSONObject();
			jsonObject.accumulate("app_id", app_id);
			jsonObject.accumulate("app_key", app_key);
			jsonObject.accumulate("user_id", user_id);
			jsonObject.accumulate("password", password);
			jsonObject.accumulate("date", current_date);
			jsonObject.accumulate("post_id", newer_post_id);
			jsonObject.accumulate("user_guid", user_guid);
			Log.i("Current post id for newer post is :", ""+newer_post_id);
			
			String json = jsonObject.toString();
			StringEntity se = new StringEntity(json);

			httpPost.setEntity(se);
			httpPost.setHeader("Accept", "application/json");
			httpPost.setHeader("Content-type", "application/json");

			HttpResponse httpResponse = httpclient.execute(httpPost);

			InputStream inputStream = httpResponse.getEntity().getContent();

			if (inputStream != null) {
				result = convertInputStreamToString(inputStream);
				Log.d("create url with json data :", "success");
			} else {
				result = "Did not work!";
			}
		} catch (Exception e) {
			Log.d("InputStream", "" + e.getLocalizedMessage());

		}

		return result;
	}

	 // like a post function
			
		public static String LikeAPost(String url) {
			String result = "";
			try {
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(url);

				JSONObject jsonObject = new JSONObject();
				jsonObject.accumulate("app_id", app_id);
				jsonObject.accumulate("app_key", app_key);
				jsonObject.accumulate("user_id", user_id);
				jsonObject.accumulate("post_id", post_current_id);
				jsonObject.accumulate("longitude",lon);
				jsonObject.accumulate("latitude",lat);
				jsonObject.accumulate("user_guid",user_guid);
				Log.i("User id is : ", user_id);
				Log.i("Post id is : ", post_current_id);
				String json = jsonObject.toString();
				StringEntity se = new StringEntity(json);

				httpPost.setEntity(se);
				httpPost.setHeader("Accept", "application/json");
				httpPost.setHeader("Content-type", "application/json");

				HttpResponse httpResponse = httpclient.execute(httpPost);

				InputStream inputStream = httpResponse.getEntity().getContent();

				if (inputStream != null) {
					result = convertInputStreamToString(inputStream);
					Log.d("create url with json data :", "success");
				} else {
					result = "Did not work!";
				}
			} catch (Exception e) {
				Log.d("InputStream", "" + e.getLocalizedMessage());
			}

			return result;
		}	
		
		
	
	/**
	 * 
	 * End of Async Request Posting
	 * 
	 * */

	private static String convertInputStreamToString(InputStream inputStream)
			throws IOException {
		// Joins the lines with their line breaks removed; this is harmless for JSON, since raw
		// newlines can only appear as whitespace between tokens. The reader uses the platform
		// default charset.
		BufferedReader bufferedReader = new BufferedReader(
				new InputStreamReader(inputStream));
		String line = "";
		String resultReturn = "";
		while ((line = bufferedReader.readLine()) != null) {
			resultReturn += line;
		}

		inputStream.close();
		return resultReturn;

	}
	@Override
	public void onResume() {
		super.onResume();
		Log.i("HomeFragment is onResume", "HomeFragment");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		Log.i("HomeFragment is onPause", "HomeFragment");
	}

	/**
	 * Shows the refreshing header and calls the listener directly so the fetch starts the same way
	 * a user pull would.
	 */
	public void RefreshingListView() {
		listView.setRefreshing();
		// setRefreshing() only shows the header; it does not call the refresh listener
		refreshListener.onRefresh(listView);
	}

	/** Request posts */
	private class getCurrentPost extends AsyncTask<String, Void, String> {
		protected void onPreExecute() {
			// Set on the main thread before the background work begins, so the listeners see the
			// request as in flight at once.
			isRequesting=true;
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... urls) {
			Log.d("Url ", "" + urls[0]);
			return PostToGetCurrentPost(urls[0]);

		}

		@Override	
		protected void onPostExecute(String result) {
			// The header and spinner are closed first, whatever the reply turns out to be.
			listView.onRefreshComplete();
			pb_home_loading.setVisibility(View.INVISIBLE);
			scrollMore=true;
			Log.d("Return get posts result :", result);
			isRequesting = false;
			try {
				// Expected shape: element 0 carries the status, the posts run from index 1 to
				// length-2, and the last element is never read as a post. With length 5, the posts
				// are at indexes 1, 2 and 3.
				JSONArray jArray = new JSONArray(result);
				
				String http_status= jArray.getJSONObject(0).getString("status");
				
				if(http_status.equals("200")){
					img_no_match.setVisibility(View.GONE);
					Log.i("User name ", ""+jArray.getJSONObject(1).getString("user_name"));
					
					// Index length-2 is the last post in the reply; with length 5 that is index 3.
					posts_id = jArray.getJSONObject(jArray.length()-2).getString("post_id");
					Log.i("Posts id is ", "zzzzzzzzzzzzzzzzzzzzzzzzz "+ posts_id);
					
					// Inserting at i-1 keeps the server's order at the top: existing posts [A,B]
					// and reply posts X,Y give [X,Y,A,B].
					if (opt.equals(">")) {
						// newer posts go to the top of the list
						for (int i = 1; i < jArray.length()-1; i++) {
							Log.i("comments : ", "" + jArray.getJSONObject(i).getInt("comments"));
							list_post_id.add(i - 1,
									jArray.getJSONObject(i).getString("post_id"));
							list_user_name.add(i - 1,
									jArray.getJSONObject(i).getString("user_name"));
							list_post_user_id.add(i - 1, jArray.getJSONObject(i)
									.getString("user_id"));
							list_post_user_guid.add(i - 1, jArray.getJSONObject(i)
									.getString("user_guid"));
							list_fbk_id.add(i - 1, jArray.getJSONObject(i)
									.getString("fbk_id"));
							list_profilepic_path.add(i - 1, "http://feed.example"
									+ "/uploads/tick/"
									+ jArray.getJSONObject(i).getString("img_profile"));
							list_image_url.add(
									i - 1,
									"http://feed.example"
											+ "/uploads/tick/"
											+ jArray.getJSONObject(i).getString(
													"image_url"));
							list_description.add(i - 1, jArray.getJSONObject(i)
									.getString("description"));
							list_duration_post.add(i - 1, jArray.getJSONObject(i)
									.getString("fdate"));
							list_post_date.add(i - 1, jArray.getJSONObject(i)
									.getString("post_date"));
							list_longitude.add(i - 1, jArray.getJSONObject(i)
									.getString("longitude"));
							list_latitude.add(i - 1, jArray.getJSONObject(i)
									.getString("latitude"));
							list_like.add(i - 1, jArray.getJSONObject(i).getInt(
									"likes"));
							list_liked
									.add(i - 1, jArray.getJSONObject(i).getString(
											"liked"));
							list_comments.add(i - 1, jArray.getJSONObject(i).getInt("comments"));
							list_post_count.add(i - 1, jArray.getJSONObject(i).getString(
									"post_count"));
							list_img_like.add(i - 1, R.drawable.icon_like);
							// Comment text is built from cmt_list in reverse order, with each name
							// and text HTML-escaped, the name in bold and a <br/> after each
							// comment; cmt_list [c1,c2] yields c2's line before c1's.
							if(jArray.getJSONObject(i).getInt("comments")>0){
								String cmt_list = jArray.getJSONObject(i).getString("cmt_list");
								JSONArray jsonArray = new JSONArray(cmt_list);
								for(int j=jsonArray.length()-1 ; j>=0;j--){
		
									all_comments =  all_comments + "<b>" +TextUtils.htmlEncode(jsonArray.getJSONObject(j).getString("cmt_user_name"))+"</b>"+": "
									+TextUtils.htmlEncode(jsonArray.getJSONObject(j).getString("cmt_text"))+"<br/>";
								}
								Log.i("all comments ", all_comments);
							}else{all_comments ="";}
						
							// Written at the same index as the other lists so that each comment
							// string stays aligned with its post.
							list_user_comment.add(i-1,all_comments);
							all_comments = "";
						
						}
						
					} else {
						// older posts are appended at the end
						for (int i = 1; i < jArray.length()-1; i++) {
							Log.i("comments : ", "" + jArray.getJSONObject(i).getInt("comments"));
							list_post_id.add(jArray.getJSONObject(i).getString(
									"post_id"));
							list_user_name.add(jArray.getJSONObject(i).getString(
									"user_name"));
							list_post_user_id.add(jArray.getJSONObject(i)
									.getString("user_id"));
							list_post_user_guid.add(jArray.getJSONObject(i)
									.getString("user_guid"));
							list_fbk_id.add(jArray.getJSONObject(i).getString(
									"fbk_id"));
							list_profilepic_path.add("http://feed.example"
									+ "/uploads/tick/"
									+ jArray.getJSONObject(i).getString("img_profile"));
							list_image_url.add("http://feed.example" + "/uploads/tick/"
									+ jArray.getJSONObject(i).getString(
											"image_url"));
							list_description.add(jArray.getJSONObject(i).getString(
									"description"));
							list_duration_post.add(jArray.getJSONObject(i).getString(
									"fdate"));
							list_post_date.add(jArray.getJSONObject(i).getString(
									"post_date"));
							list_longitude.add(jArray.getJSONObject(i).getString(
									"longitude"));
							list_latitude.add(jArray.getJSONObject(i).getString(
									"latitude"));
							list_like.add(jArray.getJSONObject(i).getInt("likes"));
							list_liked.add(jArray.getJSONObject(i).getString("liked"));
							list_comments.add(jArray.getJSONObject(i).getInt("comments"));
							list_post_count.add(jArray.getJSONObject(i).getString("post_count"));
							list_img_like.add(R.drawable.icon_like);
	
							if(jArray.getJSONObject(i).getInt("comments")>0){
								String cmt_list = jArray.getJSONObject(i).getString("cmt_list");
								JSONArray jsonArray = new JSONArray(cmt_list);
								for(int j=jsonArray.length()-1 ; j>=0;j--){
		
									all_comments =  all_comments + "<b>" +TextUtils.htmlEncode(jsonArray.getJSONObject(j).getString("cmt_user_name"))+"</b>"+": "
									+TextUtils.htmlEncode(jsonArray.getJSONObject(j).getString("cmt_text"))+"<br/>";
								}
								Log.i("all comments ", all_comments);
							}else{all_comments ="";}
						
							list_user_comment.add(all_comments);
							all_comments = "";
						}
	
					}
					// Each typed toArray call gives an array of the right runtime type, so the
					// casts hold.
					user_name = (String[]) list_user_name
							.toArray(new String[list_user_name.size()]);
					post_user_guid = (String[]) list_post_user_guid
							.toArray(new String[list_post_user_guid.size()]);
					post_id = (String[]) list_post_id
							.toArray(new String[list_post_id.size()]);
					image_url = (String[]) list_image_url
							.toArray(new String[list_image_url.size()]);
					description = (String[]) list_description
							.toArray(new String[list_description.size()]);
					post_date = (String[]) list_post_date
							.toArray(new String[list_post_date.size()]);
					latitude = (String[]) list_latitude
							.toArray(new String[list_latitude.size()]);
					longitude = (String[]) list_longitude
							.toArray(new String[list_longitude.size()]);
					likes = (Integer[]) list_like.toArray(new Integer[list_like
							.size()]);
					image_like = (Integer[]) list_img_like
							.toArray(new Integer[list_img_like.size()]);
					liked = (String[]) list_liked
							.toArray(new String[list_liked.size()]);
					tick_user_id = (String[]) list_tick_user_id
							.toArray(new String[list_tick_user_id.size()]);
					duration_post = (String[]) list_duration_post
							.toArray(new String[list_duration_post.size()]);
					profilepic_path = (String[]) list_profilepic_path
							.toArray(new String[list_profilepic_path.size()]);
					fbk_id = (String[]) list_fbk_id
							.toArray(new String[list_fbk_id.size()]);
					comments = (Integer[]) list_comments
							.toArray(new Integer[list_comments.size()]);
	    			user_comment = (String[]) list_user_comment.toArray(new String[list_user_comment.size()]);
	    			post_count = (String[]) list_post_count.toArray(new String[list_post_count.size()]);
					
					// Indexes post_count by user_name's length, which relies on the parallel lists
					// having equal sizes.
					for(int v=0;v<user_name.length;v++){
						
						Log.v("User name is ", post_count[v]);
					
					}
					
					
					// The first successful reply creates the adapter, but only while the fragment
					// is still attached to an activity; later replies pass the new arrays through
					// updateData and notify the list.
					if (adapter == null) {
						if (getActivity() != null) {
							adapter = new HomeListAdapter(getActivity(),
									user_name, description, likes, post_date,
									user_image, image_url, post_id, image_like,
									liked, tick_user_id, duration_post,
									profilepic_path, fbk_id, liked, likes,user_comment,post_user_guid,post_count,imgDoubleTap,listView);
							listView.setAdapter(adapter);
						}
					} else {
						adapter.updateData(user_name, description, likes,
								post_date, user_image, image_url, post_id,
								image_like, liked, tick_user_id,
								duration_post, profilepic_path, fbk_id, liked,
								likes,user_comment,post_user_guid,post_count);
						adapter.notifyDataSetChanged();
					}
				}else if(http_status.equals("408")){
					img_no_match.setVisibility(View.GONE);
				}else if(http_status.equals("411")){
					img_no_match.setVisibility(View.VISIBLE);
				}
			

			} catch (JSONException e) {
					e.printStackTrace();
					Log.d("cannot get current post","cannot get current post");
					if (adapter == null){
						img_no_connection.setVisibility(View.VISIBLE);
					}
					if (getActivity() != null)
						Toast.makeText(getActivity(), "Count not get feed", Toast.LENGTH_SHORT).show();
					isRequesting = false;
			}

		}
	}

	/** Request Newer Post **/
	private class getNewerPost extends AsyncTask<String, Integer, String> {
		/**
		 * Declared but not assigned in this task.
		 */
		ProgressBar progressBar;

		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(String... urls) {

			Log.d("Url ", "" + urls[0]);
			// Sends current_date and newer_post_id through PostToGetNewerPost.
			return PostToGetNewerPost(urls[0]);

		}

		// Override this method to update progress
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
			Log.d("Downloading... (", +progress[0] + "%)");

		}

		@Override
		protected void onPostExecute(String result) {
			// Expects a single post object rather than an array, and stores its date and id as the
			// pivot for the next newer-post request.
			Log.d("Return Newer result :", result);
			isLoadComplete=true;
			progress_bar.setVisibility(View.GONE);
			try {
				JSONObject jObject = new JSONObject(result);
				current_date = jObject.getString("post_date");
				newer_post_id = jObject.getString("post_id");
				// The post is prepended to the lists it fills, so index 0 of each array is this
				// post.
				list_user_name.add(0, jObject.getString("user_name"));
				list_post_id.add(0, jObject.getString("post_id"));
				list_image_url.add(0,
						("http://feed.example" + "/uploads/tick/" + jObject.getString("image_url")));
				list_description.add(0, jObject.getString("description"));
				list_post_date.add(0, jObject.getString("post_date"));
				list_latitude.add(0, jObject.getString("latitude"));
				list_longitude.add(0, jObject.getString("longitude"));
				list_like.add(0, jObject.getInt("likes"));
				list_img_like.add(0, R.drawable.icon_like);
				list_liked.add(0, jObject.getString("liked"));
				list_tick_user_id.add(0, jObject.getString("user_id"));
				list_duration_post.add(0, jObject.getString("fdate"));
				list_profilepic_path.add(
						0,
						("http://feed.example" + "/uploads/tick/" + jObject.getString("img_profile")));
				list_fbk_id.add(0, jObject.getString("fbk_id"));
				list_comments.add(0, jObject.getInt("comments"));

				user_name = (String[]) list_user_name.toArray(new String[list_user_name.size()]);
				post_id = (String[]) list_post_id.toArray(new String[list_post_id.size()]);
				image_url = (String[]) list_image_url.toArray(new String[list_image_url.size()]);
				description = (String[]) list_description.toArray(new String[list_description.size()]);
				post_date = (String[]) list_post_date.toArray(new String[list_post_date.size()]);
				latitude = (String[]) list_latitude.toArray(new String[list_latitude.size()]);
				longitude = (String[]) list_longitude.toArray(new String[list_longitude.size()]);
				likes = (Integer[]) list_like.toArray(new Integer[list_like.size()]);
				image_like = (Integer[]) list_img_like.toArray(new Integer[list_img_like.size()]);
				liked = (String[]) list_liked.toArray(new String[list_liked.size()]);
				tick_user_id = (String[]) list_tick_user_id.toArray(new String[list_tick_user_id.size()]);
				duration_post = (String[]) list_duration_post.toArray(new String[list_duration_post.size()]);
				profilepic_path = (String[]) list_profilepic_path.toArray(new String[list_profilepic_path.size()]);
				fbk_id = (String[]) list_fbk_id.toArray(new String[list_fbk_id.size()]);
				comments = (Integer[]) list_comments.toArray(new Integer[list_comments.size()]);



				// comments[0] is the count of the post that was just prepended. The cmt arrays are
				// rebuilt for this post only, and all_comments gets plain "name: text" lines in
				// server order, separated by newlines.
				if (comments[0] > 0) {
					String cmt_list = jObject.getString("cmt_list");
					Log.i("cmt_list is : ", cmt_list);
					JSONArray jsonArray = new JSONArray(cmt_list);
					cmt_id = new String[jsonArray.length()];
					cmt_date = new String[jsonArray.length()];
					cmt_user_name = new String[jsonArray.length()];
					cmt_user_guid = new String[jsonArray.length()];
					cmt_text = new String[jsonArray.length()];
				
					for (int j = 0; j < jsonArray.length(); j++) {
						list_cmt_id.add(jsonArray.getJSONObject(j).getString("cmt_id"));
						list_cmt_date.add(jsonArray.getJSONObject(j).getString("cmt_date"));
						list_cmt_user_name.add(jsonArray.getJSONObject(j).getString("cmt_user_name"));
						list_cmt_user_guid.add(jsonArray.getJSONObject(j).getString("cmt_user_guid"));
						list_cmt_text.add(jsonArray.getJSONObject(j).getString("cmt_text"));
						all_comments = all_comments+jsonArray.getJSONObject(j).getString("cmt_user_name")+": "+jsonArray.getJSONObject(j).getString("cmt_text")+"\n";
						
						cmt_id[j] = jsonArray.getJSONObject(j).getString("cmt_id");
						cmt_date[j] = jsonArray.getJSONObject(j).getString("cmt_date");
						cmt_user_name[j] = jsonArray.getJSONObject(j).getString("cmt_user_name");
						cmt_user_guid[j] = jsonArray.getJSONObject(j).getString("cmt_user_guid");
						cmt_text[j] = jsonArray.getJSONObject(j).getString("cmt_text");
						Log.d("cmt_id is ", ""+ cmt_id[j]);
						Log.d("cmt_date is ", ""+ cmt_date[j]);
						Log.d("cmt_user_name is ", ""+ cmt_user_name[j]);
						Log.d("cmt_user_guid is ", ""+ cmt_user_guid[j]);
					}
				} else {
					all_comments = "";
				}
			
				// Stored at index 0 to stay aligned with the post that was prepended above.
				list_user_comment.add(0, all_comments);
				all_comments = "";
				user_comment = (String[]) list_user_comment
						.toArray(new String[list_user_comment.size()]);

				// Passes the full arrays together with this post's own liked value and like count.
				adapter.updateDataWithComment(user_name, description,
						likes, post_date, user_image, image_url, post_id,
						image_like, liked, tick_user_id, duration_post,
						profilepic_path, fbk_id, jObject.getString("liked"),
						jObject.getInt("likes"), false, user_comment);

				adapter.notifyDataSetChanged();

			} catch (JSONException e) {
				e.printStackTrace();
				progress_bar.setVisibility(View.GONE);
			}

			// Reached after both success and a JSON failure, so the refresh header always closes.
			listView.onRefreshComplete();

		}
	}

	
	/** Request For like A Post Function **/
	
	private class likePost extends AsyncTask<String, Void, String> {
		/**
		 * The list position given to the constructor.
		 */
		int pos;
		public likePost(int position) {
			pos = position;
		}

		@Override
		protected String doInBackground(String... urls) {

			Log.d("Url ", "" + urls[0]);
			return LikeAPost(urls[0]);

		}

		@Override
		protected void onPostExecute(String result) {

			Log.i("Like Post Return Result : ", result);
			JSONObject jObj;
			try {

				// The reply must be a JSON object with a status; a parse failure, including an
				// empty reply, is swallowed.
				jObj = new JSONObject(result);

				String status = jObj.getString("status");
				Log.d("status of like post", status);
				status.equals("200");

			} catch (Exception e) {
			}

		}
	}
	

}
