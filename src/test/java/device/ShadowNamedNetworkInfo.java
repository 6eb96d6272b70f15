package device;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * A phone names its networks "WIFI" or "MOBILE"; Robolectric's networks have no type name, which
 * MainClass.checkNetworkConnection reads.
 */
@Implements(NetworkInfo.class)
public class ShadowNamedNetworkInfo extends ShadowNetworkInfo {

	@RealObject
	NetworkInfo real;

	@Implementation
	protected String getTypeName() {
		return real.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE";
	}
}
