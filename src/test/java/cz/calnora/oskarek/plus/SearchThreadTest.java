/*
 * Opens the first conversation and searches it for "kin". Two SMS contain that text, but only
 * Jana's "Kino v osm" is expected, so the search from a thread stays within that thread. The row
 * shows her contact name, not the bare number.
 */
package cz.calnora.oskarek.plus;

import static cz.calnora.oskarek.plus.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;

import host.PhoneProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The first search of the process, from a thread, finds only that thread's SMS.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchThreadTest {

	@Test
	public void firstSearchFromThreadFindsItsSmsOnly() throws Exception {
		PhoneProvider.install();
		PhoneProvider.addContact("Jana Nováková", "+420777111222", false, false);
		long now = System.currentTimeMillis();
		// Petr's number has no contact, and its body also contains "kin". A search over all SMS
		// would find it, so its absence from the single result shows the search was limited to the
		// open thread.
		PhoneProvider.addSms("+420603555666", "Půjdeme do kina?", now - 3000, 1, 1);
		PhoneProvider.addSms("+420777111222", "Kino v osm", now - 2000, 1, 1);
		PhoneProvider.addSms("+420777111222", "Platí", now - 1000, 1, 2);
		ListMessages messages = openFirstThread();

		messages.onSearchRequested();
		((EditText) dialog().findViewById(R.id.editSearch)).setText("kin");
		ok();
		// The search runs in another activity, so the test waits until one has been started before
		// reading its list.
		await(() -> shadowOf(messages).peekNextStartedActivity() != null);
		ListSearched searched = next(messages);
		ListView list = searched.findViewById(R.id.ListView_linear);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Kino v osm", text(row(list, 0), R.id.textView_body));
		assertEquals("Jana Nováková", text(row(list, 0), R.id.textView_contact));
	}
}
