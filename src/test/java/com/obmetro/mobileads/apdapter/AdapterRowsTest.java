/*
 * Tests of two list adapters' getView, built directly on a bare activity. Operator rows get a
 * header style at position 0 and alternating colours after it, and a recycled view is restyled.
 * Payment rows follow the same pattern, except that a status of exactly "PENDING" turns a
 * non-header row red. The helpers read a row's background colour and the resource its icon came
 * from.
 */
package com.obmetro.mobileads.apdapter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmetro.mobileads.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import device.AppTestRunner;

@RunWith(AppTestRunner.class)
public class AdapterRowsTest {

	/**
	 * JUnit makes a new instance for each test method, so each test gets its own activity.
	 */
	Activity act = Robolectric.buildActivity(Activity.class).setup().get();
	// as HomeFragment hands them to the check-out dialog
	String[] color = { "#11baf1", "#f2f2f2", "#e6e7e9" };
	/**
	 * Per the assertions below, index 0 is the icon for ordinary rows and index 1 is the icon for
	 * the header.
	 */
	int[] img = { R.drawable.img_select_operator, R.drawable.blank_img };

	/**
	 * Casts the background to ColorDrawable, so a row whose background is not a plain colour
	 * throws here.
	 */
	static int bg(View v) {
		return ((ColorDrawable) v.getBackground()).getColor();
	}

	static int icon(View row) {
		return shadowOf(((ImageView) row.findViewById(R.id.img_select)).getDrawable()).getCreatedFromResId();
	}

	/** Row 0 is the header (selected colour and image); the others alternate; a recycled row is restyled. */
	@Test
	public void operatorRows() {
		OperatorListAdapter a = new OperatorListAdapter(act, new String[] { "Select Operator", "Smart", "Metfone", "Beeline" }, img, color);
		assertEquals(4, a.getCount());
		View r0 = a.getView(0, null, null);
		assertEquals(Color.parseColor("#11baf1"), bg(r0));
		assertEquals(R.drawable.blank_img, icon(r0));
		assertEquals("Select Operator", ((TextView) r0.findViewById(R.id.tv_operator)).getText().toString());
		// Odd rows get color[2] and even rows color[1]: row 1 gives #e6e7e9 and row 2 gives
		// #f2f2f2.
		assertEquals(Color.parseColor("#e6e7e9"), bg(a.getView(1, null, null)));
		assertEquals(Color.parseColor("#f2f2f2"), bg(a.getView(2, null, null)));

		// Passing the header view as convertView makes the adapter reuse it, so header colour,
		// icon and text must all be overwritten.
		View r3 = a.getView(3, r0, null); // recycled header row
		assertSame(r0, r3);
		assertEquals(Color.parseColor("#e6e7e9"), bg(r3));
		assertEquals(R.drawable.img_select_operator, icon(r3));
		assertEquals("Beeline", ((TextView) r3.findViewById(R.id.tv_operator)).getText().toString());
	}

	/** Row 0 keeps the header colour; an exact "PENDING" row is red; the others alternate; text on every row. */
	@Test
	public void paymentRows() {
		String[] date = { "Date", "01-01", "02-01", "03-01", "04-01" };
		String[] status = { "PENDING", "PENDING", "DONE", "DONE", "pending" };
		PaymentHistoryListAdapter a = new PaymentHistoryListAdapter(act, date, new String[] { "TC", "t1", "t2", "t3", "t4" },
				new String[] { "Withdraw", "5", "10", "15", "20" }, status, color);
		assertEquals(5, a.getCount());
		// Traced: row 0 keeps the header colour even though its status is "PENDING". Row 1 is
		// "PENDING", so it is red. Row 2 is even, giving #f2f2f2, and row 3 is odd, giving
		// #e6e7e9. Row 4's "pending" is lowercase, so it is not red and takes the even colour
		// #f2f2f2.
		int[] want = { Color.parseColor("#11baf1"), Color.parseColor("#F87676"), Color.parseColor("#f2f2f2"),
				Color.parseColor("#e6e7e9"), Color.parseColor("#f2f2f2") };
		View recycled = null;
		for (int i = 0; i < 5; i++) {
			// Each call recycles the previous row's view, so a stale red or header colour has to
			// be replaced.
			View r = a.getView(i, recycled, null);
			assertEquals("row " + i, want[i], bg(r));
			assertEquals(date[i], ((TextView) r.findViewById(R.id.tv_date)).getText().toString());
			recycled = r;
		}
		assertEquals("t4", ((TextView) recycled.findViewById(R.id.tv_tc)).getText().toString());
		assertEquals("20", ((TextView) recycled.findViewById(R.id.tv_withdraw)).getText().toString());
	}
}
