/*
 * Robolectric test of the comment screen for one post, run against the test server. It expects the
 * post's status and duration from the intent extras, and the server's comments listed with their
 * authors' names. A new comment is appended locally, the field is cleared and the post owner is
 * notified. With the server stopped, a further comment must raise a failure toast.
 */
package com.sylavio.tick;

import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import device.ServerTest;
import device.Wait;

public class CommentActivityTest extends ServerTest {

	/** The comment rows as shown, one per line. */
	static String shown(CommentActivity act) {
		ListView list = ((PullToRefreshListView) act.findViewById(R.id.comment_listview)).getRefreshableView();
		String s = "";
		// Reads the screen's adapter field directly and renders each row, so a null adapter gives
		// an empty string.
		for (int i = 0; act.adapter != null && i < act.adapter.getCount(); i++)
			s += ((TextView) act.adapter.getView(i, null, list).findViewById(R.id.tv_comment)).getText() + "\n";
		return s;
	}

	@Test
	public void listsServerCommentsAndAddsOne() throws Exception {
		login();
		server.addUser("bob@example.com", "pw", "Bob", "Roe", "1991-01-01");
		String post = server.addPost("bob@example.com", "b.jpg", "Sunset");
		server.addComment("bob@example.com", post, "first");
		server.addComment("bob@example.com", post, "second");
		CommentActivity act = Robolectric.buildActivity(CommentActivity.class, new Intent(app, CommentActivity.class)
				.putExtra("post_id", post).putExtra("comment_status", "Sunset").putExtra("post_duration", "5m"))
				.setup().get();
		assertEquals("Sunset", ((TextView) act.findViewById(R.id.tv_comment_status)).getText().toString());
		assertEquals("5m", ((TextView) act.findViewById(R.id.tv_post_duration)).getText().toString());
		// Each comment is shown as the author's full name, a colon and the text, in the order the
		// server returned them.
		Wait.until("comments listed", () -> shown(act).equals("Bob Roe: first\nBob Roe: second\n"));

		((EditText) act.findViewById(R.id.et_comment)).setText("lovely");
		act.findViewById(R.id.img_send_comment).performClick();
		// The new comment appears at once under the logged-in user's name, before the server has
		// answered.
		assertEquals("Bob Roe: first\nBob Roe: second\nAnn Lee: lovely\n", shown(act));
		assertEquals("", ((EditText) act.findViewById(R.id.et_comment)).getText().toString());
		Wait.until("comment at the server", () -> server.notifications("bob@example.com").size() == 1);
		assertEquals("Ann Lee commented on your photo: lovely",
				server.notifications("bob@example.com").get(0).getString("msg"));

		// With the server stopped, the post request fails and the screen must report the failure
		// with a toast.
		server.stop(); // a comment that can't be posted says so
		((EditText) act.findViewById(R.id.et_comment)).setText("lost");
		act.findViewById(R.id.img_send_comment).performClick();
		Wait.until("failure told", () -> "Could not post the comment".equals(ShadowToast.getTextOfLatestToast()));
	}
}
