/*
 * Robolectric tests for the second tab (index 1) of Tick, which shows swipe cards of nearby
 * profiles, a grid of nearby posts with pull-to-refresh and an offline retry, an activity feed of
 * messages and comments, and a stack of detail views closed by the back button. The @Before method
 * logs in, adds Bob and Carol and stores a picture under bob1.png that the posts point at. Each
 * test seeds the server first and only then calls startTick. The static helpers startTick, frag
 * and text are also used by PeopleFragmentTest.
 */
package com.sylavio.tick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import device.ServerTest;
import device.Wait;

public class MatchFragmentTest extends ServerTest {

	/**
	 * Bob's guid from addUser, checked later as the sender_guid of the chat intent.
	 */
	String bobGuid;

	@Before
	public void start() throws Exception {
		login();
		bobGuid = server.addUser("bob@mail.com", "pw", "Bob", "B", "1990-01-01");
		server.addUser("carol@mail.com", "pw", "Carol", "C", "1990-01-01");
		server.addPicture("bob1.png", Files.readAllBytes(Paths.get("src/main/res/drawable/btn_save.png"))); // 64x32
	}

	/** Starts Tick for the logged-in user and taps the given tab. */
	static Tick startTick(int tab) {
		Tick act = Robolectric.buildActivity(Tick.class).setup().get();
		// The tab bar is clicked only once it is shown.
		Wait.until("tabs", () -> act.findViewById(android.R.id.tabs).isShown());
		((ViewGroup) act.findViewById(android.R.id.tabs)).getChildAt(tab).performClick();
		// Runs the page and fragment work the tab click queued before the caller looks up
		// fragments.
		shadowOf(act.getMainLooper()).idle();
		return act;
	}

	static Fragment frag(Tick act, String tag) {
		return act.getSupportFragmentManager().findFragmentByTag(tag);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void swipesNearbyProfiles() throws Exception {
		server.addPost("bob@mail.com", "bob1.png", "bob's first");
		// Bob already likes Ann, so Ann's like on Bob's card is mutual and raises the match
		// dialog.
		server.likeProfile("bob@mail.com", "ann@example.com");
		Tick act = startTick(1);
		final SwipeMatchPhotoFragment swipe = (SwipeMatchPhotoFragment) frag(act, "SwipeMatchPhotoFragment");
		Wait.until("first card", () -> "Bob B".equals(text(swipe.getView(), R.id.tv_match_name)));
		assertTrue(swipe.getView().isShown());
		ViewPager pager = (ViewPager) swipe.getView().findViewById(R.id.pager);
		assertEquals(2, pager.getAdapter().getCount());
		Wait.until("bob's photo on a page", () -> {
			for (int i = 0; i < pager.getChildCount(); i++) {
				ImageView img = (ImageView) pager.getChildAt(i);
				// Bob's photo is told apart from other images by its bitmap width of 64, the width
				// of the stored picture.
				if (img.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth() == 64)
					return true;
			}
			return false;
		});

		swipe.getView().findViewById(R.id.img_like).performClick();
		Wait.until("match dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().dismiss();
		// After the like and dismissing the dialog, the next card is Carol.
		assertEquals("Carol C", text(swipe.getView(), R.id.tv_match_name));

		// Redo goes back to Bob's card; passing on him with unlike moves on to Carol again.
		swipe.getView().findViewById(R.id.img_redo).performClick();
		assertEquals("Bob B", text(swipe.getView(), R.id.tv_match_name));
		swipe.getView().findViewById(R.id.img_unlike).performClick();
		assertEquals("Carol C", text(swipe.getView(), R.id.tv_match_name));
		// The next pass is made only once the fragment's likeStatus flag is true.
		Wait.until("pass sent", () -> swipe.likeStatus);
		swipe.getView().findViewById(R.id.img_unlike).performClick();
		// Passing on Carol leaves no card, so the searching text says no one new is there.
		Wait.until("no one left", () -> text(swipe.getView(), R.id.tv_searching).startsWith("There is no one new"));

		server.addUser("dave@mail.com", "pw", "Dave", "D", "1990-01-01");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30)); // the updater asks again
		// Three names are Bob, Carol and the new Dave, so the refresh added only Dave.
		Wait.until("someone new", () -> swipe.list_match_name.size() == 3);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30)); // and then no more
		Wait.settle(1000);
		// The count staying at 3 after another refresh shows a refresh with nothing new adds
		// nothing.
		assertEquals(3, swipe.list_match_name.size());
	}

	@Test
	public void nearbyPhotoGridPullsNewerAndOpensDetail() throws Exception {
		server.addPost("bob@mail.com", "bob1.png", "older one");
		// The second post is the newer one, so it should be first in the grid.
		server.addPost("bob@mail.com", "bob1.png", "newest one");
		Tick act = startTick(1);
		act.findViewById(R.id.btn_match_photo).performClick();
		shadowOf(act.getMainLooper()).idle();
		final Fragment photos = frag(act, "MatchPhotoFragment");
		final PullToRefreshGridView pullGrid = (PullToRefreshGridView) photos.getView().findViewById(R.id.grid_view);
		final GridView grid = pullGrid.getRefreshableView();
		// Both an adapter count of 2 and two child views are awaited, so the grid has laid out its
		// cells.
		Wait.until("grid filled", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2 && grid.getChildCount() == 2);
		assertTrue(photos.getView().isShown());

		Wait.settle(1000);
		String newer = server.addPost("bob@mail.com", "bob1.png", "after the grid loaded");
		pull(pullGrid);
		Wait.until("newer post first", () -> grid.getAdapter().getCount() == 3 && !pullGrid.isRefreshing());
		// The post added after loading must come first in the static array_post_id.
		assertEquals(newer, MatchPhotoFragment.array_post_id[0]);
		// Three distinct ids among three entries show the pull merged the new post without
		// repeating old ones.
		assertEquals(3, new HashSet<>(Arrays.asList(MatchPhotoFragment.array_post_id)).size());
		pull(pullGrid);
		Wait.until("second pull ends", () -> !pullGrid.isRefreshing());
		// The second pull finds nothing newer, so the count stays at 3.
		assertEquals(3, grid.getAdapter().getCount());

		// Position 0 is the newest post, "after the grid loaded", which the detail must show.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		final ViewGroup root = (ViewGroup) act.findViewById(R.id.root_frame_match);
		// The detail view is added as a second child of root_frame_match, above the match view.
		Wait.until("detail", () -> root.getChildCount() == 2
				&& "after the grid loaded".equals(text(root.getChildAt(1), R.id.tv_status)));
		View detail = root.getChildAt(1); // the last child is drawn above MatchFragment
		assertTrue(detail.isShown());
		detail.findViewById(R.id.img_back_matchdetail).performClick();
		// Back hides the detail by setting it GONE, and the photo grid shows again.
		assertEquals(View.GONE, detail.getVisibility());
		assertTrue(photos.getView().isShown());
	}

	@Test
	public void nearbyPhotoGridOffersRetryWhenOffline() throws Exception {
		server.addPost("bob@mail.com", "bob1.png", "a post");
		Tick act = startTick(1);
		// The server is stopped after Tick has started but before the photo grid asks for posts,
		// so that request fails.
		server.stop();
		act.findViewById(R.id.btn_match_photo).performClick();
		shadowOf(act.getMainLooper()).idle();
		View photos = frag(act, "MatchPhotoFragment").getView();
		View retry = photos.findViewById(R.id.img_no_connection);
		Wait.until("retry image", () -> retry.getVisibility() == View.VISIBLE);
		retry.performClick(); // still offline
		// A retry click shows the progress bar at once, before the failed request brings the retry
		// image back.
		assertEquals(View.VISIBLE, photos.findViewById(R.id.pb_no_connection).getVisibility());
		Wait.until("retry image again", () -> retry.getVisibility() == View.VISIBLE);
		server.start();
		// With the server back, one retry fills the grid with the single post.
		retry.performClick();
		GridView grid = ((PullToRefreshGridView) photos.findViewById(R.id.grid_view)).getRefreshableView();
		Wait.until("grid filled", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
	}

	/** Shows the activity feed part and waits for its two rows (the list's row 0 is its pull header). */
	static ListView activityRows(Tick act) {
		act.findViewById(R.id.btn_match_activity).performClick();
		shadowOf(act.getMainLooper()).idle();
		final ListView list = ((PullToRefreshListView) frag(act, "MatchActivityFragment").getView()
				.findViewById(R.id.match_activity_listview)).getRefreshableView();
		// Three children are awaited: the pull header at row 0 plus the two feed rows.
		Wait.until("feed rows", () -> list.getChildCount() >= 3);
		return list;
	}

	@Test
	public void activityFeedOpensChatAndComments() {
		String postId = server.addPost("ann@example.com", "bob1.png", "ann's photo");
		// One comment from Bob on Ann's post and one message from Bob to Ann give the feed its two
		// rows, the message first.
		server.addComment("bob@mail.com", postId, "nice");
		server.sendMessage("bob@mail.com", "ann@example.com", "hi ann");
		Tick act = startTick(1);
		ListView list = activityRows(act);
		assertEquals("Bob B: hi ann", text(list.getChildAt(1), R.id.match_follower));
		assertEquals("Bob B commented on your photo: nice", text(list.getChildAt(2), R.id.match_follower));

		// Positions are 1 and 2 because row 0 is the pull header; the message row opens chat and
		// the comment row opens CommentActivity with the post id.
		list.performItemClick(list.getChildAt(1), 1, 0);
		Intent chat = shadowOf(act).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(bobGuid, chat.getStringExtra("sender_guid"));
		list.performItemClick(list.getChildAt(2), 2, 0);
		Intent comments = shadowOf(act).getNextStartedActivity();
		assertEquals(CommentActivity.class.getName(), comments.getComponent().getClassName());
		assertEquals(postId, comments.getStringExtra("post_id"));
	}

	@Test
	public void activityFeedListsEachNotificationOnceAndScrollsToOlder() throws Exception {
		// Twelve messages, "hi 1" to "hi 12", so the feed needs a second page.
		for (int i = 1; i <= 12; i++)
			server.sendMessage("bob@mail.com", "ann@example.com", "hi " + i);
		Tick act = startTick(1);
		final ListView list = activityRows(act);
		final MatchActivityFragment feed = (MatchActivityFragment) frag(act, "MatchActivityFragment");
		Wait.settle(1000);
		// The first page holds ten items, newest first, so it starts with "hi 12".
		assertEquals(10, feed.adapter.getCount());
		assertEquals("Bob B: hi 12", feed.msg[0]);

		list.scrollListBy(list.getHeight() * 3); // to the end
		Wait.until("older page", () -> feed.adapter.getCount() > 10);
		Wait.settle(1000);
		// The older page adds the remaining two, 10 + 2 = 12, with twelve distinct notification
		// ids and the oldest message last.
		assertEquals(12, feed.adapter.getCount());
		assertEquals(12, new HashSet<>(Arrays.asList(feed.noti_idd)).size());
		assertEquals("Bob B: hi 1", feed.msg[11]);
	}

	@Test
	public void backClosesDetailLayersThenGoesHomeThenFinishes() {
		String postId = server.addPost("ann@example.com", "bob1.png", "ann's photo");
		server.addPost("bob@mail.com", "bob1.png", "bob's photo");
		server.addComment("bob@mail.com", postId, "nice");
		server.sendMessage("bob@mail.com", "ann@example.com", "hi ann");
		Tick act = startTick(1);
		// Tapping the user area of the message row opens Bob's user detail rather than chat.
		activityRows(act).getChildAt(1).findViewById(R.id.match_user).performClick();
		shadowOf(act.getMainLooper()).idle();
		final Fragment user = frag(act, "ActivityUserDetailFragment");
		assertEquals("Bob B", text(user.getView(), R.id.tv_match_name));
		final GridView posts = (GridView) user.getView().findViewById(R.id.matcher_gridview);
		Wait.until("user's posts", () -> posts.getChildCount() == 1);
		posts.performItemClick(posts.getChildAt(0), 0, 0);
		shadowOf(act.getMainLooper()).idle();
		final Fragment photo = frag(act, "MatchPhotoDetail");
		Wait.until("photo detail", () -> "bob's photo".equals(text(photo.getView(), R.id.tv_status)));

		// Each back press closes one layer: photo detail, then user detail, then the feed sends
		// the pager back to page 0, and only the fourth press finishes the activity.
		act.onBackPressed();
		assertEquals(View.GONE, photo.getView().getVisibility());
		assertTrue(user.getView().isShown());
		act.onBackPressed();
		assertEquals(View.GONE, user.getView().getVisibility());
		assertTrue(frag(act, "MatchActivityFragment").getView().isShown());
		act.onBackPressed();
		assertEquals(0, ((ViewPager) act.findViewById(R.id.viewpager)).getCurrentItem());
		assertFalse(act.isFinishing());
		act.onBackPressed();
		assertTrue(act.isFinishing());
	}
}
