/*
 * Tests the fifth tab (index 4) of Tick, which shows the logged-in user's own pictures in the
 * pull-to-refresh grid my_pic_grid. Setup logs in, adds Bob and stores the picture a.png that the
 * posts use; the tests reuse startTick, frag and text from MatchFragmentTest. They check that only
 * the user's own posts are listed, newest first, that a tap opens a detail closed by back, and
 * that a pull puts a newer picture first.
 */
package com.sylavio.tick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;

import device.ServerTest;
import device.Wait;

public class PeopleFragmentTest extends ServerTest {

	@Before
	public void start() throws Exception {
		login();
		server.addUser("bob@mail.com", "pw", "Bob", "B", "1990-01-01");
		server.addPicture("a.png", Files.readAllBytes(Paths.get("src/main/res/drawable/btn_save.png")));
	}

	@Test
	public void ownPicturesOpenDetail() {
		server.addPost("ann@example.com", "a.png", "my older one");
		// Bob's post sits between Ann's two, so the grid must show only Ann's two.
		server.addPost("bob@mail.com", "a.png", "not mine");
		server.addPost("ann@example.com", "a.png", "my newest one");
		Tick act = MatchFragmentTest.startTick(4);
		final GridView grid = ((PullToRefreshGridView) act.findViewById(R.id.my_pic_grid)).getRefreshableView();
		Wait.until("own pictures", () -> grid.getChildCount() == 2 && grid.isShown());

		// Position 0 is the newest of Ann's posts, "my newest one".
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		shadowOf(act.getMainLooper()).idle();
		final Fragment detail = MatchFragmentTest.frag(act, "MyPicturePhotoDetail");
		Wait.until("detail", () -> "my newest one".equals(MatchFragmentTest.text(detail.getView(), R.id.tv_status)));
		ViewGroup root = (ViewGroup) act.findViewById(R.id.root_frame_people);
		// The detail is the last child of root_frame_people, so it is drawn above the grid.
		assertTrue(root.getChildAt(root.getChildCount() - 1) == detail.getView() && detail.getView().isShown());
		// Back hides the detail by setting it GONE and the grid shows again.
		act.onBackPressed();
		assertEquals(View.GONE, detail.getView().getVisibility());
		assertTrue(grid.isShown());
	}

	@Test
	public void pullPutsNewerPicturesFirst() {
		server.addPost("ann@example.com", "a.png", "one");
		server.addPost("ann@example.com", "a.png", "two");
		Tick act = MatchFragmentTest.startTick(4);
		PullToRefreshGridView pulled = (PullToRefreshGridView) act.findViewById(R.id.my_pic_grid);
		final GridView grid = pulled.getRefreshableView();
		Wait.until("own pictures", () -> grid.getChildCount() == 2 && grid.isShown());
		// The third post is added after the grid loaded, so only a pull can bring it in.
		String newest = server.addPost("ann@example.com", "a.png", "three");
		pull(pulled);
		grid.requestLayout(); // a layout while the request runs tells the scroll listener the last picture is in view
		grid.measure(View.MeasureSpec.makeMeasureSpec(grid.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(grid.getHeight(), View.MeasureSpec.EXACTLY));
		grid.layout(grid.getLeft(), grid.getTop(), grid.getRight(), grid.getBottom());
		Wait.until("newer picture", () -> grid.getAdapter().getCount() == 3 && !pulled.isRefreshing());
		MyPictureFragment pictures = null;
		for (Fragment f : act.getSupportFragmentManager().getFragments())
			pictures = f instanceof MyPictureFragment ? (MyPictureFragment) f : pictures;
		// The newest post, "three", must be first in array_post_id.
		assertEquals(newest, pictures.array_post_id[0]);
	}
}
