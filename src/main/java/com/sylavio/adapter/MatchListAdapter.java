/*
 * Builds list rows that show a user name, a match date and a picture from drawable resource ids.
 * The row count comes from user_name, so match_date must be at least that long. Rows are recycled
 * through a ViewHolder in the view's tag, and each bound row gets a new click listener holding its
 * position.
 */
package com.sylavio.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylavio.tick.R;

public class MatchListAdapter extends BaseAdapter implements
		View.OnClickListener {

	private Activity activity;
	private String[] user_name;
	private String[] match_date;
	/**
	 * Drawable resource ids, not URLs; getView reads only the first element.
	 */
	private int[] user_image;
	double screenSize;
	private static LayoutInflater inflater = null;
	String lan = "";

	public MatchListAdapter(Activity act, String[] user_name,
			String[] match_date, int[] img_user) {

		activity = act;

		this.user_name = user_name;
		this.match_date = match_date;
		this.user_image = img_user;

		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public int getCount() {
		return user_name.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View vi = convertView;

		final ViewHolder holder;

		if (convertView == null) {

			// Inflated with a null parent, so layout params on the root of the row's XML are not
			// applied.
			vi = inflater.inflate(R.layout.tick_match_list_item, null);

			holder = new ViewHolder();

			holder.user = (ImageView) vi.findViewById(R.id.match_user);
			holder.txt_username = (TextView) vi
					.findViewById(R.id.match_username);
			holder.txt_date = (TextView) vi.findViewById(R.id.match_date);

			vi.setTag(holder);

		} else {

			holder = (ViewHolder) vi.getTag();
		}

		ImageView img_user = holder.user;
		TextView tv_username = holder.txt_username;
		TextView tv_match_date = holder.txt_date;

		// Every row shows user_image[0] whatever its position, so the array needs at least one
		// element or this throws.
		img_user.setImageResource(user_image[0]);

		tv_username.setText(user_name[position]);
		tv_match_date.setText(match_date[position]);

		// A new listener is made on each bind, so a recycled row carries the position it now
		// shows.
		vi.setOnClickListener(new OnItemClickListener(position));

		return vi;
	}

	public static class ViewHolder {

		public ImageView user;
		public TextView txt_username;
		public TextView txt_date;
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
}
