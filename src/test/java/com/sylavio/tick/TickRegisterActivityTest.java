/*
 * Walks from login to registration and back: the register link starts TickRegisterActivity, a bad
 * email is refused by toast, a good one registers and returns to login, a second registration with
 * the same email is refused, and logging in with the new account opens Tick. started holds the
 * last started intent; it is a field because it is assigned inside Wait.until lambdas, which
 * cannot assign local variables.
 */
package com.sylavio.tick;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import device.ServerTest;
import device.Wait;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class TickRegisterActivityTest extends ServerTest {
	Intent started;

	void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void registerThenLogin() {
		TickLoginActivity login = Robolectric.buildActivity(TickLoginActivity.class).setup().get();
		login.findViewById(R.id.tv_tick_register).performClick();
		Intent i = shadowOf(login).getNextStartedActivity();
		assertEquals(TickRegisterActivity.class.getName(), i.getComponent().getClassName());

		// The register activity is built with the intent the login screen started.
		TickRegisterActivity reg = Robolectric.buildActivity(TickRegisterActivity.class, i).setup().get();
		type(reg, R.id.reg_et_first_name, "Bo");
		type(reg, R.id.reg_et_last_name, "Ray");
		type(reg, R.id.reg_et_email, "bo@mail");
		type(reg, R.id.reg_et_password, "typed-pw");
		reg.findViewById(R.id.reg_btn_register).performClick();
		// The bad email is refused at once, with no wait, so no request is made.
		assertEquals("Invalid email format! ", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.reg_et_email, "bo@mail.net");
		reg.findViewById(R.id.reg_btn_register).performClick();
		Wait.until("back to login", () -> (started = shadowOf(reg).getNextStartedActivity()) != null);
		assertEquals(TickLoginActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("Sucessfully! Please login.", ShadowToast.getTextOfLatestToast());

		// A second registration with the same email, built without an intent, must be refused by
		// the server.
		TickRegisterActivity again = Robolectric.buildActivity(TickRegisterActivity.class).setup().get();
		type(again, R.id.reg_et_first_name, "Bo");
		type(again, R.id.reg_et_last_name, "Ray");
		type(again, R.id.reg_et_email, "bo@mail.net");
		type(again, R.id.reg_et_password, "other");
		again.findViewById(R.id.reg_btn_register).performClick();
		Wait.until("refused", () -> "This email already exists!".equals(ShadowToast.getTextOfLatestToast()));

		// Login is built from the intent registration started, and the password typed at
		// registration must work.
		TickLoginActivity login2 = Robolectric.buildActivity(TickLoginActivity.class, started).setup().get();
		type(login2, R.id.tick_et_email, "bo@mail.net");
		type(login2, R.id.tick_et_password, "typed-pw");
		login2.findViewById(R.id.tick_btn_login).performClick();
		Wait.until("logged in", () -> (started = shadowOf(login2).getNextStartedActivity()) != null);
		assertEquals(Tick.class.getName(), started.getComponent().getClassName());
	}
}
