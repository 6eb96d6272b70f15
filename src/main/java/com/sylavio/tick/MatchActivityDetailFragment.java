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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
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

public class MatchActivityDetailFragment extends Fragment {

	TickUserSessionManager tickSession;
	MainClass mainObj;
	NoneProgressBarImageLoader noneProgressBarImageLoader;
	ImageView img_back;
	TextView tv_mat_user, tv_mat_user_name, tv_mat_post_count;

	// test variable
	static String app_id = "123";
	static String app_key = "123";
	static String user_id = "demo_user";
	static String post_id = "demo_user";
	static String longitude = "0";
	static String latitude = "0";
	String user_guid = "";
	int nrow = 0;

	Fragment fragobj;
	FragmentTransaction trans;

	// for matchActivityFragment
	GridView gridView;
	/**
	 * Both lists grow with every page and are never cleared in this class.
	 */
	List grid_image = new ArrayList(); // populate data from web server
	List list_post_id = new ArrayList();
	String[] thumbnail;
	String[] array_post_id;
	MatchActDetailGridViewAdapter adapter;

	Button btn_match;

	String[] img_matcher;
	ImageView img_mat_pro;
	String mat_user_pro = "";
	String mat_user_name = "";
	String mat_post_count = "";
	String fragment = "";

	boolean isVisible = false;

	Runnable updater;

	// for fill more data
	boolean scrollMore = true;

	boolean fragmentAlreadyLoaded = false;
	private Handler myHandler = new Handler();

	// for loop auto match
	int get_nearby_counter = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.tick_fragment_match_activity_detail, container, false);

		// instantiate sessionManger and image loader
		tickSession = new TickUserSessionManager(getActivity());
		mainObj = new MainClass();
		noneProgressBarImageLoader = new NoneProgressBarImageLoader(
				getActivity());

		Bundle arg = getArguments();
		if (arg != null) {
			user_guid = arg.getString("mat_user_guid");
			mat_user_pro = arg.getString("mat_user_pro");
			mat_user_name = arg.getString("mat_user_name");
			mat_post_count = arg.getString("mat_post_count");
			fragment = arg.getString("fragment");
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

		// exit match detail fragment
		img_back = (ImageView) rootView.findViewById(R.id.img_match_back);
		img_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This only hides the view. The fragment stays added.
				MatchActivityDetailFragment.this.getView().setVisibility(
						View.GONE);
			}
		});

		btn_match = (Button) rootView.findViewById(R.id.btn_match);
		btn_match.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isVisible = true;
			}
		});

		// fragmentAlreadyLoaded lives on the instance, so a view recreated for the same fragment
		// does not fetch again.
		if (savedInstanceState == null && fragmentAlreadyLoaded == false) {
			fragmentAlreadyLoaded = true;
			nrow = 0; // set 0 for get the first load data
			// call AsycnTask for fetch data from json
			getOwnerPost mTask = new getOwnerPost();
			mTask.execute("http://api.example" + "/tick-get-owner-post");
		}

		gridView = (GridView) rootView.findViewById(R.id.matcher_gridview);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {

				// fragment transection
				fragobj = new MatchPhotoDetailFragment();

				// Supply post id as an argument.
				Bundle args = new Bundle();
				// position indexes array_post_id because it is built in the same loop and order as
				// the thumbnails. It stays null until the first response is parsed.
				args.putString("post_id", array_post_id[position]);
				fragobj.setArguments(args);
				trans = getActivity().getSupportFragmentManager()
						.beginTransaction();
				// Any other value commits a transaction that adds nothing.
				if (fragment.equals("Like")) {
					trans.add(R.id.root_frame_like, fragobj,
							"LikePhotoDetail");
				} else if (fragment.equals("Home")) {
					trans.add(R.id.root_frame_home, fragobj,
							"HomePhotoDetail");
				} else if (fragment.equals("Match")) {
					trans.add(R.id.root_frame_match, fragobj,
							"MatchPhotoDetail");
				}

				((Tick) getActivity()).setPhotoDetai(true);

				trans.commit();

			}
		});

		return rootView;
	}

	public void Exit() {
		getView().setVisibility(View.GONE);
	}

	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		// isVisibleToUser is true if fragment is visible
		// to user and false otherwise
		if (isVisible()) { // Make sure fragment is added to an activity
			if (!isVisibleToUser) {
				Log.i("MactchDetailFragment is invisible", "INVISIBLE");
			} else {
				Log.i("MactchDetailFragment is visible", "VISIBLE");
			}
		}
	}

	public void matchDialog() {
		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.tick_dialog_match);

		// Set the background image of dialog background using colorDrawable
		Drawable myDrawable = new ColorDrawable(Color.BLACK);
		// An alpha of 100 out of 255 makes the black about 39% opaque.
		myDrawable.setAlpha(100);

		dialog.getWindow().setBackgroundDrawable(myDrawable);

		dialog.show();
	}

	/**
	 * The request body is built from the fields. The method returns "" when an exception
	 * occurs and "Did not work!" when the entity has no stream. Neither parses as a JSON array.
	 */
	public String PostToOwnerPost(String url) {
		InputStream inputStream = null;
		String result = "";
		try {
			// impilement HttpClient
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(url);

			JSONObject jsonObject = new JSONObject();
			jsonObject.accumulate("app_id", app_id);
			jsonObject.accumulate("app_key", app_key);
			jsonObject.accumulate("user_id", user_id);
			jsonObject.accumulate("post_id", post_id);
			jsonObject.accumulate("longitude", longitude);
			jsonObject.accumulate("latitude", latitude);
			jsonObject.accumulate("nrow", nrow + "");
			jsonObject.accumulate("user_guid", user_guid);

			Log.v("user id from MatchFragment is : ", user_id);
			Log.v("nrow from MatchFragment is : ", nrow + "");

			String json = jsonObject.toString();

			StringEntity se = new StringEntity(json);
			httpPost.setEntity(se);
			httpPost.setHeader("Accept", "application/json");
			httpPost.setHeader("Content-type", "application/json");

			HttpResponse httpResponse = httpclient.execute(httpPost);

			// read the response content
			inputStream = httpResponse.getEntity().getContent();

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

	private static String convertInputStreamToString(InputStream inputStream)
			throws IOException {
		BufferedReader bufferedReader = new BufferedReader(
				new InputStreamReader(inputStream));
		String result = "";
		String line = "";
		// Lines are joined without separators, so line breaks are dropped.
		while ((line = bufferedReader.readLine()) != null)
			result += line;

		inputStream.close();
		return result;

	}

	private class getOwnerPost extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... urls) {

			Log.d("Url ", "" + urls[0]);

			return PostToOwnerPost(urls[0]);
		}

		// onpostExecute displays the result of the AsynTask.
		@Override
		@SuppressLint("NewApi")
		protected void onPostExecute(String result) {

			Log.i("Return getOwnerPost result :", result);

			scrollMore = true;
			// Parse image_url and post_id of each post (last entry is skipped)
			try {
				JSONArray arr = new JSONArray(result);
				// nrow advances once a page is parsed, so the next request asks for the following
				// page, and a failed one is asked for again.
				++nrow;

				// The loop stops at length() - 1, so the last element of every page is never
				// shown. A page of zero or one element adds nothing.
				for (int i = 0; i < arr.length() - 1; i++) {
					grid_image.add("http://api.example" + "/uploads/tick/"
							+ arr.getJSONObject(i).getString("image_url"));
					list_post_id.add(arr.getJSONObject(i).getString("post_id"));
				}

				// thumbnail is a snapshot of every image loaded so far, not only this page.
				thumbnail = (String[]) grid_image
						.toArray(new String[grid_image.size()]);
				array_post_id = (String[]) list_post_id
						.toArray(new String[list_post_id.size()]);

				// auto load more posts
				if (get_nearby_counter < 3) { // loop 3 times
					get_nearby_counter++;
					// call AsycnTask for fetch data from json
					getOwnerPost mTask = new getOwnerPost();
					mTask.execute("http://api.example" + "/tick-get-owner-post");
					isVisible = true;
				} else {
					gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
						@Override
						public void onScrollStateChanged(AbsListView view,
								int scrollState) {
						}

						@Override
						public void onScroll(AbsListView view,
								int firstVisibleItem, int visibleItemCount,
								int totalItemCount) {
							final int lastItem = firstVisibleItem
									+ visibleItemCount;
							// Example: firstVisibleItem 10 and visibleItemCount 6 give lastItem
							// 16. With totalItemCount 18, 16 >= 15, so a load starts. scrollMore
							// stays false until onPostExecute, so scrolling starts only one
							// request at a time.
							if (lastItem >= (totalItemCount - 3)
									&& scrollMore == true) {
								scrollMore = false;
								getOwnerPost mTask = new getOwnerPost();
								mTask.execute("http://api.example"
										+ "/tick-get-owner-post");

							}
						}
					});
				}

				// The adapter is created once, and only while attached to an activity. Later pages
				// hand it the full cumulative array.
				if (adapter == null) {
					if (getActivity() != null) {
						adapter = new MatchActDetailGridViewAdapter(
								getActivity(), thumbnail);
						gridView.setAdapter(adapter);
					}
				} else {
					adapter.updateGridData(getActivity(), thumbnail);
				}
			} catch (JSONException j) {
				j.printStackTrace();
			}
		}
	}

}
