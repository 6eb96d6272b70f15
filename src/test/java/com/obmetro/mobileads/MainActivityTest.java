/*
 * Robolectric tests of the main activity's start and its navigation drawer, run against the test
 * server. Without a login, the start hands off to the login screen and finishes. With a login, it
 * shows the home fragment, a welcome title and starts the background service. The drawer test
 * clicks each entry in order and checks the matching fragment or dialog. It then logs out through
 * the last entry.
 */
package com.obmetro.mobileads;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.sylavio.tick.TickLoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

import brilador.MyService;
import brilador.UserSessionManager;
import device.ServerTest;

public class MainActivityTest extends ServerTest {

	@Test
	public void loggedOutStartOpensLogin() {
		MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(TickLoginActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// The activity finishes itself, so Back does not return to it after the redirect to login.
		assertTrue(act.isFinishing());
	}

	@Test
	public void loggedInStartShowsHome() throws Exception {
		login();
		MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(act.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof HomeFragment);
		assertEquals("Welcome Ann Lee", act.getSupportActionBar().getTitle().toString());
		// The first started service is taken to be MyService, so starting it is part of a
		// logged-in start.
		assertEquals(MyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void drawerOpensEachScreen() throws Exception {
		login();
		// Creates the ad folder up front so the "My ads" screen has a directory to list.
		new File(Environment.getExternalStorageDirectory(), ".MobileAds").mkdir(); // as Tick's start makes it
		MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView drawer = (ListView) act.findViewById(R.id.list_slidermenu);
		Class<?>[] screens = { HomeFragment.class, ListAdsFragment.class, ChangePasswordFragment.class,
				LanguageFragment.class, VolumeSettingFragment.class, CheckOutDialogFragment.class,
				TermFragment.class, AboutFragment.class };
		// This array runs in step with screens. A null entry means the screen replaces the content
		// of frame_container. A tag means the entry opens a DialogFragment that is found by that
		// tag.
		String[] dialogs = { null, null, null, "language", "volume", "checkout", null, null };
		for (int i = 0; i < screens.length; i++) {
			drawer.performItemClick(null, i, i);
			shadowOf(android.os.Looper.getMainLooper()).idle();
			Fragment shown = dialogs[i] == null
					? act.getSupportFragmentManager().findFragmentById(R.id.frame_container)
					: act.getSupportFragmentManager().findFragmentByTag(dialogs[i]);
			// The failure message is the drawer item's text, so a failing entry is named. Plain
			// fragments must be visible, and dialog fragments must have a showing dialog.
			assertTrue(drawer.getItemAtPosition(i) + "", screens[i].isInstance(shown) && (dialogs[i] == null
					? shown.isVisible() : ((DialogFragment) shown).getDialog().isShowing()));
		}
		// Position 8 comes right after the eight screens above and is the logout entry.
		drawer.performItemClick(null, 8, 8); // Logout
		assertFalse(new UserSessionManager(app).isUserLoggedIn());
		Intent next;
		// Other activities may have been started before the login screen, so started intents are
		// drained until one targets it. If none matches, next ends as null and the assertion below
		// fails.
		while ((next = shadowOf(app).getNextStartedActivity()) != null)
			if (next.getComponent().getClassName().equals(TickLoginActivity.class.getName()))
				break;
		assertNotNull(next);
		assertTrue(act.isFinishing());
	}
}
