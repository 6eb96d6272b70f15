/*
 * Checks that creating MyService registers an IncomingCallReceiver for phone-state broadcasts on
 * the application.
 */
package brilador;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.obmetro.mobileads.IncomingCallReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import device.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(AppTestRunner.class)
public class MyServiceTest {

	@Test
	public void serviceRegistersCallReceiver() {
		// Only onCreate runs here, so the registration has to happen there.
		Robolectric.buildService(MyService.class).create();
		boolean registered = false;
		// One matching receiver is enough, and its filter must carry the PHONE_STATE action.
		for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers())
			registered |= w.broadcastReceiver instanceof IncomingCallReceiver
					&& w.intentFilter.hasAction("android.intent.action.PHONE_STATE");
		assertTrue(registered);
	}
}
