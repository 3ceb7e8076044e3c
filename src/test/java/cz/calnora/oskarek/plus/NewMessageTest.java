/*
 * Opens one thread from the conversation list, then an sms: intent for the other contact, and
 * checks that ListMessages shows only the intent's thread. A new message from the conversation
 * list has no recipient, so sending with type 21 fails with an error dialog and nothing goes to
 * SmsManager.
 */
package cz.calnora.oskarek.plus;

import static cz.calnora.oskarek.plus.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.SmsManager;
import android.widget.EditText;
import android.widget.ListView;

import host.PhoneProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * An sms: intent after another thread was opened, then a new message.
 */
@RunWith(RobolectricTestRunner.class)
public class NewMessageTest {

	@Test
	public void smsIntentListsItsThreadAndNewMessageHasNoRecipient() throws Exception {
		PhoneProvider.install();
		PhoneProvider.addContact("Jana Nováková", "+420777111222", false, false);
		PhoneProvider.addContact("Petr Svoboda", "+420603555666", false, false);
		long now = System.currentTimeMillis();
		PhoneProvider.addSms("+420777111222", "Ahoj Jano", now - 2000, 1, 1);
		PhoneProvider.addSms("+420603555666", "Ahoj Petře", now - 1000, 1, 1);

		ListConversations conversations = Robolectric.buildActivity(ListConversations.class).setup().get();
		ListView threads = conversations.findViewById(R.id.ListView_conversations);
		// Row 0 is the thread with the newer SMS, which belongs to the second contact.
		threads.performItemClick(row(threads, 0), 0, 0);
		assertEquals("Petr Svoboda", text(next(conversations).getWindow().getDecorView(), R.id.TextView_displayName));

		ListMessages activity = compose("%2B420777111222");
		assertEquals("Jana Nováková", text(activity.getWindow().getDecorView(), R.id.TextView_displayName));
		ListView list = activity.findViewById(R.id.ListView_messages);
		// After the first thread was opened, the intent's thread lists only its own single
		// message.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Ahoj Jano", text(row(list, 0), R.id.textView_body));

		conversations.findViewById(R.id.LinearLayout_newMessage).performClick();
		activity = next(conversations);
		assertEquals("Příjemce", text(activity.getWindow().getDecorView(), R.id.TextView_displayName));
		// Type 21 is set straight on Store, without the gate dialog.
		Store.typ = 21;
		((EditText) activity.findViewById(R.id.editText_msg)).setText("Ahoj");
		activity.findViewById(R.id.button_send).performClick();
		// No SMS reaches SmsManager when there is no recipient.
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
		assertEquals("SMS nelze odeslat!", text(dialog().getWindow().getDecorView(), R.id.textResponse));
	}
}
