/*
 * Plays one ad while a call rings. It picks the next .mp4 file from the .MobileAds folder in
 * rotation, keeping the index in the session, looks up that file's ad id in the Advertise table
 * and starts playback. A Handler checks the session's call status every second. When the status
 * turns true, stopAds stops the video and, if a video was played, writes one impression row with
 * the elapsed seconds, the time, the location and the caller's number before closing the activity.
 */
package com.obmetro.mobileads;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.Window;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import brilador.GPSTracker;
import brilador.Mp4Filter;
import brilador.UserSessionManager;

import org.json.JSONException;
import org.json.JSONObject;

import sqlitedatabase.Advertise;

/**
 * The ad screen of an incoming call: shows the caller and plays the next ad of the .MobileAds
 * folder until the call is answered or ends, then records one impression and closes.
 */
public class RingToneActivity extends Activity {

	TextView tv_caller;
	VideoView videoView;
	UserSessionManager session;
	Advertise tblAds;
	String pNumber, contactName;
	/**
	 * Stays empty when the table has no row for the chosen file name.
	 */
	String ads_id = "";
	/**
	 * Stays false when the folder has no mp4 files, and then no impression is written.
	 */
	boolean played = false;
	long start_time;
	Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_ring_tone);

		session = new UserSessionManager(getApplicationContext());
		tblAds = new Advertise(this);

		pNumber = getIntent().getStringExtra("pNumber");
		contactName = getIntent().getStringExtra("contactName");

		// Caller name, else number
		tv_caller = (TextView) findViewById(R.id.tv_caller);
		if (contactName == null || contactName.equals("")) {
			tv_caller.setText(pNumber);
		} else {
			tv_caller.setText(contactName);
		}

		videoView = (VideoView) findViewById(R.id.videoViewRingTone);

		File dir = new File(Environment.getExternalStorageDirectory() + "/.MobileAds");
		File[] mp4List = dir.listFiles(new Mp4Filter());
		if (mp4List != null && mp4List.length > 0) {
			// The next ad, wrapping round the list
			int index = Integer.parseInt(session.getIndexVideoSession());
			// A stored index can exceed the list if files were removed. With 3 files, a stored "2"
			// plays the third file and stores "0"; a stored "5" plays the first file and stores
			// "1".
			if (index >= mp4List.length) {
				index = 0;
			}
			session.createIndexVideoSession(String.valueOf((index + 1) % mp4List.length));

			tblAds.open();
			Cursor cur = tblAds.getSelectedEntries(mp4List[index].getName());
			if (cur.moveToFirst()) {
				// Column 1 of the first matching row is taken as the ad id.
				ads_id = cur.getString(1);
			}
			cur.close();
			tblAds.close();

			Log.d("Ring tone ads", mp4List[index].toString());
			videoView.setVideoPath(mp4List[index].toString());
			videoView.start();
			played = true;
		}
		// This is set even when nothing plays, and the impression's duration is measured from
		// here.
		start_time = SystemClock.elapsedRealtime();

		handler.postDelayed(checkCallStatus, 1000);
	}

	/**
	 * The call status is true once the call is answered or ends (IncomingCallReceiver)
	 */
	Runnable checkCallStatus = new Runnable() {
		@Override
		public void run() {
			if (session.getCallStatusSession()) {
				stopAds();
			} else {
				// Reschedules itself, so the polling stops only once stopAds runs.
				handler.postDelayed(this, 1000);
			}
		}
	};

	void stopAds() {
		videoView.stopPlayback();
		if (played) {
			// Counts whole seconds by integer division: 7900 ms gives "7".
			String duration = String.valueOf((SystemClock.elapsedRealtime() - start_time) / 1000);
			String req_date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
			String user_id = "";
			try {
				user_id = new JSONObject(session.getUserDetails().get("email")).getString("user_id");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Latitude and longitude are 0 when the device has no last known location.
			GPSTracker gps = new GPSTracker(getApplicationContext());
			tblAds.open();
			tblAds.insertIMPEntry(HomeFragment.app_key, HomeFragment.app_id, user_id, ads_id,
					req_date, duration, String.valueOf(gps.getLongitude()),
					String.valueOf(gps.getLatitude()), "", "", "", "", "", "", pNumber);
			tblAds.close();
			Log.d("Impression recorded", ads_id + " " + duration);
		}
		finish();
	}
}
