/*
 * Binds comment rows for a list view from five parallel arrays, showing a profile picture, the
 * user's name with the comment as HTML text, and the duration text. The row count comes from
 * comment, so the other arrays read in getView must be at least that long. The constructor also
 * reads the signed-in user's guid, email and full name out of a JSON string kept in the session.
 * addSmileySpans turns bracketed numeric drawable ids inside a text into inline 15 by 15 pixel
 * images.
 */
package com.sylavio.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sylavio.classes.ImageLoader;
import com.sylavio.classes.NoneProgressBarImageLoader;
import com.sylavio.classes.TickUserSessionManager;
import com.sylavio.tick.R;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import brilador.MainClass;

import org.json.JSONObject;

public class CommentListAdapter extends BaseAdapter implements
		View.OnClickListener {
	Activity activity;
	String[] comment;
	String[] duration;
	String[] user_name;
	String[] profile_image;
	String[] img_user_path;

	private static LayoutInflater inflater = null;
	public ImageLoader imageLoader;
	public NoneProgressBarImageLoader noneProgressBarLoader;
	public TickUserSessionManager tickSession;
	public MainClass mainObj;

	private final static String USER_GUID = "user_guid";
	private final static String USER_ID = "email";
	private final static String USER_FIRST_NAME = "first_name";
	private final static String USER_LAST_NAME = "last_name";

	/**
	 * These stay at their defaults, empty for full_name and null for user_id and user_guid, when
	 * the session JSON cannot be read.
	 */
	String full_name = "";
	String user_id, user_guid;

	/**
	 * Point at the views of whichever row getView bound most recently.
	 */
	TextView tv_comment, tv_duration;
	
	
	public CommentListAdapter(Activity act, String[] img_user_path,
			String[] comment, String[] duration, String[] user_name,
			String[] profile_image) {

		activity = act;
		this.comment = comment;
		this.img_user_path = img_user_path;
		this.duration = duration;
		this.user_name = user_name;
		this.profile_image = profile_image;
		imageLoader = new ImageLoader(activity.getApplicationContext());
		noneProgressBarLoader = new NoneProgressBarImageLoader(
				activity.getApplicationContext());
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Tick Sesssion
		tickSession = new TickUserSessionManager(activity);
		mainObj = new MainClass();
		// get user data from session
		HashMap<String, String> user = tickSession.getUserDetails();

		// The session map's "name" entry holds a JSON object; any failure, such as a missing key
		// or text that is not JSON, is swallowed and the fields keep their defaults.
		try {
			Log.i("Home Fragment", "" + user.get("name"));
			JSONObject jsonObject = new JSONObject(
					user.get("name"));
			user_guid = jsonObject.getString(USER_GUID);
			user_id = jsonObject.getString(USER_ID);
			full_name = jsonObject.getString(USER_FIRST_NAME) + " "
					+ jsonObject.getString(USER_LAST_NAME);
			Log.d("user guild in home", "" + user_guid);
			Log.d("user emial in home", "" + user_id);
		} catch (Exception e) {
		}
	}

	public void updateData(String[] img_user_path, String[] comment,
			String[] duration, String[] user_name, String[] profile_image) {

		this.comment = comment;
		this.img_user_path = img_user_path;
		this.duration = duration;
		this.user_name = user_name;
		this.profile_image = profile_image;
		notifyDataSetChanged();
	}

	/**
	 * Replaces only comment and does not redraw; the other arrays stay as they were.
	 */
	public void setData(String[] name) {
		this.comment = name;
	}

	@Override
	public int getCount() {
		return comment.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void updateList() {
		notifyDataSetChanged();
	}

	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View vi = convertView;

		final ViewHolder holder;

		if (convertView == null) {

			vi = inflater.inflate(R.layout.tick_comment_list_item, null);
			holder = new ViewHolder();

			holder.img_user = (ImageView) vi.findViewById(R.id.img_user);

			holder.txt_duration = (TextView) vi.findViewById(R.id.tv_duration);
			holder.txt_comment = (TextView) vi.findViewById(R.id.tv_comment);

			vi.setTag(holder);

		} else {
			holder = (ViewHolder) vi.getTag();
		}

		tv_comment = holder.txt_comment;
		tv_duration = holder.txt_duration;

		noneProgressBarLoader.DisplayImage(profile_image[position],
				holder.img_user);
		// Html.fromHtml parses the joined text, so markup inside a name or comment is rendered
		// rather than shown literally.
		holder.txt_comment
				.setText(Html.fromHtml(user_name[position] + ": "
						+ comment[position]));
		tv_duration.setText(duration[position]);
		
		vi.setOnClickListener(new OnItemClickListener(position));
		return vi;
	}

	public static class ViewHolder {

		public ImageView img_user;
		public TextView txt_duration;
		public TextView txt_comment;

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		default:
			break;
		}
	}

	private class OnItemClickListener implements View.OnClickListener {
		private int mPosition;

		OnItemClickListener(int position) {

			mPosition = position;

		}

		@Override
		public void onClick(View arg0) {

		}
	}

	// Replaces each "[resourceId]" in the text with the drawable of that id
	public CharSequence addSmileySpans(Context context,
			CharSequence msg) {

		SpannableStringBuilder builder = new SpannableStringBuilder(msg);

		// Matches an opening bracket, one or more characters that are not brackets, and the
		// closing bracket, so nested brackets never match as one group.
		Pattern ptn = Pattern.compile("\\[([^\\[\\]]+)\\]");
		Matcher matcher = ptn.matcher(msg);
		// Counts only replaced matches; a skipped match keeps its brackets, so it must not shift
		// later offsets.
		int matchesSoFar = 0;

		while (matcher.find()) {
			Toast.makeText(activity, "zzzz", Toast.LENGTH_SHORT).show();
			CharSequence cs = matcher.group().subSequence(1,
					matcher.group().length() - 1);

			int value;
			Drawable Smiley;
			try {
				value = Integer.parseInt(cs.toString());
				Smiley = activity.getResources().getDrawable(value);
			} catch (NumberFormatException | Resources.NotFoundException e) {
				continue; // not a drawable id: the text stays as it is
			}
			System.out.println("pattern is::"
					+ matcher.group().subSequence(1,
							matcher.group().length() - 1));

			// Each earlier match removed two bracket characters
			int start = matcher.start() - (matchesSoFar * 2);
			int end = matcher.end() - (matchesSoFar * 2);

			// Fixed 15 by 15 pixel bounds, whatever the drawable's own size.
			Smiley.setBounds(0, 0, 15, 15);

			// The matcher runs over the untouched msg while builder shrinks, hence the shift. For
			// "[12][34]" with both ids valid: the first match is 0 to 4, the span covers "12", and
			// deleting index 0 and then index 2 leaves "12[34]"; the second match is 4 to 8 in
			// msg, shifted by 2 to 2 to 6 in builder, and the same steps leave "1234" with two
			// spans.
			builder.setSpan(new ImageSpan(Smiley), start + 1, end - 1, 0);
			// The span is set first and the opening bracket deleted next, which moves the closing
			// bracket from end - 1 to end - 2.
			builder.delete(start, start + 1);
			builder.delete(end - 2, end - 1);

			matchesSoFar++;
		}

		return builder;
	}
	
}
