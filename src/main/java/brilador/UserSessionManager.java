package brilador;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.sylavio.tick.TickLoginActivity;

import java.util.HashMap;

/**
 * Wraps one shared-preferences file through a single reused editor. Every setter commits
 * synchronously before returning.
 */
public class UserSessionManager {

	// Storage Settings
	public static final String KEY_NAME = "name";
	public static final String KEY_EMAIL = "email";
	/**
	 * These strings are the preference key names, not default values. KEY_VIDEO_INDEX uses the key
	 * "0", CALL_STATUS the key "true", and STR_EARN_VALUE the key "0.00".
	 */
	public static final String KEY_VIDEO_INDEX="0";
	public static final String CALL_STATUS="true";
	public static final String FIRST_CALL="first_call";
	public static final String STARTING_TIME="start_time";
	public static final String TIME_COUNTER="time_counter";
	public static final String LOCATION_AREA="location_area";
	public static final String QUALIFICATION="qualification";
	public static final String HEAD_SET_ANSWER="head_set_answer";
	public static final String LANGUAGE="language";
	public static final String FIRST_START="first_start";
	public static final String USER_NAME="user_name";
	public static final String FIRST_DATE="first_date";
	public static final String IS_FIRST_DATE="is_first_date";
	public static final String INDEX_MEDIA_VOLUME="volume_level";
	public static final String STR_EARN_VALUE="0.00";
	// Shared Preferences reference
	SharedPreferences pref;
	// Editor for Shared preferences
	SharedPreferences.Editor editor;
	// Context
	Context _context;
	// Shared preferences Storage Name
	private static final String PREFER_NAME = "AndroidExamplePref";
	// All Shared Preferences Keys
	private static final String IS_USER_LOGIN = "IsUserLoggedIn";
	// Shared Preferences mode
	
	
	int PRIVATE_MODE = Context.MODE_PRIVATE;
	public UserSessionManager(Context context)
	{
		this._context = context;
		pref = _context.getSharedPreferences(PREFER_NAME, PRIVATE_MODE);
		editor = pref.edit();
	}
	//Create login session
	/**
     * Create login session<br/>
     * Save status user login success.
     */
	public void createUserLoginSession(String name, String email)
	{
		// Storing user status to Storage
		editor.putBoolean(IS_USER_LOGIN, true);
		// A null name or email removes that key rather than storing a value.
		editor.putString(KEY_NAME, name);
		editor.putString(KEY_EMAIL, email);
		// commit changes
		editor.commit();
	}
	/**
     * Create Call Status session<br/>
     * Save status user make a call.
     */
	public void createCallStatusSession(boolean callStatus) 
	{
		// Storing user status to Storage
		editor.putBoolean(CALL_STATUS, callStatus);
		// commit changes
		editor.commit();
	}
	/**
     * Create Time Counter session<br/>
     * Save the time counter.
     */
	public void createTimeCounterSession(int timeCounter) 
	{
		// Storing value to Storage
		editor.putInt(TIME_COUNTER, timeCounter);
		// commit changes
		editor.commit();
	}
	/**
     * Create Starting Time session<br/>
     * Save the starting time.
     */
	public void createStartingTimeSession(long startingTime) 
	{
		// Storing value to Storage
		editor.putLong(STARTING_TIME, startingTime);
		Log.d("asdfasdf", "start_time");
		// commit changes
		editor.commit();
	}
	/**
	 * Save FIRST_CALL session<br/>
	 *
     */
 public void createFirstCallSession(boolean firstCall)
 {
	 editor.putBoolean(FIRST_CALL, firstCall);
	 editor.commit();
 }
 /**
  * Save next index video session<br/>
  *
  */
public void createIndexVideoSession(String index)
{
	editor.putString(KEY_VIDEO_INDEX, index);
	editor.commit();
}
/**
 * Save LOCATION_AREA session<br/> 
 * 
 * @param index: User location area
 */
public void createLocationArea(String index)
{
	editor.putString(LOCATION_AREA, index);
	editor.commit();
}
/**
 * Save QUALIFICATION session<br/> 
 * @param index: users qualification
 */
public void createQualification(String index)
{
	editor.putString(QUALIFICATION, index);
	editor.commit();
}
public void setLanguage(String lan)
{
	editor.putString(LANGUAGE, lan);
	editor.commit();
}
public void setFirstStart(boolean firstStart)
{
	editor.putBoolean(FIRST_START, firstStart);
	editor.commit();
}
public void setUserName(String user)
{
	editor.putString(USER_NAME, user);
	editor.commit();
}
public void setFirstDate(String date)
{
	editor.putString(FIRST_DATE,date);
	editor.commit();
}
public void setIsFirstDate(boolean status)
{
	editor.putBoolean(IS_FIRST_DATE, status);
	editor.commit();
}
public void setHeadSetAnswer(boolean status)
{
	editor.putBoolean(HEAD_SET_ANSWER, status);
	editor.commit();
}

/**
 * Get stored next index video session data<br/>
 * @see #createIndexVideoSession(String)
 * @return the stored next index video, "0" by default
 */
	public String getIndexVideoSession() 
	{
	    // Key and default are the same constant, so an unset index returns "0".
	    return  pref.getString(KEY_VIDEO_INDEX, KEY_VIDEO_INDEX);
	}
	/**
     * Check login method will check user login status<br/>
     * If user is not logged in, redirect him to Login page<br/>
 * @see #isUserLoggedIn()
 * @see #getUserDetails()
 * @see #logoutUser()
 * @return True Will redirect user to log in activity<br/>
     * Else won't do anything
     *
     */
	public boolean checkLogin() 
	{
		// Check login status
		boolean redirected=false;
		if (!isUserLoggedIn()) 
		{
			   // user is not logged in redirect him to Login Activity
			Intent i = new Intent(_context, TickLoginActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP     );
            // NEW_TASK is required for starting an activity when _context is not an Activity.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Staring Login Activity
            _context.startActivity(i);
            // True means the user was not logged in and the redirect was started.
            redirected=true;
		}
		
		return redirected;
	}
	/**
     * Get stored session user data<br/>
     * @see #createUserLoginSession(String, String)
     *
     * @return HashMap<String, String> user -> key and value<br/>
 	<pre>
 		user.put(KEY_NAME, pref.getString(KEY_NAME, null));
        user.put(KEY_EMAIL, pref.getString(KEY_EMAIL, null));
    </pre>
     */
	public HashMap<String, String> getUserDetails() 
	{
		 HashMap<String, String> user = new HashMap<String, String>();
		 user.put(KEY_NAME, pref.getString(KEY_NAME, null));
	     user.put(KEY_EMAIL, pref.getString(KEY_EMAIL, null));
		 return user;
	}
	/**
	 * Clear all the user session data.
	 */
	public void logoutUser()
	{
		// Clearing all data from Storage
		editor.clear();
		// Clears every key in the file, not only the login fields. This includes language, first
		// start, earnings and volume.
		editor.commit();
	}
	/**
     * Quick check for login<br/>
     * Get Login State<br/>
     * @return boolean  false or true
     **/
 // Check for login
 public boolean isUserLoggedIn()
 {
     // Reports false until createUserLoginSession has run, and again after logoutUser.
     return pref.getBoolean(IS_USER_LOGIN, false);
 }
 /**
  * Save earn session
  */
 public void createErnSession(String strEarn)
 {
 	// Stored as text, so the caller controls the format. An unset value reads back as "0.00".
 	editor.putString(STR_EARN_VALUE, strEarn);
 	editor.commit();
 }
 /**
  * Get session earn
  * 
  * @return String the stored earn value, "0.00" by default.
  * */
 public String getEarnSession()
 {
 	return pref.getString(STR_EARN_VALUE, "0.00");
 }
 /**
  * Get session call<br/>
  * 
  * @return boolean the stored call status, true by default.
  * */
 public boolean getCallStatusSession()
 {
 	// Call status, first call, first start and first date all default to true before anything is
 	// stored.
 	return pref.getBoolean(CALL_STATUS, true);
 }
	public boolean getFirstCallSession()
	{
		return pref.getBoolean(FIRST_CALL, true);
	}
	
	/**
	 * Returns a boxed Long, which is 0 when no starting time was saved.
	 */
	public Long getStartingTimeSession()
	{
		return pref.getLong(STARTING_TIME, 0);
	}
	public int getTimeCounter()
	{
		// Defaults to 1 when no counter has been stored.
		return pref.getInt(TIME_COUNTER, 1);
	}
	public int getLocationArea()
	{
		return Integer.parseInt(pref.getString(LOCATION_AREA, "1")); // saved as a string by createLocationArea
	}
	public int getQualificatio()
	{
		return Integer.parseInt(pref.getString(QUALIFICATION, "1")); // saved as a string by createQualification
	}
public String getLanguage()
	{
		return pref.getString(LANGUAGE, "0");
	}
	public boolean getFirstStart()
	{
		return pref.getBoolean(FIRST_START, true);
	}
	public String getUserName()
	{
		// User name and first date default to an empty string when never set.
		return pref.getString(USER_NAME, "");
	}
	public String getFirstDate()
	{
		return pref.getString(FIRST_DATE, "");
	} 
	public boolean getIsFirstDate()
	{
		return pref.getBoolean(IS_FIRST_DATE, true);
	} 
	public boolean getHeadSetAnswer()
	{
		return pref.getBoolean(HEAD_SET_ANSWER, false);
	}
	public void setIndexMediaVolum(String indexVolume) {
		editor.putString(INDEX_MEDIA_VOLUME, indexVolume);
		editor.commit();
	}

	public String getIndexMediaVolume() {
		// Stored as text. An unset level reads back as "0".
		return pref.getString(INDEX_MEDIA_VOLUME, "0");
		
	}
}
