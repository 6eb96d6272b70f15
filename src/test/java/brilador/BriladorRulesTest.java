/*
 * Robolectric tests for the brilador helpers: UserSessionManager's stored values and login gate,
 * MainClass's e-mail, network and media-volume checks, and the MD5 and MP4 filtering used for ad
 * files. Every test works on the shared test Application, and the session test relies on separate
 * manager instances seeing the same stored values.
 */
package brilador;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sylavio.tick.TickLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Arrays;

import device.AppTestRunner;

@RunWith(AppTestRunner.class)
public class BriladorRulesTest {

	/**
	 * Managers and system services in these tests all come from this Application, so a value one
	 * writes can be read by another.
	 */
	Application app = RuntimeEnvironment.getApplication();
	MainClass main = new MainClass();

	/** Session defaults, values kept across managers, and the login gate. */
	@Test
	public void sessionDefaultsLoginAndLogout() {
		UserSessionManager s = new UserSessionManager(app);
		assertEquals("0", s.getIndexVideoSession());
		assertTrue(s.getCallStatusSession());
		assertTrue(s.getFirstStart());
		assertEquals("0.00", s.getEarnSession());
		assertEquals("0", s.getLanguage());
		assertEquals("0", s.getIndexMediaVolume());
		assertFalse(s.isUserLoggedIn());

		// With nobody logged in, checkLogin returns true and starts the login activity; NEW_TASK
		// is required because the start comes from an application context.
		assertTrue(s.checkLogin());
		Intent gate = shadowOf(app).getNextStartedActivity();
		assertEquals(TickLoginActivity.class.getName(), gate.getComponent().getClassName());
		assertTrue((gate.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

		// keys "0", "true" and "0.00" are distinct keys, not defaults
		s.createUserLoginSession("ann@example.com", "{\"user_id\":\"1\"}");
		s.createIndexVideoSession("3");
		s.createCallStatusSession(false);
		s.createErnSession("1.25");
		s.setLanguage("2");
		s.setIndexMediaVolum("1");
		s.setFirstStart(false);
		// A second manager sees every value written through the first, which shows the values are
		// persisted rather than held per instance.
		UserSessionManager again = new UserSessionManager(app);
		assertTrue(again.isUserLoggedIn());
		assertEquals("ann@example.com", again.getUserDetails().get(UserSessionManager.KEY_NAME));
		assertEquals("{\"user_id\":\"1\"}", again.getUserDetails().get(UserSessionManager.KEY_EMAIL));
		assertEquals("3", again.getIndexVideoSession());
		assertFalse(again.getCallStatusSession());
		assertEquals("1.25", again.getEarnSession());
		assertEquals("2", again.getLanguage());
		assertEquals("1", again.getIndexMediaVolume());
		assertFalse(again.getFirstStart());
		// Once logged in, checkLogin returns false and starts nothing.
		assertFalse(again.checkLogin());
		assertNull(shadowOf(app).getNextStartedActivity());

		// Logging out through one manager is seen by the other and resets earnings and the
		// first-start flag as well as the login.
		again.logoutUser();
		assertFalse(s.isUserLoggedIn());
		assertNull(s.getUserDetails().get(UserSessionManager.KEY_EMAIL));
		assertEquals("0.00", s.getEarnSession());
		assertTrue(s.getFirstStart());
	}

	@Test
	public void emailCheck() {
		// The cases pin the pattern: mixed case, dots, hyphens and underscores pass, as do final
		// labels of two (co) and four (info) letters; one letter, six letters, a digit, a missing
		// dot or @, a space or a doubled @ fail.
		for (String ok : Arrays.asList("ann@example.com", "a.b-c_d@mail.example.co", "ANN@EXAMPLE.COM", "ann@example.info"))
			assertTrue(ok, main.isEmailValid(ok));
		for (String bad : Arrays.asList("", "ann@example", "ann@example.c", "ann@example.museum", "ann@example.c0m",
				"ann.example.com", "ann@.com", "ann smith@example.com", "ann@@example.com"))
			assertFalse(bad, main.isEmailValid(bad));
	}

	/**
	 * Detailed and coarse states are set to match, so the connectivity shadow reports the network
	 * consistently as connected or not.
	 */
	NetworkInfo net(int type, boolean connected) {
		return ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
	}

	/**
	 * Both networks are set together, so each scenario starts from a known pair of states.
	 */
	void networks(boolean wifi, boolean mobile) {
		ShadowConnectivityManager cm = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
		cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, net(ConnectivityManager.TYPE_WIFI, wifi));
		cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, net(ConnectivityManager.TYPE_MOBILE, mobile));
	}

	@Test
	public void networkCheckWifiOnlyOrAny() {
		// With true, only a connected Wi-Fi network counts; with false, either network does.
		networks(true, false);
		assertTrue(main.checkNetworkConnection(app, true));
		assertTrue(main.checkNetworkConnection(app, false));
		networks(false, true);
		assertFalse(main.checkNetworkConnection(app, true));
		assertTrue(main.checkNetworkConnection(app, false));
		networks(false, false);
		assertFalse(main.checkNetworkConnection(app, true));
		assertFalse(main.checkNetworkConnection(app, false));
	}

	@Test
	public void mediaVolumeMaxOrFive() {
		AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		main.setMediaVolume(true, app);
		assertEquals(am.getStreamMaxVolume(AudioManager.STREAM_MUSIC), am.getStreamVolume(AudioManager.STREAM_MUSIC));
		// If the maximum were 5, the two branches could not be told apart, so this guards the test
		// itself.
		assertNotEquals(5, am.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		main.setMediaVolume(false, app);
		assertEquals(5, am.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	/** The ad files: MD5 compared with the server's checksum, and which files count as ads. */
	@Test
	public void md5AndMp4Filter() throws Exception {
		// Digests are compared as lowercase 32-character hex strings.
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", CheckSum.md5(new ByteArrayInputStream(new byte[0])));
		assertEquals("900150983cd24fb0d6963f7d28e17f72", CheckSum.md5(new ByteArrayInputStream("abc".getBytes())));
		byte[] big = new byte[5000]; // more than one 4096-byte read
		Arrays.fill(big, (byte) 'a');
		assertEquals("7aaa7dec709fa4fa82f3746abfd80bdb", CheckSum.md5(new ByteArrayInputStream(big)));

		// Acceptance depends only on the name ending in .mp4, in any case; a trailing .part,
		// another extension or no extension is refused.
		Mp4Filter f = new Mp4Filter();
		for (String ok : Arrays.asList("64c9426f1718.mp4", "CLIP.MP4", "clip.Mp4"))
			assertTrue(ok, f.accept(new File("/x/.MobileAds", ok)));
		for (String bad : Arrays.asList("silent_ring.mp3", "zzzz", "clip.mp4.part", "screenshot.jpg"))
			assertFalse(bad, f.accept(new File("/x/.MobileAds", bad)));
	}
}
