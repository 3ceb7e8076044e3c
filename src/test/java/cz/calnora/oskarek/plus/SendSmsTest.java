/*
 * Drives the compose screen through three sends, setting Store.typ before each. With gate 21 the
 * text goes to the recipient without diacritics. On success it is stored as a sent SMS (type 2)
 * with its diacritics, and the box is cleared. With gate 20 an ID-data string goes to a fixed
 * number, and on a send error the text stays in the box. A 161-character text is refused before
 * anything is sent.
 */
package cz.calnora.oskarek.plus;

import static cz.calnora.oskarek.plus.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.telephony.SmsManager;
import android.widget.EditText;

import host.PhoneProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSmsManager.TextSmsParams;

/**
 * Sending as SMS through the phone, gates 21 and 20.
 */
@RunWith(RobolectricTestRunner.class)
public class SendSmsTest {

	@Test
	public void sendsWithoutDiacriticsStoresSentAndRefusesTooLong() throws Exception {
		PhoneProvider.install();
		// "%2B" is the percent-encoded "+", and the address below is expected to come out as
		// "+420777111222".
		ListMessages activity = compose("%2B420777111222");
		EditText edit = activity.findViewById(R.id.editText_msg);

		Store.typ = 21;
		edit.setText("Příliš žluťoučký kůň");
		activity.findViewById(R.id.button_send).performClick();
		TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("+420777111222", sms.getDestinationAddress());
		assertEquals("Prilis zlutoucky kun", sms.getText());
		// Firing the sent PendingIntent with RESULT_OK stands for the radio reporting success. The
		// dialog, the cleared box and the stored row are all checked after it.
		sms.getSentIntent().send(Activity.RESULT_OK);
		assertEquals("Info", shadowOf(dialog()).getTitle());
		assertEquals("SMS byla odeslána.", text(dialog().getWindow().getDecorView(), R.id.textResponse));
		assertEquals("", edit.getText().toString());
		// The stored body keeps its diacritics, while the transmitted text had them removed.
		assertEquals(1, count("type=2 AND address=? AND body=?", "+420777111222", "Příliš žluťoučký kůň"));
		ok();

		Store.typ = 20;
		((EditText) activity.findViewById(R.id.editText_from)).setText("Ježíšek");
		edit.setText("Ahoj");
		activity.findViewById(R.id.button_send).performClick();
		sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("9002020", sms.getDestinationAddress());
		// The ID-data string is "CODE 55500 sender;recipient;text". The sender loses its
		// diacritics, so "Ježíšek" becomes "Jezisek".
		assertEquals("CODE 55500 Jezisek;+420777111222;Ahoj", sms.getText());
		sms.getSentIntent().send(SmsManager.RESULT_ERROR_NO_SERVICE);
		assertEquals("Nastala chyba při odesílání SMS: no service.", text(dialog().getWindow().getDecorView(), R.id.textResponse));
		assertEquals("Ahoj", edit.getText().toString());
		ok();

		Store.typ = 21;
		// 161 characters is one more than the limit the dialog reports, hence "zkraťte ji o 1
		// znak".
		edit.setText("x".repeat(161));
		activity.findViewById(R.id.button_send).performClick();
		// The last sent params are still the gate-20 ones, so the long text never reached
		// SmsManager.
		assertSame(sms, shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
		assertEquals("Chyba", shadowOf(dialog()).getTitle());
		assertEquals("SMS je moc dlouhá, zkraťte ji o 1 znak.", text(dialog().getWindow().getDecorView(), R.id.textResponse));
	}
}
