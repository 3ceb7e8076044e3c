/*
 * Opens the first thread of four SMS of different kinds and checks how the rows look and what
 * their menus do. Opening the thread marks it read. The menu on the first row marks that SMS
 * unread, the same entry on a later row copies its text, and a tap on the draft loads it into the
 * compose box.
 */
package cz.calnora.oskarek.plus;

import static cz.calnora.oskarek.plus.Phone.*;
import static org.junit.Assert.assertEquals;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.widget.ListView;

import host.PhoneProvider;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A thread's messages.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

	@Test
	public void rowsByTypeOpeningMarksReadMarkUnreadCopyAndDraft() throws Exception {
		PhoneProvider.install();
		long now = System.currentTimeMillis();
		PhoneProvider.addSms("+420777111222", "Přečtená", now - 4000, 1, 1);
		PhoneProvider.addSms("+420777111222", "Nepřečtená", now - 3000, 0, 1);
		PhoneProvider.addSms("+420777111222", "Odeslaná", now - 2000, 1, 2);
		PhoneProvider.addSms("+420777111222", "Koncept", now - 1000, 1, 3);

		ListMessages activity = openFirstThread();
		ListView list = activity.findViewById(R.id.ListView_messages);

		// Opening the thread marks its unread SMS read in the background, so the test waits until
		// none is unread.
		await(() -> count("read=0") == 0);
		Set<Integer> colours = new HashSet<Integer>();
		for (int i = 0; i < 4; i++)
			colours.add(colour(list, i));
		// Four rows give three colours, so two of the kinds share a background.
		assertEquals(3, colours.size());

		activity.onItemLongClick(list, null, 0, 0);
		// The menu on this message has three entries.
		assertEquals(3, DialogMenu.list.size());
		pick(1);
		// Entry 1 on a read received SMS marks it unread again.
		await(() -> count("read=0 AND body=?", "Přečtená") == 1);
		colours.add(colour(list, 0));
		// The unread row gets a colour that none of the other rows has.
		assertEquals(4, colours.size());

		activity.onItemLongClick(list, null, 2, 0);
		// On the sent SMS, entry 1 copies its text, so the same position does different things in
		// menus built for different messages.
		pick(1);
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("Odeslaná", clipboard.getText().toString());

		// Tapping the draft puts its text into the compose box.
		list.performItemClick(row(list, 3), 3, 3);
		assertEquals("Koncept", text(activity.getWindow().getDecorView(), R.id.editText_msg));
	}

	private static int colour(ListView list, int position) {
		return ((ColorDrawable) row(list, position).getBackground()).getColor();
	}
}
