/*
 * Collects a new user's details, checks the required ones on the main thread, and posts them as
 * JSON to the user-register endpoint from an AsyncTask. The click handler copies the fields into
 * the activity's string fields, and PostToRegister later reads those fields on the background
 * thread, so the copy must come first. The reply's status field decides the outcome: 200 opens the
 * login screen and closes this one, 404 reports a taken e-mail, and anything else, including a
 * reply that is not JSON, reports an unknown error.
 */
package com.sylavio.tick;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import java.io.InputStream;

import brilador.MainClass;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registration by e-mail, with the fields user-register takes as the Facebook registration sends
 * them. After a successful registration the user logs in on the login screen.
 */
public class TickRegisterActivity extends Activity {

	/**
	 * Static and reassigned by every onCreate; used both for e-mail validation at submit and for
	 * reading the response stream in the background.
	 */
	static MainClass objMain;
	/**
	 * Sent as app_id and app_key in every registration body.
	 */
	static String app_id = "12345";
	static String app_key = "12345";

	/**
	 * Created by each task's onPreExecute and dismissed in its onPostExecute.
	 */
	private ProgressDialog pDialog;

	EditText et_first_name, et_last_name, et_email, et_password, et_dob, et_phone, et_city;
	RadioButton rb_female;
	Button btn_register;

	/**
	 * Hold the last submitted values; gender becomes female only when the female button is checked
	 * at submit time.
	 */
	String first_name = "", last_name = "", email = "", password = "", dob = "", phone = "",
			city = "", gender = "male";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_tick_register);
		objMain = new MainClass();

		et_first_name = (EditText) findViewById(R.id.reg_et_first_name);
		et_last_name = (EditText) findViewById(R.id.reg_et_last_name);
		et_email = (EditText) findViewById(R.id.reg_et_email);
		et_password = (EditText) findViewById(R.id.reg_et_password);
		et_dob = (EditText) findViewById(R.id.reg_et_dob);
		et_phone = (EditText) findViewById(R.id.reg_et_phone);
		et_city = (EditText) findViewById(R.id.reg_et_city);
		rb_female = (RadioButton) findViewById(R.id.reg_rb_female);
		btn_register = (Button) findViewById(R.id.reg_btn_register);

		btn_register.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				first_name = et_first_name.getText().toString();
				last_name = et_last_name.getText().toString();
				email = et_email.getText().toString();
				password = et_password.getText().toString();
				dob = et_dob.getText().toString();
				phone = et_phone.getText().toString();
				city = et_city.getText().toString();
				gender = rb_female.isChecked() ? "female" : "male";
				// The checks stop at the first failure, so only one toast shows; date of birth,
				// phone and city are never checked and may be sent empty.
				if (first_name.equals("")) {
					Toast.makeText(TickRegisterActivity.this, "Please enter first name!", Toast.LENGTH_LONG).show();
				} else if (last_name.equals("")) {
					Toast.makeText(TickRegisterActivity.this, "Please enter last name!", Toast.LENGTH_LONG).show();
				} else if (email.equals("")) {
					Toast.makeText(TickRegisterActivity.this, "Please enter email!", Toast.LENGTH_LONG).show();
				} else if (objMain.isEmailValid(email) == false) {
					Toast.makeText(TickRegisterActivity.this, "Invalid email format! ", Toast.LENGTH_LONG).show();
				} else if (password.equals("")) {
					Toast.makeText(TickRegisterActivity.this, "Please enter password!", Toast.LENGTH_LONG).show();
				} else {
					// Reached only when every check above passed; the URL is the task's only
					// parameter.
					new userRegister().execute("http://api.example" + "/user-register");
				}
			}
		});
	}

	/**
	 * Blocks until the server answers, so it must run off the main thread, as doInBackground calls
	 * it. It returns the response body, "Did not work!" when there is no content stream, or an
	 * empty string when any step throws.
	 */
	public String PostToRegister(String url) {
		String result = "";
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(url);

			JSONObject jsonObject = new JSONObject();
			jsonObject.accumulate("app_key", app_key);
			jsonObject.accumulate("app_id", app_id);
			// The e-mail serves as the user id and is also sent again as email.
			jsonObject.accumulate("user_id", email);
			jsonObject.accumulate("password", password);
			jsonObject.accumulate("dob", dob);
			// Coordinates go as "0", and the entries from country_name to fbk_id are fixed values
			// rather than input; locality repeats the typed city.
			jsonObject.accumulate("longitude", "0");
			jsonObject.accumulate("latitude", "0");
			jsonObject.accumulate("first_name", first_name);
			jsonObject.accumulate("last_name", last_name);
			jsonObject.accumulate("email", email);
			jsonObject.accumulate("city", city);
			jsonObject.accumulate("phone", phone);
			jsonObject.accumulate("gender", gender);
			jsonObject.accumulate("country_name", "Cambodia");
			jsonObject.accumulate("country_code", "");
			jsonObject.accumulate("postal_code", "855");
			jsonObject.accumulate("admin_area", "");
			jsonObject.accumulate("location", "1");
			jsonObject.accumulate("qualification", "1");
			jsonObject.accumulate("sub_admin_area", "");
			jsonObject.accumulate("locality", city);
			jsonObject.accumulate("fbk", "0");
			jsonObject.accumulate("fbk_id", "");
			StringEntity se = new StringEntity(jsonObject.toString());

			httpPost.setEntity(se);
			httpPost.setHeader("Accept", "application/json");
			httpPost.setHeader("Content-type", "application/json");

			HttpResponse httpResponse = httpclient.execute(httpPost);
			InputStream inputStream = httpResponse.getEntity().getContent();
			if (inputStream != null) {
				result = objMain.convertInputStreamToString(inputStream);
			} else {
				result = "Did not work!";
			}
		} catch (Exception e) {
			// Failures are only logged, so result stays empty; onPostExecute then fails to parse
			// it and shows the unknown-error toast.
			Log.d("InputStream", "" + e.getLocalizedMessage());
		}
		return result;
	}

	private class userRegister extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Cancelling the dialog does not stop the task, so onPostExecute still runs.
			pDialog = new ProgressDialog(TickRegisterActivity.this);
			pDialog.setMessage("Sending data is processing. Please wait...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			return PostToRegister(params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			pDialog.dismiss();
			Log.d("Register Result", result);
			try {
				// A result of "" or "Did not work!" is not a JSON object, so the constructor
				// throws and the catch shows "Unknown Error!"; a JSON reply without status throws
				// the same way.
				JSONObject jsonObject = new JSONObject(result);
				String status = jsonObject.getString("status");
				if (status.equals("200")) {
					Toast.makeText(getBaseContext(), "Sucessfully! Please login.", Toast.LENGTH_LONG).show();
					// Registration does not log the user in; finish removes this screen so back
					// does not return to it.
					startActivity(new Intent(TickRegisterActivity.this, TickLoginActivity.class));
					finish();
				} else if (status.equals("404")) {
					Toast.makeText(getBaseContext(), "This email already exists!", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(getBaseContext(), "Unknown Error!", Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(getBaseContext(), "Unknown Error!", Toast.LENGTH_LONG).show();
			}
		}
	}
}
