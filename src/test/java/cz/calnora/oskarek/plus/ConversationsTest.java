/*
 * Checks the conversation list built from three SMS in two threads. Rows carry the contact name or
 * the bare number, the message count and the unread count, and the unread field is hidden when
 * nothing is unread. A long click, then entry 0 of the menu, deletes the whole thread.
 */
package cz.calnora.oskarek.plus;

import static cz.calnora.oskarek.plus.Phone.*;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import host.PhoneProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The conversation list.
 */
@RunWith(RobolectricTestRunner.class)
public class ConversationsTest {

	@Test
	public void rowsShowNamesCountsUnreadAndDeleteRemovesThread() throws Exception {
		PhoneProvider.install();
		// The contact is stored without the international prefix, yet its name still shows on the
		// row whose SMS carry the +420 number.
		PhoneProvider.addContact("Jana Nováková", "777111222", false, false);
		long now = System.currentTimeMillis();
		PhoneProvider.addSms("+420603555666", "Čau", now - 5000, 1, 2);
		PhoneProvider.addSms("+420777111222", "Ahoj", now - 2000, 1, 1);
		PhoneProvider.addSms("+420777111222", "Jsi tam?", now - 1000, 0, 1);

		ListConversations activity = Robolectric.buildActivity(ListConversations.class).setup().get();
		ListView list = activity.findViewById(R.id.ListView_conversations);
		assertEquals(2, list.getAdapter().getCount());
		// The contact's thread comes first because it has the newer SMS.
		View jana = row(list, 0), other = row(list, 1);
		assertEquals("Jana Nováková", text(jana, R.id.textView_contact));
		assertEquals("2", text(jana, R.id.textView_count));
		assertEquals("1", text(jana, R.id.textView_unread));
		assertEquals("+420603555666", text(other, R.id.textView_contact));
		assertEquals(View.GONE, other.findViewById(R.id.textView_unread).getVisibility());

		activity.onItemLongClick(list, jana, 0, 0);
		pick(0);
		// Deletion finishes in the background, so the test runs the main looper until the thread's
		// SMS are gone.
		await(() -> count("address=?", "+420777111222") == 0);
		assertEquals(1, list.getAdapter().getCount());
		// Only the SMS of the other thread is left in the store.
		assertEquals(1, count(null));
	}
}
