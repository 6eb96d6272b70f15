/*
 * Shows the user's home screen of an ad-viewing app: the earned and estimated balance, a sync
 * button, a checkout dialog for buying top-up cash, and a share button that opens a Facebook feed
 * dialog. On creation it reads the logged-in user's JSON from the session and counts the stored
 * impressions in the local database. On the first start it asks the server for the current ad
 * list. Sync posts each stored impression in its own AsyncTask, then fetches the balance and the
 * ad list. GetCurrentAds downloads missing videos, inserts ad rows, then runs checkVideoAds and
 * deleteVideoFromServer to drop local files that fail the checksum or that the server no longer
 * lists. The request fields live in static strings shared by the static HTTP helpers and the
 * tasks, so the values from the last impression row read during sync are what later balance and
 * top-up requests send.
 */
package com.obmetro.mobileads;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obmetro.mobileads.apdapter.OperatorListAdapter;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import brilador.CheckSum;
import brilador.MainClass;
import brilador.Mp4Filter;
import brilador.UserSessionManager;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pelmeria.ItemSize;
import pelmeria.RelativeItem;
import pelmeria.ScreenSize;

import sqlitedatabase.Ads;
import sqlitedatabase.Advertise;

/**
 * The fields mix view references set in onCreateView, arrays filled by GetCurrentAds, and balances
 * filled by getBalanceDetail. The static strings are request values shared with the static HTTP
 * helpers, so they outlive any one fragment instance and start from the defaults written here
 * until a sync overwrites them.
 */
@SuppressLint("NewApi")
public class HomeFragment extends Fragment {
	// Database 
	Ads objAds;
	/**
	 * Local SQLite wrapper holding both ad rows and impression rows. Every use in this class
	 * brackets its work between open() and close(), and the same instance is reused from
	 * onPostExecute callbacks, which run on the main thread.
	 */
	Advertise tblAds;
	/**
	 * number_database_video is the row count from getADSRows in onCreateView. number_sever_ads is
	 * the length of the last ad list parsed by GetCurrentAds and bounds the loop over video_server
	 * in deleteVideoFromServer.
	 */
	int number_database_video, number_sever_ads;
	/**
	 * Count of this user's impression rows, held as a float so that numberOfRecord / 100 keeps the
	 * fraction; for example 250 rows add 2.5 to the estimate.
	 */
	float numberOfRecord;
	JSONObject jsonUserInfo;
	static MainClass objMain;
	/**
	 * userID and user_guid are static so the static POST helper and the tasks can read them. They
	 * are set from the session JSON in onCreateView, and user_guid stays the empty string if an
	 * earlier key is missing and parsing stops.
	 */
	static String userID, user_guid = "";
	Button btnSync, btnCheckOut, btnShareFacebook;
	float estimate_earn;
	TextView textViewEstimate, textViewEarned, textViewDOB, textTesting;
	/**
	 * video_database is filled from cursor column 2 in onCreateView. video_server and
	 * sever_checksum are rebuilt with one slot per server ad each time GetCurrentAds parses a
	 * list.
	 */
	String[] video_database, video_server, sever_checksum;
	int height, width;
	ScreenSize screenSize;
	RelativeItem relativeItem;
	ItemSize itemSize;

	/**
	 * Created and shown by the sync button and dismissed in GetBalance.onPostExecute, so
	 * GetBalance must only be started after that path has created it.
	 */
	private ProgressDialog pDialog;
	private AsyncFacebookRunner mAsyncRunner;
	String FILENAME = "AndroidSSO_data";
	private SharedPreferences mPrefs;
	private static String APP_ID = "YOUR_FACEBOOK_APP_ID";
	private Facebook facebook = new Facebook(APP_ID);
	UserSessionManager session;

	/**
	 * Default request values. The sync loop overwrites each of them with columns 1 to 15 of every
	 * impression row it reads, and later requests (balance, current ads, top-up) send whatever the
	 * last row left here.
	 */
	static String app_id = "12345";
	static String app_key = "12345";
	static String user_id = "unknown";
	static String ads_id = "unknown";
	static String register_date = "unknown";
	static String duration = "0";
	static String lat = "0";
	static String lon = "0";
	static String country_name = "Cambodia";
	static String country_code = "Kh";
	static String postal_code = "855";
	static String admin_area = "unknown";
	static String sub_admin_area = "unknown";
	static String locality = "unknown";
	static String caller = "unknown";
	static final String TAG = "MobileAds HomeFragment";

	ImageView moa_logo;
	TextView tv_submit;
	ListView operator_list, select_operator_list;
	TextView tvAvaiBal, tvPendBal, tvTotalBal;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflates without attaching to the container, because the fragment manager attaches the
		// returned view itself.
		View rootView = inflater.inflate(R.layout.fragment_home, container,
				false);

		// MobileAds home fragment
		objMain = new MainClass();
		tblAds = new Advertise(getActivity().getApplicationContext());
		// Session class instance
		session = new UserSessionManager(getActivity());

		// Get MobileAds home fragment parameter
		HashMap<String, String> user = session.getUserDetails();

		// email
		String valueUser = user.get("email");
		// The session's "email" entry holds the whole user JSON rather than a plain address; it is
		// parsed just below.
		Log.d("MobileAds HomeFragment user info", valueUser);

		String dob = null;
		try {
			// A missing key throws JSONException and skips every assignment after it. dob is then
			// left as null or as the raw value, and the static userID keeps whatever it held
			// before.
			jsonUserInfo = new JSONObject(valueUser);
			userID = jsonUserInfo.getString("user_id");
			user_id = jsonUserInfo.getString("user_id");
			user_guid = jsonUserInfo.getString("user_guid");
			dob = jsonUserInfo.getString("dob");
			// Keeps only the first ten characters, the yyyy-MM-dd part, so a value with a time
			// part after the date is cut down to the date alone before parsing.
			dob = dob.substring(0, 10);
			Log.d("MobileAds HomeFragment user guid", user_guid);
			DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
			// The output pattern gives the day, the full month name and a four-digit year, which
			// feed the dobValue label text built further down.
			DateFormat outputFormat = new SimpleDateFormat("dd MMMM yyyy");

			Date date = null;
			try {
				// Convert String to Date
				date = inputFormat.parse(dob);
			} catch (ParseException e) {
				e.printStackTrace();
			}

			// Convert Date to String with new output format
			dob = outputFormat.format(date);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// IF APP JUST OPENED OR RELOADED
		if (session.getFirstStart()) {
			if (objMain.checkNetworkConnection(getActivity(), false)) {
				Log.i("have internet", "zzzzzz");
				// Cleared before the request's result is known, so a failed fetch is not repeated
				// by this branch.
				session.setFirstStart(false);
				new GetCurrentAds().execute("http://mobileads.example"
						+ "/get-current-ads2");
			} else {
				Toast.makeText(getActivity(), "No internet, cannot sync",
						Toast.LENGTH_SHORT).show();
			}
		}

		Log.d("User id :", userID);
		// Init Facebook class
		mAsyncRunner = new AsyncFacebookRunner(facebook);
		// Get all records from database. ads_impresssion
		tblAds.open();
		// Get Number of records
		numberOfRecord = tblAds.getIMPRowCount(userID);

		Log.d("Number of records :", "" + numberOfRecord);
		tblAds.close();
		textViewEstimate = (TextView) rootView
				.findViewById(R.id.textViewEstimate);
		textViewEarned = (TextView) rootView.findViewById(R.id.textViewEarned);

		// Set text for Estimate and Earned
		estimate_earn = Float.parseFloat(session.getEarnSession())
				+ (numberOfRecord / 100);
		// The estimate is the stored earned value plus numberOfRecord / 100, formatted to two
		// decimals. For example, earned "3.5" with 250 stored impressions gives 3.5 + 2.5 = 6.00.
		// parseFloat throws if the session value is not numeric.
		String earn_format = new DecimalFormat("0.00").format(estimate_earn);
		// Html.fromHtml renders the break, font and bold tags, so the amount appears on its own
		// line in the accent colour.
		String EstimateValue = getString(R.string.estimate)
				+ " <br /><font color='#11bbf1'><b>$" + earn_format
				+ "</b></font>";
		textViewEstimate.setText(Html.fromHtml(EstimateValue));

		Log.d("My Earned :", "" + session.getEarnSession());
		Log.d("My EstimateValue :", "" + estimate_earn);

		// The Earned label shows the session value alone, with the same two-decimal format and
		// markup.
		String earning_format = new DecimalFormat("0.00").format(
				Float.parseFloat(session.getEarnSession()));
		String strEearnValue = getString(R.string.earn)
				+ " <br /><font color='#11bbf1'><b>$" + earning_format
				+ "</b></font>";
		textViewEarned.setText(Html.fromHtml(strEearnValue));

		// Get Dataof Birthday
		String dobValue = "Birthday: <font color='#757678'>" + dob + "</font>";

		// Get number of video ads from database in device
		tblAds.open();
		// Column 2 of each ad row is the video file name: the same value GetCurrentAds stores from
		// the server's path field and compares against file names on storage.
		Cursor c = tblAds.getADSRows();
		video_database = new String[c.getCount()];
		number_database_video = c.getCount();

		Log.d("number of database video :", "" + number_database_video);

		// m indexes video_database, which is sized from getCount, so it stays inside the array for
		// every row the cursor visits.
		int m = 0;
		if (c.moveToFirst()) {
			do {
				video_database[m] = c.getString(2);
				Log.d("Video in database ", video_database[m]);
				Log.d("Video in database ", c.getString(1));
				m++;
			} while (c.moveToNext());
		}
		c.close();
		tblAds.close();

		// Init button
		btnSync = (Button) rootView.findViewById(R.id.btnSync);
		btnCheckOut = (Button) rootView.findViewById(R.id.btnCheckOut);
		btnShareFacebook = (Button) rootView
				.findViewById(R.id.btnShareToFacebook);

		// Init Responsive Design
		itemSize = new ItemSize();
		screenSize = new ScreenSize();
		relativeItem = new RelativeItem();

		width = ScreenSize.getWidth(getActivity());
		height = ScreenSize.getHeight(getActivity());

		/**
		 * When User press SYNC button
		 **/
		btnSync.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each stored impression row for this user becomes its own PostImpression task.
				// The posts are independent, and each row is deleted only when its own answer
				// arrives.
				tblAds.open();

				Cursor impCursor = tblAds.getIMPRows(userID);

				if (impCursor.moveToFirst()) {
					do {

						// Columns 1 to 15 go into the shared statics as well as into the task.
						// After the loop the statics hold the last row, and GetBalance sends those
						// values. With no rows, the defaults or earlier values stay.
						app_id = impCursor.getString(1);
						app_key = impCursor.getString(2);
						user_id = impCursor.getString(3);
						ads_id = impCursor.getString(4);
						register_date = impCursor.getString(5);
						duration = impCursor.getString(6);
						lat = impCursor.getString(7);
						lon = impCursor.getString(8);
						country_name = impCursor.getString(9);
						country_code = impCursor.getString(10);
						postal_code = impCursor.getString(11);
						admin_area = impCursor.getString(12);
						sub_admin_area = impCursor.getString(13);
						locality = impCursor.getString(14);
						caller = impCursor.getString(15);

						// Post impression
						PostImpression post = new PostImpression(app_id,
								app_key, user_id, ads_id, register_date,
								duration, lat, lon, country_name, country_code,
								postal_code, admin_area, sub_admin_area,
								locality, caller);
						// Column 0 is the row key, kept so that onPostExecute deletes exactly this
						// impression and no other.
						post.impId = impCursor.getString(0);

						// Send data to server post impression
						post.execute("http://mobileads.example" + "/");

						Log.i("app key :", "//" + app_key);
						Log.i("app id :", "//" + app_id);
						Log.i("ads id :", "//" + ads_id);
						Log.i("reg :", "//" + register_date);
						Log.i("dur :", "//" + duration);
						Log.i("lat :", "//" + lat);
						Log.i("lon :", "//" + lon);
						Log.i("country name :", "//" + country_name);
						Log.i("country code :", "//" + country_code);
						Log.i("postal code :", "//" + postal_code);
						Log.i("admin area :", "//" + admin_area);
						Log.i("sub area", "//" + sub_admin_area);
						Log.i("locality :", "//" + locality);
						Log.i("caller :", "//" + caller);
						Log.i("////////////////", "///////////");
						Log.i("////////////////", "///////////");
						Log.i("////////////////", "///////////");

					} while (impCursor.moveToNext());

				}
				// The cursor and table are closed right after the tasks are queued; each task
				// reopens tblAds in its own onPostExecute.
				impCursor.close();
				tblAds.close();
				
				

				// IF have interent connection can SYNC
				if (objMain.checkNetworkConnection(getActivity(), false)) {
					Log.i("have internet", "zzzzzz");

					// This progress dialog is dismissed by GetBalance.onPostExecute; GetCurrentAds
					// never touches it.
					pDialog = new ProgressDialog(getActivity());
					pDialog.setMessage("Sync cash...");
					pDialog.setIndeterminate(false);
					pDialog.setCancelable(true);
					pDialog.show();
					// Get current balance
					new GetBalance().execute("http://mobileads.example" + "/");

					// Get current ads
					new GetCurrentAds().execute("http://mobileads.example"
							+ "/get-current-ads2");

				} else {
					Toast.makeText(getActivity(), "No interenet connection",
							Toast.LENGTH_SHORT).show();
				}

			}
		});

		/**
		 * POP OPEN CHECKOUT DIALOG
		 */
		btnCheckOut.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the checkout flow, which reads balances from MainActivity and fetches
				// fresh ones from the server.
				CheckoutDialog();
			}
		});

		/**
		 * SHARE ON FACEBOOK
		 */
		btnShareFacebook.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Add method to capture screen shot then
				// let user to share
				captureScreen();
			}
		});

		return rootView;

	}

	/**
	 * HTTP post method with JSON payload for post ads impression
	 * 
	 * @param webServiceUrl
	 * @param methodName
	 * @param jsonData
	 * @return
	 */
	public static String ImpressionUrl(String webServiceUrl, String methodName,
			JSONObject jsonData) {
		// Posts jsonData as a JSON body to webServiceUrl + methodName and returns the response
		// lines joined without separators. Any exception, including a network failure, is logged
		// and yields the empty string.
		String jsonResp = "";
		// The two parts are joined directly, so webServiceUrl must end with the separator, as the
		// base passed by PostImpression does.
		String url = webServiceUrl + methodName;

		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(url);
			String json = "";

			json = jsonData.toString();

			StringEntity se = new StringEntity(json);

			httpPost.setEntity(se);
			httpPost.setHeader("Accept", "application/json");
			httpPost.setHeader("Content-type", "application/json");

			HttpResponse httpResponse = httpclient.execute(httpPost);
			InputStream inputStream = null;
			inputStream = httpResponse.getEntity().getContent();
			// The null branch only logs and leaves the result empty, which callers then fail to
			// parse as JSON.
			if (inputStream != null) {
				BufferedReader br = new BufferedReader(
						new InputStreamReader(inputStream));
				String line;
				while ((line = br.readLine()) != null) {
					// Dropping the line breaks does not affect JSON parsing of the result.
					jsonResp += line;
				}

				inputStream.close();
				br.close();

			} else {
				System.out.println("No Response from the server.");
			}
		} catch (Exception e) {
			Log.d("Exception", e.toString());
		}

		return jsonResp;

	}

	/**
	 * HTTP post method with parameters for get balance
	 * 
	 * @param webServiceUrl
	 * @param methodName
	 * @param jsonData
	 * @return
	 */
	public static String CallWebServiceJSONObject(String webServiceUrl,
			String methodName, JSONObject jsonData) {
		// Same request and response handling as ImpressionUrl; GetBalance uses it with the
		// "user-balance2" method name.
		String jsonResp = "";
		String url = webServiceUrl + methodName;

		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(url);
			String json = "";

			json = jsonData.toString();

			StringEntity se = new StringEntity(json);

			httpPost.setEntity(se);
			httpPost.setHeader("Accept", "application/json");
			httpPost.setHeader("Content-type", "application/json");

			HttpResponse httpResponse = httpclient.execute(httpPost);
			InputStream inputStream = null;
			inputStream = httpResponse.getEntity().getContent();
			if (inputStream != null) {
				BufferedReader br = new BufferedReader(
						new InputStreamReader(inputStream));
				String line;
				while ((line = br.readLine()) != null) {
					jsonResp += line;
				}

				inputStream.close();
				br.close();

			} else {
				System.out.println("No Response from the server.");
			}
		} catch (Exception e) {
			Log.d("Exception", e.toString());
		}

		return jsonResp;

	}

	// Send POST request
	public static String POST(String url, float megAvailable) {
		// Builds the current-ads request from the shared statics plus the free space in megabytes
		// and returns the raw body. On an exception the result stays empty, which GetCurrentAds
		// cannot parse as an array, so it skips all file work.
		InputStream inputStream = null;
		String result = "";
		try {
			// Create HttpClient object
			HttpClient httpclient = new DefaultHttpClient();

			// Assign HttpPost
			HttpPost httpPost = new HttpPost(url);

			// Assign json object to send to server
			JSONObject jsonObject = new JSONObject();

			// Accumulate user id to server
			jsonObject.accumulate("app_key", app_key);
			jsonObject.accumulate("app_id", app_id);
			jsonObject.accumulate("user_id", userID);
			jsonObject.accumulate("freespace", megAvailable);
			jsonObject.accumulate("user_guid", user_guid);

			// Convert jsonObject to string
			String json = jsonObject.toString();

			// Set JSON to StringEntity
			StringEntity se = new StringEntity(json);

			// Called set Entity for httpPost
			httpPost.setEntity(se);

			// Called setHeaders for httpPost
			httpPost.setHeader("Accept", "application/json");
			httpPost.setHeader("Content-type", "application/json");

			// Get return result
			HttpResponse httpResponse = httpclient.execute(httpPost);

			inputStream = httpResponse.getEntity().getContent();

			if (inputStream != null) {
				// Reads the body through MainClass's converter rather than the private converter
				// below.
				result = objMain.convertInputStreamToString(inputStream);

			} else {
				// This text is not a JSON array either, so GetCurrentAds treats it like an empty
				// reply.
				result = "Did not work!";
			}

		} catch (Exception e) {
			Log.d("InputStream", "" + e.getLocalizedMessage());
		}

		return result;
	}

	/**
	 * Downloading new Ads
	 * 
	 */
	public void downloadVideoFromServer(String videoURL, String videoName) {
		// Runs on a GetVideoAds background thread. It copies in 1 KB chunks through a 5 KB buffer
		// with a 30 s connect and a 20 s read timeout, so a stalled server ends in a
		// SocketTimeoutException, an IOException caught below.
		try {
			URL url;
			url = new URL(videoURL);
			Log.i("Downloading Video", " " + videoURL);
			URLConnection ucon = url.openConnection();
			ucon.setReadTimeout(20000);
			ucon.setConnectTimeout(30000);
			InputStream is = ucon.getInputStream();
			BufferedInputStream inStream = new BufferedInputStream(is, 1024 * 5);
			// Create Root folder
			File Root = new File(Environment.getExternalStorageDirectory()
					+ "/.MobileAds");
			// mkdir creates only this last folder level under the external storage root.
			if (!Root.exists()) {
				Root.mkdir();
				Log.i("Folder Mobile Ads is :", "Created");
			}

			File videoFileOutput = new File(Root, videoName);
			// videoName comes from the server's path field. A name that resolves outside the
			// folder, such as one containing "..", is refused before any output file is opened.
			if (!isInsideFolder(Root, videoFileOutput)) {
				Log.w("Video name outside folder :", "" + videoName);
				inStream.close();
				return;
			}
			// written under ".part" and renamed when complete, so checkVideoAds never sees a file
			// still downloading
			FileOutputStream outStream = new FileOutputStream(videoFileOutput + ".part");
			byte[] buff = new byte[1024];
			int len;
			while ((len = inStream.read(buff)) != -1) {
				outStream.write(buff, 0, len);
			}
			outStream.flush();
			outStream.close();
			inStream.close();
			// The rename publishes the finished file. If the copy throws, only the .part file
			// exists; since its name never equals the server path, the next GetCurrentAds still
			// treats the ad as missing and downloads it again.
			new File(videoFileOutput + ".part").renameTo(videoFileOutput);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true if the file lies inside the given folder
	 */
	private static boolean isInsideFolder(File folder, File file) {
		try {
			// Canonical paths resolve ".." and symbolic links first. Appending the separator stops
			// a sibling folder such as ".MobileAdsX" from passing the prefix test. Any IOException
			// counts as outside.
			String base = folder.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Check video rows to make sure the record is still correct if not delete
	 * from any folders, database
	 */
	public void checkVideoAds() {
		// For each file the filter lists in the ads folder, looks up the ad row by file name and
		// compares the file's MD5 with column 7, the checksum stored by insertEntry. A file with
		// no row, a mismatched checksum or a read error is deleted together with its row.
		File sdcard = new File(Environment.getExternalStorageDirectory()
				+ "/.MobileAds");
		// creates a new file instance
		File dir = new File(sdcard, "");
		// applying the custom filter to the current
		// "dir" directory
		File[] mp4List = dir.listFiles(new Mp4Filter());

		String video_item;
		// The folder must exist, because listFiles returns null for a missing or unreadable
		// directory; GetCurrentAds creates it before calling this.
		int numberOfFile = mp4List.length;
		String[] video_id_local = new String[numberOfFile];
		// Get number of ads rows
		tblAds.open();
		int getAdsCount = tblAds.getAdsRowCount();
		Log.i("Number of ads in local :", "" + getAdsCount);
		Log.i("Number of mp4 in local", "" + numberOfFile);
		// Check all video in local
		for (int i = 0; i < numberOfFile; i++) {
			Log.d("number of server ads : ", "" + number_sever_ads);
			// Get item of local video
			video_item = mp4List[i].toString();
			// Get video id array
			video_id_local[i] = video_item.substring(
					video_item.lastIndexOf('/') + 1).trim();
			Log.i("DDDDDDDDDDDDDDD", "" + video_item);
			boolean is_downloaded = false;

			// Looks up the row by file name; a file with no matching row keeps is_downloaded false
			// and is removed below.
			Cursor cur = tblAds.getSelectedEntries(video_id_local[i]);
			if (cur.moveToFirst()) {
				// Every pass opens the file afresh and compares it against the first matching row,
				// so all passes reach the same result.
				for (int j = 0; j < getAdsCount; j++) {
					try {
						FileInputStream fis = new FileInputStream(video_item);

						String local_checksum = CheckSum.md5(fis);

						if (cur.moveToFirst()) {
							if (local_checksum.equals(cur.getString(7))) {
								is_downloaded = true;
							} else {
								is_downloaded = false;
								Log.d("Check sum not equal : ", "tttttttttttt");
							}
						}

					} catch (Exception e) {

					}

				}
			}

			cur.close();
			Log.i("Status download : ", "" + is_downloaded);
			// Deletes both the file and its row, so the next GetCurrentAds sees the ad as new and
			// downloads it again if the server still lists it.
			if (is_downloaded == false) {
				Log.i("DDDDDDDDDDDDDDD", "////////////////" + video_item);
				File file = new File(video_item);
				file.delete();

				String vid_path = video_item.substring(
						video_item.lastIndexOf('/') + 1).trim();
				tblAds.deleteAdsRecordById(vid_path);
				Log.w("Delete file :", "" + vid_path);
			}

		}
		tblAds.close();
	}

	/**
	 * When user post add video ads done the system will delete that item from
	 * each folder in device and remove from database
	 */
	public void deleteVideoFromServer() {
		// Deletes each listed file whose name is absent from video_server, the latest server list,
		// removes its ad row, and resets the session's video index to "0". If the server returned
		// [], number_sever_ads is 0 and every local file is deleted.
		File sdcard = new File(Environment.getExternalStorageDirectory()
				+ "/.MobileAds");
		// creates a new file instance
		File dir = new File(sdcard, "");
		// applying the custom filter to the current
		// "dir" directory
		File[] mp4List = dir.listFiles(new Mp4Filter());
		String Item_video;
		boolean is_in_server = false;
		int numberOfFile = mp4List.length;
		String[] video_id_local = new String[numberOfFile];
		for (int i = 0; i < numberOfFile; i++) {
			is_in_server = false;
			// Get item of local video
			Item_video = mp4List[i].toString();
			// Get video id array
			video_id_local[i] = Item_video.substring(
					Item_video.lastIndexOf('/') + 1).trim();
			Log.i("video in local name : ", "" + video_id_local[i]);
			// video_server and number_sever_ads come from the same parse in GetCurrentAds, which
			// calls this only after that parse succeeded, so the bound matches the array.
			for (int j = 0; j < number_sever_ads; j++) {
				if (video_id_local[i].equals(video_server[j])) {
					Log.w("Video is equal ", "no item to delete");
					is_in_server = true;
				}
			}
			if (is_in_server == false) {
				// Delete record item
				Log.w("Item to delete is : ", "" + video_id_local[i]);
				File file = new File(Item_video);
				file.delete();
				tblAds.open();
				tblAds.deleteAdsRecordById(video_id_local[i]);
				tblAds.close();
				// The index is reset once for every file deleted in this pass.
				session.createIndexVideoSession("0");

			}
		}
	}

	/**
	 * CAPTURE SCREENSHOT
	 */
	private void captureScreen() {
		// Draws the window's decor view into a bitmap half its height, so only the top half is
		// kept, and saves it as screenshot.jpg in the ads folder. It then opens the Facebook feed
		// dialog. A view with zero width or height makes createBitmap throw.
		View v = getActivity().getWindow().getDecorView();
		File root = new File(Environment.getExternalStorageDirectory()
				+ "/.MobileAds");
		File file = new File(root, "screenshot.jpg");
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight() / 2,
				Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		v.draw(c);

		try {
			FileOutputStream fos = new FileOutputStream(file);
			facebook.logout(getActivity());

			if (fos != null) {
				// JPEG at quality 100, the highest setting for Bitmap.compress.
				b.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		Bundle parameters = new Bundle();
		// The feed dialog receives only this link parameter; the screenshot file is written
		// separately in the ads folder.
		parameters.putString("link", "https://play.google.com/store/apps/details?id=com.example.app");
		// All four callbacks are empty, so success, cancel and errors in the dialog have no effect
		// on the fragment.
		facebook.dialog(getActivity(), "feed", parameters,
				new Facebook.DialogListener() {

					@Override
					public void onFacebookError(FacebookError e) {
					}

					@Override
					public void onError(DialogError e) {
					}

					@Override
					public void onComplete(Bundle values) {
					}

					@Override
					public void onCancel() {
					}
				});

	}

	/**
	 * 
	 * CHECKOUT DIALOG
	 * 
	 */
	public void CheckoutDialog() {

		// Builds a multi-step dialog: operator list, then denomination list, then phone input,
		// then confirm, then loading. Each step is a layout shown or hidden by the listeners
		// below, all within one Dialog.
		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.checkout_dialog);

		// The cast requires the host activity to be MainActivity; these three values are also the
		// basis for the figures shown after confirm.
		float totalBal = ((MainActivity) getActivity()).getTotalBalance();
		float avaiBal = ((MainActivity) getActivity()).getAvailableBalance();
		float pendBal = ((MainActivity) getActivity()).getPendingBalance();

		// Operator rows come from operators, with the header row styled using img_select_resource
		// and color.
		OperatorListAdapter operator_adapter = new OperatorListAdapter(
				getActivity(), operators, img_select_resource, color);

		operator_list = (ListView) dialog.findViewById(R.id.operator_list);
		operator_list.setAdapter(operator_adapter);

		SelectOperatorAdapter select_operator_adapter = new SelectOperatorAdapter();

		select_operator_list = (ListView) dialog
				.findViewById(R.id.select_operatory_list);
		select_operator_list.setAdapter(select_operator_adapter);

		// Buy Cash Page
		final RelativeLayout buy_cash_layout = (RelativeLayout) dialog
				.findViewById(R.id.input_phone_layout);
		// Confirm Layout
		final RelativeLayout confirm_layout = (RelativeLayout) dialog
				.findViewById(R.id.topup_confirm_layout);

		final RelativeLayout loading_layout = (RelativeLayout) dialog
				.findViewById(R.id.loading_layout);

		ImageView img_buycash_back = (ImageView) dialog
				.findViewById(R.id.img_buycash_back);
		ImageView img_confirm_back = (ImageView) dialog
				.findViewById(R.id.img_confirm_back);
		Button btn_next = (Button) dialog.findViewById(R.id.btn_next);
		Button btn_cancel = (Button) dialog.findViewById(R.id.btn_confirm_cancel);
		Button btn_ok = (Button) dialog.findViewById(R.id.btn_confirm_ok);
		Button btn_finish = (Button) dialog.findViewById(R.id.btn_finish);

		TextView tv_phone = (TextView) dialog.findViewById(R.id.tv_phone_number);
		TextView tv_title = (TextView) dialog.findViewById(R.id.tv_confirm_buycash);
		TextView tv_buy_cash_title = (TextView) dialog.findViewById(R.id.tv_buycash);
		TextView tv_loading_title = (TextView) dialog.findViewById(R.id.tv_buycash_loading);
		tv_submit = (TextView) dialog.findViewById(R.id.tv_submit);
		TextView tv_amoumt = (TextView) dialog.findViewById(R.id.tv_amount);
		final EditText et_input = (EditText) dialog
				.findViewById(R.id.et_phone_number);
		final ImageView img_operator = (ImageView) dialog
				.findViewById(R.id.img_operator);

		// Set text view balance
		tvTotalBal = (TextView) dialog.findViewById(R.id.tv_dialog_total);
		tvTotalBal.setText("Total\n" + totalBal + "$");

		tvAvaiBal = (TextView) dialog.findViewById(R.id.tv_avai_balance);
		tvAvaiBal.setText("Available\n" + avaiBal + "$");

		tvPendBal = (TextView) dialog.findViewById(R.id.tv_pending_balance);
		// These labels are overwritten when getBalanceDetail answers with status "200".
		tvPendBal.setText("Pending\n" + pendBal + "$");



		// Post menu Get balance detail
		new getBalanceDetail().execute("http://mobileads.example"
				+ "/ma-get-balance-details");

		operator_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Row 0 is the "Select Operator" header, so only rows 1 to 4 pick an operator. The
				// choice overwrites operator_cash[0], so the denomination list's header row shows
				// the chosen name.
				if (position != 0) {
					operator_cash[0] = operators[position];
					operator = operators[position] + " ";
					// operator_selected holds 1 to 4, so operator_resource[operator_selected - 1]
					// later reads indexes 0 to 3 in the same order as operators.
					operator_selected = position;
					select_operator_adapter.notifyDataSetChanged();
					operator_list.setVisibility(View.GONE);
					select_operator_list.setVisibility(View.VISIBLE);
				}

			}
		});

		select_operator_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Row 0 of the denomination list is its header; going back from it is handled by
				// the adapter's back arrow.
				if (position != 0) {

					float getCashValue = Float
							.parseFloat(operator_cash[position]);

					if (availableBalance < 999999) {

						Toast.makeText(getActivity(),
								"You don't have enough balance",
								Toast.LENGTH_SHORT).show();
					} else {

						// amount keeps the text, for example "10", because it is sent as the
						// denomination and parsed again on confirm.
						amount = operator_cash[position];

						img_operator
								.setImageResource(operator_resource[operator_selected - 1]);

						tv_title.setText("Buy a scratch cash for " + operator
								+ " $" + operator_cash[position]);
						
						tv_buy_cash_title.setText("Buy a scratch cash for "
								+ operator + " $" + operator_cash[position]);

						tv_loading_title.setText("Buy a scratch cash for "
								+ operator + " $" + operator_cash[position]);
						tv_amoumt.setText("$" + amount);

						// Moves from the denomination list to phone input by hiding both lists and
						// showing this layout.
						buy_cash_layout.setVisibility(View.VISIBLE);

						operator_list.setVisibility(View.GONE);
						select_operator_list.setVisibility(View.GONE);
					}

				}

			}
		});

		// Click on back button
		img_buycash_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Returns from phone input to the denomination list, leaving the operator choice
				// in place.
				buy_cash_layout.setVisibility(View.GONE);

				operator_list.setVisibility(View.GONE);
				select_operator_list.setVisibility(View.VISIBLE);
			}
		});

		// Click on next button
		btn_next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				benefit_phone = et_input.getText().toString();

				// Only an empty field is rejected; any other text, including spaces, is accepted
				// as the phone number.
				if (benefit_phone.equals("")) {
					Toast.makeText(getActivity(),
							"Please input phone number", Toast.LENGTH_SHORT)
							.show();
				} else {

					// The confirm step shows the typed number; benefit_phone stays set for the
					// top-up request.
					tv_phone.setText("To: " + benefit_phone);
					confirm_layout.setVisibility(View.VISIBLE);
					buy_cash_layout.setVisibility(View.GONE);
				}

			}
		});

		img_confirm_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Going back from confirm shows phone input again with the typed text still in the
				// field.
				confirm_layout.setVisibility(View.GONE);
				buy_cash_layout.setVisibility(View.VISIBLE);
			}
		});

		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast.makeText(getActivity(),
						benefit_phone + "/" + operator + "/" + amount,
						Toast.LENGTH_SHORT).show();

				// The request runs in the background. MaSubmitTransactionTopup writes the outcome
				// into tv_submit and, on a non-200 status, restores the labels from the balances
				// that getBalanceDetail last stored.
				new MaSubmitTransactionTopup().execute("http://mobileads.example"
						+ "/ma-submit-transaction-topup");

				loading_layout.setVisibility(View.VISIBLE);
				buy_cash_layout.setVisibility(View.GONE);
				confirm_layout.setVisibility(View.GONE);
				
				// The amount is moved from available to pending on screen at once. For example,
				// available 12.5, pending 0 and amount "10" show 2.50 and 10.00. These use the
				// balances read when the dialog opened, not any refreshed by getBalanceDetail.
				float pendingBal = pendBal + Float.parseFloat(amount);
				float availableBal = avaiBal -  Float.parseFloat(amount);
				
				String aBal = new DecimalFormat("0.00").format(availableBal);
				String pBal = new DecimalFormat("0.00").format(pendingBal);
				
				tvAvaiBal.setText("Available\n" + aBal + "$");
				tvPendBal.setText("Pending\n" + pBal + "$");
				
			}
		});

		btn_finish.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		dialog.show();

	}
	
	/**
	 * Submits a transaction top-up for the selected amount
	 */
	public static String addTransactionTopup(String URL) {
		// Sends the top-up from the statics: amount, benefit_phone and operator are set by the
		// checkout dialog before confirm, and lat and lon hold what the last sync left. It returns
		// the raw body, or an empty string on an exception.
		InputStream inputStream = null;
		String result = "";
		try {
			// Create HttpClient object
			HttpClient httpclient = new DefaultHttpClient();

			// Assign HttpPost
			HttpPost httpPost = new HttpPost(URL);

			// Assign json object to send to server
			JSONObject jsonObject = new JSONObject();

			// Get login information
			jsonObject.accumulate("app_id", app_id);
			jsonObject.accumulate("app_key", app_key);
			jsonObject.accumulate("user_id", user_id);
			jsonObject.accumulate("user_guid", user_guid);
			jsonObject.accumulate("denomination", amount);
			jsonObject.accumulate("msisdn", benefit_phone);
			jsonObject.accumulate("mno", operator);
			jsonObject.accumulate("longitude", lon);
			jsonObject.accumulate("latitude", lat);

			Log.i("User id is ", user_id);
			Log.i("User guid is ", user_guid);
			Log.i("denomination ", amount);
			Log.i("msisdn ", benefit_phone);
			Log.i("mno", operator);
			Log.i("longitude when user post is :", lon);
			Log.i("latitude when user post is :", lat);
			Log.v("submit balance ", "balance :" + amount);

			// Convert jsonObject to string
			String json = jsonObject.toString();

			// Set JSON to StringEntity
			StringEntity se = new StringEntity(json);

			// Called set Entity for httpPost
			httpPost.setEntity(se);

			// Called setHeaders for httpPost
			httpPost.setHeader("Accept", "application/json");
			httpPost.setHeader("Content-type", "application/json");

			// Get return result
			HttpResponse httpResponse = httpclient.execute(httpPost);

			inputStream = httpResponse.getEntity().getContent();

			if (inputStream != null) {
				result = convertInputStreamToString(inputStream);
				Log.d("create url with json data :", "success");
			} else {
				result = "Did not work!";
			}
		} catch (Exception e) {
			Log.d("InputStream", "" + e.getLocalizedMessage());
		}
		return result;
	}

	/**
	 * Get menu balance method
	 * 
	 * @param URL
	 * @return
	 */
	public static String addGetBalanceDetail(String URL) {
		// Asks for the balance breakdown with only the app and user identifiers; getBalanceDetail
		// parses the reply.
		InputStream inputStream = null;
		String result = "";
		try {
			// Create HttpClient object
			HttpClient httpclient = new DefaultHttpClient();

			// Assign HttpPost
			HttpPost httpPost = new HttpPost(URL);

			// Assign json object to send to server
			JSONObject jsonObject = new JSONObject();

			// Get information user
			jsonObject.accumulate("app_id", app_id);
			jsonObject.accumulate("app_key", app_key);
			jsonObject.accumulate("user_id", user_id);
			jsonObject.accumulate("user_guid", user_guid);

			// Convert jsonObject to string
			String json = jsonObject.toString();

			// Set JSON to StringEntity
			StringEntity se = new StringEntity(json);

			// Called set Entity for httpPost
			httpPost.setEntity(se);

			// Called setHeaders for httpPost
			httpPost.setHeader("Accept", "application/json");
			httpPost.setHeader("Content-type", "application/json");

			// Get return result
			HttpResponse httpResponse = httpclient.execute(httpPost);

			inputStream = httpResponse.getEntity().getContent();

			if (inputStream != null) {
				result = convertInputStreamToString(inputStream);
				Log.d("create url with json data :", "success");
			} else {
				result = "Did not work!";
			}
		} catch (Exception e) {
			Log.d("InputStream", "" + e.getLocalizedMessage());
		}
		return result;
	}

	/**
	 * Reads the server response stream into a single string
	 * 
	 * @param inputStream
	 * @return
	 * @throws IOException
	 */
	private static String convertInputStreamToString(InputStream inputStream)
			throws IOException {
		// Joins the lines without separators and closes the stream it was given; a read failure
		// propagates to the caller's catch.
		BufferedReader bufferedReader = new BufferedReader(
				new InputStreamReader(inputStream));
		String line = "";
		String result = "";
		while ((line = bufferedReader.readLine()) != null)
			result += line;

		inputStream.close();
		return result;

	}

	/**
	 * Post Impression to server
	 */
	private class PostImpression extends AsyncTask<String, Void, String> {
		/**
		 * Row key of the impression this task posts; onPostExecute deletes that row only after a
		 * parsable answer.
		 */
		String impId; // the row's primary_id
		/**
		 * Values are copied at construction so each task keeps its own row's data, even though the
		 * loop overwrites the shared statics on its next iteration.
		 */
		String posAppId, posAppKey, posUserId, posAdsId, posRegisterDate,
				posDuration, posLat, posLon, posCountryName, posCountryCode,
				posPostalCode, posAdminArea, posSubAdminArea, posLocality,
				posCaller;

		public PostImpression(String pos_app_id, String pos_app_key,
				String pos_user_id, String pos_ads_id,
				String pos_register_date, String pos_duration, String pos_lat,
				String pos_lon, String pos_country_name,
				String pos_country_code, String pos_postal_code,
				String pos_admin_area, String pos_sub_admin_area,
				String pos_locality, String pos_caller) {
			this.posAppId = pos_app_id;
			this.posAppKey = pos_app_key;
			this.posUserId = pos_user_id;
			this.posAdsId = pos_ads_id;
			this.posRegisterDate = pos_register_date;
			this.posDuration = pos_duration;
			this.posLat = pos_lat;
			this.posLon = pos_lon;
			this.posCountryName = pos_country_name;
			this.posCountryCode = pos_country_code;
			this.posPostalCode = pos_postal_code;
			this.posAdminArea = pos_admin_area;
			this.posSubAdminArea = pos_sub_admin_area;
			this.posLocality = pos_locality;
			this.posCaller = pos_caller;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {

			Log.i("app key :", "//" + posAppKey);
			Log.i("app id :", "//" + posAppId);
			Log.i("user id :", "//" + posUserId);
			Log.i("ads id :", "//" + posAdsId);
			Log.i("reg :", "//" + posRegisterDate);
			Log.i("dur :", "//" + posDuration);
			Log.i("lat :", "//" + posLat);
			Log.i("lon :", "//" + posLon);
			Log.i("country name :", "//" + posCountryName);
			Log.i("country code :", "//" + posCountryCode);
			Log.i("postal code :", "//" + posPostalCode);
			Log.i("admin area :", "//" + posAdminArea);
			Log.i("sub area", "//" + posSubAdminArea);
			Log.i("locality :", "//" + posLocality);
			Log.i("caller :", "//" + posCaller);
			Log.i("/////////////", "/////////////////////");

			JSONObject jsonObject = new JSONObject();

			try {
				jsonObject.accumulate("app_key", posAppId);
				jsonObject.accumulate("app_id", posAppKey);
				jsonObject.accumulate("user_id", posUserId);
				jsonObject.accumulate("ads_id", posAdsId);
				jsonObject.accumulate("req_date", posRegisterDate);
				jsonObject.accumulate("duration", posDuration);
				jsonObject.accumulate("latitude", posLat);
				jsonObject.accumulate("longitude", posLon);
				jsonObject.accumulate("country_name", posCountryName);
				jsonObject.accumulate("country_code", posCountryCode);
				jsonObject.accumulate("postal_code", posPostalCode);
				jsonObject.accumulate("admin_area", posAdminArea);
				jsonObject.accumulate("sub_admin_area", posSubAdminArea);
				jsonObject.accumulate("locality", posLocality);
				jsonObject.accumulate("caller", posCaller);
				// user_guid is read from the static at run time, not captured with the other
				// values.
				jsonObject.accumulate("user_guid", user_guid);

			} catch (JSONException e) {
				Log.d("Catche exception", "" + e.toString());
				e.printStackTrace();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			// "add-new-imp2" is appended to the base URL passed to execute.
			return HomeFragment.ImpressionUrl(params[0], "add-new-imp2",
					jsonObject);
		}

		@Override
		protected void onPostExecute(String result) {
			// Delete video for event just send ads impression

			tblAds.open();

			// Finds the row for this impression's ad id and keeps the file name from column 2 in
			// remove_video. That field is shared by all PostImpression tasks, and with no matching
			// row it keeps its previous value.
			Cursor cur = tblAds.getAdsRecord(posAdsId);

			if (cur.moveToFirst()) {
				do {
					remove_video = cur.getString(2);
					Log.d("Video in database ", remove_video);

				} while (cur.moveToNext());
			}

			tblAds.close();

			Log.i("Add New Imp Result ddddd", result);
			try {
				// An empty or non-JSON result, as after a network failure, throws here before the
				// delete, so the impression row stays for the next sync.
				String remove = new JSONObject(result).getString("remove");
				Log.i("Remove : ", "" + remove);
				// answered, so sent: only now is this impression taken off the device
				tblAds.open();
				tblAds.deleteIMPEntry(impId);
				tblAds.close();
				// A "remove" value of "1" drops the ad: its file is deleted only if it lies inside
				// the ads folder, and its ad row is removed either way.
				if (remove.equals("1")) {
					Log.i("Video name to delete : ", "" + remove_video);
					File videoRoot = new File(Environment
							.getExternalStorageDirectory()
							+ "/.MobileAds");
					File file = new File(videoRoot, remove_video);
					if (isInsideFolder(videoRoot, file)) {
						file.delete();
					}
					tblAds.open();
					tblAds.deleteAdsRecordById(remove_video);
					tblAds.close();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * GetCurrentAds from remote web service will load content into local
	 */
	private class GetCurrentAds extends AsyncTask<String, Void, String> {
		/**
		 * Free external space in megabytes, measured on the main thread in onPreExecute and sent
		 * by POST from doInBackground.
		 */
		float megAvailable;

		@SuppressWarnings("deprecation")
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Get free space in SDcard
			StatFs stat = new StatFs(Environment.getExternalStorageDirectory()
					.getPath());
			// Block size times available blocks gives the free bytes; the cast to long comes first
			// so the product cannot overflow int. For example, 4096 × 1,000,000 = 4,096,000,000
			// bytes, / 1,048,576 = 3906.25 MB.
			long bytesAvailable = (long) stat.getBlockSize()
					* stat.getAvailableBlocks();
			megAvailable = bytesAvailable / (1024.f * 1024.f);

			Log.d("my free space is : ", "zzz " + megAvailable);

		}

		@Override
		protected String doInBackground(String... params) {

			Log.d("get current ads url", "" + params[0]);

			// POST runs on the background thread; megAvailable was already set, because
			// onPreExecute finishes before doInBackground starts.
			return HomeFragment.POST(params[0], megAvailable);

		}

		@Override
		protected void onPostExecute(String result) {
			Log.d("get current add return result :", result);
			tblAds.open();
			// get current ads return

			try {
				// Special case need to check if data return from server is
				// none, no new data
				// or if data is json array than process it
				JSONArray jsonArray = new JSONArray(result);
				// Both arrays are replaced with one slot per server ad, so deleteVideoFromServer
				// compares against this list alone.
				video_server = new String[jsonArray.length()];
				sever_checksum = new String[jsonArray.length()];
				number_sever_ads = jsonArray.length();

				String s = Environment.getExternalStorageDirectory()
						+ "/.MobileAds";
				File MobileAds = new File(s);
				File sdcard = new File(s);
				// Check, Create folder MobileAds
				File dir = new File(sdcard, "");
				// The folder is created before listing, so listFiles below and in checkVideoAds
				// finds a directory.
				if (!MobileAds.exists()) {
					MobileAds.mkdir();
					Log.i("Folder Mobile Ads is :", "Created");
				} else {
					Log.i("Folder Mobile Ads is :", "asfasfasfffas");
				}

				File[] mp4List = dir.listFiles(new Mp4Filter());

				int numberOfFile = mp4List.length;

				Log.i("Number of local video : ", "" + numberOfFile);

				// For each server ad, the path is compared with every local file name; a match
				// means the video is already on storage.
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					sever_checksum[i] = jsonArray.getJSONObject(i).getString(
							"checksum");
					Log.i("Check sum in server is :", "" + sever_checksum[i]);
					video_server[i] = jsonObject.getString("path");
					boolean new_video = true;
					for (int k = 0; k < numberOfFile; k++) {
						// Prepare array file to compare
						String video_item = mp4List[k].toString();
						// Get video id array
						String video_id_local = video_item.substring(
								video_item.lastIndexOf('/') + 1).trim();
						// Compare the video name from the server with the
						// local video name
						if (video_id_local.equals(video_server[i])) {
							// Video already exists locally
							new_video = false;
						}

					}

					// If a new video was found, download it
					if (new_video == true) {
						String vdoURL = "http://mobileads.example" + "/uploads/"
								+ jsonObject.getString("path");
						// The download starts in its own task and the ad row is written now,
						// before the file arrives; checkVideoAds below may run first, but it only
						// sees finished files.
						new GetVideoAds().execute(vdoURL,
								jsonObject.getString("path"));
						Log.d("there is  new video :", ""
								+ jsonObject.getString("path"));
						Cursor cursor = tblAds.getSelectedEntries(jsonObject
								.getString("path"));
						// A row whose column 2 already equals the path is kept as it is; otherwise
						// a new row is inserted.
						if (cursor.moveToFirst()) {
							if (jsonObject.getString("path").equals(
									cursor.getString(2))) {
								Log.i("already have is ads in database :",
										"hhhhhhhhhhhh");
							} else {
								tblAds.insertEntry(jsonObject.getString("id"),
										jsonObject.getString("path"),
										jsonObject.getString("repeat"),
										jsonObject.getString("impressions"),
										jsonObject.getString("expdate"),
										jsonObject.getString("type"),
										jsonObject.getString("checksum"),
										jsonObject.getString("title"));
								Log.i("video not yet has in database :",
										"Insert to database");
							}
						} else {
							tblAds.insertEntry(jsonObject.getString("id"),
									jsonObject.getString("path"),
									jsonObject.getString("repeat"),
									jsonObject.getString("impressions"),
									jsonObject.getString("expdate"),
									jsonObject.getString("type"),
									jsonObject.getString("checksum"),
									jsonObject.getString("title"));
							Log.i("database is empty", "insert video to database");
						}
						cursor.close();
					} else {

						Log.d("there is no new video :", "need to download");
						Cursor cur = tblAds.getSelectedEntries(jsonObject
								.getString("path"));

						if (cur.moveToFirst()) {
							// The file is already present, so a row is inserted only if none
							// exists; a row with a different ad id is only logged, not updated.
							String db_ads_id = "" + cur.getString(1);

							if (db_ads_id.equals(jsonArray.getJSONObject(i)
									.getString("id"))) {
								Log.w("Ads id already has in data base :",
										":D:D:D:D:D:D:");
							} else {
								Log.w("Ads id doesn't has in data base :",
										"ZZzzzZZzzzzz");

							}

						} else {
							tblAds.insertEntry(jsonArray.getJSONObject(i)
									.getString("id"), jsonArray
									.getJSONObject(i).getString("path"),
									jsonArray.getJSONObject(i).getString(
											"repeat"), jsonArray
											.getJSONObject(i).getString(
													"impressions"), jsonArray
											.getJSONObject(i).getString(
													"expdate"), jsonArray
											.getJSONObject(i).getString("type"),
									jsonArray.getJSONObject(i).getString(
											"checksum"), jsonArray
											.getJSONObject(i).getString("title"));

							Log.v("Existing video doesn't have in database : ",
									"Insert into databaes");
						}

						cur.close();
					}

				}
			} catch (JSONException e) {
				// No download new video since server return no data back
				// and no check or delete of the local ads: the server's list is unknown
				e.printStackTrace();
				tblAds.close();
				return;
			}
			tblAds.close();

			// The order matters: checkVideoAds first removes files with no row or a bad checksum,
			// then deleteVideoFromServer removes files the new list no longer names. Both reopen
			// tblAds, which is why it is closed first.
			checkVideoAds();

			deleteVideoFromServer();
		}
	}

	/**
	 * Downloads a video ad in the background
	 * 
	 */

	private class GetVideoAds extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(String... param) {
			// The parameters are the full video URL, then the file name relative to the ads
			// folder; the result is always null.
			downloadVideoFromServer(param[0], param[1]);
			return null;
		}

	}

	/**
	 * Get balance from server
	 * 
	 */
	private class GetBalance extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(String... params) {
			JSONObject jsonObject = new JSONObject();
			try {
				// Sends the statics as the sync loop left them, so the ad and location fields come
				// from the last impression row read.
				jsonObject.accumulate("app_key", app_key);
				jsonObject.accumulate("app_id", app_id);
				jsonObject.accumulate("user_id", userID);
				jsonObject.accumulate("ads_id", ads_id);
				jsonObject.accumulate("req_date", register_date);
				jsonObject.accumulate("duration", duration);
				jsonObject.accumulate("longitude", lon);
				jsonObject.accumulate("latitude", lat);
				jsonObject.accumulate("country_name", country_name);
				jsonObject.accumulate("country_code", country_code);
				jsonObject.accumulate("postal_code", postal_code);
				jsonObject.accumulate("admin_area", admin_area);
				jsonObject.accumulate("sub_admin_area", sub_admin_area);
				jsonObject.accumulate("locality", locality);
				jsonObject.accumulate("user_guid", user_guid);

			} catch (JSONException e) {
				Log.d("Catche exception", "" + e.toString());
				e.printStackTrace();
			}
			return HomeFragment.CallWebServiceJSONObject(params[0],
					"user-balance2", jsonObject);

		}

		@Override
		protected void onPostExecute(String result) {
			// Dismisses the dialog shown by the sync button before parsing, so it closes even when
			// the reply is not JSON.
			pDialog.dismiss();
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(result);
				String status = jsonObject.getString("status");

				// Status is compared as the string "200"; any other value leaves the labels and
				// the session unchanged.
				if (status.equals("200")) {
					double balance = jsonObject.getDouble("balance");
					Log.i("Balance MobileAds HomeFragment", "" + balance);

					estimate_earn = Float
							.parseFloat((session.getEarnSession()))
							+ (numberOfRecord / 100);

					// Both labels are set from the server balance, for example 4.5 shows as $4.50,
					// and the balance is then stored as the earned session value read by the next
					// onCreateView.
					String earn_format = new DecimalFormat("0.00")
							.format(balance);

					// Set format
					String EstimateValue = "Estimate <br /><font color='#11bbf1'><b>$"
							+ earn_format + "</b></font>";
					String EarnValue = "Earned <br /><font color='#11bbf1'><b>$"
							+ earn_format + "</b></font>";

					textViewEstimate.setText(Html.fromHtml(EstimateValue));
					textViewEarned.setText(Html.fromHtml(EarnValue));

					session.createErnSession(String.valueOf(balance));
					// Each impression was deleted when its own post was answered (PostImpression),
					// so one that failed stays to be sent at the next sync
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			Log.d("Get Balance Result", result);

		}
	}

	/**
	 * Lists operator_cash: row 0 is a header with a back arrow in color[0], and the later rows
	 * alternate color[1] on even and color[2] on odd positions.
	 */
	class SelectOperatorAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			return operator_cash.length;
		}

		@Override
		public Object getItem(int position) {

			return null;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public int getItemViewType(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = View.inflate(getActivity(),
						R.layout.select_operator_list_item, null);
				// The holder attaches itself to the view as its tag
				new ViewHolder(convertView);

			}

			ViewHolder holder = (ViewHolder) convertView.getTag();

			if (position == 0) {
				holder.img_back.setImageResource(img_back_resource[0]);
				holder.img_select.setImageResource(img_select_resource[1]);
				convertView.setBackgroundColor(Color.parseColor(color[0]));
			} else {
				holder.img_back.setImageResource(img_back_resource[1]);
				holder.img_select.setImageResource(img_select_resource[0]);
				if (position % 2 == 0) {
					convertView.setBackgroundColor(Color.parseColor(color[1]));
				} else {
					convertView.setBackgroundColor(Color.parseColor(color[2]));
				}
			}

			// A new listener replaces the old one on every bind; only row 0 switches back to the
			// operator list.
			holder.img_back.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (position == 0) {
						select_operator_list.setVisibility(View.GONE);
						operator_list.setVisibility(View.VISIBLE);
					}
				}
			});

			// Row 0 shows the operator name written into operator_cash[0]; other rows show a
			// denomination.
			holder.tv_operator_cash.setText(operator_cash[position]);
			
			return convertView;
		}

		/**
		 * Caches the three child views of a row so getView does not repeat the lookups.
		 */
		class ViewHolder {
			ImageView img_back, img_select;
			TextView tv_operator_cash;

			public ViewHolder(View view) {
				img_back = (ImageView) view.findViewById(R.id.img_back);
				tv_operator_cash = (TextView) view
						.findViewById(R.id.tv_operator_cash);
				img_select = (ImageView) view.findViewById(R.id.img_select);

				view.setTag(this);

			}
		}
	}
	
	/**
	 * Submits a top-up transaction to the server
	 * 
	 */
	private class MaSubmitTransactionTopup extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {

			Log.d("Url ", "" + params[0]);
			return HomeFragment
					.addTransactionTopup(params[0]);

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			Log.i("Progress is : ", "... " + values[0]);
		}

		@Override
		protected void onPostExecute(String result) {

			JSONObject jsobj;
			Log.d("Return New Post result :", result);
			try {
				jsobj = new JSONObject(result);
				String status = jsobj.getString("status");

				// Status "200" only updates the message; the labels keep the figures set on
				// confirm.
				if (status.equals("200")) {

					tv_submit.setText("Transaction is processed");

				} else {
					tv_submit.setText("Could no complete transaction");
					// Set label text
					tvTotalBal.setText("Total\n" + totalBalance + "$");
					tvAvaiBal.setText("Available\n" + availableBalance + "$");
					tvPendBal.setText("Pending\n" + pendingBalance + "$");
					
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

	}
	
	

	
	/**
	 * Get balance details from server
	 * 
	 */
	private class getBalanceDetail extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {

			Log.d("Url ", "" + params[0]);
			return HomeFragment.addGetBalanceDetail(params[0]);

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			Log.i("Progress is : ", "... " + values[0]);
		}

		@Override
		protected void onPostExecute(String result) {

			Log.d("Return Balance Detail result :", result);

			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(result);
				String status = jsonObject.getString("status");
				Log.i("get Balance Detail status ", status);
				if (status.equals("200")) {

					// The balances arrive as strings and are parsed here. They feed both these
					// labels and the restore in MaSubmitTransactionTopup.
					totalBalance = Float.parseFloat(jsonObject
							.getString("bal_total"));
					availableBalance = Float.parseFloat(jsonObject
							.getString("bal_available"));
					pendingBalance = Float.parseFloat(jsonObject
							.getString("bal_pending"));

					tvTotalBal.setText("Total\n" + totalBalance + "$");
					tvAvaiBal.setText("Available\n" + availableBalance + "$");
					tvPendBal.setText("Pending\n" + pendingBalance + "$");

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}


	
	

	/**
	 * Row 0 is the list header; rows 1 to 4 are the operators, in the same order as
	 * operator_resource.
	 */
	String[] operators = { "Select Operator", "Smart", "Metfone", "Beeline",
			"Cellcard" };

	int[] img_select_resource = { R.drawable.img_select_operator,
			R.drawable.blank_img };

	String[] color = { "#11baf1", "#f2f2f2", "#e6e7e9" };

	int[] img_back_resource = { R.drawable.icon_back2, R.drawable.blank_img };

	/**
	 * Row 0 is replaced by the chosen operator's name; the later rows are denominations sent as
	 * text.
	 */
	String[] operator_cash = {"Operator Smart", "10", "5"};

	int btn_counter = 0;

	int operator_selected = 0;

	/**
	 * Logo for each operator row 1 to 4, read with operator_selected - 1.
	 */
	int[] operator_resource = { R.drawable.logo_smart, R.drawable.logo_metfone,
			R.drawable.logo_beline, R.drawable.logo_cellcard };

	/**
	 * File name of the ad to drop, written and read by PostImpression.onPostExecute.
	 */
	String remove_video = "";

	/**
	 * Filled by getBalanceDetail and read when a top-up fails, to restore the dialog labels.
	 */
	float totalBalance = 0, availableBalance = 0, pendingBalance = 0;

	/**
	 * Set by the checkout dialog and read by the static addTransactionTopup, which is why they are
	 * static.
	 */
	static String benefit_phone = "";
	static String operator = "";
	static String amount = "";

}
