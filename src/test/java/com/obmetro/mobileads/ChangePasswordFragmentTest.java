/*
 * Tests the change-password page opened from drawer position 2, against the server that ServerTest
 * provides after login. The change helper fills the fields, triggers the button and returns the
 * newest toast, so each check reads only its own message. Field checks answer at once; server
 * answers come later and are awaited with Wait.until.
 */
package com.obmetro.mobileads;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import device.ServerTest;
import device.Wait;

public class ChangePasswordFragmentTest extends ServerTest {

	MainActivity act;

	/** Types the three fields and lifts a finger off the button (it acts on touch, not click). */
	String change(String old, String pass, String confirm) {
		((EditText) act.findViewById(R.id.txtOldPassword)).setText(old);
		((EditText) act.findViewById(R.id.txtPassword)).setText(pass);
		((EditText) act.findViewById(R.id.txtConfirmPassword)).setText(confirm);
		// Without this, an earlier attempt's toast could be read as this attempt's answer.
		ShadowToast.reset();
		act.findViewById(R.id.btnChangePassword).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		// Runs posted main-thread work so an immediate toast has appeared before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void changePasswordChecksFieldsThenAsksServer() throws Exception {
		login();
		act = Robolectric.buildActivity(MainActivity.class).setup().get();
		((ListView) act.findViewById(R.id.list_slidermenu)).performItemClick(null, 2, 2);
		shadowOf(Looper.getMainLooper()).idle();
		// Clears earlier starts so the restart checked later is the one caused by success.
		shadowOf(app).clearNextStartedActivities();

		// Checks apply in order: empty current password, empty new password, then a mismatch of
		// new and confirm.
		assertEquals("Please input current password!", change("", "new1", "new1"));
		assertEquals("Please input new password!", change("secret", "", ""));
		assertEquals("Confirm password does not match!", change("secret", "new1", "new2"));
		change("wrong", "new1", "new1");
		Wait.until("402 answer", () -> "The current password is not correct.".equals(ShadowToast.getTextOfLatestToast()));
		// A wrong current password leaves the screen open.
		assertFalse(act.isFinishing());

		change("secret", "new1", "new1");
		Wait.until("200 answer", () -> "Successfully Changed!".equals(ShadowToast.getTextOfLatestToast()));
		// Success restarts MainActivity and finishes the current one.
		Intent restart = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
		assertTrue(act.isFinishing());
	}

	@Test
	public void leavingWhileTheRequestRunsDropsItsAnswer() throws Exception {
		login();
		act = Robolectric.buildActivity(MainActivity.class).setup().get();
		((ListView) act.findViewById(R.id.list_slidermenu)).performItemClick(null, 2, 2);
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) act.findViewById(R.id.txtOldPassword)).setText("secret");
		((EditText) act.findViewById(R.id.txtPassword)).setText("new1");
		((EditText) act.findViewById(R.id.txtConfirmPassword)).setText("new1");
		act.findViewById(R.id.btnChangePassword).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		act.getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, new HomeFragment()).commit(); // as back does
		Wait.settle(1000); // the answer arrives after the page is gone
		// The late answer must not finish the activity once the page has been replaced.
		assertFalse(act.isFinishing());
	}
}
