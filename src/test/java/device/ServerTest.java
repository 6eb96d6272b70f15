/*
 * Each test gets a newly built, empty StandInServer, because JUnit makes a new instance for every
 * test method, plus the Robolectric application. The server starts before each test and stops
 * after it, even when the test fails, so the next test can bind its port again. Subclasses seed
 * the server and call login() before they open any screen.
 */
package device;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.sylavio.classes.TickUserSessionManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import brilador.UserSessionManager;
import standin.StandInServer;

/** A test with the stand-in server running (market version 1.0) for each test method. */
@RunWith(AppTestRunner.class)
public abstract class ServerTest {

	protected StandInServer server = new StandInServer("1.0");
	protected Application app;

	@Before
	public void startServer() throws Exception {
		server.start();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** A pull gesture down the view, from its top. */
	protected static void pull(View v) {
		// All events share the down time t, and each event time is t plus its y, so the gesture
		// lasts 900 ms.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		// y takes the values 20, 50, … 800, which is 27 moves at x 50. The up event then lands at
		// 810.
		for (int y = 20; y <= 810; y += 30)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 50, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_UP, 50, 810, 0));
	}

	/** Logs Ann in at the server and writes the sessions as TickLoginActivity does after a 200. */
	protected JSONObject login() throws Exception {
		server.addUser("ann@example.com", "secret", "Ann", "Lee", "1990-05-01");
		// With setDoOutput(true) the request is a POST. The body carries no user_guid, which the
		// login answer needs none of.
		HttpURLConnection con = (HttpURLConnection) new URL("http://api.example/user-login").openConnection();
		con.setDoOutput(true);
		try (OutputStream os = con.getOutputStream()) {
			os.write("{\"user_id\":\"ann@example.com\",\"password\":\"secret\"}".getBytes());
		}
		// The "\A" delimiter makes the whole response a single token. The user is the server's
		// login JSON, with status and user_guid.
		JSONObject user = new JSONObject(new Scanner(con.getInputStream()).useDelimiter("\\A").next());
		new TickUserSessionManager(app).createUserLoginSession("ann@example.com", user.toString());
		UserSessionManager session = new UserSessionManager(app);
		// The same login JSON goes to both session managers.
		session.createUserLoginSession("ann@example.com", user.toString());
		session.setUserName("Ann Lee");
		return user;
	}
}
