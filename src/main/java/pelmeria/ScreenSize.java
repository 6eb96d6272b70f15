/*
 * Reads the default display's pixel metrics through the activity's window manager and returns
 * either the width or the height.
 */
package pelmeria;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * The display's width and height in pixels.
 */
public class ScreenSize {

	/**
	 * Each call fills a fresh DisplayMetrics, so the value reflects the display at the time of the
	 * call.
	 */
	public static int getWidth(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.widthPixels;
	}

	public static int getHeight(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.heightPixels;
	}
}
