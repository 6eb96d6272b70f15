/*
 * Tests MatchPhotoDetailFragment on its own. open() adds a new instance for one post_id to
 * root_frame_like under the tag LikePhotoDetail and idles the looper so its view exists. The tests
 * check the like counter, the match dialog and chat intent when a like is mutual, that an unlike
 * reaches the server, and that several open details each act on their own post.
 */
package com.sylavio.tick;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import device.ServerTest;
import device.Wait;

public class MatchPhotoDetailFragmentTest extends ServerTest {

	/** Opens the post as MatchActivityDetailFragment's grid does on the Like page. */
	static MatchPhotoDetailFragment open(Tick tick, String postId) {
		// A new fragment on each call, so several details can be open at once.
		MatchPhotoDetailFragment detail = new MatchPhotoDetailFragment();
		Bundle args = new Bundle();
		args.putString("post_id", postId);
		detail.setArguments(args);
		tick.getSupportFragmentManager().beginTransaction().add(R.id.root_frame_like, detail, "LikePhotoDetail").commit();
		ShadowLooper.idleMainLooper();
		return detail;
	}

	static String text(MatchPhotoDetailFragment f, int id) {
		return ((TextView) f.getView().findViewById(id)).getText().toString();
	}

	@Test
	public void likeMatchesAndUnlikeReachesServer() throws Exception {
		login();
		String bob = server.addUser("bob@example.com", "pw", "Bob", "Roe", "1991-01-01");
		String post = server.addPost("bob@example.com", "b.jpg", "Beach");
		// Bob already likes Ann, so Ann liking Bob's post makes the like mutual.
		server.likeProfile("bob@example.com", "ann@example.com");
		Tick tick = Robolectric.buildActivity(Tick.class).setup().get();
		MatchPhotoDetailFragment detail = open(tick, post);
		Wait.until("post shown", () -> text(detail, R.id.tv_user_name).equals("Bob Roe"));
		assertEquals("Beach", text(detail, R.id.tv_status));
		// A freshly loaded count is a bare number, while counts set by a tap read "N likes".
		assertEquals("0", text(detail, R.id.tv_likecount));

		// Ann's like makes the like mutual: the match dialog leads to chat
		detail.getView().findViewById(R.id.img_like).performClick();
		// The counter changes on the tap itself, before the server answers.
		assertEquals("1 likes", text(detail, R.id.tv_likecount));
		Wait.until("match dialog", () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.btn_sms) != null);
		Dialog match = ShadowDialog.getLatestDialog();
		assertTrue(match.isShowing());
		match.findViewById(R.id.btn_sms).performClick();
		// The sms button closes the dialog and starts chat with Bob.
		assertFalse(match.isShowing());
		Intent chat = shadowOf(app).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(bob, chat.getStringExtra("sender_guid"));
		assertEquals("Bob Roe", chat.getStringExtra("mat_user_name"));

		// A second tap on the same post is an unlike, taking the count from 1 back to 0.
		detail.getView().findViewById(R.id.img_like).performClick();
		assertEquals("0 likes", text(detail, R.id.tv_likecount));
		// A fresh detail loads the count from the server, so "0" shows the unlike was stored.
		MatchPhotoDetailFragment again = open(tick, post);
		Wait.until("post shown again", () -> text(again, R.id.tv_user_name).equals("Bob Roe"));
		assertEquals("0", text(again, R.id.tv_likecount));
	}

	@Test
	public void eachOpenDetailLikesItsOwnPost() throws Exception {
		login();
		server.addUser("bob@example.com", "pw", "Bob", "Roe", "1991-01-01");
		String beach = server.addPost("bob@example.com", "b.jpg", "Beach");
		String hill = server.addPost("bob@example.com", "h.jpg", "Hill");
		Tick tick = Robolectric.buildActivity(Tick.class).setup().get();
		MatchPhotoDetailFragment first = open(tick, beach);
		Wait.until("first shown", () -> text(first, R.id.tv_status).equals("Beach"));
		MatchPhotoDetailFragment second = open(tick, hill);
		Wait.until("second shown", () -> text(second, R.id.tv_status).equals("Hill"));

		// The first detail is liked after the second opened, so the like must go to Beach, not
		// Hill.
		first.getView().findViewById(R.id.img_like).performClick();
		assertEquals("1 likes", text(first, R.id.tv_likecount));
		// Exactly one notification for Bob shows the like was sent once.
		Wait.until("like sent", () -> server.notifications("bob@example.com").size() == 1);
		MatchPhotoDetailFragment again = open(tick, beach);
		Wait.until("beach again", () -> text(again, R.id.tv_status).equals("Beach"));
		// Reopening Beach shows 1, so the like was recorded on Beach.
		assertEquals("1", text(again, R.id.tv_likecount));
	}
}
