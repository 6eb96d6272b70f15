package com.obmetro.mobileads;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;

import brilador.MyService;
import brilador.UserSessionManager;
import device.ServerTest;

public class IncomingCallReceiverTest extends ServerTest {

	AudioManager am;
	UserSessionManager session;

	/** The phone's media store: keeps the last row put in, typed as audio so it can be the ringtone. */
	public static class AudioStore extends RingToneActivityTest.MediaStoreProvider {
		static ContentValues last;
		public String getType(Uri u) { return "audio/mp3"; }
		public Uri insert(Uri u, ContentValues v) { last = v; return super.insert(u, v); }
	}

	@Before
	public void setUp() throws Exception {
		AudioStore.last = null;
		Robolectric.setupContentProvider(AudioStore.class, "media");
		am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		session = new UserSessionManager(app);
		Robolectric.buildService(MyService.class).create();
	}

	/** A RINGING broadcast; true when the ad screen opens. */
	boolean ring() {
		shadowOf(app).clearNextStartedActivities();
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
				.putExtra("incoming_number", "012345678"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Intent next = shadowOf(app).getNextStartedActivity();
		return next != null && next.getComponent().getClassName().equals(RingToneActivity.class.getName());
	}

	@Test
	public void mutedSinceEarlierDayRingsAgain() throws Exception {
		login();
		String today = new SimpleDateFormat("dd-MM-yyyy").format(new Date());
		// an earlier day that comes later as text, so a text comparison would fail
		String earlier = "31-12-" + (Calendar.getInstance().get(Calendar.YEAR) - 1);
		// Muted today for the first time: the day is recorded, the phone stays muted, no ad
		am.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		assertFalse(ring());
		assertEquals(today, session.getFirstDate());
		assertFalse(session.getIsFirstDate());
		assertEquals(AudioManager.RINGER_MODE_SILENT, am.getRingerMode());
		assertFalse(ring()); // the same day again: unchanged
		assertEquals(today, session.getFirstDate());
		assertEquals(AudioManager.RINGER_MODE_SILENT, am.getRingerMode());
		// Muted since an earlier day (silent, then vibrate): ringing is switched back on and the ad plays
		for (int mode : new int[] { AudioManager.RINGER_MODE_SILENT, AudioManager.RINGER_MODE_VIBRATE }) {
			am.setRingerMode(mode);
			session.setFirstDate(earlier);
			session.setIsFirstDate(false);
			assertTrue(ring());
			assertEquals(AudioManager.RINGER_MODE_NORMAL, am.getRingerMode());
			assertTrue(session.getIsFirstDate());
		}
	}

	@Test
	public void loggedOutCallSetsZzzzRingtoneAndShowsNoAd() {
		assertFalse(ring());
		assertTrue(AudioStore.last.getAsString(MediaStore.MediaColumns.DATA).endsWith("/.MobileAds/zzzz"));
		assertTrue(AudioStore.last.getAsBoolean(MediaStore.Audio.Media.IS_RINGTONE));
		assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
	}
}
