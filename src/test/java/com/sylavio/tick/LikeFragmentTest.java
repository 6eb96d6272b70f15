/*
 * Robolectric tests for the fourth tab (index 3) of Tick, which lists the logged-in user's matches
 * in LikeFragment. Each test seeds the server with users, posts and likes in both directions,
 * builds Tick, taps the tab and waits for the fragment's adapter to fill. It then drives the rows:
 * opening a match's detail fragment with its post grid, starting chat, pulling for newer matches
 * and scrolling for older ones. Server replies arrive asynchronously, so checks on loaded data go
 * through Wait.until, while ShadowLooper.idleMainLooper runs fragment transactions that clicks
 * commit.
 */
package com.sylavio.tick;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import device.ServerTest;
import device.Wait;

public class LikeFragmentTest extends ServerTest {

	@Test
	public void likeTabListsMatchesOpeningDetailAndChat() throws Exception {
		login();
		String bob = server.addUser("bob@example.com", "pw", "Bob", "Roe", "1991-01-01");
		server.addPost("bob@example.com", "b.jpg", "Beach");
		// A match needs likes in both directions, so Bob becomes the single row the test waits
		// for.
		server.likeProfile("ann@example.com", "bob@example.com");
		server.likeProfile("bob@example.com", "ann@example.com");
		Tick tick = Robolectric.buildActivity(Tick.class).setup().get();
		((TabHost) tick.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(3).performClick();
		// Tapping tab 3 must also move the ViewPager to page 3, keeping tabs and pages in step.
		assertEquals(3, ((ViewPager) tick.findViewById(R.id.viewpager)).getCurrentItem());

		LikeFragment like = (LikeFragment) tick.getSupportFragmentManager().findFragmentByTag("LikeFragment");
		Wait.until("matches listed", () -> like.adapter != null && like.adapter.getCount() == 1);
		// The row is built straight from the adapter, so the test reads its views without
		// depending on which rows the list has laid out.
		View row = like.adapter.getView(0, null, like.listView.getRefreshableView());
		assertEquals("Bob Roe", ((TextView) row.findViewById(R.id.like_follower)).getText().toString());

		row.findViewById(R.id.like_user).performClick();
		// The click commits a fragment transaction; idling the main looper runs it so
		// findFragmentByTag can return the detail.
		ShadowLooper.idleMainLooper();
		MatchActivityDetailFragment detail = (MatchActivityDetailFragment) tick.getSupportFragmentManager()
				.findFragmentByTag("LikeUserDetailFragment");
		assertTrue(detail.isVisible());
		assertEquals("Bob Roe", ((TextView) detail.getView().findViewById(R.id.tv_match_name)).getText().toString());
		// Bob has exactly one post, so the post counter reads "1" and the grid below must reach
		// one item.
		assertEquals("1", ((TextView) detail.getView().findViewById(R.id.tv_matcher_post)).getText().toString());
		GridView grid = (GridView) detail.getView().findViewById(R.id.matcher_gridview);
		Wait.until("Bob's posts", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);

		// The like_add button of the same row starts chat with Bob's guid as returned by addUser
		// and his full name.
		row.findViewById(R.id.like_add).performClick();
		Intent chat = shadowOf(app).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(bob, chat.getStringExtra("sender_guid"));
		assertEquals("Bob Roe", chat.getStringExtra("mat_user_name"));
	}

	@Test
	public void pullAddsNewerMatchesOnTopAndScrollStillLoadsOlder() throws Exception {
		login();
		// Twelve users are added but only u0 to u10 are matched here, eleven matches, so the first
		// page of ten holds U10 down to U1 and leaves U0 for the older page.
		for (int i = 0; i < 12; i++) {
			server.addUser("u" + i + "@example.com", "pw", "U" + i, "Roe", "1991-01-01");
			if (i < 11) {
				server.likeProfile("ann@example.com", "u" + i + "@example.com");
				server.likeProfile("u" + i + "@example.com", "ann@example.com");
			}
		}
		Tick tick = Robolectric.buildActivity(Tick.class).setup().get();
		((TabHost) tick.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(3).performClick();
		LikeFragment like = (LikeFragment) tick.getSupportFragmentManager().findFragmentByTag("LikeFragment");
		Wait.until("first page", () -> like.adapter != null && like.adapter.getCount() == 10);
		// u11 is matched only after the first page loaded, so it is newer than every shown row and
		// a pull must place it first.
		server.likeProfile("ann@example.com", "u11@example.com");
		server.likeProfile("u11@example.com", "ann@example.com");
		for (int pull = 0; pull < 2; pull++) { // the second finds nothing newer
			pull(like.listView);
			Wait.until("pull answered", () -> !like.listView.isRefreshing());
		}
		// Ten rows plus U11 gives 11; the second pull leaving the count at 11 shows an empty
		// refresh adds no duplicates.
		assertEquals(11, like.adapter.getCount());
		assertEquals("U11 Roe", like.mat_user_name[0]);
		// Order is newest match first: U11, then U10, which headed the first page.
		assertEquals("U10 Roe", like.mat_user_name[1]);
		ListView list = like.listView.getRefreshableView();
		// Three scrolls of one list height each reach the end of the list, which starts the load
		// of the older page.
		for (int i = 0; i < 3; i++)
			list.scrollListBy(list.getHeight());
		// The older page adds only U0, taking the count from 11 to 12.
		Wait.until("older page", () -> like.adapter.getCount() == 12);
		// Runs pending main-thread work before the name array and scroll position are read.
		ShadowLooper.idleMainLooper();
		assertEquals("U0 Roe", like.mat_user_name[11]);
		// The list keeps its scroll position after older rows are appended instead of jumping back
		// to the top.
		assertTrue(list.getFirstVisiblePosition() > 0);
	}

	@Test
	public void eachOpenUserDetailOpensItsOwnPosts() throws Exception {
		login();
		// Two matches, bob and cat, each with one post whose text is the name plus "'s photo".
		for (String name : new String[] { "bob", "cat" }) {
			server.addUser(name + "@example.com", "pw", name, "Roe", "1991-01-01");
			server.addPost(name + "@example.com", name + ".jpg", name + "'s photo");
			server.likeProfile("ann@example.com", name + "@example.com");
			server.likeProfile(name + "@example.com", "ann@example.com");
		}
		Tick tick = Robolectric.buildActivity(Tick.class).setup().get();
		((TabHost) tick.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(3).performClick();
		LikeFragment like = (LikeFragment) tick.getSupportFragmentManager().findFragmentByTag("LikeFragment");
		Wait.until("matches listed", () -> like.adapter != null && like.adapter.getCount() == 2);
		GridView[] grids = new GridView[2];
		String first = null;
		for (int i = 0; i < 2; i++) {
			View row = like.adapter.getView(i, null, like.listView.getRefreshableView());
			// Only row 0's name is kept, so first later names the user whose detail was opened
			// first.
			first = first != null ? first : ((TextView) row.findViewById(R.id.like_follower)).getText().toString();
			row.findViewById(R.id.like_user).performClick();
			ShadowLooper.idleMainLooper();
			List<Fragment> added = tick.getSupportFragmentManager().getFragments();
			// Each open adds a new detail fragment, so the last fragment in the manager is the one
			// just opened.
			GridView grid = grids[i] = (GridView) added.get(added.size() - 1).getView().findViewById(R.id.matcher_gridview);
			Wait.until("posts", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
		}
		// The first detail's grid is clicked after the second was opened, so it must still show
		// its own user's post and not the last-opened user's.
		grids[0].performItemClick(null, 0, 0);
		ShadowLooper.idleMainLooper();
		Fragment photo = tick.getSupportFragmentManager().findFragmentByTag("LikePhotoDetail");
		TextView status = (TextView) photo.getView().findViewById(R.id.tv_status);
		Wait.until("photo detail", () -> status.getText().length() > 0);
		// Worked case: if row 0 reads "bob Roe", replacing " Roe" gives "bob's photo", the text of
		// bob's post.
		assertEquals(first.replace(" Roe", "'s photo"), status.getText().toString());
	}
}
