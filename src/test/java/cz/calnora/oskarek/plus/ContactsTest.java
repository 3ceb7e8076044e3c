/*
 * Checks the contact picker started from ListMessages. Typing narrows the list, and a tap on a row
 * makes that contact the recipient in the waiting ListMessages. The test then rebuilds the
 * contacts from the Bundle that Data saved and filters again. Last, it opens the picker with type
 * 3 after one of the first contact's two SMS was deleted and an SMS came from a number with no
 * contact.
 */
package cz.calnora.oskarek.plus;

import static cz.calnora.oskarek.plus.Phone.*;
import static org.junit.Assert.assertEquals;

import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;

import host.PhoneProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The contact picker.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

	@Test
	public void typingFiltersAndTapSetsRecipient() throws Exception {
		PhoneProvider.install();
		PhoneProvider.addContact("Jana Nováková", "+420777111222", true, false);
		PhoneProvider.addContact("Petr Svoboda", "+420603555666", false, true);
		long now = System.currentTimeMillis();
		// The Uri of this SMS is kept so that the later removeMessage call can delete it by id.
		Uri first = PhoneProvider.addSms("+420777111222", "Ahoj", now - 2000, 1, 1);
		PhoneProvider.addSms("+420777111222", "Platí", now - 1000, 1, 1);
		ListMessages messages = Robolectric.buildActivity(ListMessages.class).setup().get();

		messages.findViewById(R.id.LinearLayout_contact).performClick();
		TabContacts tabs = next(messages);
		// Robolectric runs no activity inside a tab: the first tab's starts as its tab would start it.
		Intent tab = new Intent(tabs, ListContacts.class).putExtra("cz.calnora.oskarek.contacts.type", 0);
		ListContacts contacts = Robolectric.buildActivity(ListContacts.class, tab).setup().get();
		ListView list = contacts.findViewById(R.id.listView_contacts);
		// With no filter, both contacts are listed.
		assertEquals(2, list.getAdapter().getCount());

		((EditText) contacts.findViewById(R.id.editText_address)).setText("petr");
		// Lowercase "petr" still matches the capitalised name, so the filter ignores case.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Mobil", text(row(list, 0), R.id.textView_type));
		// The tap goes back to the ListMessages that opened the picker and sets its name and
		// address fields, checked below.
		list.performItemClick(row(list, 0), 0, 0);

		assertEquals("Petr Svoboda", text(messages.getWindow().getDecorView(), R.id.TextView_displayName));
		assertEquals("+420603555666", text(messages.getWindow().getDecorView(), R.id.TextView_address));

		// A new process restores the saved contacts, and the filter works on them.
		Bundle saved = Data.getInstance().saveContacts();
		// Clearing the static list makes sure the next picker shows only what restoreContacts
		// rebuilt from the Bundle.
		Data.listContacts = null;
		Data.getInstance().restoreContacts(saved);
		contacts = Robolectric.buildActivity(ListContacts.class, tab).setup().get();
		list = contacts.findViewById(R.id.listView_contacts);
		((EditText) contacts.findViewById(R.id.editText_address)).setText("petr");
		assertEquals(1, list.getAdapter().getCount());

		// An SMS from a new number, then a deletion: the history still lists only known contacts.
		PhoneProvider.addSms("+420731000999", "Kdo jsem?", now, 1, 1);
		Data.getInstance().removeMessage(ContentUris.parseId(first));
		// The same intent is reused, so only the type extra changes which list the picker builds.
		tab.putExtra("cz.calnora.oskarek.contacts.type", 3);
		contacts = Robolectric.buildActivity(ListContacts.class, tab).setup().get();
		list = contacts.findViewById(R.id.listView_contacts);
		// The unknown number gets no row, and the first contact keeps its row because one of its
		// two SMS is left.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Jana Nováková", text(row(list, 0), R.id.textView_name));
	}
}
