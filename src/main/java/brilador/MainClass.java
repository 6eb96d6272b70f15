/*
 * Groups unrelated device helpers: a connectivity test, music-volume setting, stream-to-text
 * reading, reverse geocoding shown in a toast, an email pattern check and a fixed HTML notice. The
 * methods share no state. The public string fields only hold server addresses and an app id for
 * other classes to read or overwrite.
 */
package brilador;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MainClass {

  public  final String defaultServer="http://adserver.example";
  /**
   * All three URLs start equal to the default server and can be reassigned one by one.
   */
  public  String web_service_server1=defaultServer, baseUrl=defaultServer, server_url=defaultServer;
  public  String APP_ID="YOUR_APP_ID";

	/* checkNetworkConnection(Context pContext,boolean isWifiOnly) : return true if network connect */

	public boolean checkNetworkConnection(Context pContext,boolean isWifiOnly)
	{

		final ConnectivityManager connMgr = (ConnectivityManager) pContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo[] arrNetInfo = connMgr.getAllNetworkInfo();
				// Entries are checked in the order the system returns them. With isWifiOnly, the
				// first connected Wi-Fi or mobile entry decides, so a connected mobile entry met
				// before Wi-Fi gives false even if Wi-Fi is up too.
				for (NetworkInfo netInfo : arrNetInfo)
				{
					if (isWifiOnly)
					{
						if (netInfo.getTypeName().equalsIgnoreCase("WIFI") && netInfo.isConnected()){return true;} 
						if(netInfo.getTypeName().equalsIgnoreCase("MOBILE") && netInfo.isConnected()){return false;} 
					}else
					{
						if ((netInfo.getTypeName().equalsIgnoreCase("WIFI") || netInfo.getTypeName().equalsIgnoreCase("MOBILE")) && netInfo.isConnected()) {return true; }
					}
					
				}
			// Reached when no Wi-Fi or mobile entry is connected, including an empty array.
			return false;
	}

	/*setMediaVolume(boolean pMax, Context pContext): Set music stream volume to maximum,
	  or to level 5 otherwise
	*/
	public void setMediaVolume(boolean pMax,Context pContext)
	{
		AudioManager mAudioManager = (AudioManager) pContext.getSystemService(Context.AUDIO_SERVICE);
				if(pMax)
				{
					mAudioManager
					.setStreamVolume(AudioManager.STREAM_MUSIC, mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC),0);
				}else
				{
					// Level 5 is an absolute step index, not a share of the maximum. Flag 0 shows
					// no volume UI.
					mAudioManager
					.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
				}
	}
	public String convertInputStreamToString(InputStream inputStream) throws IOException
	{
		BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream));
		 String line = "";
		 String result = "";
		 // Lines are joined without their line breaks, so "a\nb" becomes "ab". The stream is
		 // closed only when reading ends without an exception.
		 while((line = bufferedReader.readLine()) != null)
		 result += line;

		 inputStream.close();
		 return result;

	}
	//Method to get address
public void getAddress(double lat, double lng, Context pContext) {

  Geocoder geocoder = new Geocoder(pContext.getApplicationContext(), Locale.getDefault());
  try {
    // Only the first match is requested. A null or empty result leaves the method silent, and any
    // missing field is added as the text "null".
    List<Address> listAddresses = geocoder.getFromLocation(lat, lng, 1);
    if(null!=listAddresses&&listAddresses.size()>0){
      Address address = listAddresses.get(0);
      String add = address.getAddressLine(0);
      add = add   + "\n" + address.getCountryName();
      add = add + "\n" +address.getCountryCode();
      add = add + "\n" + address.getAdminArea();
      add = add + "\n" + address.getPostalCode();
      add = add + "\n" + address.getSubAdminArea();
      add = add + "\n" + address.getLocality();
      add = add + "\n" + address.getSubThoroughfare();
      Log.v("IGA", "Address" + add);
      Toast.makeText(pContext, add, Toast.LENGTH_SHORT).show();
	  }
  } catch (IOException e) {
	  e.printStackTrace();
  Toast.makeText(pContext, e.getMessage(), Toast.LENGTH_SHORT).show();
  }
}

	public boolean isEmailValid(String email)
	{
		boolean isValid = false;

		String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";
		CharSequence inputStr = email;

		Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(inputStr);
		if (matcher.matches()) {
			isValid = true;
		}
		return isValid;
	}

	public String getTestingText() {
		return "<p>We are in testing period. During this time, all impressions that you make are not counted as valid and will not be redeemable or transferable. <br/><br/> From November 01, 2014 onwards, our service will be officially launched and the impressions that you made will be reset and start counting, again, as valid. The promotional terms & conditions maybe changed in the future without prior notice. </p>";
	}

}
