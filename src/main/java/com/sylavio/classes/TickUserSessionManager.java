/*
 * Keeps Tick's login state, Facebook login details, the user-post flag and a notification id in
 * the private TickUserPref preferences file. Every setter commits through the single editor
 * created in the constructor.
 */
package com.sylavio.classes;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

/**
 * Tick's login session in its own shared-preferences file, apart from brilador's
 * UserSessionManager, which the login writes with the same arguments. The e-mail is kept under
 * "email" and the user JSON under "name".
 */
public class TickUserSessionManager {

	/**
	 * These are the keys of the map that getUserDetails returns, as well as the stored preference
	 * names.
	 */
	public static final String KEY_NAME = "name";
	public static final String KEY_EMAIL = "email";
	public static final String IS_FACEBOOK_LOGIN = "is_facebook_login";
	public static final String FACEBOOK_USER_ID = "facebook_user_id";
	public static final String USER_IMAGE_PROFILE_URL = "user_image_profile_url";
	public static final String IS_USER_POST = "is_user_post";
	public static final String NOTIFICATION_ID = "notification_id";
	private static final String PREFER_NAME = "TickUserPref";
	private static final String IS_USER_LOGIN = "IsUserLoggedIn";
	SharedPreferences pref;
	SharedPreferences.Editor editor;
	Context _context;

	public TickUserSessionManager(Context context) {
		this._context = context;
		pref = _context.getSharedPreferences(PREFER_NAME, Context.MODE_PRIVATE);
		editor = pref.edit();
	}

	public void createUserLoginSession(String email, String userJson) {
		editor.putBoolean(IS_USER_LOGIN, true);
		editor.putString(KEY_EMAIL, email);
		editor.putString(KEY_NAME, userJson);
		// commit writes synchronously, so the new session can be read as soon as this returns.
		editor.commit();
	}

	public HashMap<String, String> getUserDetails() {
		HashMap<String, String> user = new HashMap<String, String>();
		user.put(KEY_NAME, pref.getString(KEY_NAME, null));
		user.put(KEY_EMAIL, pref.getString(KEY_EMAIL, null));
		// Either value is null when nothing was stored, so callers that parse the "name" JSON have
		// to handle a failed read.
		return user;
	}

	public boolean isUserLoggedIn() {
		return pref.getBoolean(IS_USER_LOGIN, false);
	}

	public void setIsFacebookLogin(boolean status) {
		editor.putBoolean(IS_FACEBOOK_LOGIN, status);
		editor.commit();
	}

	public boolean getIsFacebookLogin() {
		return pref.getBoolean(IS_FACEBOOK_LOGIN, false);
	}

	public void setFacebookUserId(String id) {
		editor.putString(FACEBOOK_USER_ID, id);
		editor.commit();
	}

	public String getFacebookUserId() {
		// Returns an empty string when no id was stored.
		return pref.getString(FACEBOOK_USER_ID, "");
	}

	public String getUserImageProfileUrl() {
		return pref.getString(USER_IMAGE_PROFILE_URL, "");
	}

	public void setIsUserPost(boolean status) {
		editor.putBoolean(IS_USER_POST, status);
		editor.commit();
	}

	public boolean getIsUserPost() {
		// This is false until it is set; CameraFragment sets it to true after a successful post.
		return pref.getBoolean(IS_USER_POST, false);
	}

	public void setNotificationId(String id) {
		editor.putString(NOTIFICATION_ID, id);
		editor.commit();
	}
}
