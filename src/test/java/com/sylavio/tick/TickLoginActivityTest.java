/*
 * Tests TickLoginActivity: email login, input and server errors shown as toasts, and Facebook
 * login that registers an unknown user before logging in. submit() fills the form, taps Login and
 * waits for the expected toast; assertOpensTick checks that Tick starts and the login activity
 * finishes. A successful login must write two session stores, TickUserSessionManager and
 * UserSessionManager. tearDown clears the Facebook test sign-in so it does not carry into the next
 * test.
 */
package com.sylavio.tick;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.facebook.android.Facebook;
import com.sylavio.classes.TickUserSessionManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import brilador.UserSessionManager;
import device.ServerTest;
import device.Wait;

public class TickLoginActivityTest extends ServerTest {

	TickLoginActivity login;

	@Before
	public void setUp() throws Exception {
		login = Robolectric.buildActivity(TickLoginActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		Facebook.signInForTest(null);
	}

	/** Types into the form and taps Login; returns the toast it ends with. */
	String submit(String email, String password, String expectedToast) {
		((EditText) login.findViewById(R.id.tick_et_email)).setText(email);
		((EditText) login.findViewById(R.id.tick_et_password)).setText(password);
		login.findViewById(R.id.tick_btn_login).performClick();
		// The toast text must match exactly, so a different message fails only when the wait gives
		// up.
		Wait.until(expectedToast, () -> expectedToast.equals(ShadowToast.getTextOfLatestToast()));
		return ShadowToast.getTextOfLatestToast();
	}

	void assertOpensTick() {
		Wait.until("Tick started", () -> shadowOf(app).peekNextStartedActivity() != null);
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(Tick.class.getName(), next.getComponent().getClassName());
		assertTrue(login.isFinishing());
	}

	@Test
	public void emailLoginWritesBothSessionsAndOpensTick() throws Exception {
		String guid = server.addUser("ann@example.com", "secret", "Ann", "Lee", "1990-05-01");
		submit("ann@example.com", "secret", "Sucessfully!");
		assertOpensTick();
		TickUserSessionManager tick = new TickUserSessionManager(app);
		assertTrue(tick.isUserLoggedIn());
		// In TickUserSessionManager the email sits under "email" and the user JSON under "name".
		assertEquals("ann@example.com", tick.getUserDetails().get("email"));
		assertEquals(guid, new JSONObject(tick.getUserDetails().get("name")).getString("user_guid"));
		assertFalse(tick.getIsFacebookLogin());
		UserSessionManager ads = new UserSessionManager(app);
		assertTrue(ads.isUserLoggedIn());
		// UserSessionManager keeps the user JSON under the "email" key, and its user name joins
		// first and last name.
		assertEquals(guid, new JSONObject(ads.getUserDetails().get("email")).getString("user_guid"));
		assertEquals("Ann Lee", ads.getUserName());
	}

	@Test
	public void emailLoginRefusals() {
		server.addUser("ann@example.com", "secret", "Ann", "Lee", "1990-05-01");
		// Checks run in this order: empty email, bad format, empty password, wrong password,
		// unknown user, then a stopped server; the texts match the app's toasts exactly, trailing
		// space included.
		submit("", "secret", "Please enter email!");
		submit("ann@example", "secret", "Invalid email format! ");
		submit("ann@example.com", "", "Please enter password!");
		submit("ann@example.com", "wrong", "Invalid Password!");
		submit("bob@example.com", "secret", "Invalid Username!");
		server.stop();
		submit("ann@example.com", "secret", "Unknown Error!");
		// None of the refused logins started Tick or left a session behind.
		assertNull(shadowOf(app).getNextStartedActivity());
		assertFalse(new TickUserSessionManager(app).isUserLoggedIn());
	}

	@Test
	public void facebookLoginRegistersNewUserThenLogsIn() throws Exception {
		// Nobody signed in to Facebook: the stand-in cancels and nothing happens
		login.findViewById(R.id.tick_btn_otherlogin).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_facebook_login).performClick();
		ShadowLooper.idleMainLooper();
		assertNull(shadowOf(app).getNextStartedActivity());
		// The cancelled sign-in raises no toast either.
		assertNull(ShadowToast.getLatestToast());

		// The profile fields that registration and the session read; id becomes the Facebook user
		// id.
		Facebook.signInForTest(new JSONObject().put("name", "Cy Dee").put("email", "cy@example.com")
				.put("gender", "male").put("first_name", "Cy").put("last_name", "Dee").put("id", "4455667788"));
		login.findViewById(R.id.tick_btn_otherlogin).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_facebook_login).performClick();
		assertOpensTick(); // user-login 401, user-register, user-login 200
		TickUserSessionManager tick = new TickUserSessionManager(app);
		assertTrue(tick.getIsFacebookLogin());
		// The Facebook id is stored both as the session's Facebook user id and as fbk_id in the
		// user JSON.
		assertEquals("4455667788", tick.getFacebookUserId());
		JSONObject user = new JSONObject(tick.getUserDetails().get("name"));
		assertEquals("cy@example.com", user.getString("email"));
		assertEquals("4455667788", user.getString("fbk_id"));
		assertEquals("Cy Dee", new UserSessionManager(app).getUserName());
	}
}
