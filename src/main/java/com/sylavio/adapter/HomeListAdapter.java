/*
 * Turns parallel arrays, one entry per post and all indexed by the same position, into feed rows,
 * reusing each row's ViewHolder. The constructor reads the logged-in user's id and guid from the
 * TickUserSessionManager JSON. A tap on the like icon sends them to the like service in a
 * background likePost task, which flips liked and likes for that row and redraws the list. A tap
 * on the comment icon opens CommentActivity for the post. A tap on the poster's picture or name
 * adds a MatchActivityDetailFragment for that poster. updateData swaps in a new set of arrays.
 */
package com.sylavio.adapter;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sylavio.classes.ImageLoader;
import com.sylavio.classes.NoneProgressBarImageLoader;
import com.sylavio.classes.TickUserSessionManager;
import com.sylavio.tick.CommentActivity;
import com.sylavio.tick.MatchActivityDetailFragment;
import com.sylavio.tick.R;
import com.sylavio.tick.Tick;

import brilador.MainClass;

import java.io.InputStream;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * The home feed rows: poster, age of the post, picture, description, likes and the latest
 * comments. Only the arrays the rows show are kept.
 */
public class HomeListAdapter extends BaseAdapter {

	FragmentActivity act;
	/**
	 * Every array must hold at least as many entries as post_id, because getCount uses its length
	 * and getView reads each array at the same position.
	 */
	String[] user_name, description, image_url, post_id, liked, duration_post,
			profilepic_path, fbk_id, user_comment, post_user_guid, post_count;
	/**
	 * image_like holds drawable resource ids, used as the like icon of a post the user has not
	 * liked.
	 */
	Integer[] likes, image_like;
	PullToRefreshListView listView;

	ImageLoader imageLoader;
	NoneProgressBarImageLoader noneProgressBarLoader;
	TickUserSessionManager tickSession;
	/**
	 * Both stay empty when the session JSON cannot be read, and like requests then send empty ids.
	 */
	String user_id = "", user_guid = "";

	public HomeListAdapter(FragmentActivity act, String[] user_name, String[] description, Integer[] likes,
			String[] post_date, int[] user_image, String[] image_url, String[] post_id, Integer[] image_like,
			String[] liked, String[] tick_user_id, String[] duration_post, String[] profilepic_path,
			String[] fbk_id, String[] liked2, Integer[] likes2, String[] user_comment, String[] post_user_guid,
			String[] post_count, ImageView imgDoubleTap, PullToRefreshListView listView) {
		this.act = act;
		this.listView = listView;
		updateData(user_name, description, likes, post_date, user_image, image_url, post_id, image_like,
				liked, tick_user_id, duration_post, profilepic_path, fbk_id, liked2, likes2, user_comment,
				post_user_guid, post_count);
		imageLoader = new ImageLoader(act.getApplicationContext());
		noneProgressBarLoader = new NoneProgressBarImageLoader(act.getApplicationContext());

		tickSession = new TickUserSessionManager(act);
		HashMap<String, String> user = tickSession.getUserDetails();
		// The user JSON is stored under "name", and its "email" field is taken as user_id.
		try {
			JSONObject jsonObject = new JSONObject(user.get("name"));
			user_guid = jsonObject.getString("user_guid");
			user_id = jsonObject.getString("email");
		} catch (Exception e) {
		}
	}

	/**
	 * Stores post_user_guid and post_count itself, because updateDataWithComment keeps the other
	 * shown arrays but not these two. All arrays are kept by reference, so the changes likePost
	 * makes to liked and likes also show in the caller's arrays.
	 */
	public void updateData(String[] user_name, String[] description, Integer[] likes, String[] post_date,
			int[] user_image, String[] image_url, String[] post_id, Integer[] image_like, String[] liked,
			String[] tick_user_id, String[] duration_post, String[] profilepic_path, String[] fbk_id,
			String[] liked2, Integer[] likes2, String[] user_comment, String[] post_user_guid,
			String[] post_count) {
		updateDataWithComment(user_name, description, likes, post_date, user_image, image_url, post_id,
				image_like, liked, tick_user_id, duration_post, profilepic_path, fbk_id, null, 0, false,
				user_comment);
		this.post_user_guid = post_user_guid;
		this.post_count = post_count;
	}

	public void updateDataWithComment(String[] user_name, String[] description, Integer[] likes,
			String[] post_date, int[] user_image, String[] image_url, String[] post_id, Integer[] image_like,
			String[] liked, String[] tick_user_id, String[] duration_post, String[] profilepic_path,
			String[] fbk_id, String liked2, int likes2, boolean b, String[] user_comment) {
		this.user_name = user_name;
		this.description = description;
		this.likes = likes;
		this.image_url = image_url;
		this.post_id = post_id;
		this.image_like = image_like;
		this.liked = liked;
		this.duration_post = duration_post;
		this.profilepic_path = profilepic_path;
		this.fbk_id = fbk_id;
		this.user_comment = user_comment;
	}

	@Override
	public int getCount() {
		// The row count comes from post_id alone.
		return post_id.length;
	}

	@Override
	public Object getItem(int position) {
		// Item and id are the position itself, not a post.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		// A recycled row already carries its ViewHolder as its tag. A new row is inflated, and the
		// ViewHolder constructor tags it.
		if (vi == null) {
			vi = View.inflate(act, R.layout.tick_home_list_item, null);
			new ViewHolder(vi);
		}
		final ViewHolder holder = (ViewHolder) vi.getTag();

		// no uploaded profile photo: fall back to the Facebook picture if there is an id
		final String pro_url;
		// A path equal to the bare profile folder prefix means there is no uploaded picture. A
		// Facebook id longer than 3 characters then gives the Facebook profile picture, and a
		// shorter id gives the default icon.
		if (!profilepic_path[position].equals("http://feed.example" + "/uploads/tick/profile/")) {
			pro_url = profilepic_path[position];
		} else if (fbk_id[position].length() > 3) {
			pro_url = "https://graph.facebook.com/" + fbk_id[position] + "/picture?type=large";
		} else {
			pro_url = null;
		}
		if (pro_url != null) {
			noneProgressBarLoader.DisplayImage(pro_url, holder.img_user);
		} else {
			holder.img_user.setImageResource(R.drawable.icon_default_match_1);
		}

		holder.tv_user_name.setText(user_name[position]);
		holder.tv_hour.setText(duration_post[position]);
		holder.tv_status.setText(description[position]);
		// likes holds Integers, so a count of 5 shows as "5 likes".
		holder.tv_likecount.setText(likes[position] + " likes");
		// Comments arrive as HTML and are shown with their markup rendered.
		holder.tv_comment.setText(Html.fromHtml(user_comment[position]));
		imageLoader.DisplayImage(image_url[position], holder.img_post, holder.progress_bar);
		// "1" marks a post the user liked; any other value shows the row's own image_like
		// drawable.
		if (liked[position].equals("1")) {
			holder.img_like.setImageResource(R.drawable.icon_like_act);
		} else {
			holder.img_like.setImageResource(image_like[position]);
		}

		// Listeners are set again on every call because a recycled row may have shown another
		// post; each listener captures this call's position.
		holder.img_like.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new likePost(position).execute("http://server.example" + "/tick-like-post");
			}
		});

		holder.img_comment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(act, CommentActivity.class);
				i.putExtra("post_id", post_id[position]);
				i.putExtra("comment_status", description[position]);
				i.putExtra("post_duration", duration_post[position]);
				// pro_url is null when the poster has neither picture.
				i.putExtra("post_user_pro", pro_url);
				act.startActivity(i);
			}
		});

		View.OnClickListener openUser = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ends any pull-to-refresh still in progress before the detail opens.
				listView.onRefreshComplete();
				((Tick) act).setUserDetai(true);
				Fragment fragobj = new MatchActivityDetailFragment();
				Bundle bundle = new Bundle();
				bundle.putString("mat_user_guid", post_user_guid[position]);
				bundle.putString("mat_user_pro", profilepic_path[position]);
				bundle.putString("mat_user_name", user_name[position]);
				bundle.putString("mat_post_count", post_count[position]);
				bundle.putString("fragment", "Home");
				fragobj.setArguments(bundle);

				// Added over the feed in root_frame_home, under the tag Tick.onBackPressed looks up.
				FragmentTransaction trans = act.getSupportFragmentManager().beginTransaction();
				trans.add(R.id.root_frame_home, fragobj, "MatchActivityDetailFragment");
				trans.commit();
			}
		};
		holder.img_user.setOnClickListener(openUser);
		holder.tv_user_name.setOnClickListener(openUser);

		return vi;
	}

	/**
	 * Holds a row's views so getView can reach them without searching the layout again.
	 */
	class ViewHolder {
		ImageView img_user, img_post, img_like, img_comment;
		TextView tv_user_name, tv_hour, tv_status, tv_likecount, tv_comment;
		ProgressBar progress_bar;

		public ViewHolder(View v) {
			img_user = (ImageView) v.findViewById(R.id.img_user);
			img_post = (ImageView) v.findViewById(R.id.img_post);
			img_like = (ImageView) v.findViewById(R.id.img_like);
			img_comment = (ImageView) v.findViewById(R.id.img_comment);
			tv_user_name = (TextView) v.findViewById(R.id.tv_user_name);
			tv_hour = (TextView) v.findViewById(R.id.tv_hour);
			tv_status = (TextView) v.findViewById(R.id.tv_status);
			tv_likecount = (TextView) v.findViewById(R.id.tv_likecount);
			tv_comment = (TextView) v.findViewById(R.id.tv_home_comment);
			progress_bar = (ProgressBar) v.findViewById(R.id.progress_bar);
			// getView's getTag relies on this tag being set here.
			v.setTag(this);
		}
	}

	// like or unlike a post: the server toggles it
	public String LikeAPost(String url, String like_post_id) {
		// Returns an empty string when the request throws and "Did not work!" when the response
		// has no content; in both cases likePost's JSON parse fails and nothing changes.
		String result = "";
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(url);

			JSONObject jsonObject = new JSONObject();
			jsonObject.accumulate("app_id", "123");
			jsonObject.accumulate("app_key", "123");
			jsonObject.accumulate("user_id", user_id);
			jsonObject.accumulate("post_id", like_post_id);
			// No location is sent with a like.
			jsonObject.accumulate("longitude", "");
			jsonObject.accumulate("latitude", "");
			jsonObject.accumulate("user_guid", user_guid);
			StringEntity se = new StringEntity(jsonObject.toString());

			httpPost.setEntity(se);
			httpPost.setHeader("Accept", "application/json");
			httpPost.setHeader("Content-type", "application/json");

			// This blocks on the network, which is why likePost calls it from doInBackground and
			// not on the main thread.
			HttpResponse httpResponse = httpclient.execute(httpPost);
			InputStream inputStream = httpResponse.getEntity().getContent();
			if (inputStream != null) {
				result = new MainClass().convertInputStreamToString(inputStream);
			} else {
				result = "Did not work!";
			}
		} catch (Exception e) {
			Log.d("InputStream", "" + e.getLocalizedMessage());
		}
		return result;
	}

	private class likePost extends AsyncTask<String, Void, String> {
		int pos;
		String like_post_id;

		public likePost(int position) {
			pos = position;
			// The post id is captured now so onPostExecute can check that row pos still shows the
			// same post.
			like_post_id = post_id[position];
		}

		@Override
		protected String doInBackground(String... urls) {
			return LikeAPost(urls[0], like_post_id);
		}

		@Override
		protected void onPostExecute(String result) {
			Log.i("Like Post Return Result : ", result);
			try {
				JSONObject jObj = new JSONObject(result);
				// the row may have moved when newer posts came in meanwhile
				if (jObj.getString("status").equals("200") && pos < post_id.length
						&& post_id[pos].equals(like_post_id)) {
					// An "unlike" of "1" means the server removed the like, and any other value
					// means it added one. For example, a post with 4 likes and liked "0" that gets
					// "unlike" "0" ends with liked "1" and 5 likes.
					if (jObj.getString("unlike").equals("1")) {
						liked[pos] = "0";
						likes[pos]--;
					} else {
						liked[pos] = "1";
						likes[pos]++;
					}
					// Redraws the rows so the icon and the count follow the changed arrays.
					notifyDataSetChanged();
				}
			} catch (Exception e) {
			}
		}
	}
}
