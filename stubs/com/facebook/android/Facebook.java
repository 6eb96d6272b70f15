/*
 * Stand-in for the old Facebook Android SDK's Facebook class (a sign-in service that can't be had
 * here): only the members the app calls, no network. Every dialog answers onCancel() unless a
 * test has handed it a signed-in profile with signInForTest; then authorize completes and
 * AsyncFacebookRunner.request("me") answers that profile.
 */
package com.facebook.android;

import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONObject;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Facebook {

	static JSONObject signedInProfile;

	String accessToken;

	public Facebook(String appId) {
	}

	/** Only a test calls this: the profile a signed-in user has, or null for nobody. */
	public static void signInForTest(JSONObject profile) {
		signedInProfile = profile;
	}

	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		if (signedInProfile == null) {
			listener.onCancel();
			return;
		}
		accessToken = "stand-in-token";
		Bundle values = new Bundle();
		values.putString("access_token", accessToken);
		listener.onComplete(values);
	}

	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	public void dialog(Context context, String action, DialogListener listener) {
		dialog(context, action, new Bundle(), listener);
	}

	public void dialog(Context context, String action, Bundle parameters, DialogListener listener) {
		listener.onCancel();
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String logout(Context context) throws MalformedURLException, IOException {
		accessToken = null;
		return "true";
	}

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}
}
