/*
 * Seeds two contacts and three SMS, then runs two searches from the conversation list through the
 * search dialog. Two bodies contain "kin" in different case. The first search expects one row per
 * matching message, with the contact's name and a background span over the hit. The second search
 * has no hit and expects a single row carrying the not-found text. search() drives the dialog and
 * returns the list of the activity the search starts.
 */
package cz.calnora.oskarek.plus;

import static cz.calnora.oskarek.plus.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import host.PhoneProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Search over all SMS from the conversation list.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchListTest {

	@Test
	public void wordInTwoThreadsIsHighlightedAndMissingWordSaysSo() throws Exception {
		PhoneProvider.install();
		PhoneProvider.addContact("Jana Nováková", "+420777111222", false, false);
		PhoneProvider.addContact("Petr Svoboda", "+420603555666", false, false);
		long now = System.currentTimeMillis();
		PhoneProvider.addSms("+420603555666", "Půjdeme do kina?", now - 3000, 1, 1);
		PhoneProvider.addSms("+420777111222", "Kino v osm", now - 2000, 1, 1);
		// "Platí" has no "kin", so Jana's thread gives one hit and the first search expects two
		// rows, not three.
		PhoneProvider.addSms("+420777111222", "Platí", now - 1000, 1, 2);
		ListConversations activity = Robolectric.buildActivity(ListConversations.class).setup().get();

		ListView list = search(activity, "KIN");
		assertEquals(2, list.getAdapter().getCount());
		// Jana's hit (now - 2000) is newer than Petr's (now - 3000), and the test expects it in
		// the first row.
		assertEquals("Jana Nováková", text(row(list, 0), R.id.textView_contact));
		assertEquals("Petr Svoboda", text(row(list, 1), R.id.textView_contact));
		Spanned body = (Spanned) ((TextView) row(list, 1).findViewById(R.id.textView_body)).getText();
		assertEquals("Půjdeme do kina?", body.toString());
		BackgroundColorSpan[] spans = body.getSpans(0, body.length(), BackgroundColorSpan.class);
		assertEquals(1, spans.length);
		// In "Půjdeme do kina?" the "k" is at index 11, so the span 11 to 14 covers exactly the
		// three letters of "KIN", matched regardless of case.
		assertEquals(11, body.getSpanStart(spans[0]));
		assertEquals(14, body.getSpanEnd(spans[0]));

		list = search(activity, "divadlo");
		assertEquals(1, list.getAdapter().getCount());
		// With no hit the list still holds one row, and the message goes in the body view.
		assertEquals("Hledaný text nebyl nalezen...", text(row(list, 0), R.id.textView_body));
	}

	/**
	 * Opens the search dialog, types the text and confirms. It then waits until the activity has
	 * started another one, and returns that activity's list.
	 */
	private static ListView search(ListConversations activity, String text) throws Exception {
		activity.onSearchRequested();
		((EditText) dialog().findViewById(R.id.editSearch)).setText(text);
		ok();
		await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		ListSearched searched = next(activity);
		return searched.findViewById(R.id.ListView_linear);
	}
}
