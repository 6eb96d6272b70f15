/*
 * Robolectric end-to-end test of an incoming call. It syncs an ad from the test server, then
 * broadcasts a RINGING state and expects the ring screen to play the downloaded video with the
 * caller's number. An IDLE broadcast then ends the screen and stores one impression row locally.
 * Sync uploads that row, and a fresh main screen reads the new balances. The nested provider
 * stands in for the media store and is also reused by IncomingCallReceiverTest.
 */
package com.obmetro.mobileads;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.time.Duration;

import brilador.MyService;
import device.ServerTest;
import device.Wait;
import sqlitedatabase.Advertise;

public class RingToneActivityTest extends ServerTest {

	/** Stands in for the phone's media store, where IncomingCallReceiver puts the silent ringtone. */
	public static class MediaStoreProvider extends ContentProvider {
		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return ContentUris.withAppendedId(u, 1); }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	@Before
	public void setUp() throws Exception {
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
	}

	void phoneState(String state) {
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, state).putExtra("incoming_number", "012345678"));
		// Advancing the main looper by one second runs the broadcast's receivers and any work they
		// schedule within that second.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void incomingCallPlaysAdAndRecordsImpression() throws Exception {
		String adId = server.addAd("x.mp4", "video".getBytes(), "Ad X", 5);
		JSONObject user = login();
		// The start's sync downloads the server's ad into .MobileAds
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		File ad = new File(Environment.getExternalStorageDirectory() + "/.MobileAds", "x.mp4");
		// The server's ad body is "video", 5 bytes long, so a length of 5 means the download is
		// complete.
		Wait.until("ad downloaded", () -> ad.length() == 5);
		Robolectric.buildService(MyService.class).create();

		phoneState(TelephonyManager.EXTRA_STATE_RINGING);
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(RingToneActivity.class.getName(), started.getComponent().getClassName());
		RingToneActivity ring = Robolectric.buildActivity(RingToneActivity.class, started).setup().get();
		assertEquals("012345678", ((TextView) ring.findViewById(R.id.tv_caller)).getText().toString());
		// The ring screen plays the file the sync wrote into .MobileAds.
		assertEquals(ad.toString(), shadowOf(ring.videoView).getVideoPath());

		phoneState(TelephonyManager.EXTRA_STATE_IDLE);
		assertTrue(ring.isFinishing());
		// Columns 4, 6 and 15 of the impression row hold the ad id, the seconds played and the
		// caller's number. The seconds read "1" because the looper was advanced one second between
		// RINGING and IDLE.
		Cursor c = new Advertise(app).getIMPRows(user.getString("user_id"));
		assertEquals(1, c.getCount());
		assertEquals(adId, c.getString(4));
		assertEquals("1", c.getString(6)); // seconds played
		assertEquals("012345678", c.getString(15));

		// Sync uploads it
		main.findViewById(R.id.btnSync).performClick();
		Wait.until("impression sent", () -> server.impressions().size() == 1);
		assertEquals(adId, server.impressions().get(0).getString("ads_id"));
		MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
		// A new main screen fetches the balances from the server, and after the one uploaded
		// impression both are expected to equal 0.01.
		Wait.until("balance fetched", () -> next.getTotalBalance() == 0.01f && next.getAvailableBalance() == 0.01f);
	}
}
