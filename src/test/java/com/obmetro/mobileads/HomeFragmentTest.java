/*
 * Integration tests for MainActivity's home page against the ServerTest server: earnings shown
 * from the stored balance plus local impressions, screenshot sharing, the sync that uploads
 * impressions, refreshes the balance and replaces ad files, behaviour with the server down, and
 * the check-out top-up dialog. Each test logs in first, then writes impression or ad rows straight
 * into the Advertise database before starting the activity or pressing sync. Background work is
 * awaited with Wait.until on a visible result, or with Wait.settle where nothing should change.
 */
package com.obmetro.mobileads;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.database.Cursor;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import brilador.CheckSum;
import brilador.UserSessionManager;
import device.ServerTest;
import device.Wait;
import sqlitedatabase.Advertise;

public class HomeFragmentTest extends ServerTest {

	/**
	 * The start's ad sync creates this folder, so tests wait for it before using it.
	 */
	File dir = new File(Environment.getExternalStorageDirectory(), ".MobileAds");

	/** Impression rows as RingToneActivity records them, one caller each. */
	void impressions(String userId, int n) {
		// Each row gets a distinct caller, 01234567 followed by its index, so uploaded rows can be
		// told apart.
		Advertise db = new Advertise(app).open();
		for (int i = 0; i < n; i++)
			db.insertIMPEntry("12345", "12345", userId, "7", "2015-01-01 10:00:00", "3", "0", "0", "", "", "", "", "", "",
					"01234567" + i);
		db.close();
	}

	String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void homeShowsEarningsAndSharesScreenshot() throws Exception {
		// Stored earnings of 0.50 plus this user's three impressions at one cent each give the
		// 0.53 estimate; counting the other user's row would give 0.54.
		JSONObject user = login();
		new UserSessionManager(app).createErnSession("0.5");
		impressions(user.getString("user_id"), 3);
		impressions("someone else", 1);
		MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(text(act.getWindow().getDecorView(), R.id.textViewEstimate).matches("Estimate\\s+\\$0\\.53"));
		// Earned shows only the stored value, with two decimals.
		assertTrue(text(act.getWindow().getDecorView(), R.id.textViewEarned).matches("Earned\\s+\\$0\\.50"));

		// Share: the screenshot goes into .MobileAds (made by the start's ad sync); the stand-in answers onCancel
		Wait.until("start sync", dir::exists);
		act.findViewById(R.id.btnShareToFacebook).performClick();
		// Share writes a non-empty screenshot.jpg into the ad folder.
		assertTrue(new File(dir, "screenshot.jpg").length() > 0);
	}

	@Test
	public void syncUploadsImpressionsFetchesBalanceAndSyncsAds() throws Exception {
		JSONObject user = login();
		MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().get();
		Wait.until("start sync", dir::exists);
		// The server now lists one ad whose content is five bytes, so after sync new.mp4 must be 5
		// bytes long.
		String adId = server.addAd("new.mp4", "video".getBytes(), "New", 5);
		File old = new File(dir, "old.mp4"); // downloaded earlier, no longer listed by the server
		try (OutputStream os = new FileOutputStream(old)) {
			os.write("old".getBytes());
		}
		Advertise db = new Advertise(app).open();
		// The row makes old.mp4 a known local ad, which sync must drop together with its file.
		db.insertEntry("3", "old.mp4", "1", "5", "2030-01-01", "video", CheckSum.md5(new FileInputStream(old)), "Old");
		db.close();
		impressions(user.getString("user_id"), 2);

		act.findViewById(R.id.btnSync).performClick();
		File ad = new File(dir, "new.mp4");
		// Sync is done once the new file is complete, the old file is gone and Earned shows the
		// server's $0.02 for the two uploaded impressions.
		Wait.until("synced", () -> ad.length() == 5 && !old.exists()
				&& text(act.getWindow().getDecorView(), R.id.textViewEarned).matches("Earned\\s+\\$0\\.02"));
		assertEquals(2, server.impressions().size());
		assertEquals(user.getString("user_guid"), server.impressions().get(1).getString("user_guid"));
		// The second upload carries caller 01234567 plus index 1, matching the order the rows were
		// inserted.
		assertEquals("012345671", server.impressions().get(1).getString("caller"));
		assertTrue(text(act.getWindow().getDecorView(), R.id.textViewEstimate).matches("Estimate\\s+\\$0\\.02"));
		// The fetched balance is saved to the session, and this user's local impression rows are
		// deleted after upload.
		assertEquals("0.02", new UserSessionManager(app).getEarnSession());
		db.open();
		assertEquals(0, db.getIMPRowCount(user.getString("user_id")));
		Cursor c = db.getSelectedEntries("new.mp4");
		assertTrue(c.moveToFirst());
		// The new row holds the server's ad id in column 1 and the server's name "New" in column
		// 8.
		assertEquals(adId, c.getString(1));
		assertEquals("New", c.getString(8));
		// The dropped file's row is removed as well.
		assertFalse(db.getSelectedEntries("old.mp4").moveToFirst());
		db.close();
	}

	@Test
	public void startWithoutServerKeepsLocalAds() throws Exception {
		login();
		// With the server stopped, the start's sync fails without creating the ad folder.
		server.stop();
		MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().get(); // no ads folder yet
		Wait.settle(2000); // the failed request answers at once
		assertFalse(dir.exists());
		// Folder, file and row are made by hand; a failed sync must keep all of them.
		dir.mkdir();
		File old = new File(dir, "old.mp4");
		Files.write(old.toPath(), "old".getBytes());
		Advertise db = new Advertise(app).open();
		db.insertEntry("3", "old.mp4", "1", "5", "2030-01-01", "video", CheckSum.md5(new FileInputStream(old)), "Old");
		db.close();
		act.findViewById(R.id.btnSync).performClick();
		Wait.settle(2000); // the failed request answers at once
		assertTrue(old.exists());
		assertEquals(1, db.open().getAdsRowCount());
		db.close();
	}

	/**
	 * Posts a JSON body straight to the test server to set server-side state outside the app.
	 */
	static void post(String url, JSONObject body) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		con.setDoOutput(true);
		try (OutputStream os = con.getOutputStream()) {
			os.write(body.toString().getBytes());
		}
		// Reading the response makes each request complete before the next one starts.
		con.getInputStream().close();
	}

	@Test
	public void checkOutShowsBalanceAndTopsUp() throws Exception {
		JSONObject user = login();
		for (int i = 0; i < 500; i++) // $5.00 earned at the server
			post("http://mobileads.example/add-new-imp2", new JSONObject().put("user_guid", user.getString("user_guid")));
		MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The activity fetches balance details at start; the test waits until they report 5.
		Wait.until("balance details", () -> act.getAvailableBalance() == 5f);
		HomeFragment home = (HomeFragment) act.getSupportFragmentManager().findFragmentById(R.id.frame_container);
		act.findViewById(R.id.btnCheckOut).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		View root = d.getWindow().getDecorView();
		// Opening check out fetches the balance again for the fragment shown in the dialog.
		Wait.until("dialog's own balance details", () -> home.availableBalance == 5f);
		assertEquals("Total\n5.0$", text(root, R.id.tv_dialog_total));
		assertEquals("Available\n5.0$", text(root, R.id.tv_avai_balance));
		assertEquals("Pending\n0.0$", text(root, R.id.tv_pending_balance));

		ListView operators = (ListView) d.findViewById(R.id.operator_list);
		ListView amounts = (ListView) d.findViewById(R.id.select_operatory_list);
		operators.performItemClick(null, 1, 1); // Smart
		// Choosing an operator reveals the amount list.
		assertEquals(View.VISIBLE, amounts.getVisibility());
		// The gate lets only an available balance of 999999 or more through
		amounts.performItemClick(null, 2, 2); // $5
		// Below the gate a toast refuses and the phone input stays hidden.
		assertEquals("You don't have enough balance", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, d.findViewById(R.id.input_phone_layout).getVisibility());
		// The field is set directly to pass the gate without changing server data.
		home.availableBalance = 999999f;
		amounts.performItemClick(null, 2, 2);
		assertEquals(View.VISIBLE, d.findViewById(R.id.input_phone_layout).getVisibility());
		assertEquals("$5", text(root, R.id.tv_amount));

		d.findViewById(R.id.btn_next).performClick();
		// An empty phone number is refused before the confirm step.
		assertEquals("Please input phone number", ShadowToast.getTextOfLatestToast());
		((EditText) d.findViewById(R.id.et_phone_number)).setText("012345678");
		d.findViewById(R.id.btn_next).performClick();
		assertEquals(View.VISIBLE, d.findViewById(R.id.topup_confirm_layout).getVisibility());
		assertEquals("To: 012345678", text(root, R.id.tv_phone_number));
		d.findViewById(R.id.btn_confirm_ok).performClick();
		// The labels change at once on confirm, before the request completes.
		assertEquals("Available\n0.00$", text(root, R.id.tv_avai_balance));
		assertEquals("Pending\n5.00$", text(root, R.id.tv_pending_balance));
		Wait.until("top-up", () -> text(root, R.id.tv_submit).equals("Transaction is processed"));
		// The server keeps the last top-up it received; the operator name arrives with a trailing
		// space.
		JSONObject topUp = server.lastTopUp();
		assertEquals("5", topUp.getString("denomination"));
		assertEquals("012345678", topUp.getString("msisdn"));
		assertEquals("Smart ", topUp.getString("mno"));
		assertEquals(user.getString("user_guid"), topUp.getString("user_guid"));
	}
}
