/*
 * Plays incoming SMS against the conversation list with the services running. Each SMS arrives as
 * the SMS_RECEIVED broadcast, which records sender and text in Data, and then as a row in the SMS
 * store, which the content observer compares with that record. A matching SMS gives a notification
 * whose ticker shows the contact name or the number. Other changes to the store give the quiet
 * unread-count notification, which goes away when nothing is unread. An SMS with no address still
 * gets its own thread.
 */
package cz.calnora.oskarek.plus;

import static cz.calnora.oskarek.plus.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;

import host.PhoneProvider;
import host.Start;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * An incoming SMS gives a notification and shows in the visible list.
 */
@RunWith(RobolectricTestRunner.class)
public class IncomingSmsTest {

	@Test
	public void newSmsNotifiesWithNameAndOtherChangeShowsUnreadCount() throws Exception {
		PhoneProvider.install();
		PhoneProvider.addContact("Jana Nováková", "+420777111222", false, false);
		PhoneProvider.addSms("+420777111222", "Čau", System.currentTimeMillis(), 1, 1);
		ListConversations activity = Robolectric.buildActivity(ListConversations.class).setup().get();
		// Starts the services, so NotifyingService.instance is set and notifyNewSMS can post
		// instead of only starting the service.
		Start.startServices();
		ListView list = activity.findViewById(R.id.ListView_conversations);
		assertEquals(1, list.getAdapter().getCount());

		receive(activity, "+420777111222", "Přijdeš?");
		// The list reloads later on the main thread, so the test waits for the second message of
		// the thread.
		await(() -> text(row(list, 0), R.id.textView_count).equals("2"));
		assertEquals("1", text(row(list, 0), R.id.textView_unread));
		NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("SMS od Jana Nováková: Přijdeš?", notification.tickerText.toString());

		// An unknown number opens a new thread, and the ticker shows the number because no contact
		// name matches.
		receive(activity, "+420603555666", "Kdo jsem?");
		await(() -> list.getAdapter().getCount() == 2);
		notification = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("SMS od +420603555666: Kdo jsem?", notification.tickerText.toString());

		ContentValues values = new ContentValues();
		values.put("read", 0);
		// This change comes with no broadcast, so it takes the status path: with three SMS unread
		// the content text shows the count 3.
		activity.getContentResolver().update(Uri.parse("content://sms"), values, "body=?", new String[] { "Čau" });
		notification = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("Nepřečtené zprávy: 3", shadowOf(notification).getContentText().toString());
		values.put("read", 1);
		// When every SMS is read, showStatus cancels the notification, so no notification is left.
		activity.getContentResolver().update(Uri.parse("content://sms"), values, null, null);
		assertEquals(0, shadowOf(manager).getAllNotifications().size());
		shadowOf(Looper.getMainLooper()).idle();

		// An SMS without an address: the list shows its thread and the unread list takes it.
		values = new ContentValues();
		// The address column is set to null, not left out, to reach the no-address case.
		values.putNull("address");
		values.put("body", "Bez odesílatele");
		activity.getContentResolver().insert(Uri.parse("content://sms/inbox"), values);
		await(() -> list.getAdapter().getCount() == 3);
		// The unread list is read again here so that it includes the SMS without an address.
		Data.getInstance().dbGetUnreadMessages();
		assertEquals("Bez odesílatele", Data.listMessagesUnread.get(0).body);
	}

	/**
	 * The phone's part: the SMS_RECEIVED broadcast, then the SMS in the store.
	 */
	private static void receive(ListConversations activity, String address, String body) {
		// The broadcast comes first, because SmsReceiver has to record sender and text before the
		// store row shows up for the observer to compare.
		activity.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
			.putExtra("pdus", new Object[] { pdu(address.substring(1), body) }).putExtra("format", "3gpp"));
		// Running the main looper delivers the broadcast before the insert below.
		shadowOf(Looper.getMainLooper()).idle();
		ContentValues values = new ContentValues();
		values.put("address", address);
		values.put("body", body);
		activity.getContentResolver().insert(Uri.parse("content://sms/inbox"), values);
	}

	/**
	 * A GSM SMS-DELIVER PDU from an international number, with the text in UCS-2.
	 */
	private static byte[] pdu(String number, String text) {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.write(0); // no SMSC
		pdu.write(0x04); // SMS-DELIVER
		// The address length counts digits, not bytes: 12 for a 12-digit number.
		pdu.write(number.length());
		pdu.write(0x91);
		// An odd digit count gets an F on the end so that the digits split into whole pairs.
		String digits = number.length() % 2 == 0 ? number : number + "F";
		for (int i = 0; i < digits.length(); i += 2)
			pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
		pdu.write(0); // protocol
		pdu.write(0x08); // UCS-2
		pdu.writeBytes(new byte[] { 0x62, 0x21, 0x61, 0x21, 0x43, 0x65, 0x00 }); // time stamp
		// UTF-16BE gives two bytes for each character, as UCS-2 needs for these texts.
		byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
		// The length is in bytes: "Přijdeš?" has 8 characters, so 16.
		pdu.write(body.length);
		pdu.writeBytes(body);
		return pdu.toByteArray();
	}
}
