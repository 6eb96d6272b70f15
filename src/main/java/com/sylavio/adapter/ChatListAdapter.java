/*
 * Turns three parallel string arrays into chat rows for a list view, showing either the sent text
 * or the received text with a picture at each position. The row count comes from sender_msg alone,
 * so receiver_msg and img_mat must be at least as long wherever getView reads them. Rows are
 * recycled through a ViewHolder stored in the view's tag, and NoneProgressBarImageLoader fetches
 * the pictures.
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

import com.sylavio.classes.NoneProgressBarImageLoader;
import com.sylavio.tick.R;

public class ChatListAdapter extends BaseAdapter implements
		View.OnClickListener {
	Activity activity;
	String[] sender_msg;
	String[] receiver_msg;
	String[] img_mat;
	/**
	 * Static, so each new adapter of this class replaces the inflater that every instance uses.
	 */
	private static LayoutInflater inflater = null;
	NoneProgressBarImageLoader noneProgressBarImageLoader;

	public ChatListAdapter(Activity act, String[] sender_msg,
			String[] receiver_msg, String[] img_mat) {

		activity = act;
		this.sender_msg = sender_msg;
		this.receiver_msg = receiver_msg;
		this.img_mat = img_mat;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		noneProgressBarImageLoader = new NoneProgressBarImageLoader(activity);
	}

	/**
	 * Swaps all three arrays together and then redraws, which keeps them index-aligned.
	 */
	public void updateData(String[] sender_msg, String[] receiver_msg,
			String img_mat[]) {

		this.sender_msg = sender_msg;
		this.receiver_msg = receiver_msg;
		this.img_mat = img_mat;
		notifyDataSetChanged();
	}

	/**
	 * Replaces only sender_msg and does not redraw; getCount follows the new length while the
	 * other two arrays stay as they were.
	 */
	public void setData(String[] name) {
		this.sender_msg = name;
	}

	@Override
	public int getCount() {
		return sender_msg.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, boxed, not the message.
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

		// A fresh row is inflated only when the list has none to recycle; otherwise its holder
		// comes back from the tag.
		if (convertView == null) {

			vi = inflater.inflate(R.layout.tick_chat_list_item, null);
			holder = new ViewHolder();
			holder.txt_sender_send = (TextView) vi
					.findViewById(R.id.tv_sender_send);
			holder.txt_receiver_send = (TextView) vi
					.findViewById(R.id.tv_receiver_send);

			holder.img_mat = (ImageView) vi.findViewById(R.id.img_mat);
			vi.setTag(holder);

		} else {
			holder = (ViewHolder) vi.getTag();
		}

		// An empty sender message marks a received message, shown with the match's picture
		if (sender_msg[position].equals("")) {
			// Visibility is set in both branches because a recycled row keeps whatever the
			// previous position left; INVISIBLE still keeps the hidden view's space in the layout.
			holder.txt_receiver_send.setVisibility(View.VISIBLE);
			holder.txt_receiver_send.setText(receiver_msg[position]);
			holder.txt_sender_send.setVisibility(View.INVISIBLE);
			noneProgressBarImageLoader.DisplayImage(img_mat[position],
					holder.img_mat);
			holder.img_mat.setVisibility(View.VISIBLE);

		} else {
			holder.txt_sender_send.setVisibility(View.VISIBLE);
			holder.txt_sender_send.setText(sender_msg[position]);
			holder.txt_receiver_send.setVisibility(View.INVISIBLE);
			holder.img_mat.setVisibility(View.INVISIBLE);
		}

		vi.setOnClickListener(new OnItemClickListener(position));
		return vi;
	}

	public static class ViewHolder {

		public ImageView img_sender;
		public TextView txt_receiver_send;
		public TextView txt_sender_send;
		public ImageView img_mat;
	}

	@Override
	public void onClick(View v) {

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
