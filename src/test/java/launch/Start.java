package launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

import device.AppTestRunner;
import device.Wait;
import standin.StandInServer;

/**
 * The host's part of a start, as a phone's launcher does it: with the stand-in server running, starts
 * the launcher entry of the manifest labelled -Dlaunch (Tick or MobileAds), lets the app run, follows
 * the screen it opens instead (the login gate), prints the texts of the visible views and writes a
 * PNG of the screen to -Dpng. Run only when named: mvn test -Dtest=Start -Dlaunch=... -Dpng=...
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		StandInServer server = new StandInServer("1.0");
		server.start();
		try {
			Application app = RuntimeEnvironment.getApplication();
			Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
			Intent intent = null;
			for (ResolveInfo info : app.getPackageManager().queryIntentActivities(launcher, 0)) {
				if (info.loadLabel(app.getPackageManager()).toString().equals(System.getProperty("launch"))) {
					intent = new Intent(launcher).setClassName(app, info.activityInfo.name);
				}
			}
			if (intent == null) {
				throw new IllegalArgumentException("No launcher entry labelled " + System.getProperty("launch"));
			}
			Activity activity = run(intent);
			Intent next;
			while (activity.isFinishing() && (next = shadowOf(app).getNextStartedActivity()) != null) {
				activity = run(next);
			}
			System.out.println("Screen: " + activity.getClass().getName() + " \"" + activity.getTitle() + "\"");
			View screen = activity.getWindow().getDecorView();
			print(screen);
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing()) {
				System.out.println("Dialog:");
				print(dialog.getWindow().getDecorView());
			}
			Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
			screen.draw(new Canvas(picture));
			try (FileOutputStream out = new FileOutputStream(System.getProperty("png"))) {
				picture.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Picture: " + System.getProperty("png"));
		} finally {
			server.stop();
		}
	}

	/** Creates the activity, then lets the app's work run for a few seconds. */
	static Activity run(Intent intent) throws Exception {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		Wait.settle(3000);
		return activity;
	}

	static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			if (text.getText().length() > 0 || text.getHint() != null) {
				System.out.println("  [" + view.getClass().getSimpleName() + "] " + (text.getText().length() > 0 ? text.getText() : "(" + text.getHint() + ")"));
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
