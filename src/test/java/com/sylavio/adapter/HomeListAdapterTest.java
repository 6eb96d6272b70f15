/*
 * Robolectric tests of the home feed's list adapter, run against the test server with eleven
 * posts. The first page shows ten, newest first. A pull fetches newer posts and scrolling past the
 * end fetches older ones. Other tests toggle a like, open the comment screen with the post's
 * extras and open the poster's detail panel. The helpers count the wrapped adapter's data rows and
 * find laid-out rows by status text.
 */
package com.sylavio.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sylavio.tick.CommentActivity;
import com.sylavio.tick.R;
import com.sylavio.tick.Tick;

import device.ServerTest;
import device.Wait;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class HomeListAdapterTest extends ServerTest {
	Tick tick;
	PullToRefreshListView list;
	/**
	 * Ends up holding the id of the last post added, "post 11", which the comment and intent
	 * checks refer to.
	 */
	String id11;

	@Before
	public void start() throws Exception {
		login();
		server.addUser("ann@mail.net", "pw", "Ann", "Poster", "1991-01-01");
		for (int i = 1; i <= 11; i++)
			id11 = server.addPost("ann@mail.net", "p.jpg", "post " + i);
		// The comment is made by the logged-in user's address, so it is shown under that user's
		// display name.
		server.addComment("ann@example.com", id11, "<nice>");
		tick = Robolectric.buildActivity(Tick.class).setup().get();
		list = (PullToRefreshListView) tick.findViewById(R.id.pull_to_refresh_listview);
		// Of the eleven posts only ten make up the first page, and it must include the newest one.
		Wait.until("first page", () -> count() == 10 && row("post 11") != null);
	}

	int count() {
		ListView lv = list.getRefreshableView();
		// The pull-to-refresh list wraps its adapter with header and footer views, so unwrapping
		// it counts only the posts.
		return lv.getAdapter() == null ? 0 : ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getCount();
	}

	/**
	 * Searches only the children currently laid out, so it returns null for a post that is
	 * scrolled off screen.
	 */
	View row(String description) {
		ListView lv = list.getRefreshableView();
		for (int i = 0; i < lv.getChildCount(); i++) {
			TextView tv = (TextView) lv.getChildAt(i).findViewById(R.id.tv_status);
			if (tv != null && tv.getText().toString().equals(description))
				return lv.getChildAt(i);
		}
		return null;
	}

	String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void newerOnPullOlderOnScroll() {
		assertEquals("Ann Poster", text(row("post 11"), R.id.tv_user_name));
		server.addPost("ann@mail.net", "p.jpg", "post 12");
		pull(list);
		// The new post is added to the loaded ten, giving eleven rows.
		Wait.until("newer post on top", () -> count() == 11);
		ListView lv = list.getRefreshableView();
		lv.setSelection(0);
		Wait.until("post 12 shown", () -> row("post 12") != null);
		// Moving to the second-to-last row brings the end of the list onto the screen.
		lv.setSelection(lv.getCount() - 2);
		Wait.until("post 2 shown", () -> row("post 2") != null);
		// Scrolling a full height further past the end triggers the load of the next, older page,
		// which holds the one remaining post.
		lv.scrollListBy(lv.getHeight());
		Wait.until("older post at the end", () -> count() == 12);
		lv.setSelection(lv.getCount() - 2);
		Wait.until("post 1 shown", () -> row("post 1") != null);
	}

	@Test
	public void likeToggles() {
		View row = row("post 11");
		assertEquals("0 likes", text(row, R.id.tv_likecount));
		row.findViewById(R.id.img_like).performClick();
		Wait.until("liked", () -> text(row("post 11"), R.id.tv_likecount).equals("1 likes"));
		// The like sends a notification to the post's owner with the command "like".
		assertEquals("like", server.notifications("ann@mail.net").get(0).optString("command"));
		// A liked post's icon is switched to the active drawable.
		assertEquals(R.drawable.icon_like_act, shadowOf(((ImageView) row("post 11").findViewById(R.id.img_like)).getDrawable()).getCreatedFromResId());
		row("post 11").findViewById(R.id.img_like).performClick();
		// A second click on the same post undoes the like and the count drops back to 0.
		Wait.until("unliked", () -> text(row("post 11"), R.id.tv_likecount).equals("0 likes"));
	}

	@Test
	public void commentAndPosterOpen() {
		// The comment text is shown as given, angle brackets included, after the commenter's name.
		// It is trimmed because the row pads it.
		assertEquals("Ann Lee: <nice>", text(row("post 11"), R.id.tv_home_comment).trim());
		row("post 11").findViewById(R.id.img_comment).performClick();
		Intent i = shadowOf(tick).getNextStartedActivity();
		assertEquals(CommentActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("post 11", i.getStringExtra("comment_status"));
		assertEquals(id11, i.getStringExtra("post_id"));
		// Only the presence of the duration is checked, since its value depends on how long ago
		// the post was made.
		assertNotNull(i.getStringExtra("post_duration"));

		row("post 11").findViewById(R.id.img_user).performClick();
		Wait.until("detail", () -> tick.getSupportFragmentManager().findFragmentByTag("MatchActivityDetailFragment") != null);
		Fragment detail = tick.getSupportFragmentManager().findFragmentByTag("MatchActivityDetailFragment");
		assertEquals("Ann Poster", ((TextView) detail.getView().findViewById(R.id.tv_match_name)).getText().toString());
		Wait.until("detail shown", () -> detail.getView().isShown());
		tick.onBackPressed();
		// Back hides the detail panel by setting its view to GONE, and the fragment stays
		// attached.
		assertEquals(View.GONE, detail.getView().getVisibility());
	}
}
