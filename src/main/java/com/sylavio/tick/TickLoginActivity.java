/*
 * Signs a user in by email and password or through Facebook, then stores the session and opens the
 * main Tick screen. The email button checks its fields and starts a UserLogin task. That task
 * posts a JSON body built by POSTFBUSER and reads the returned status. The Facebook route runs
 * facebookLoginDialog, loginToFacebook, the "me" Graph request and then the same UserLogin task.
 * If the server rejects a Facebook user, facebookRegister posts a registration and then retries
 * the login. Static fields (user_id, password, facebook_id, registerWithFacebook) carry state
 * between the UI, the SDK callbacks and the background tasks.
 */
package com.sylavio.tick;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.AsyncFacebookRunner.RequestListener;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.Facebook.DialogListener;
import com.facebook.android.FacebookError;
import com.sylavio.classes.TickUserSessionManager;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.util.List;
import java.util.Locale;

import brilador.GPSTracker;
import brilador.MainClass;
import brilador.UserSessionManager;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

import pelmeria.ItemSize;
import pelmeria.RelativeItem;
import pelmeria.ScreenSize;

public class TickLoginActivity extends Activity implements LocationListener {

	static MainClass objMain;
	private static String APP_ID = "YOUR_FACEBOOK_APP_ID";
	private Facebook facebook = new Facebook(APP_ID);
	private AsyncFacebookRunner mAsyncRunner;
	String FILENAME = "AndroidSSO_data";

	private ProgressDialog pDialog;

	static String app_id = "12345";
	static String app_key = "12345";
	/**
	 * Static because the static POSTFBUSER reads these from a background thread, so every instance
	 * of the activity shares one value.
	 */
	static String user_id = "";
	static String password = "not_define";
	static String facebook_id = "";
	/**
	 * Set true only by the dialog's Facebook button and set false again on any Facebook error or
	 * cancel, or after a login with status 200. While true, POSTFBUSER sends the Facebook branch
	 * of the payload, and statuses 401 and 402 lead to registration instead of an error toast.
	 */
	static boolean registerWithFacebook = false;

	int width, height;
	ScreenSize screenSize;
	RelativeItem relativeItem;
	ItemSize itemSize;

	ImageView ivLogo;
	TextView txtTerm;
	EditText et_email, et_password;
	Button btnGotoLogin, btnRegisterByEmail, btnFacebookLogin;
	Location location;
	LocationManager locationManager;
	String provider;
	GPSTracker gps;
	/**
	 * facebookRegister sends every one of these as it stands: getProfileInformation fills the name
	 * and gender, getAddress fills the place fields, and any value not filled goes out at its
	 * default.
	 */
	String gender = "", dob = "", first_name = "", last_name = "",
			phone = "", lat = "0", lon = "0", country_name = "Cambodia",
			country_code = "", admin_area = "",
			sub_admin_area = "", locality = "", location_area = "1",
			qualification = "1",
			postal_code = "855";

	Button btn_tick_login, btn_other_login;
	TextView tv_register;

	String strUsername = "", strPassword = "";

	/**
	 * Both session stores receive the same email and JSON after a login with status 200.
	 */
	TickUserSessionManager tickSession;
	UserSessionManager mobileAdsSession;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_tick_login);

		Log.d("Firstload activity ", "start");
		gps = new GPSTracker(getApplicationContext());
		// objMain is static and is used by POSTFBUSER on the task thread, so onCreate must run
		// before any login task starts.
		objMain = new MainClass();
		tickSession=new TickUserSessionManager(this.getApplicationContext());
		mobileAdsSession = new UserSessionManager(getApplicationContext());

		ivLogo = (ImageView) findViewById(R.id.imgLogo);

		btn_tick_login = (Button) findViewById(R.id.tick_btn_login);
		txtTerm = (TextView) findViewById(R.id.tv_term);
		et_email = (EditText) findViewById(R.id.tick_et_email);
		et_password = (EditText) findViewById(R.id.tick_et_password);
		btn_other_login = (Button) findViewById(R.id.tick_btn_otherlogin);
		tv_register = (TextView) findViewById(R.id.tv_tick_register);

		String termAndCondition = "By registering you agree with our <a href=\"http://terms.example/conditions/Terms&Conditions.html\">terms and conditions</a> .";
		txtTerm.setMovementMethod(LinkMovementMethod.getInstance());
		txtTerm.setText(Html.fromHtml(termAndCondition));

		// The runner wraps the same Facebook object, so Graph requests use the token that
		// authorize obtained.
		mAsyncRunner = new AsyncFacebookRunner(facebook);

		btn_tick_login.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// These writes go into the static fields that POSTFBUSER reads, so the typed
				// values are what gets posted.
				user_id = et_email.getText().toString();
				password = et_password.getText().toString();
				// The checks run in order: empty email, then the format check from
				// objMain.isEmailValid, then empty password. Only the first failing check shows a
				// toast, and no request is made.
				if (user_id.equals("")) {
					Toast toast = Toast.makeText(TickLoginActivity.this,
							"Please enter email!", Toast.LENGTH_LONG);
					toast.show();
				} else if (objMain.isEmailValid(et_email.getText().toString())==false) {
					Toast.makeText(
							TickLoginActivity.this,
							"Invalid email format! "+strUsername,
							Toast.LENGTH_LONG).show();
				} else if (password.equals("")) {
					Toast toast = Toast.makeText(TickLoginActivity.this,
							"Please enter password!", Toast.LENGTH_LONG);
					toast.show();
				} else {
					// An AsyncTask can run once only, so each click builds a new one.
					UserLogin saveResult = new UserLogin();
					saveResult.execute("http://api.example" + "/user-login");
				}

			}
		});

		btn_other_login.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				facebookLoginDialog();

			}
		});

		tv_register.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent registerIntent = new Intent(TickLoginActivity.this,
						TickRegisterActivity.class);
				startActivity(registerIntent);
				// Finishing removes the login screen from the back stack while registration is
				// open.
				finish();

			}
		});

	}

	/**
	 * Geocodes a coordinate into the country and area fields that facebookRegister later sends; at
	 * most one result is requested.
	 */
	public void getAddress(double latitude, double longitude, Context context) {

		Geocoder geocoder = new Geocoder(context.getApplicationContext(),
				Locale.getDefault());
		try {
			List<Address> addresses = geocoder.getFromLocation(latitude,
					longitude, 1);
			// An empty result list makes get(0) throw IndexOutOfBoundsException, which the
			// IOException handler below does not catch.
			country_name = addresses.get(0).getCountryName();
			country_code = addresses.get(0).getCountryCode();
			admin_area = addresses.get(0).getAdminArea();
			sub_admin_area = addresses.get(0).getSubAdminArea();
			locality = addresses.get(0).getLocality();

		} catch (IOException e) {
			Log.d("Cannot get location detail", "true");
			e.printStackTrace();
			Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	@SuppressWarnings("deprecation")
	public void loginToFacebook() {

		// The "email" permission is requested because getProfileInformation reads the profile's
		// email as the user id. The listener fires only after onActivityResult passes the result
		// to authorizeCallback.
		facebook.authorize(this, new String[] { "email" },
				new DialogListener() {

					@Override
					public void onFacebookError(FacebookError e) {
						Log.d("Facebook :", " Error");

						Toast.makeText(getApplicationContext(),
								"Facebook login error", Toast.LENGTH_SHORT)
								.show();
						// Clearing the flag makes later email logins post the password branch
						// again.
						registerWithFacebook = false;

					}

					@Override
					public void onError(DialogError e) {

						Log.d("Facebook :", " Error");

						Toast.makeText(getApplicationContext(),
								"OnError Success", Toast.LENGTH_SHORT).show();
						registerWithFacebook = false;

					}

					@Override
					public void onComplete(Bundle values) {
						Log.d("Login :", " Sucess");
						getProfileInformation();
					}

					@Override
					public void onCancel() {

						Log.d("Cancel :", " canceled");
						registerWithFacebook = false;

					}
				});

	}

	/**
	 * Get Profile information by making request to Facebook Graph API
	 * */
	public void getProfileInformation() {
		// The SDK runs the "me" request off the main thread and reports the JSON text to
		// onComplete.
		mAsyncRunner.request("me", new RequestListener() {
			@Override
			public void onComplete(String response, Object state) {

				Log.d("Profile", response);
				try {
					JSONObject profile = new JSONObject(response);
					// the profile must contain a name
					profile.getString("name");
					// The Facebook email replaces the static user_id, so the login and
					// registration payloads identify the user by it.
					user_id = profile.getString("email");

					gender = profile.getString("gender");
					first_name = profile.getString("first_name");
					last_name = profile.getString("last_name");
					facebook_id = profile.getString("id");
					tickSession.setFacebookUserId(facebook_id);
					Log.d("user id: ", user_id);
					Log.d("My first name", first_name);
					Log.d("My last name ", last_name);
					Log.d("My gender", gender);
					Log.d("facebook user id is : ", profile.getString("id"));

					// Starting the task on the UI thread lets its onPreExecute and onPostExecute
					// touch views, which the runner's callback thread cannot.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							UserLogin saveResult = new UserLogin();
							saveResult.execute("http://api.example" + "/user-login");
						}
					});

				} catch (JSONException e) {
					// If any requested field is missing, getString throws before the task starts,
					// so no login request is made.
					e.printStackTrace();
				}
			}

			@Override
			public void onIOException(IOException e, Object state) {
			}

			@Override
			public void onFileNotFoundException(FileNotFoundException e,
					Object state) {
			}

			@Override
			public void onMalformedURLException(MalformedURLException e,
					Object state) {
			}

			@Override
			public void onFacebookError(FacebookError e, Object state) {
			}
		});
	}

	public void postToWall() {
		// post on user's wall.
		facebook.dialog(this, "feed", new DialogListener() {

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

	public void showAccessTokens() {
		String access_token = facebook.getAccessToken();
		Toast.makeText(getApplicationContext(), "Access Token: " + access_token,Toast.LENGTH_LONG).show();
	}

	public void logoutFromFacebook() {
		try {
			facebook.logout(this);
			Log.d("Log out;", "success");
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Posts the JSON object to url + strRequest and returns the response body, or "" if an
	 * exception occurs before any line is read.
	 */
	public static String CallWebServiceJSONObject(String url,
			String strRequest, JSONObject object) {
		String result = "";
		String urlServer = url + strRequest;

		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(urlServer);
			String json = "";
			json = object.toString();
			StringEntity se = new StringEntity(json);

			httpPost.setEntity(se);
			httpPost.setHeader("Accept", "application/json");
			httpPost.setHeader("Content-type", "application/json");
			HttpResponse httpResponse = httpclient.execute(httpPost);
			InputStream inputStream = httpResponse.getEntity().getContent();

			if (inputStream != null) {

				BufferedReader reader = new BufferedReader(
						new InputStreamReader(inputStream));

				String line = null;
				while ((line = reader.readLine()) != null) {
					// Lines are joined with no separator, so a body split over lines such as
					// {"status": and "200"} arrives as one JSON string.
					result += line;
				}
				inputStream.close();
				reader.close();

			} else {
				System.out.println("No Response from the server.");
			}

		} catch (Exception e) {
			Log.d("Exception", e.toString());

		}

		return result;
	}

	/**
	 * Builds the login body from the static fields and posts it to Url.
	 */
	public static String POSTFBUSER(String Url) {
		String result = "";
		try {

			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(Url);
			String json = "";

			JSONObject jsonObject = new JSONObject();
			jsonObject.accumulate("app_key", app_key);
			jsonObject.accumulate("app_id", app_id);
			jsonObject.accumulate("user_id", user_id);

			// When the flag is true, the fixed password "not_define" with fbk "1" and the Facebook
			// id are sent. When it is false, the typed password with fbk "0" and an empty fbk_id
			// are sent.
			if (registerWithFacebook) {
				jsonObject.accumulate("password", "not_define");
				jsonObject.accumulate("fbk", "1");
				jsonObject.accumulate("fbk_id", facebook_id);
				Log.i("register with facebook", "register with facebook");
			} else {
				jsonObject.accumulate("password", password);
				jsonObject.accumulate("fbk", "0");
				jsonObject.accumulate("fbk_id", "");
			}

			json = jsonObject.toString();
			StringEntity se = new StringEntity(json);

			httpPost.setEntity(se);

			httpPost.setHeader("Accept", "application/json");
			httpPost.setHeader("Content-type", "application/json");

			HttpResponse httpResponse = httpclient.execute(httpPost);

			InputStream inputStream = httpResponse.getEntity().getContent();

			if (inputStream != null)
				result = objMain.convertInputStreamToString(inputStream);
			else
				result = "Did not work!";

		} catch (Exception e) {
			// After an exception the result stays "", which UserLogin.onPostExecute fails to
			// parse.
			Log.d("InputStream", "" + e.getLocalizedMessage());
		}

		return result;
	}

	/**
	 * Runs POSTFBUSER in the background, then acts on the server's "status" string.
	 */
	private class UserLogin extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Both tasks assign the one pDialog field. facebookRegister starts only after this
			// task has dismissed its dialog, so the two dialogs do not overlap.
			pDialog = new ProgressDialog(TickLoginActivity.this);
			pDialog.setMessage("Login is processing. Please wait...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {

			return POSTFBUSER(params[0]);

		}

		@Override
		protected void onPostExecute(String result) {
			pDialog.dismiss();
			Log.d("result UserLogin: ", result);

			try {
				// converting response to json object
				JSONObject jsonObject = new JSONObject(result);

				// checking the response status
				String status = jsonObject.getString("status");
				// Status is compared as text: "200" signs in, "401" and "402" are rejected user or
				// password, and any other value gives a generic error.
				if (status.equals("200")) {

					/*
					 * Set Boolean Facebook Login and None Facebook Login
					 */
					if (registerWithFacebook) {
						tickSession.setIsFacebookLogin(true);
						Log.d("Login by :","Facebook");
					} else {
						// An email login clears any Facebook id stored by getProfileInformation.
						tickSession.setIsFacebookLogin(false);
						tickSession.setFacebookUserId("");
						Log.d("Login by :","Email");
					}

					// The flag is reset only on success, so a Facebook retry after registration
					// still sends the Facebook branch.
					registerWithFacebook = false;
					String sCheckEmail = jsonObject.getString("email");
					// The display name is first_name, a space, then last_name. For example, "A"
					// and "B" become "A B".
					String sCheckName = jsonObject.get("first_name")
							+ " "
							+ jsonObject
									.getString("last_name");

					tickSession.createUserLoginSession(sCheckEmail,jsonObject.toString());
					mobileAdsSession.createUserLoginSession(sCheckEmail,jsonObject.toString());
					mobileAdsSession.setUserName(sCheckName);

					Toast.makeText(getBaseContext(), "Sucessfully!",
							Toast.LENGTH_LONG).show();

					Log.d("JsonObject :", jsonObject.toString());

					Intent tickIntent = new Intent(getApplicationContext(),
							Tick.class);
					// CLEAR_TOP removes activities above Tick if it is already on the stack, and
					// finish removes this screen.
					tickIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					tickIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(tickIntent);
					finish();

				} else if (status.equals("401")) {
					// For a Facebook user an unknown account or a wrong password means that no
					// linked account exists yet, so it is registered rather than reported.
					if (registerWithFacebook) {
						facebookRegister saveResult = new facebookRegister();
						saveResult.execute("http://api.example" + "/");
					} else {
						Toast.makeText(getBaseContext(), "Invalid Username!",
								Toast.LENGTH_LONG).show();
					}
					Log.d("JsonObject :", jsonObject.toString());

				} else if (status.equals("402")) {
					if (registerWithFacebook) {
						facebookRegister saveResult = new facebookRegister();
						saveResult.execute("http://api.example" + "/");
					} else {
						Toast.makeText(getBaseContext(), "Invalid Password!",
								Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(getBaseContext(), "Unknown Error!",
							Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// no answer to read, as when the network fails
				Toast.makeText(getBaseContext(), "Unknown Error!",
						Toast.LENGTH_LONG).show();
			}

		}
	}

	/**
	 * Registers the Facebook user and then starts UserLogin again with the same static state.
	 */
	private class facebookRegister extends
			AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(TickLoginActivity.this);
			pDialog.setMessage("Sending data is processing. Please wait...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {

			// The fixed password "not_define" and fbk "1" match what POSTFBUSER sends for a
			// Facebook login, so the next login attempt lines up with this record. The email field
			// repeats user_id.
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.accumulate("app_key", app_key);
				jsonObject.accumulate("app_id", app_id);
				jsonObject.accumulate("user_id", user_id);
				jsonObject.accumulate("password", "not_define");
				jsonObject.accumulate("dob", dob);
				jsonObject.accumulate("longitude", lon);
				jsonObject.accumulate("latitude", lat);
				jsonObject.accumulate("first_name", first_name);
				jsonObject.accumulate("last_name", last_name);
				jsonObject.accumulate("email", user_id);
				jsonObject.accumulate("city", locality);
				jsonObject.accumulate("phone", phone);
				jsonObject.accumulate("gender", gender);
				jsonObject.accumulate("country_name", country_name);
				jsonObject.accumulate("country_code", country_code);
				jsonObject.accumulate("postal_code", postal_code);
				jsonObject.accumulate("admin_area", admin_area);
				jsonObject.accumulate("location", location_area);
				jsonObject.accumulate("qualification", qualification);
				jsonObject.accumulate("sub_admin_area", sub_admin_area);
				jsonObject.accumulate("locality", locality);
				jsonObject.accumulate("fbk", "1");
				jsonObject.accumulate("fbk_id", facebook_id);

				Log.d("", jsonObject.toString());

			} catch (JSONException e) {
				Log.d("Catche exception", e.toString());
				e.printStackTrace();
			}

			/******************* Sending Data Object to Webservice *************/
			return CallWebServiceJSONObject(params[0],
					"user-register", jsonObject);

		}

		@Override
		protected void onPostExecute(String result) {
			pDialog.dismiss();
			Log.d("Register Result", result);
			try {
				JSONObject jsonObject = new JSONObject(result);
				String status = jsonObject.getString("status");
				if (status.equals("200")) {

					Toast.makeText(getBaseContext(), "Sucessfully!",
							Toast.LENGTH_LONG).show();

					UserLogin saveResult = new UserLogin();
					saveResult.execute("http://api.example" + "/user-login");
				} else if (status.equals("404")) {
					
					// Status "404" also leads to a login attempt, the same as "200", but without
					// the success toast.
					UserLogin saveResult = new UserLogin();
					saveResult.execute("http://api.example" + "/user-login");
					Log.d("My json data :", jsonObject.toString());
				} else {
					Toast.makeText(getBaseContext(), "Unknown Error!",
							Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {

				// An unparseable reply, such as the "" returned after an exception, is only
				// printed, and the user sees no message.
				e.printStackTrace();
			}

		}
	}

	/**
	 * Nothing in this class assigns lat or lon, so facebookRegister sends their initial "0".
	 */
	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The Facebook SDK needs this result to finish authorize and call the DialogListener in
		// loginToFacebook.
		facebook.authorizeCallback(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The settings item is consumed with no action taken.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public void facebookLoginDialog() {
		// custom dialog
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.tick_loginwithfacebook_dialog);
		dialog.setTitle("Login with...");

		Button btn_facebook_login = (Button) dialog
				.findViewById(R.id.btn_facebook_login);
		btn_facebook_login.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The flag is set before authorize starts, so the callbacks and both tasks follow
				// the Facebook branches.
				registerWithFacebook = true;
				loginToFacebook();
				dialog.dismiss();
			}
		});

		dialog.show();
	}
}
