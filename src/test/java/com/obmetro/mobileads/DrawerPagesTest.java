/*
 * Exercises MainActivity's drawer after a login: positions 6 and 7 load fixed web pages, position
 * 3 opens the language dialog and position 4 the volume dialog, whose choices are saved through
 * UserSessionManager. open clicks a position and drains the main looper so the resulting fragment
 * exists before it is inspected; choose then works on the dialog fragment found by its tag.
 */
package com.obmetro.mobileads;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import brilador.UserSessionManager;
import device.ServerTest;

/** The drawer's terms and about pages and its language and volume dialogs. */
public class DrawerPagesTest extends ServerTest {

	MainActivity act;

	@Before
	public void setUp() throws Exception {
		login();
		act = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	void open(int entry) {
		((ListView) act.findViewById(R.id.list_slidermenu)).performItemClick(null, entry, entry);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Chooses an item of the drawer's dialog and presses Save. */
	void choose(String tag, int item) {
		// The dialog fragment is found by the tag its drawer position gives it, so a changed tag
		// breaks this lookup.
		AlertDialog d = (AlertDialog) ((DialogFragment) act.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
		shadowOf(d).clickOnItem(item);
		// Save sits on the dialog's negative button, so this presses Save, not cancel.
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void termsAndAboutLoadTheirPages() {
		open(6);
		assertEquals("http://terms-host.example/conditions/Terms&Conditions.html",
				shadowOf((WebView) act.findViewById(R.id.wv_condition)).getLastLoadedUrl());
		open(7);
		assertEquals("http://company.example/conditions/aboutus.html",
				shadowOf((WebView) act.findViewById(R.id.wv_about)).getLastLoadedUrl());
	}

	@Test
	public void khmerIsSavedAndMainActivityRestartsInIt() {
		shadowOf(app).clearNextStartedActivities();
		open(3);
		// Item 2 of the language list is stored as "2", and the restarted activity maps it to the
		// km locale.
		choose("language", 2);
		assertEquals("2", new UserSessionManager(app).getLanguage());
		Intent restart = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
		assertTrue(act.isFinishing());
		// Built from the restart intent, so its own setup applies the saved language.
		MainActivity next = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
		assertEquals("km", next.getResources().getConfiguration().locale.getLanguage());
	}

	@Test
	public void volumeChoiceSetsMusicLevel() {
		AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		open(4);
		// Item 1 stores "1" and sets music volume to 5; item 0 later stores "0" and sets the
		// maximum.
		choose("volume", 1);
		assertEquals(5, am.getStreamVolume(AudioManager.STREAM_MUSIC));
		open(5); // Check out shows the stored choice: Save alone keeps it
		((AlertDialog) ((DialogFragment) act.getSupportFragmentManager().findFragmentByTag("checkout")).getDialog())
				.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Pressing Save in the check-out dialog without a new choice leaves the stored index and
		// the level unchanged.
		assertEquals("1", new UserSessionManager(app).getIndexMediaVolume());
		assertEquals(5, am.getStreamVolume(AudioManager.STREAM_MUSIC));
		open(4);
		choose("volume", 0);
		assertEquals(am.getStreamMaxVolume(AudioManager.STREAM_MUSIC), am.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals("0", new UserSessionManager(app).getIndexMediaVolume());
	}
}
