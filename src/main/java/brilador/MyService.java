/*
 * Runs a sticky background service. On creation it registers an IncomingCallReceiver for
 * phone-state and boot actions and starts a ten-second repeating timer. onDestroy unregisters the
 * receiver, cancels the timer and starts the service again, so the next onCreate builds both anew.
 * getCallDetails reads the call log to measure the time between calls from one number and shows it
 * in a toast.
 */
package brilador;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Handler;
import android.os.IBinder;
import android.provider.CallLog;
import android.util.Log;
import android.widget.Toast;

import com.obmetro.mobileads.IncomingCallReceiver;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class MyService extends Service  {
	 private static final String TAG = "MyService";
	 IncomingCallReceiver interceptor;
	 /**
	  * Static, so every service instance sees the MainClass created by the latest onCreate.
	  */
	 static MainClass objMain;
	 DailyNotification objNotification;
	  @Override
	  public IBinder onBind(Intent intent) {
	    return null;
	  }
	 
	  @Override
	  public void onCreate() {
	    
		  Log.d(TAG, "onCreate");
		  interceptor = new IncomingCallReceiver(this);
		  interceptor.setMainActivityHandler(this);
		  IntentFilter f = new IntentFilter();
		  f.addAction("android.intent.action.PHONE_STATE");
		  f.addAction("android.intent.action.BOOT_COMPLETED");
		  f.addAction("android.intent.action.QUICKBOOT_POWERON");
		  f.addAction("android.intent.action.ANY_ACTION");
		  
		  registerReceiver(interceptor, f);
		  objMain =new MainClass();
		  if (null != mTimer) {
				mTimer.cancel();
			} else {
				mTimer = new Timer();
			}
			// The first run happens at once, then every 10000 ms (10 s).
			mTimer.scheduleAtFixedRate(new TimeDisplayTimerTask(), 0,
					10000);
	  }
	 
	  
	  @Override
	  public int onStartCommand(Intent intent, int flags, int startId) {
	    // START_STICKY asks the system to recreate the service after it is killed.
	    return START_STICKY;
	  }
	 
	  @Override
	  public void onDestroy() {
		  Toast.makeText(this, "My Service Stopped", Toast.LENGTH_LONG).show();
	    Log.d(TAG, "onDestroy");
	    unregisterReceiver(interceptor); // the new start registers its own
	    mTimer.cancel();
	    // Requests a new start as soon as this instance stops, and that start runs onCreate again.
	    startService(new Intent(this, MyService.class));
	  }
	 
	  @Override
	  public void onStart(Intent intent, int startid) {
		  Toast.makeText(this, "My Service Started", Toast.LENGTH_LONG).show();
	     
	    Log.d(TAG, "onStart");
	  }
	 
	    
	 
	 public void getCallDetails(String phoneNumber)
	 {
		 	// Sorted newest first, so the scan goes from the latest call back in time.
		 	String strOrder =android.provider.CallLog.Calls.DATE + " DESC";
	        Cursor managedCursor = getContentResolver().query(CallLog.Calls.CONTENT_URI, null,null, null, strOrder);
	        int number = managedCursor.getColumnIndex(CallLog.Calls.NUMBER );
	        Log.d("Calling from :",""+number);
	        int  date = managedCursor.getColumnIndex( CallLog.Calls.DATE);
	       
	        long dataArray[]=new long[5];
	        int start_point=0;
	        int index=0;
	        while (managedCursor.moveToNext()) {
	        	 index++;
	        	 // index is raised before this test, so at most nine log rows are read, whatever
	        	 // number they hold.
	        	 if (index>=10) {break;}
	          
	            String phNumber = managedCursor.getString(number);
	            
	            String callDate = managedCursor.getString( date );
	            // Rows from other numbers are skipped but still count toward the nine.
	            if (!phNumber.equals(phoneNumber)) {continue;}
	            if (start_point>=3) {break;}
	            // keep the dates of the newest and the third newest call from this number
	            if (start_point==0 || start_point==2)
	            {
	            	dataArray[start_point]=Long.valueOf(callDate);
	            }
	            start_point++;
	        }
	        managedCursor.close();
	        // Example: the newest call at 1000000 ms and the third newest at 820000 ms give 180
	        // seconds, shown as 3 minutes. With fewer than three matches, slot 2 stays 0.
	        int secondsDiff=(int) ((dataArray[0]-dataArray[2])/1000);
	        if (secondsDiff>=60) 
	        {
	        	secondsDiff/=60;
	        	if (secondsDiff>=1) 
	        	{
	        		Toast.makeText(this,secondsDiff+"OK Can Continue", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(this,secondsDiff+"Please wait...", Toast.LENGTH_LONG).show();
				}
	        	
			}

		}
	 
	 public void getTest()
	 {
		 	
			   Toast.makeText(this,"This is my first test hope u will...", Toast.LENGTH_LONG).show();
	     

		}
	 private Handler mHandler = new Handler();
	 private Timer mTimer = null;
	 class TimeDisplayTimerTask extends TimerTask
		{
			Date time = new Date();
			boolean isDeleted=false;
			@Override
			public void run() {
				
				// Each tick posts an empty Runnable to the handler's thread.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
					}
				});
			}
		}
	 
}
