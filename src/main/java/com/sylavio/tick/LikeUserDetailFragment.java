/*
 * Shows a matched user's profile header and a grid of that user's post thumbnails, fetched page by
 * page from a JSON POST endpoint. onCreateView fills the header from the fragment arguments and,
 * on first creation, starts a getOwnerPost task. Each response that parses appends image URLs and
 * post ids to shared lists, bumps nrow and refreshes the grid adapter. The first responses chain
 * further requests until get_nearby_counter reaches 3; after that a scroll listener fetches more
 * near the grid's end, and scrollMore allows only one scroll fetch at a time. Tapping a thumbnail
 * opens a photo detail fragment for that post id.
 */
package com.sylavio.tick;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylavio.adapter.MatchActDetailGridViewAdapter;
import com.sylavio.classes.NoneProgressBarImageLoader;
import com.sylavio.classes.TickUserSessionManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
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

public class LikeUserDetailFragment extends Fragment {

	Fragment fragobj;
	FragmentTransaction trans;
	MainClass mainObj;
	TickUserSessionManager tickSession;
	Button btn_match;
	TextView tv_mat_user;
	TextView tv_mat_user_name;
	TextView tv_mat_post_count;
	String[] img_matcher;
	GridView gridView;
	ImageView img_mat_pro;
	ImageView img_back;
	MatchActDetailGridViewAdapter adapter;
	String[] thumbnail;
	/**
	 * Collects full image URLs across every page; thumbnail is rebuilt from it after each
	 * response, so its positions line up with list_post_id.
	 */
	List grid_image = new ArrayList();
	static String app_id = "123";
	static String app_key = "123";
	static String user_id = "demo_user";
	static String post_id = "demo_user";
	static String longitude = "0";
	static String latitude = "0";
	String user_guid = "";
	/**
	 * Sent as "nrow" in every request and incremented once per response that parses as a JSON
	 * array, so successive requests carry 0, 1, 2 and so on.
	 */
	int nrow = 0;
	static boolean isVisible = false;
	List list_post_id = new ArrayList();

	String[] array_post_id;
	String mat_user_pro = "";
	String mat_user_name = "";
	String mat_post_count = "";
	String fragment = "";
	/**
	 * Cleared when a scroll starts a fetch and set again at the start of onPostExecute, so only
	 * one scroll-triggered fetch is pending at a time.
	 */
	boolean scrollMore = true;
	/**
	 * As an instance field it stays true if this same fragment instance builds its view again, so
	 * the first page is not fetched twice.
	 */
	boolean fragmentAlreadyLoaded = false;

	/**
	 * Counts chained fetches: the initial request plus three chained ones load four pages before
	 * the scroll listener is installed.
	 */
	int get_nearby_counter = 0;
	private Handler myHandler = new Handler();
	
	
	NoneProgressBarImageLoader noneProgressBarImageLoader;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.tick_fragment_match_activity_detail, container, false);

		tickSession = new TickUserSessionManager(getActivity());
		mainObj = new MainClass();
		noneProgressBarImageLoader = new NoneProgressBarImageLoader(getActivity());

		Bundle bundle = getArguments();
		if (bundle != null) {
			user_guid = bundle.getString("mat_user_guid");
			mat_user_pro = bundle.getString("mat_user_pro");
			mat_user_name = bundle.getString("mat_user_name");
			mat_post_count = bundle.getString("mat_post_count");
			fragment = bundle.getString("fragment");
			Log.i("Mat user guid", user_guid);
			Log.i("mat_user_pro", mat_user_pro);
		}

		tv_mat_user = (TextView) rootView.findViewById(R.id.tv_match_name);
		tv_mat_user.setText(mat_user_name);

		tv_mat_user_name = (TextView) rootView
				.findViewById(R.id.tv_matcher_name);
		tv_mat_user_name.setText(mat_user_name);
		
		tv_mat_post_count = (TextView) rootView
				.findViewById(R.id.tv_matcher_post);
		tv_mat_post_count.setText(mat_post_count);

		img_mat_pro = (ImageView) rootView.findViewById(R.id.img_matcher);
		noneProgressBarImageLoader.DisplayImage(mat_user_pro, img_mat_pro);

		img_back = (ImageView) rootView.findViewById(R.id.img_match_back);
		img_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				LikeUserDetailFragment.this.getView().setVisibility(View.GONE);
			}
		});

		btn_match = (Button) rootView.findViewById(R.id.btn_match);
		btn_match.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				matchDialog();
			}
		});

		// Fetching only on a fresh creation of this instance keeps the shared lists from receiving
		// the same pages again.
		if (savedInstanceState == null && fragmentAlreadyLoaded == false) {
			fragmentAlreadyLoaded = true;
			nrow = 0;
			// loading thumbnail and post_id
			getOwnerPost task = new getOwnerPost();
			task.execute("http://mobileads.example" + "/tick-get-owner-post");

		}

		gridView = (GridView) rootView.findViewById(R.id.matcher_gridview);
		gridView.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View v,
					int position, long id) {
				fragobj = new MatchPhotoDetailFragment();
				Bundle bundle = new Bundle();
				// position indexes array_post_id, which is built from the same entries as
				// thumbnail, so the tapped cell maps to its own post id.
				bundle.putString("post_id", array_post_id[position]);
				fragobj.setArguments(bundle);
				trans = getActivity().getSupportFragmentManager()
						.beginTransaction();

				// The container follows the "fragment" argument: exactly "like", any value ending
				// in "home", and otherwise the match frame, including the empty default when no
				// arguments were given.
				if (fragment.equals("like")) {
					trans.add(R.id.root_frame_like, fragobj);
				} else if(fragment.endsWith("home")) {
					trans.add(R.id.root_frame_home, fragobj);
				}
				else {
					trans.add(R.id.root_frame_match, fragobj);
				}

				trans.commit();
			}
		});

		// The root view must hold focus, or its key listener never receives the back key.
		rootView.setFocusableInTouchMode(true);
		rootView.requestFocus();
		rootView.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Back hides this view rather than popping a transaction; returning true consumes
				// the key so the activity does not handle it too.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					LikeUserDetailFragment.this.getView().setVisibility(
							View.GONE);
					return true;
				} else {
					return false;
				}

			}
		});

		return rootView;
	}

	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// This calls Fragment.isVisible(), not the static isVisible field, so it logs only while
		// the fragment is added and shown.
		if (isVisible()) {
			if (!isVisibleToUser) {
				Log.i("MactchDetailFragment is invisible", "INVISIBLE");
			} else {
				Log.i("MactchDetailFragment is visible", "VISIBLE");
			}
		}
	}

	public void matchDialog() {

		Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.tick_dialog_match);

		Drawable d = new ColorDrawable(Color.BLACK);
		// Alpha 100 of 255 gives a black background about 39% opaque behind the dialog content.
		d.setAlpha(100);
		dialog.getWindow().setBackgroundDrawable(d);

		dialog.show();
	}

	// post to tick-get-owner-post API
	public String PostToOwnerPost(String getURL) {
		InputStream inputStream = null;
		// Stays empty if any exception is thrown; onPostExecute then fails to parse it and the
		// grid is left unchanged.
		String result = "";
		try {
			// create HttpClient
			HttpClient httpclient = new DefaultHttpClient();

			HttpPost httpPost = new HttpPost(getURL);

			String json = "";

			// build jsonObject
			JSONObject jsonObject = new JSONObject();
			jsonObject.accumulate("app_id", app_id);
			jsonObject.accumulate("app_key", app_key);
			jsonObject.accumulate("user_id", user_id);
			jsonObject.accumulate("post_id", post_id);
			jsonObject.accumulate("longitude", longitude);
			jsonObject.accumulate("latitude", latitude);
			// nrow is sent as a string, matching the other fields in the body.
			jsonObject.accumulate("nrow", nrow + "");
			jsonObject.accumulate("user_guid", user_guid);

			Log.v("user id from MatchFragment is : ", user_id);
			Log.v("nrow from MatchFragment is : ", nrow + "");

			// convert JSONObject to JSON to String
			json = jsonObject.toString();

			// set json to StringEntity
			StringEntity se = new StringEntity(json);

			// set httpPost Entity
			httpPost.setEntity(se);

			// Set some headers to tell the server we want a JSON response.
			httpPost.setHeader("Accept", "application/json");
			// The body is the JSON text built above, so the server is told to read it as JSON.
			httpPost.setHeader("Content-type", "application/json");

			// make POST request to the given URL
			HttpResponse httpResponse = httpclient.execute(httpPost);

			// receive response as inputStream
			inputStream = httpResponse.getEntity().getContent();

			// convert inputStream to string
			if (inputStream != null) {
				result = convertInputStreamToString(inputStream);
				Log.d("create url with json data :", "success");
			} else
				result = "Did not work!";

		} catch (Exception e) {
			Log.d("InputStream", "" + e.getLocalizedMessage());
		}

		return result;

	}

	// method convert inputstream to String
	private static String convertInputStreamToString(InputStream inputStream)
			throws IOException {
		// Lines are joined with no separators; for JSON this is harmless because line breaks are
		// only whitespace. Bytes are decoded with the platform default charset.
		BufferedReader bufferedReader = new BufferedReader(
				new InputStreamReader(inputStream));
		String line = "";
		String result = "";
		while ((line = bufferedReader.readLine()) != null)
			result += line;

		// Closes the caller's stream, so it cannot be read again afterwards.
		inputStream.close();
		return result;

	}

	// run on background
	private class getOwnerPost extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... urls) {

			Log.d("Url ", "" + urls[0]);

			// Runs on a worker thread and reads nrow and user_guid at that moment; chained tasks
			// start only after nrow has been incremented.
			return PostToOwnerPost(urls[0]);
		}

		// onPostExecute displays the results of the AsyncTask.
		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(String result) {
			
			Log.i("Return getOwnerPost result :", result);
			// Reset before parsing, so even a failed response lets scrolling start another fetch.
			scrollMore = true;
			try {
				JSONArray jsonArray = new JSONArray(result);
				// Incremented only after the array parses; on a JSONException nrow is unchanged
				// and no further request is chained.
				nrow++;

				// The loop stops one short of the array length, so the last element is never
				// added; a 5-element array yields 4 grid entries.
				for (int i = 0; i < jsonArray.length() - 1; i++) {

					grid_image.add("http://mobileads.example" + "/uploads/tick/" + jsonArray.getJSONObject(i)
							.getString("image_url"));

					list_post_id.add(jsonArray.getJSONObject(i).getString(
							"post_id"));
				}

				// Both arrays are rebuilt from the complete lists, so the adapter always gets
				// every thumbnail loaded so far.
				thumbnail = (String[]) grid_image
						.toArray(new String[grid_image.size()]);

				array_post_id = (String[]) list_post_id
						.toArray(new String[list_post_id.size()]);

				// The counter goes 0, 1, 2 and 3 over the first four responses; the first three
				// each chain a request, and the fourth installs the scroll listener.
				if (get_nearby_counter < 3) {
					get_nearby_counter++;
					getOwnerPost task = new getOwnerPost();
					task.execute("http://mobileads.example" + "/tick-get-owner-post");
					isVisible = true;
				} else {
					gridView.setOnScrollListener(new OnScrollListener() {

						@Override
						public void onScrollStateChanged(AbsListView view,
								int scrollState) {
						}

						@Override
						public void onScroll(AbsListView view,
								int firstVisibleItem, int visibleItemCount,
								int totalItemCount) {
							// load the next page when close to the end of the grid
							if (firstVisibleItem + visibleItemCount >= totalItemCount - 3
									&& scrollMore == true) {
								scrollMore = false;
								
								getOwnerPost task = new getOwnerPost();
								task.execute("http://mobileads.example" + "/tick-get-owner-post");
							}
						}
					});

				}

				// The first response creates the adapter; later ones hand the whole accumulated
				// array to the existing adapter.
				if (adapter == null) {
					// Set Adapter to Gridview
					adapter = new MatchActDetailGridViewAdapter(
							getActivity(), thumbnail);
					gridView.setAdapter(adapter);
				} else {
					adapter.updateGridData(getActivity(), thumbnail);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}
}
