/*
 * Shows the comments on one post and lets the user add one. onCreate copies the post id from the
 * intent and the user's ids from the session into static fields, then starts getComments.
 * getComments posts those fields as JSON and puts the returned comments at the front of four
 * parallel lists. Those lists are copied into arrays and handed to CommentListAdapter. The send
 * button adds the typed comment to the lists right away, redraws the list, and only then starts
 * addComment, which shows a toast if the server does not answer with status "200".
 */
package com.sylavio.tick;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sylavio.adapter.CommentListAdapter;
import com.sylavio.classes.NoneProgressBarImageLoader;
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
import org.json.JSONObject;

public class CommentActivity extends ActionBarActivity
{
	final static String TAG = "CommentActivity";

	/**
	 * Static, so the static request helpers can read them when they build JSON bodies; each
	 * onCreate overwrites them, and they keep their last values between activity instances.
	 */
	static String post_id = "";
	static String user_id = "";
	static String user_guid = "";

	static String app_id = "123";
	static String app_key = "123";

	/**
	 * Sent as cmt_id with the fetch request; after a load it holds the cmt_id of the
	 * second-to-last array element.
	 */
	static int cmt_id;

	static String description = "";
	static String latitude = "";
	static String longitude = "";
	static int nrow = 0;

	PullToRefreshListView listView;

	/**
	 * Parallel lists: index i of each list describes the same comment, so every add must touch all
	 * four at the same position.
	 */
	List list_comment = new ArrayList();
	List list_duration = new ArrayList();
	List list_user_name = new ArrayList();
	List list_profile_image = new ArrayList();

	String full_name = "";

	String[] comment;
	String[] duration;
	String[] user_name;
	String[] img_user_path;
	String[] profile_image;
	CommentListAdapter adapter;

	EditText et_comment;

	ImageView img_back;
	ImageView img_refresh;
	ImageView img_send;
	ImageView img_user;

	TickUserSessionManager tickSession;

	TextView tv_comment_status;
	TextView tv_post_duration;

	String comment_status = "";
	String duration_post = "";
	String post_user_pro = "";

	MainClass mainObj;

	NoneProgressBarImageLoader noneProgressBarImageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);

		getSupportActionBar().hide();

		tickSession = new TickUserSessionManager(this);

		mainObj = new MainClass();

		noneProgressBarImageLoader = new NoneProgressBarImageLoader(
				getApplicationContext());

		Bundle extras = getIntent().getExtras();
		
		// Without extras, post_id keeps whatever a previous instance stored in the static field.
		if (extras != null)
		{
			String media_id = extras.getString("post_id");
			comment_status = extras.getString("comment_status");
			duration_post = extras.getString("post_duration");
			post_user_pro = extras.getString("post_user_pro");

			Log.d("Media is is ", media_id);

			post_id = media_id;

		}

		// Reset so the first fetch sends 0 rather than an id left over from an earlier instance.
		cmt_id = 0;

		HashMap<String, String> user = tickSession.getUserDetails();

		// The session's "name" entry holds a JSON string; if it fails to parse, the ids and
		// full_name stay at their previous or empty values.
		try
		{
			JSONObject jsonObj = new JSONObject(
					user.get("name"));

			user_guid = jsonObj.getString("user_guid");
			user_id = jsonObj.getString("email");

			full_name = jsonObj
					.getString("first_name") + " "
					+ jsonObj.getString("last_name");

		}
		catch (Exception e)
		{

		}
		Log.d("CommentActivity pos id is ", post_id);
		Log.d("CommentActivity user guild ", "" + user_guid);
		Log.d("CommentActivity user emial ", "" + user_id);

		// onPostExecute runs later on the UI thread, after onCreate returns, so listView and
		// et_comment are already assigned when the results arrive.
		getComments getCommentsTask = new getComments();

		getCommentsTask.execute("http://api.example" + "/tick-get-comments");

		tv_comment_status = (TextView) findViewById(R.id.tv_comment_status);

		tv_comment_status.setText(comment_status);

		tv_post_duration = (TextView) findViewById(R.id.tv_post_duration);

		tv_post_duration.setText(duration_post);

		img_user = (ImageView) findViewById(R.id.img_user);

		noneProgressBarImageLoader.DisplayImage(post_user_pro, img_user);

		img_back = (ImageView) findViewById(R.id.img_back);

		img_back.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		et_comment = (EditText) findViewById(R.id.et_comment);

		listView = (PullToRefreshListView) findViewById(R.id.comment_listview);

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener()
		{

			@Override
			public void onRefresh(PullToRefreshBase refreshView)
			{
				// Pulling only ends the refresh animation; comments are not fetched again.
				listView.onRefreshComplete();
			}
		});

		registerForContextMenu(listView);

		img_send = (ImageView) findViewById(R.id.img_send_comment);

		img_send.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{	
				// Stored in the static field because addComment copies it in its field initializer
				// when the task is constructed two steps below.
				description = et_comment.getText().toString();
				
				// The row is shown before the server confirms it and is not removed if posting
				// fails.
				list_comment.add(description);
				
				list_duration.add("just now");
				
				list_user_name.add("<b>" + TextUtils.htmlEncode(full_name) + "</b>");				

				// Picture order: the stored profile URL, then the Graph picture for the Facebook
				// user id, then a fixed default picture.
				if (!tickSession.getUserImageProfileUrl().equals(""))
				{
					list_profile_image.add(tickSession.getUserImageProfileUrl());
				}
				else
				{
					if (tickSession.getIsFacebookLogin())
					{
						String profile_image = "https://graph.facebook.com/"
								+ tickSession.getFacebookUserId()
								+ "/picture?type=large";

						list_profile_image.add(profile_image);
					}
					else
					{
						// default picture when no profile image is known
						String profile_image = "https://graph.facebook.com/100000000000000"
								+ "/picture?type=large";

						list_profile_image.add(profile_image);
					}
				}
				


				// The adapter takes arrays, so each list is copied again after every change.
				comment = (String[]) list_comment
						.toArray(new String[list_comment.size()]);

				duration = (String[]) list_duration
						.toArray(new String[list_duration.size()]);

				user_name = (String[]) list_user_name
						.toArray(new String[list_user_name.size()]);
				
				profile_image = (String[]) list_profile_image
						.toArray(new String[list_profile_image.size()]);

				setCommentListAdapter();

				addComment addCommentTask = new addComment();

				addCommentTask.execute("http://api.example" + "/tick-add-comment");
			}
		});

	}

	/**
	 * The first call creates and attaches the adapter; later calls pass the new arrays to the same
	 * adapter.
	 */
	public void setCommentListAdapter()
	{
		if (adapter == null)
		{
			adapter = new CommentListAdapter(CommentActivity.this,
					img_user_path, comment, duration, user_name, profile_image);
			listView.setAdapter(adapter);
		}
		else
		{
			adapter.updateData(img_user_path, comment, duration, user_name,
					profile_image);
		}

		// Selects a high position to scroll toward the newest rows.
		listView.getRefreshableView().setSelection(999);

		// Clears the input after every refresh, including the one at the end of the initial load.
		et_comment.setText("");
	}

	/**
	 * Blocking network call, run from getComments.doInBackground; returns the response body, "Did
	 * not work!" when there is no stream, or "" after an exception.
	 */
	public static String getCommentsOnPost(String url)
	{
		String result = "";
		try
		{
			HttpClient httpclient = new DefaultHttpClient();

			HttpPost httpPost = new HttpPost(url);

			JSONObject jsonObject = new JSONObject();

			// Each key is added once to a new object, so accumulate stores a plain value here and
			// no array.
			jsonObject.accumulate("app_id", app_id);
			jsonObject.accumulate("app_key", app_key);

			jsonObject.accumulate("user_id", user_id);
			jsonObject.accumulate("user_guid", user_guid);
			jsonObject.accumulate("post_id", post_id);
			jsonObject.accumulate("cmt_id", cmt_id);

			Log.i("CommentActivity user id is ", user_id);
			Log.i("CommentActivity user guid is ", user_guid);
			Log.i("CommentActivity post_id ", post_id);

			String json = jsonObject.toString();

			StringEntity se = new StringEntity(json);

			httpPost.setEntity(se);

			// set httpPost Headers
			httpPost.setHeader("Accept", "application/json");
			httpPost.setHeader("Content-type", "application/json");

			HttpResponse httpResponse = httpclient.execute(httpPost);
			InputStream inputStream = httpResponse.getEntity().getContent();

			if (inputStream != null)
			{
				result = convertInputStreamToString(inputStream);
				Log.d("create url with json data :", "success");
			}
			else
			{
				result = "Did not work!";
			}

		}
		catch (Exception e)
		{
			Log.d("InputStream", "" + e.getLocalizedMessage());
		}

		return result;
	}

	/**
	 * Same request shape as getCommentsOnPost, plus description and the static latitude and
	 * longitude, which nothing in this class sets beyond "".
	 */
	public static String commentOnPost(String url, String description)
	{
		String result = "";
		try
		{
			HttpClient httpclient = new DefaultHttpClient();

			HttpPost httpPost = new HttpPost(url);

			JSONObject jsonObject = new JSONObject();

			jsonObject.accumulate("app_id", app_id);
			jsonObject.accumulate("app_key", app_key);

			jsonObject.accumulate("user_id", user_id);
			jsonObject.accumulate("user_guid", user_guid);
			jsonObject.accumulate("latitude", latitude);
			jsonObject.accumulate("longitude", longitude);
			jsonObject.accumulate("description", description);
			jsonObject.accumulate("post_id", post_id);

			Log.i("CommentActivity user id is ", user_id);
			Log.i("CommentActivity user guid is ", user_guid);
			Log.i("CommentActivity post_id ", post_id);
			Log.i("CommentActivity description ", description);

			String json = jsonObject.toString();

			StringEntity se = new StringEntity(json);

			httpPost.setEntity(se);

			// set httpPost Headers
			httpPost.setHeader("Accept", "application/json");
			httpPost.setHeader("Content-type", "application/json");

			HttpResponse httpResponse = httpclient.execute(httpPost);
			InputStream inputStream = httpResponse.getEntity().getContent();

			if (inputStream != null)
			{
				result = convertInputStreamToString(inputStream);
				Log.d("create url with json data :", "success");
			}
			else
			{
				result = "Did not work!";
			}

		}
		catch (Exception e)
		{
			Log.d("InputStream", "" + e.getLocalizedMessage());
		}

		return result;
	}

	/**
	 * Joins the lines without separators, which leaves a JSON body valid; bytes are decoded with
	 * the platform default charset.
	 */
	private static String convertInputStreamToString(InputStream inputStream)
			throws IOException
	{
		BufferedReader bufferedReader = new BufferedReader(
				new InputStreamReader(inputStream));
		String line = "";
		String result = "";
		while ((line = bufferedReader.readLine()) != null)
			result += line;

		inputStream.close();
		return result;

	}

	private class getComments extends AsyncTask<String, Void, String>
	{
		@Override
		protected String doInBackground(String... urls)
		{
			Log.d("Url ", "" + urls[0]);

			return getCommentsOnPost(urls[0]);
		}

		// onPostExecute displays the results of the AsyncTask.
		@Override
		protected void onPostExecute(String result)
		{
			Log.i("CommentActivity getComments return result : ", result);

			try
			{
				// A non-array body such as "" or "Did not work!" throws here, so the catch below
				// leaves the lists unchanged.
				JSONArray jsonArray = new JSONArray(result);

				Log.w("CommentActivity JSON Lenght ", "" + jsonArray.length());

				// the last array element is skipped
				int loop_length = (jsonArray.length() - 1) - 1;
				
				// Insertion index: walking i downward while this rises puts element 3 at index 0,
				// element 2 at index 1, and so on, ahead of any rows already in the lists.
				int end_position = 0;

				for (int i = loop_length; i >= 0; i--)
				{
					list_user_name.add(end_position, "<b>" + TextUtils.htmlEncode(jsonArray.getJSONObject(i).getString("cmt_user_name")) + "</b>");
					
					list_comment.add(end_position, jsonArray.getJSONObject(i).getString("cmt_text"));
					
					list_duration.add(end_position, jsonArray.getJSONObject(i).getString("fdate"));
					
					list_profile_image.add(end_position, "http://api.example" + "/uploads/tick/"
							+ jsonArray.getJSONObject(i).getString("pro_image_url"));

					// Reads the same fixed element on every pass, so the result does not depend on
					// i.
					cmt_id = jsonArray
							.getJSONObject((jsonArray.length() - 1) - 1).getInt("cmt_id");

					Log.w("CommentActivity comment id is ", "" + cmt_id);
					
					end_position ++;
				}
				
				user_name = (String[]) list_user_name.toArray(new String[list_user_name.size()]);

				comment = (String[]) list_comment
						.toArray(new String[list_comment.size()]);

				duration = (String[]) list_duration
						.toArray(new String[list_duration.size()]);
				
				profile_image = (String[]) list_profile_image.toArray(new String[list_profile_image.size()]);

				setCommentListAdapter();
			}
			catch (Exception e)
			{
			}

		}
	}

	private class addComment extends AsyncTask<String, Void, String>
	{
		/**
		 * Copied when the task is built on the UI thread, so a second send that changes
		 * description cannot alter what this task posts.
		 */
		String text = description; // this comment's own text, taken when it is sent

		@Override
		protected String doInBackground(String... urls)
		{
			Log.d("Url ", "" + urls[0]);

			return commentOnPost(urls[0], text);
		}

		@Override
		protected void onPostExecute(String result)
		{
			Log.i("CommentActivity addComment return result : ", result);

			try
			{
				JSONObject jsonObject = new JSONObject(result);

				String status = jsonObject.getString("status");

				// Any status other than "200", or a body that is not a JSON object with a status,
				// leads to the toast.
				if (status.equals("200"))
				{

				}
				else
					Toast.makeText(CommentActivity.this, "Could not post the comment", Toast.LENGTH_SHORT).show();

			}
			catch (Exception e)
			{
				Toast.makeText(CommentActivity.this, "Could not post the comment", Toast.LENGTH_SHORT).show();
			}

		}
	}
	
	/**
	 * Inserts emotText at the cursor and draws dr over those characters. For example, with the
	 * cursor at 4 and ":)" inserted, the selection moves to 6 and the span covers 4 to 6.
	 */
	private void addImageBetweentext(Drawable dr, String emotText)
	{

		// Without bounds the ImageSpan would have no size to draw.
		dr.setBounds(0, 0, dr.getIntrinsicWidth(), dr.getIntrinsicHeight());

		int cursor = 0;

		cursor = et_comment.getSelectionStart();

		et_comment.getText().insert(cursor, emotText);

		cursor = et_comment.getSelectionStart();

		SpannableStringBuilder builder = new SpannableStringBuilder(
				et_comment.getText());

		ImageSpan span = new ImageSpan(dr);

		int start = cursor - emotText.length();

		builder.setSpan(span, start, cursor,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		// Putting the spanned text back moves the cursor, so it is restored on the next line.
		et_comment.setText(builder);

		et_comment.setSelection(cursor);

	}

}
