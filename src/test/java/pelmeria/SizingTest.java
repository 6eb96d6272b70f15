/*
 * Checks ItemSize, RelativeItem and LinearItem against a 1080×1920 screen. Widths and left and
 * right margins are a percent of 1080, and heights and top margins a percent of 1920. Each result
 * is truncated to an int.
 */
package pelmeria;

import static org.junit.Assert.*;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import device.AppTestRunner;

@RunWith(AppTestRunner.class)
public class SizingTest {

	Application app = RuntimeEnvironment.getApplication();

	/**
	 * The 1×1 params ensure each setter receives a view that already holds layout params.
	 */
	View view() {
		View v = new View(app);
		v.setLayoutParams(new ViewGroup.LayoutParams(1, 1));
		return v;
	}

	@Test
	public void itemSizesArePercentsOfTheScreen() {
		View v = view();
		new ItemSize().setViewSize(1080, 1920, 33, 25, v);
		assertEquals(356, v.getLayoutParams().width); // 356.4 truncated
		assertEquals(480, v.getLayoutParams().height);

		// Both sides come from 20% of the width, 1080 × 0.20 = 216, so the 50 never shows.
		new ItemSize().setRoundViewSize(1080, 1920, 20, 50, v);
		assertEquals(216, v.getLayoutParams().width);
		assertEquals(216, v.getLayoutParams().height); // square on the width

		TextView t = new TextView(app);
		new ItemSize().setFontSize(10, 5.0, t);
		// getTextSize is in pixels, so the expected size in sp is scaled by scaledDensity.
		assertEquals(12.5f * app.getResources().getDisplayMetrics().scaledDensity, t.getTextSize(), 0.01f);
	}

	RelativeLayout.LayoutParams place(boolean relative, String margin) {
		View v = view();
		if (relative)
			new RelativeItem().setViewPosition(1080, 1920, 10, margin, v);
		else
			new LinearItem().setViewPosition(1080, 1920, 10, margin, v);
		// The cast fails unless LinearItem also sets RelativeLayout params.
		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) v.getLayoutParams();
		assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, p.width);
		assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, p.height);
		return p;
	}

	void margins(RelativeLayout.LayoutParams p, int l, int t, int r) {
		assertEquals(l, p.leftMargin);
		assertEquals(t, p.topMargin);
		assertEquals(r, p.rightMargin);
		assertEquals(0, p.bottomMargin);
	}

	@Test
	public void positionsArePercentMargins() {
		for (boolean rel : new boolean[] { false, true }) {
			// Top gives 10% of 1920 = 192, left and right give 10% of 1080 = 108, and bottom gives
			// no margin at all.
			margins(place(rel, "top"), 0, 192, 0);
			margins(place(rel, "left"), 108, 0, 0);
			margins(place(rel, "right"), 0, 0, 108);
			margins(place(rel, "bottom"), 0, 0, 0);
		}
		assertEquals(RelativeLayout.TRUE, place(true, "top").getRules()[RelativeLayout.CENTER_HORIZONTAL]);
		assertEquals(RelativeLayout.TRUE, place(true, "left").getRules()[RelativeLayout.ALIGN_PARENT_LEFT]);
		assertEquals(RelativeLayout.TRUE, place(true, "right").getRules()[RelativeLayout.ALIGN_PARENT_RIGHT]);
		// Only the relative placement adds alignment rules.
		assertEquals(0, place(false, "top").getRules()[RelativeLayout.CENTER_HORIZONTAL]);
	}
}
