/*
 * Decides, for each phone-state broadcast, whether an incoming call should open a full-screen ad
 * screen. onReceive first resets the call status in the session and checks the ringer mode. Silent
 * or vibrate disables the flow until the stored first date falls on an earlier day than today;
 * then it forces normal ringing. With extras present, RINGING posts a one-second delayed task that
 * changes the default ringtone and starts RingToneActivity with the caller's number and contact
 * name from getContactName. IDLE and OFFHOOK update the session and the revieceCall flag, and a
 * PhoneStateListener is registered once per instance.
 */
package com.obmetro.mobileads;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.net.sip.SipAudioCall;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedWriter;
import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;

import brilador.GPSTracker;
import brilador.MyService;
import brilador.UserSessionManager;

import sqlitedatabase.Advertise;

public class IncomingCallReceiver extends BroadcastReceiver {

	Context incommingContext;
	/**
	 * The context given here, not the one passed to onReceive, is used for the session, audio, GPS
	 * and content resolver calls. Starting the activity and getting the telephony service use the
	 * onReceive context.
	 */
	public IncomingCallReceiver(Context context) {
		this.incommingContext = context;
	}
	 
	UserSessionManager session;
	PhoneStateListener callStateListener;
	/**
	 * Set true on OFFHOOK and false on IDLE. A RINGING broadcast that arrives while it is true
	 * counts as call waiting. It keeps its value between broadcasts only when the same receiver
	 * instance handles them.
	 */
	boolean revieceCall = false;
	static long start_time ;
	static long end_time ;
	boolean enableApp;
	Advertise database;
	boolean first_date = true;
	
	public static BufferedWriter out;
	static long startTimeAdv ;
	static long endTimeAdv ;
	int numberOfSecondAdvPlayAds;
	
	
	/**
	 * The null check lets this run before any timer has been created.
	 */
	private void stopTimer() {
		if (mTimer1 != null) {
			mTimer1.cancel();
			mTimer1.purge();
		}
	}
	
	private Timer mTimer1;
	boolean ring = true;
	static SipAudioCall incomingCall = null;
	
	public static boolean wasScreenOn = true;

	@SuppressLint("InlinedApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onReceive(final Context context, Intent intent) {

			session = new UserSessionManager(incommingContext.getApplicationContext());
			// Every broadcast starts by marking the call status false. IDLE and OFFHOOK handling
			// later sets it true.
			session.createCallStatusSession(false);
			enableApp = true; 
			
            Calendar c = Calendar.getInstance(); 
            // The pattern keeps only the day, so the first-date comparisons below work at
            // whole-day granularity.
            SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy"); 
            String first_day = df.format(c.getTime());
            
			AudioManager am = (AudioManager)incommingContext.getSystemService(Context.AUDIO_SERVICE);
			
			switch (am.getRingerMode())
			{
			case AudioManager.RINGER_MODE_SILENT:
				Log.i("MyApp","Silent mode");
				enableApp = false;
				
				
				// The first silent-mode broadcast stores today as the first date and clears the
				// flag, so later broadcasts compare against that stored day.
				if(session.getIsFirstDate()){
					session.setFirstDate(first_day);
					session.setIsFirstDate(false);
					}
				                   try {
									// If the stored day is earlier than today, silent mode has
									// lasted into a new day. The code then switches ringing back
									// to normal and re-arms the flag so the next silent spell
									// records a new start. On the same day, silent is honoured. A
									// ParseException only logs and leaves enableApp false.
									Date date1 = df.parse(session.getFirstDate());
									Date date2 = df.parse(first_day);
									
									if(date1.compareTo(date2)<0) {
									System.out.println("date2 is Greater than my date1");
									am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
									session.setIsFirstDate(true);
					                   enableApp = true; 
									}
									} catch (ParseException e) {
									e.printStackTrace();
									}
				
				break;
		    // Uses the same first-date logic as silent mode, and also shows a toast when a new
		    // first date is recorded.
		    case AudioManager.RINGER_MODE_VIBRATE:
		        Log.i("MyApp","Vibrate mode");
		        enableApp = false;
		        
		      
		        if(session.getIsFirstDate()){
		        session.setFirstDate(first_day);
		        session.setIsFirstDate(false);
		        Toast.makeText(incommingContext, "first date is true",Toast.LENGTH_SHORT).show();
		        }
		        
		                   try {
							Date date1 = df.parse(session.getFirstDate());
							Date date2 = df.parse(first_day);
							
							if(date1.compareTo(date2)<0) {
							System.out.println("date2 is Greater than my date1");
							am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
							session.setIsFirstDate(true);
			                   enableApp = true; 
							}
							} catch (ParseException e) {
							e.printStackTrace();
							}
		                   
		        break;
		    // Normal mode leaves enableApp true.
		    case AudioManager.RINGER_MODE_NORMAL:
		        Log.i("MyApp","Normal mode");
		        break;
			}
			

			Bundle bundle = intent.getExtras();

			//GPS Tracker
			GPSTracker gps = new GPSTracker(incommingContext);
			String coordinate = gps.getLatitude() + "," + gps.getLongitude();
		      
			
				// A broadcast without extras does nothing more, and it does not register the
				// listener either.
				if (bundle != null) {
					String state = bundle.getString(TelephonyManager.EXTRA_STATE);
					Log.i("IncomingCallReceiver", intent.getExtras().toString());
					String number = intent.getExtras().getString("incoming_number");
					
					// For a logged-out user the ad flow is disabled, and a file in the hidden
					// .MobileAds directory is made the default ringtone.
					if (session.isUserLoggedIn() == false) {
						enableApp = false;
						
					    File Root = Environment.getExternalStorageDirectory();
					    File k = new File(Root + "/.MobileAds/", "zzzz");
					
					    Log.d("Full Path", k.getAbsolutePath());
					    ContentValues values = new ContentValues();
					    values.put(MediaStore.MediaColumns.DATA, k.getAbsolutePath());
					    values.put(MediaStore.MediaColumns.TITLE, "Work Bitch");
					    values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
					    values.put(MediaStore.Audio.Media.ARTIST, "Britney Spears ");
					    values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
					    values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
					    values.put(MediaStore.Audio.Media.IS_ALARM, false);
					    values.put(MediaStore.Audio.Media.IS_MUSIC, false);

					    // Insert it into the database
					    Uri uri = MediaStore.Audio.Media.getContentUriForPath(k.getAbsolutePath());
					    // Deleting any existing MediaStore row with the same DATA path before
					    // inserting stops repeated broadcasts from piling up duplicate rows for
					    // one file.
					    incommingContext.getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=\"" + k.getAbsolutePath() + "\"", null);
					    final Uri newUri = incommingContext.getContentResolver().insert(uri, values);
					    RingtoneManager.setActualDefaultRingtoneUri(incommingContext.getApplicationContext(), RingtoneManager.TYPE_RINGTONE, newUri);
					}



					if(enableApp)
					{


						if (state.equals((TelephonyManager.EXTRA_STATE_RINGING))) {
							Log.i("call recive status :",""+ revieceCall);

							ring = true;
							startTimeAdv = System.currentTimeMillis();

							bundle = intent.getExtras();
							String phonenumber = bundle.getString("incoming_number");
							// Kept in a field because the delayed Runnable reads it one second
							// later. A second RINGING broadcast in that window would replace it.
							income_number = phonenumber;
							Log.d("Calling number is :", phonenumber + "");		

							Handler handlerTimer = new Handler();
							// The Runnable re-checks enableApp after 1000 ms. The call-waiting
							// check further down in this same broadcast may clear the flag, so
							// ringing during an active call suppresses the screen even though the
							// post happened first.
							handlerTimer.postDelayed(new Runnable(){
								public void run(){

									if(enableApp)
									{

									    File Root = Environment.getExternalStorageDirectory();
									    File k = new File(Root + "/.MobileAds/", "silent_ring.mp3");
									
									    Log.d("Full Path", k.getAbsolutePath());
									    ContentValues values = new ContentValues();
									    values.put(MediaStore.MediaColumns.DATA, k.getAbsolutePath());
									    values.put(MediaStore.MediaColumns.TITLE, "Work Bitch");
									    values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
									    values.put(MediaStore.Audio.Media.ARTIST, "Britney Spears ");
									    values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
									    values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
									    values.put(MediaStore.Audio.Media.IS_ALARM, false);
									    values.put(MediaStore.Audio.Media.IS_MUSIC, false);

									    // Insert it into the database
									    Uri uri = MediaStore.Audio.Media.getContentUriForPath(k.getAbsolutePath());
									    // The silent_ring.mp3 file is registered and made the
									    // default ringtone in the same delete-then-insert way.
									    incommingContext.getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=\"" + k.getAbsolutePath() + "\"", null);
									    final Uri newUri = incommingContext.getContentResolver().insert(uri, values);
									    RingtoneManager.setActualDefaultRingtoneUri(incommingContext.getApplicationContext(), RingtoneManager.TYPE_RINGTONE, newUri);
									    
					

										Intent i = new Intent(context, RingToneActivity.class);
										// NEW_TASK is needed because the receiver's context need
										// not be an Activity.
										i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);    				
										i.putExtra("pNumber", income_number);  
										i.putExtra("contactName", getContactName(incommingContext, income_number));
										context.startActivity(i);

										Log.d("call ringtone", "123");

									}
								}
							}, 1000);

						}

						// The call has ended, so call status becomes true and revieceCall is
						// cleared for the next call.
						if (state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_IDLE)) {
							session.createCallStatusSession(true);
							revieceCall = false;
							Log.d("Reject ", "Reject");
						}

						if (state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
							revieceCall = true;
						}

						if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {

							if (!revieceCall) {
								Log.i("No answer : ","No answer");
								session.createCallStatusSession(true);
								revieceCall = false;
							}
						}

						// RINGING after an OFFHOOK with no IDLE in between is treated as a second
						// incoming call, and the pending ad screen is cancelled.
						if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
							// for incoming calls
							if(revieceCall){
								Log.i("Detect call waiting :", "DDDDDDDDDDDDDDD");
								enableApp = false;
							}		

						}
					}

					//Check out head set
					TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
					// The first broadcast with extras registers the listener; later ones keep it.
					if (callStateListener == null)
					telephony.listen(callStateListener = new PhoneStateListener() {
						// Only OFFHOOK changes state here: it records a headset-style answer and
						// marks call status true. Every other state only logs.
						@Override
						public void onCallStateChanged(int state, String incomingNumber) {
							switch (state) {
							case TelephonyManager.CALL_STATE_IDLE:
								Log.d("Phone State", "IDLE");
								break;

							case TelephonyManager.CALL_STATE_OFFHOOK:
								Log.d("Phone State", "OFFHOOK");
								session.setHeadSetAnswer(true);
								session.createCallStatusSession(true);
								break;

							case TelephonyManager.CALL_STATE_RINGING:
								Log.d("Phone State", "RINGING");
								break;

							default:
								Log.d("Phone State", "Default: " + state);
							}
						}
					}, PhoneStateListener.LISTEN_CALL_STATE);

			}
}	

	/**
	 * Looks up the number through the PhoneLookup filter URI and reads DISPLAY_NAME from the first
	 * row. It returns null when the query yields no cursor, "" when nothing matches, and the name
	 * otherwise; a number with no saved contact gives "". The cursor is closed before returning.
	 */
	public static String getContactName(Context context, String phoneNumber) {
		ContentResolver cr = context.getContentResolver();
		Uri uri = Uri.withAppendedPath(
				ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
				Uri.encode(phoneNumber));
		Cursor cursor = cr.query(uri,
				new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME },
				null, null, null);
		if (cursor == null) {
			return null;
		}
		String contactName = null;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				contactName = cursor
						.getString(cursor
								.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
			}else{
				contactName = "";
			}
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

		return contactName;
	}

	public String income_number;


	//Mobile Setting with Ringing Mode
	public boolean detectRingingMode(){
		// Returns true only for normal ringing; silent and vibrate give false. A mode outside
		// these three keeps the default true.
		boolean ringingType = true;

		AudioManager am = (AudioManager)incommingContext.getSystemService(Context.AUDIO_SERVICE);

		switch (am.getRingerMode()){
		case AudioManager.RINGER_MODE_SILENT:
			ringingType = false; 
			Log.d("Silent Mode", "This is silent mode app will not show");
			break;
		case AudioManager.RINGER_MODE_VIBRATE:
			ringingType = false; 
			break;
		case AudioManager.RINGER_MODE_NORMAL:
			ringingType = true; 
			break;
		}
		return ringingType;
	}

	MyService myMain = null;
	/**
	 * Stores the service reference in myMain; nothing in the shown code reads it.
	 */
	public void setMainActivityHandler(MyService main) {
		myMain = main;
	}

}
