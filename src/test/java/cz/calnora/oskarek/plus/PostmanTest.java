/*
 * Seeds two SMS from 991 numbers and one from a plain number, then opens the conversation list. It
 * checks that the 991 messages form a single thread named Postm@n with the mail photo, and that no
 * 991 rows remain in the SMS store afterwards.
 */
package cz.calnora.oskarek.plus;

import static cz.calnora.oskarek.plus.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import host.PhoneProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * SMS from 991... numbers gather in one Postm@n thread.
 */
@RunWith(RobolectricTestRunner.class)
public class PostmanTest {

	@Test
	public void postmanSmsEndInOneThreadWithMailIcon() {
		PhoneProvider.install();
		long now = System.currentTimeMillis();
		PhoneProvider.addSms("991123456", "Nový e-mail: Faktura", now - 2000, 0, 1);
		PhoneProvider.addSms("991777888", "Nový e-mail: Pozvánka", now - 1000, 1, 1);
		PhoneProvider.addSms("+420603555666", "Čau", now, 1, 1);

		Robolectric.buildActivity(ListConversations.class).setup();
		assertEquals(2, Data.listConversations.size());
		// The plain number's SMS (now) is newer than both 991 SMS (now - 2000, now - 1000), and
		// the test expects Postm@n second.
		Data.Conversation postman = Data.listConversations.get(1);
		assertEquals("Postm@n", postman.contact.display_name);
		assertEquals(2, postman.count);
		assertSame(Data.getInstance().photoEmail, postman.contact.photo);
		// Opening the list is expected to leave no SMS with a 991 address in the store.
		assertEquals(0, count("address LIKE '991%'"));
	}
}
