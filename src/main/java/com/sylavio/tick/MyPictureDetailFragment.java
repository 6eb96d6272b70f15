/*
 * Shows one post's details: onCreateView reads the logged-in user from the session, starts a
 * background request for the post and wires the back and like buttons. The getSelectedPost task
 * posts a JSON body through PostToGetSelectedPostFromGrid, then on the main thread copies the
 * reply into instance fields and, when the status is "200", into the text and image views. A like
 * tap changes liked and likes locally at once, then runs likePost, whose LikeAPost body reuses the
 * static user fields with the post id and coordinates. Both requests build a JSON POST the same
 * way and read the reply with convertInputStreamToString.
 */
package com.sylavio.tick;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sylavio.classes.ImageLoader;
import com.sylavio.classes.NoneProgressBarImageLoader;
import com.sylavio.classes.TickUserSessionManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

import brilador.MainClass;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dismissing this fragment only hides it: both the back button and Exit set the root view to GONE,
 * so the fragment and its fields stay alive.
 */
public class MyPictureDetailFragment extends Fragment {
	static final String TAG = "MyPictureDetailFragment";
	/**
	 * The user's fields are static, so every instance shares them. The post's own fields belong to
	 * each instance, so a like goes to this screen's post.
	 */
	static String app_id = "123", app_key = "123", user_id = "", password = "123456", user_guid = "";
	String like_post_id = "", longitude = "", latitude = "", post_id = "2", user_name = "",
			post_date = "", description = "", liked = "";
	/**
	 * Starts at 0, is replaced by the server's count once the details load, and then moves up or
	 * down by one on each like tap.
	 */
	int likes = 0;
	static boolean fragmentAlreadyLoaded = false;
	Fragment fragobj;
	MainClass mainObj;
	TickUserSessionManager tickSession;
	ImageView img_back, img_selected, img_like, img_commend, img_report, img_user;
	TextView tv_username, tv_hour, tv_des, tv_likes;
	ImageLoader imageLoader;
	NoneProgressBarImageLoader noneProgressBarImageLoader;
	ProgressBar progess_bar;
	@SuppressLint("HandlerLeak")
	private Handler myHandler = new Handler();

	Runnable updater;

	public MyPictureDetailFragment() {

		// Empty constructor
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(
				R.layout.tick_fragment_my_picture_detail, container, false);
		fragobj = new MyPictureDetailFragment();
		imageLoader = new ImageLoader(getActivity());
		noneProgressBarImageLoader = new NoneProgressBarImageLoader(
				getActivity());

		mainObj = new MainClass();

		tickSession = new TickUserSessionManager(getActivity());

		// Get the logged-in user's details
		HashMap<String, String> user = tickSession.getUserDetails();
		// The session's "name" entry holds a JSON string with user_guid and email; any failure is
		// swallowed, so the static fields keep what an earlier instance stored, or "" at first.
		try{
	JSONObject jsonObject = new JSONObject(user.get("name"));
	user_guid = jsonObject.getString("user_guid");
	user_id = jsonObject.getString("email");
	Log.d("user guild in MyPictureDetailFragment", ""+user_guid);
	Log.d("user emial in MyPictureDetailFragment", ""+user_id);
}catch(Exception e){}
		
		// Get post id
		Bundle bundle = this.getArguments();
		// Without arguments post_id keeps its default "2".
		if (bundle != null) {
			post_id = bundle.getString("post_id");
		}
		// get Selected post details from server.
		getSelectedPost post = new getSelectedPost();
		// Starting the task before the views are looked up works because onPostExecute runs on the
		// main thread, which cannot run it until this method has returned and every view field is
		// set.
		post.execute(mainObj.server_url + "/tick-get-post");
		// get the view references
		img_selected = (ImageView) rootView
				.findViewById(R.id.img_post);
		img_like  = (ImageView) rootView
				.findViewById(R.id.img_like);
		img_commend = (ImageView) rootView
				.findViewById(R.id.img_comment);
		img_user = (ImageView) rootView
				.findViewById(R.id.img_user);
		tv_username = (TextView) rootView
				.findViewById(R.id.tv_user_name);
		tv_hour= (TextView) rootView
				.findViewById(R.id.tv_hour);
		 tv_des = (TextView) rootView
				 .findViewById(R.id.tv_status);
		 tv_likes = (TextView) rootView
				 .findViewById(R.id.tv_likecount);
			progess_bar = (ProgressBar) rootView.findViewById(R.id.progress_bar);		
		img_back = (ImageView)rootView.findViewById(R.id.img_back_matchdetail);
		img_back.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Hides the root view instead of removing the fragment.
                getView().setVisibility(View.GONE);
            }           
        });
		img_like.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
            	// toggle like state.
            	if(liked.equals("1")){
            		// set to not liked.
            		img_like.setImageDrawable(getResources().getDrawable(R.drawable.icon_like));
            		// change numbers of like
            		liked="0";
            		// Example: liked "1" with likes 5 becomes "0" with 4 and shows "4 likes".
            		likes--;
            		tv_likes.setText(""+ likes+" likes");
            		
            	}else{
            		// set to liked
    				img_like.setImageDrawable(getResources().getDrawable(R.drawable.icon_like_act));
    				// change numbers of like
    				liked="1";
    				// Before the details arrive liked is "", so a first tap lands here and turns 0
    				// into 1.
    				likes++;
    				tv_likes.setText(""+ likes+" likes");
            	}
            	// This sends the post_id argument, known before the details arrive.
            	new likePost().execute(mainObj.server_url
						+ "/tick-like-post");
            }           
        });
		 return rootView;
	}

	/**
	 * Same effect as the back button; getView() is null once the view is destroyed, so this must
	 * be called only while the view exists.
	 */
	public void Exit() {
		getView().setVisibility(View.GONE);
	}

	// this class will get the post details
	private class getSelectedPost extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... urls) {
			Log.d("Url ", "" + urls[0]);
			return PostToGetSelectedPostFromGrid(urls[0]);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(String result) {

			// result is never null, because both request methods start from "", so Log.i always
			// gets a message.
			Log.i("Return getPost result :", result);
			if (!isAdded())
				return; // the screen is gone: nothing to show
			JSONObject jsonObject;
			try {

				// An empty reply from a failed request, or "Did not work!", makes this constructor
				// throw JSONException, caught below, so no field or view changes.
				jsonObject = new JSONObject(result);
				// get the status
				String status = jsonObject.getString("status");

				// Image paths in the reply are relative; for example image_url "a.jpg" becomes
				// server_url + "/uploads/tick/a.jpg".
				String img_url = mainObj.server_url + "/uploads/tick/"
						+ jsonObject.getString("image_url");

				String img_profile = mainObj.server_url + "/uploads/tick/"
						+ jsonObject.getString("img_profile");
				// tv_hour shows fdate, while post_date is only stored.
				String hour =
						jsonObject.getString("fdate");
				// The fields are overwritten even when the status is not "200", so a later like
				// toggle uses these values.
				user_name=jsonObject.getString("user_name");
				post_date=jsonObject.getString("post_date");
				description = jsonObject.getString("description");
				liked=jsonObject.getString("liked");
				// getInt throws JSONException when likes is missing or not a number; the fields
				// assigned above keep their new values and the views stay unfilled.
				likes = jsonObject.getInt("likes");
				latitude = jsonObject.getString("latitude");
				longitude = jsonObject.getString("longitude");
				like_post_id = jsonObject.getString("post_id");
				
				Log.d("user name is :", user_name);
				Log.d("Post date is : ", post_date);
				Log.d("Description is , ", description);
				Log.d("liek or not is : ", liked);
				Log.d("number of like is :", ""+likes);
			
				if (status.equals("200")) {

					Log.w("get post url image is : ", img_url);
					tv_username.setText(user_name);
					tv_hour.setText(hour);
					tv_des.setText(description);
					tv_likes.setText(""+ likes +" likes");

					imageLoader.DisplayImage(img_url, img_selected, progess_bar);
					noneProgressBarImageLoader.DisplayImage(img_profile, img_user);
				
					// check for liked
					if(liked.equals("1")){
						// Only the liked icon is set here; an unliked post keeps the drawable the
						// layout starts with.
						img_like.setImageDrawable(getResources().getDrawable(R.drawable.icon_like_act));
					}
				}

			}

			catch (JSONException e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * This runs on the AsyncTask background thread and reads the fields. It returns "" when
	 * any exception occurs.
	 */
	public String PostToGetSelectedPostFromGrid(String url) {
		String result = "";
		InputStream inputStream = null;
		try {
			// A new client is made per call; the body is the static user fields plus this
			// instance's post_id, and nothing here touches views, so running off the main thread
			// is fine.
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(url);

			String json = "";

			JSONObject jsonObject = new JSONObject();
			jsonObject.accumulate("app_id", app_id);
			jsonObject.accumulate("app_key", app_key);
			jsonObject.accumulate("user_id", user_id);
			jsonObject.accumulate("post_id", post_id);
			jsonObject.accumulate("user_guid", user_guid);
			Log.d("user id is : ", user_id);
			Log.d("post id is : ", post_id);
			
			json = jsonObject.toString();

			StringEntity se = new StringEntity(json);
			httpPost.setEntity(se);

			httpPost.setHeader("Accept", "application/json");
			httpPost.setHeader("Content-type", "application/json");

			HttpResponse httpResponse = httpclient.execute(httpPost);

			inputStream = httpResponse.getEntity().getContent();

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

	private class likePost extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... urls) {
			Log.d("Url ", "" + urls[0]);
			return LikeAPost(urls[0]);
		}

		@Override
		protected void onPostExecute(String result) {

			Log.i("Like Post Return Result : ", result);

			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(result);
				// the response must carry both fields
				jsonObject.getString("status");
				jsonObject.getString("unlike");
			}

			catch (JSONException e) {
				e.printStackTrace();
			}

			Log.d("Return Newer result :", result);
		}

	}

	/**
	 * Builds and sends its request the same way as PostToGetSelectedPostFromGrid, on the likePost
	 * background thread, adding the post's longitude and latitude, which are still "" if the
	 * details have not loaded. Returns "" on any exception and "Did not work!" when the entity
	 * gives no content stream.
	 */
	public String LikeAPost(String url) {
		String result = "";
		InputStream inputStream = null;
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(url);

			String json = "";

			JSONObject jsonObject = new JSONObject();
			jsonObject.accumulate("app_id", app_id);
			jsonObject.accumulate("app_key", app_key);
			jsonObject.accumulate("user_id", user_id); // current user id
			jsonObject.accumulate("post_id", post_id);
			jsonObject.accumulate("longitude", longitude);
			jsonObject.accumulate("latitude", latitude);
			jsonObject.accumulate("user_guid", user_guid);
			Log.i("User id is : ", user_id);
			Log.i("Post id is : ", post_id);
			json = jsonObject.toString();

			StringEntity se = new StringEntity(json);
			httpPost.setEntity(se);

			httpPost.setHeader("Accept", "application/json");
			httpPost.setHeader("Content-type", "application/json");

			HttpResponse httpResponse = httpclient.execute(httpPost);

			inputStream = httpResponse.getEntity().getContent();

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

	// read the response body into a string
	private static String convertInputStreamToString(InputStream inputStream)
			throws IOException {
		// Lines are joined without their terminators, so a body of two lines `{"a":` and `1}`
		// becomes `{"a":1}`; whitespace between JSON tokens can be dropped without changing the
		// parse.
		BufferedReader bufferedReader = new BufferedReader(
				new InputStreamReader(inputStream));
		String line = "";
		String result = "";

		while ((line = bufferedReader.readLine()) != null)
			result += line;

		// The stream is closed here after the whole body is read; the callers never close it
		// themselves.
		inputStream.close();
		return result;

	}

}
