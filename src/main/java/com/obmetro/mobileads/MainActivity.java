/*
 * Runs the main screen only for a logged-in user. onCreate first applies the saved language to the
 * app resources, then either finishes or builds the drawer, starts MyService and shows Home. The
 * order of navMenuTitles matches the cases of displayView, which swaps full screens into
 * frame_container and opens the language, volume and check-out entries as dialogs. A background
 * request fills the three balance fields that the getters hand to other screens; until it succeeds
 * they read 0.
 */
package com.obmetro.mobileads;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.InputStream;
import java.util.Locale;

import brilador.MainClass;
import brilador.MyService;
import brilador.UserSessionManager;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * MobileAds launcher: login gate, call service, HomeFragment first, and a navigation drawer for
 * the other screens. Keeps the balances of ma-get-balance-details for the checkout dialog.
 */
public class MainActivity extends ActionBarActivity {

	DrawerLayout mDrawerLayout;
	ListView mDrawerList;
	/**
	 * Order matters: displayView switches on the list position, so adding or moving a title here
	 * needs the same change in its cases.
	 */
	String[] navMenuTitles = { "Home", "My ads", "Change password", "Language",
			"Volume", "Check out", "Terms", "About", "Logout" };
	UserSessionManager session;
	/**
	 * These start at 0 and change only when a balance request answers with status "200".
	 */
	float totalBalance, availableBalance, pendingBalance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		session = new UserSessionManager(getApplicationContext());

		// Apply the stored language, as LanguageFragment does before it restarts this activity
		String lanIndex = session.getLanguage();
		String lan;
		// Index "1" selects "en", and any value other than "0" or "1" selects "km".
		if (lanIndex.equals("0")) {
			lan = "";
		} else if (lanIndex.equals("1")) {
			lan = "en";
		} else {
			lan = "km";
		}
		Resources res = getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		Configuration conf = res.getConfiguration();
		conf.locale = new Locale(lan);
		// This is done before setContentView, so the layout inflated below resolves its strings
		// with this locale.
		res.updateConfiguration(conf, dm);

		// Not logged in: the login screen opens instead
		if (session.checkLogin()) {
			finish();
			return;
		}
		setContentView(R.layout.activity_main);

		// Started on each creation of this activity once the user is logged in.
		startService(new Intent(this, MyService.class));
		// HomeFragment syncs the ads once per start
		session.setFirstStart(true);

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.list_slidermenu);
		mDrawerList.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, navMenuTitles));
		mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				displayView(position);
			}
		});
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// After a recreation the fragment manager restores the screen that was in frame_container,
		// so Home is forced only on a fresh start.
		if (savedInstanceState == null) {
			displayView(0);
		}

		// Runs on every onCreate, also after a recreation; onPostExecute stores the result in the
		// balance fields on the main thread.
		new GetBalanceDetails().execute("http://mobileads.example"
				+ "/ma-get-balance-details");
	}

	/**
	 * Shows the screen of a drawer entry: the dialogs over the current screen, the others in
	 * frame_container.
	 */
	void displayView(int position) {
		Fragment fragment = null;
		// A position outside 0 to 8 leaves fragment null, so the call only checks that item and
		// closes the drawer.
		switch (position) {
		case 0:
			fragment = new HomeFragment();
			break;
		case 1:
			fragment = new ListAdsFragment();
			break;
		case 2:
			fragment = new ChangePasswordFragment();
			break;
		case 3:
			// Dialog entries leave fragment null, so the current screen and its title stay as they
			// are while the dialog shows over them.
			LanguageFragment.newInstance(navMenuTitles[position]).show(
					getSupportFragmentManager(), "language");
			break;
		case 4:
			VolumeSettingFragment.newInstance(navMenuTitles[position]).show(
					getSupportFragmentManager(), "volume");
			break;
		case 5:
			CheckOutDialogFragment.newInstance(navMenuTitles[position]).show(
					getSupportFragmentManager(), "checkout");
			break;
		case 6:
			fragment = new TermFragment();
			break;
		case 7:
			fragment = new AboutFragment();
			break;
		case 8:
			// Clears the session and calls checkLogin again before finishing; the early return
			// skips the drawer updates because the activity is closing.
			session.logoutUser();
			session.checkLogin();
			finish();
			return;
		}
		if (fragment != null) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.frame_container, fragment).commit();
			if (position == 0) {
				// Home's title greets the user by the session's user name instead of showing its
				// menu title.
				setActionBarTitle("Welcome " + session.getUserName());
			} else {
				setActionBarTitle(navMenuTitles[position]);
			}
		}
		mDrawerList.setItemChecked(position, true);
		mDrawerLayout.closeDrawer(mDrawerList);
	}

	public void setActionBarTitle(String title) {
		getSupportActionBar().setTitle(title);
	}

	public float getTotalBalance() {
		return totalBalance;
	}

	public float getAvailableBalance() {
		return availableBalance;
	}

	public float getPendingBalance() {
		return pendingBalance;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home button opens and closes the drawer
		if (item.getItemId() == android.R.id.home) {
			if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
				mDrawerLayout.closeDrawer(mDrawerList);
			} else {
				mDrawerLayout.openDrawer(mDrawerList);
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// Back from another screen returns to Home
		if (getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof HomeFragment) {
			super.onBackPressed();
		} else {
			displayView(0);
		}
	}

	/**
	 * Get balance details of the user
	 */
	private class GetBalanceDetails extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... urls) {
			// Stays empty when any step throws, so parsing fails in onPostExecute and the balances
			// keep their values.
			String result = "";
			try {
				// The user record is stored as JSON text under the "email" key of the session, and
				// its user_id and user_guid identify the user in the request body.
				JSONObject jsonUserInfo = new JSONObject(session.getUserDetails().get("email"));
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(urls[0]);
				JSONObject jsonObject = new JSONObject();
				jsonObject.accumulate("app_id", HomeFragment.app_id);
				jsonObject.accumulate("app_key", HomeFragment.app_key);
				jsonObject.accumulate("user_id", jsonUserInfo.getString("user_id"));
				jsonObject.accumulate("user_guid", jsonUserInfo.getString("user_guid"));
				StringEntity se = new StringEntity(jsonObject.toString());
				httpPost.setEntity(se);
				httpPost.setHeader("Accept", "application/json");
				httpPost.setHeader("Content-type", "application/json");
				HttpResponse httpResponse = httpclient.execute(httpPost);
				InputStream inputStream = httpResponse.getEntity().getContent();
				result = new MainClass().convertInputStreamToString(inputStream);
			} catch (Exception e) {
				Log.d("Get balance details", e.toString());
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			Log.d("Balance details result", result);
			try {
				JSONObject jsonResponse = new JSONObject(result);
				// The status is compared as text, so only the string "200" updates the three
				// balances.
				if (jsonResponse.getString("status").equals("200")) {
					totalBalance = Float.parseFloat(jsonResponse.getString("bal_total"));
					availableBalance = Float.parseFloat(jsonResponse.getString("bal_available"));
					pendingBalance = Float.parseFloat(jsonResponse.getString("bal_pending"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
