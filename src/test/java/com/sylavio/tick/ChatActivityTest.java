/*
 * Robolectric test of the chat screen against the test server. It opens a chat with a second user
 * and waits for the first poll to show a waiting message. It then sends a reply, which must show
 * at once and reach the server as a notification. A later message is picked up after the clock
 * moves to the next poll.
 */
package com.sylavio.tick;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import device.ServerTest;
import device.Wait;

public class ChatActivityTest extends ServerTest {

	/** The conversation as shown: "<" for the other user's lines, ">" for the user's own. */
	static String shown(ChatActivity chat) {
		ListView list = (ListView) chat.findViewById(R.id.chat_listview);
		ListAdapter a = list.getAdapter();
		String s = "";
		// With no adapter set yet, the loop is skipped and the result is the empty string.
		for (int i = 0; a != null && i < a.getCount(); i++) {
			View row = a.getView(i, null, list);
			TextView in = (TextView) row.findViewById(R.id.tv_receiver_send);
			s += in.getVisibility() == View.VISIBLE ? "<" + in.getText()
					: ">" + ((TextView) row.findViewById(R.id.tv_sender_send)).getText();
		}
		return s;
	}

	@Test
	public void sendReachesServerAndPollShowsReplies() throws Exception {
		login();
		String bob = server.addUser("bob@example.com", "pw", "Bob", "Roe", "1991-01-01");
		server.sendMessage("bob@example.com", "ann@example.com", "hi ann");
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent(app, ChatActivity.class)
				.putExtra("sender_guid", bob).putExtra("mat_user_pro", "").putExtra("mat_user_name", "Bob Roe"))
				.setup().get();
		assertEquals("Bob Roe", ((TextView) chat.findViewById(R.id.tv_chatter_name)).getText().toString());
		Wait.until("first poll", () -> shown(chat).equals("<hi ann"));

		((EditText) chat.findViewById(R.id.et_message)).setText("hello bob");
		chat.findViewById(R.id.img_sent_message).performClick();
		// The sent message is checked right away, before any server reply, so it is added to the
		// list locally.
		assertEquals("<hi ann>hello bob", shown(chat));
		Wait.until("message at the server", () -> server.notifications("bob@example.com").size() == 1);
		assertEquals("Ann Lee: hello bob", server.notifications("bob@example.com").get(0).getString("msg"));

		server.sendMessage("bob@example.com", "ann@example.com", "how are you");
		// Advancing the looper by 30 seconds lets the next scheduled poll run, and the wait below
		// picks up its result.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		Wait.until("next poll", () -> shown(chat).equals("<hi ann>hello bob<how are you"));
	}
}
