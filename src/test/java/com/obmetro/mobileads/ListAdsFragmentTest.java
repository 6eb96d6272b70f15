/*
 * Robolectric tests for the main screen's "My ads" drawer entry, run against the test server. One
 * test stops the server so no ad folder is made and expects an empty list. The other seeds two ad
 * files on storage with matching server entries and waits for the start's sync to store both rows.
 * It then opens one row in the player, switches video from the player's playlist and rates it. The
 * row helper lays a list out so its children exist, then searches them by title.
 */
package com.obmetro.mobileads;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import device.ServerTest;
import device.Wait;
import sqlitedatabase.Advertise;

public class ListAdsFragmentTest extends ServerTest {

	/** The row of the list whose title is the given one, after layout. */
	static View row(ListView list, String title) {
		// A ListView creates child views only when it is laid out, so without measure and layout
		// getChildCount would be 0 and no row could be found.
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (((TextView) row.findViewById(R.id.titleVideo)).getText().toString().equals(title))
				return row;
		}
		// Throwing here rather than returning null makes a failed lookup report which title was
		// missing instead of failing later with a NullPointerException.
		throw new AssertionError("no row " + title);
	}

	@Test
	public void myAdsWithoutAdsFolderListsNothing() throws Exception {
		login();
		server.stop(); // the start's sync makes no folder
		MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Lets the activity's start work finish before the drawer click, so the list is read after
		// that work and not during it.
		Wait.settle(2000);
		((ListView) act.findViewById(R.id.list_slidermenu)).performItemClick(null, 1, 1); // My ads
		// The drawer click posts the fragment change to the main looper, and idling runs it before
		// the list is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, ((ListView) act.findViewById(R.id.listAdvertise)).getCount());
	}

	@Test
	public void myAdsOpenPlayerWithPlaylistAndRating() throws Exception {
		// Two ads in .MobileAds that the start's sync finds listed by the server: it gives them rows with titles
		File dir = new File(Environment.getExternalStorageDirectory(), ".MobileAds");
		dir.mkdir();
		for (String name : new String[] { "a", "b" }) {
			Files.write(new File(dir, name + ".mp4").toPath(), name.getBytes());
			// Each server entry uses the same file name and bytes as the local file, so the sync
			// finds the ad already present and records the title given here, "Ad A" or "Ad B".
			server.addAd(name + ".mp4", name.getBytes(), "Ad " + name.toUpperCase(), 5);
		}
		login();
		MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().get();
		Advertise db = new Advertise(app);
		// Polls until the sync has written both rows; the database is reopened on each check and
		// closed once the wait ends.
		Wait.until("ads rows", () -> db.open().getAdsRowCount() == 2);
		db.close();

		((ListView) act.findViewById(R.id.list_slidermenu)).performItemClick(null, 1, 1); // My ads
		shadowOf(Looper.getMainLooper()).idle();
		ListView ads = (ListView) act.findViewById(R.id.listAdvertise);
		assertEquals(2, ads.getCount());
		// Titles are shown with two leading spaces, so the lookup has to match that exact text.
		row(ads, "  Ad B").performClick();
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(SingleVideoAdsActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("b.mp4", open.getStringExtra("file_name"));

		SingleVideoAdsActivity player = Robolectric.buildActivity(SingleVideoAdsActivity.class, open).setup().get();
		assertEquals("  Ad B", ((TextView) player.findViewById(R.id.rate_title)).getText().toString());
		// The player's video path is compared with the canonical form of the file in .MobileAds.
		assertEquals(new File(dir, "b.mp4").getCanonicalPath(), shadowOf(player.videoView).getVideoPath());
		// Playlist: a row plays that video here
		ListView playlist = (ListView) player.findViewById(R.id.video_list);
		row(playlist, "  Ad A").performClick();
		// Both sides are made canonical because a path reached through the playlist may differ in
		// form from the one the intent gave.
		assertEquals(new File(dir, "a.mp4").getCanonicalPath(), new File(shadowOf(player.videoView).getVideoPath()).getCanonicalPath());
		assertEquals("  Ad A", ((TextView) player.findViewById(R.id.rate_title)).getText().toString());
		// No new activity was started, so the playlist row played its video inside the same
		// player.
		assertNull(shadowOf(app).getNextStartedActivity());
		// Rating opens the rate dialog; OK closes it
		((RatingBar) player.findViewById(R.id.ratebar)).setRating(4);
		Dialog rate = ShadowDialog.getLatestDialog();
		assertTrue(rate.isShowing());
		// In the rate dialog this button is the OK button, and clicking it dismisses the dialog.
		rate.findViewById(R.id.btn_goto_setting).performClick();
		assertFalse(rate.isShowing());
	}
}
