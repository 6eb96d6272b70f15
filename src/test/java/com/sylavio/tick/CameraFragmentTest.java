package com.sylavio.tick;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import device.Wait;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import device.AppTestRunner;
import org.robolectric.shadows.ShadowActivity;
import standin.StandInServer;

@RunWith(AppTestRunner.class)
public class CameraFragmentTest {
	StandInServer server;

	@Before
	public void start() throws Exception {
		server = new StandInServer("1.0");
		server.start();
	}

	@After
	public void stop() {
		server.stop();
	}

	boolean shown(Tick tick, String description) {
		ListView lv = ((PullToRefreshListView) tick.findViewById(R.id.pull_to_refresh_listview)).getRefreshableView();
		for (int i = 0; i < lv.getChildCount(); i++) {
			TextView tv = (TextView) lv.getChildAt(i).findViewById(R.id.tv_status);
			if (tv != null && tv.isShown() && tv.getText().toString().equals(description))
				return true;
		}
		return false;
	}

	@Test
	public void postedPhotoShowsInFeed() {
		server.addUser("me@mail.net", "secret", "Me", "Myself", "1990-01-01");
		server.addPost("me@mail.net", "p.jpg", "older post");
		TickLoginActivity login = Robolectric.buildActivity(TickLoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.tick_et_email)).setText("me@mail.net");
		((EditText) login.findViewById(R.id.tick_et_password)).setText("secret");
		login.findViewById(R.id.tick_btn_login).performClick();
		Wait.until("login", () -> shadowOf(login).getNextStartedActivity() != null);
		Tick tick = Robolectric.buildActivity(Tick.class).setup().get();
		Wait.until("feed", () -> shown(tick, "older post"));

		((TabHost) tick.findViewById(android.R.id.tabhost)).getTabWidget().getChildAt(2).performClick();
		ViewPager pager = (ViewPager) tick.findViewById(R.id.viewpager);
		assertEquals(2, pager.getCurrentItem());
		View camera = null;
		for (Fragment f : tick.getSupportFragmentManager().getFragments())
			if (f instanceof CameraFragment)
				camera = f.getView();
		camera.findViewById(R.id.btn_camera).performClick();
		ShadowActivity.IntentForResult request = shadowOf(tick).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.getAction());
		Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		shadowOf(tick).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		((EditText) camera.findViewById(R.id.et_camera_description)).setText("my new photo");
		camera.findViewById(R.id.btn_camera_post).performClick();

		Wait.until("back home with the new post", () -> pager.getCurrentItem() == 0 && shown(tick, "my new photo"));
	}
}
