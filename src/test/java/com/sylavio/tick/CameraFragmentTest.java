/*
 * Robolectric test of posting a photo from the camera tab against the test server. It waits for an
 * existing post in the feed, then switches to the camera page and fakes the capture result with a
 * small bitmap. After adding a description and posting, it expects the pager back on the home page
 * with the new post shown.
 */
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

import device.ServerTest;
import device.Wait;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class CameraFragmentTest extends ServerTest {

	/**
	 * Counts a row only when its status view is actually visible, so a matching row on a hidden
	 * page is not enough.
	 */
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
	public void postedPhotoShowsInFeed() throws Exception {
		login();
		server.addPost("ann@example.com", "p.jpg", "older post");
		Tick tick = Robolectric.buildActivity(Tick.class).setup().get();
		Wait.until("feed", () -> shown(tick, "older post"));

		((TabHost) tick.findViewById(android.R.id.tabhost)).getTabWidget().getChildAt(2).performClick();
		ViewPager pager = (ViewPager) tick.findViewById(R.id.viewpager);
		assertEquals(2, pager.getCurrentItem());
		View camera = null;
		// The camera page's fragment is found by type among the attached fragments; if several
		// match, the last one wins.
		for (Fragment f : tick.getSupportFragmentManager().getFragments())
			if (f instanceof CameraFragment)
				camera = f.getView();
		camera.findViewById(R.id.btn_camera).performClick();
		ShadowActivity.IntentForResult request = shadowOf(tick).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.getAction());
		// An 8x8 bitmap is returned as the "data" extra, the key under which an image-capture
		// result carries its thumbnail.
		Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		shadowOf(tick).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		((EditText) camera.findViewById(R.id.et_camera_description)).setText("my new photo");
		camera.findViewById(R.id.btn_camera_post).performClick();

		// After posting, the app returns to page 0 and the feed must show the new description.
		Wait.until("back home with the new post", () -> pager.getCurrentItem() == 0 && shown(tick, "my new photo"));
	}
}
