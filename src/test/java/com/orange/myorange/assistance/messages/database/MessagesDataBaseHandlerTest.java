/*
 * Stores messages in a MessagesDataBaseHandler built on the Robolectric application, with the cap
 * set to 2 messages. One message goes to "offers" and three, a day apart, go to "messages". The
 * test expects the two newest "messages" entries, newest first, and the "offers" message to
 * remain, so the cap counts each channel on its own.
 */
package com.orange.myorange.assistance.messages.database;

import static org.junit.Assert.assertEquals;

import com.orange.eden.data.model.get.PushChannelMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MessagesDataBaseHandlerTest {

	@Test
	public void onlyTheNewestMessagesOfEachChannelAreKept() {
		MessagesDataBaseHandler store = new MessagesDataBaseHandler(RuntimeEnvironment.getApplication());
		store.setNbMaxMessagesStored(2);
		store.putMessage(message("Weekend offer", "2026-11-01T08:00:00"), "offers");
		store.putMessage(message("First", "2026-11-01T08:00:00"), "messages");
		store.putMessage(message("Second", "2026-11-02T08:00:00"), "messages");
		store.putMessage(message("Third", "2026-11-03T08:00:00"), "messages");

		List<String> kept = new ArrayList<String>();
		for (PushChannelMessage msg : store.getMessages("messages")) kept.add(msg.getMessage());
		List<String> expected = new ArrayList<String>();
		expected.add("Third");
		expected.add("Second");
		assertEquals(expected, kept);
		assertEquals("Weekend offer", store.getMessages("offers").get(0).getMessage());
	}

	/**
	 * Only the text and the date are set; the date is what decides which messages are the newest.
	 */
	private static DbPushChannelMessage message(String text, String date) {
		DbPushChannelMessage msg = new DbPushChannelMessage();
		msg.message = text;
		msg.date = date;
		return msg;
	}
}
