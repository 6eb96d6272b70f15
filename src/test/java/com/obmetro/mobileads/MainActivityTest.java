package com.obmetro.mobileads;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.sylavio.classes.TickUserSessionManager;
import com.sylavio.tick.TickLoginActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import device.AppTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import brilador.MyService;
import brilador.UserSessionManager;
import standin.StandInServer;

@RunWith(AppTestRunner.class)
public class MainActivityTest {

	StandInServer server = new StandInServer("1.0");
	Application app;

	@Before
	public void setUp() throws Exception {
		server.start();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Logs in at the server and writes the sessions as TickLoginActivity does after a 200. */
	public static JSONObject login(StandInServer server, Application app) throws Exception {
		server.addUser("ann@example.com", "secret", "Ann", "Lee", "1990-05-01");
		HttpURLConnection con = (HttpURLConnection) new URL("http://api.example/user-login").openConnection();
		con.setDoOutput(true);
		try (OutputStream os = con.getOutputStream()) {
			os.write("{\"user_id\":\"ann@example.com\",\"password\":\"secret\"}".getBytes());
		}
		JSONObject user = new JSONObject(new Scanner(con.getInputStream()).useDelimiter("\\A").next());
		new TickUserSessionManager(app).createUserLoginSession("ann@example.com", user.toString());
		UserSessionManager session = new UserSessionManager(app);
		session.createUserLoginSession("ann@example.com", user.toString());
		session.setUserName("Ann Lee");
		return user;
	}

	@Test
	public void loggedOutStartOpensLogin() {
		MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(TickLoginActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(act.isFinishing());
	}

	@Test
	public void loggedInStartShowsHome() throws Exception {
		login(server, app);
		MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(act.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof HomeFragment);
		assertEquals("Welcome Ann Lee", act.getSupportActionBar().getTitle().toString());
		assertEquals(MyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void drawerOpensEachScreen() throws Exception {
		login(server, app);
		new File(Environment.getExternalStorageDirectory(), ".MobileAds").mkdir(); // as Tick's start makes it
		MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView drawer = (ListView) act.findViewById(R.id.list_slidermenu);
		Class<?>[] screens = { HomeFragment.class, ListAdsFragment.class, ChangePasswordFragment.class,
				LanguageFragment.class, VolumeSettingFragment.class, CheckOutDialogFragment.class,
				TermFragment.class, AboutFragment.class };
		String[] dialogs = { null, null, null, "language", "volume", "checkout", null, null };
		for (int i = 0; i < screens.length; i++) {
			drawer.performItemClick(null, i, i);
			shadowOf(android.os.Looper.getMainLooper()).idle();
			Fragment shown = dialogs[i] == null
					? act.getSupportFragmentManager().findFragmentById(R.id.frame_container)
					: act.getSupportFragmentManager().findFragmentByTag(dialogs[i]);
			assertTrue(drawer.getItemAtPosition(i) + "", screens[i].isInstance(shown) && (dialogs[i] == null
					? shown.isVisible() : ((DialogFragment) shown).getDialog().isShowing()));
		}
		drawer.performItemClick(null, 8, 8); // Logout
		assertFalse(new UserSessionManager(app).isUserLoggedIn());
		Intent next;
		while ((next = shadowOf(app).getNextStartedActivity()) != null)
			if (next.getComponent().getClassName().equals(TickLoginActivity.class.getName()))
				break;
		assertNotNull(next);
		assertTrue(act.isFinishing());
	}
}
