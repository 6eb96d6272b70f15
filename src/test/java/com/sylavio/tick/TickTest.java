/*
 * Tests the Tick activity at start-up: a redirect to login when no one is logged in, a dialog that
 * cannot be cancelled when the server reports a newer published version, notifications raised by
 * the first poll for unread messages and comments, and the sync of video ads between the server,
 * the .MobileAds folder on external storage and the Advertise table. Each test seeds the server or
 * local files first, then builds Tick and waits for the result.
 */
package com.sylavio.tick;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import brilador.CheckSum;
import device.ServerTest;
import device.Wait;
import sqlitedatabase.Advertise;
import standin.StandInServer;

public class TickTest extends ServerTest {

	@Test
	public void loggedOutStartOpensLogin() {
		// No login() call here, so Tick has no session and must hand over to the login screen.
		Tick tick = Robolectric.buildActivity(Tick.class).setup().get();
		assertEquals(TickLoginActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(tick.isFinishing());
	}

	@Test
	public void newerMarketVersionShowsBlockingUpdateDialog() throws Exception {
		login();
		Tick same = Robolectric.buildActivity(Tick.class).setup().get();
		// With the server reporting version 1.0, no dialog appears.
		Wait.until("version checked", () -> same.publishedAppVersion == 1.0);
		assertNull(ShadowDialog.getLatestDialog());

		server.stop();
		// A new server reporting "1.5" makes a fresh Tick show the update dialog.
		server = new StandInServer("1.5");
		server.start();
		Robolectric.buildActivity(Tick.class).setup();
		Wait.until("update dialog", () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.img_checkupdate) != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The dialog cannot be cancelled, so back does not dismiss it.
		assertFalse(shadowOf(dialog).isCancelable());
		TextView title = (TextView) dialog.findViewById(android.R.id.title); // shown by the app theme's dialogTheme
		assertTrue(title != null && title.isShown());
		assertEquals("New verion is available. Please update to the latest verion.", title.getText().toString());
		// The update button opens the store page, and the dialog stays showing afterwards.
		dialog.findViewById(R.id.img_checkupdate).performClick();
		assertEquals("http://play.google.com/store/apps/details?id=com.sylavio.tick",
				shadowOf(app).getNextStartedActivity().getDataString());
		assertTrue(dialog.isShowing());
	}

	@Test
	public void firstPollNotifiesUnreadItemsOnly() throws Exception {
		login();
		String bob = server.addUser("bob@example.com", "pw", "Bob", "Roe", "1991-01-01");
		String post = server.addPost("ann@example.com", "a.jpg", "Sunset");
		server.addComment("bob@example.com", post, "nice");
		server.sendMessage("bob@example.com", "ann@example.com", "hi");
		NotificationManager nm = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);

		Robolectric.buildActivity(Tick.class).setup();
		Wait.until("two notifications", () -> shadowOf(nm).size() == 2);
		// The chat notification comes first, then the comment notification.
		Notification chat = shadowOf(nm).getNotification(0), comment = shadowOf(nm).getNotification(1);
		assertEquals("Bob Roe: hi", chat.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent i = shadowOf(chat.contentIntent).getSavedIntent();
		assertEquals(ChatActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(bob, i.getStringExtra("sender_guid"));
		assertEquals("Bob Roe commented on your photo: nice",
				comment.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		i = shadowOf(comment.contentIntent).getSavedIntent();
		assertEquals(CommentActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(post, i.getStringExtra("post_id"));
		// The comment intent also carries the post's status text, "Sunset".
		assertEquals("Sunset", i.getStringExtra("comment_status"));

		// The server now reports both as read: a new start's first poll raises nothing
		nm.cancelAll();
		Robolectric.buildActivity(Tick.class).setup();
		Wait.until("second poll", () -> !"0".equals(Tick.noti_id));
		assertEquals(0, shadowOf(nm).size());
	}

	@Test
	public void startSyncsAdsWithServer() throws Exception {
		server.addAd("new.mp4", "new video".getBytes(), "New", 5);
		// Both ads exist on the server; the local bad.mp4 holds different bytes from the server's
		// copy.
		server.addAd("bad.mp4", "good video".getBytes(), "Bad", 5);
		File dir = new File(Environment.getExternalStorageDirectory(), ".MobileAds");
		dir.mkdir();
		File bad = new File(dir, "bad.mp4"), old = new File(dir, "old.mp4"), added = new File(dir, "new.mp4");
		Files.write(bad.toPath(), "broken".getBytes());
		Files.write(old.toPath(), "old video".getBytes());
		Advertise ads = new Advertise(app).open();
		// old.mp4 has a row whose checksum matches its local bytes and an expiry of 2099, and the
		// server does not list it.
		ads.insertEntry("9", "old.mp4", "1", "5", "2099-01-01", "video", CheckSum.md5(
				new ByteArrayInputStream("old video".getBytes())), "Old");
		ads.close();

		Robolectric.buildActivity(Tick.class).setup();
		// "new video" is 9 bytes, so a length of 9 means the download finished.
		Wait.until("new ad downloaded", () -> added.length() == 9);
		// The mismatched bad.mp4 and the unlisted old.mp4 are both deleted from the folder.
		assertFalse(bad.exists());
		assertFalse(old.exists());
		ads.open();
		Cursor rows = ads.getAllEntries();
		// Only the new.mp4 row is left; column 2 holds the file name.
		assertEquals(1, rows.getCount());
		rows.moveToFirst();
		assertEquals("new.mp4", rows.getString(2));
		rows.close();
		ads.close();
	}

	@Test
	public void startKeepsLocalAdsWhenServerCannotBeReached() throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), ".MobileAds");
		dir.mkdir();
		File old = new File(dir, "old.mp4");
		Files.write(old.toPath(), "old video".getBytes());
		Advertise ads = new Advertise(app).open();
		ads.insertEntry("9", "old.mp4", "1", "5", "2099-01-01", "video", CheckSum.md5(
				new ByteArrayInputStream("old video".getBytes())), "Old");
		ads.close();
		server.stop();

		Robolectric.buildActivity(Tick.class).setup();
		Wait.settle(2000); // the ad request fails at once
		// With the server unreachable, both the local file and its table row are kept.
		assertTrue(old.exists());
		assertEquals(1, ads.open().getAdsRowCount());
		ads.close();
	}
}
