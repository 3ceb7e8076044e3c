/*
 * Sends through the registered gate at position 1 to a local Gateway and checks the form it
 * posted: recipient, text, type 2 and the login from Store. After the Info dialog the box is empty
 * and the SMS is stored as a sent row.
 */
package cz.calnora.oskarek.plus;

import static cz.calnora.oskarek.plus.Phone.*;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import host.Gateway;
import host.PhoneProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Sending through the web gateway with a registered gate.
 */
@RunWith(RobolectricTestRunner.class)
public class GatewaySendTest {

	@Test
	public void registeredGatePostsLoginAndStoresSent() throws Exception {
		PhoneProvider.install();
		Gateway gateway = Gateway.start();
		ListMessages activity = compose("%2B420777111222");
		// The login is set on Store after the activity starts and before sending, so the send
		// reads Store at the time of the click.
		Store.tus = "777111222";
		Store.tpw = "tajne";
		activity.findViewById(R.id.button_gate).performClick();
		pick(1);
		EditText edit = activity.findViewById(R.id.editText_msg);
		edit.setText("Ahoj z webu");
		activity.findViewById(R.id.button_send).performClick();

		awaitDialog("Info");
		gateway.stop();
		assertEquals("SMS odeslána na +420777111222", text(dialog().getWindow().getDecorView(), R.id.textResponse));
		assertEquals("+420777111222", gateway.lastForm.get("dst"));
		assertEquals("Ahoj z webu", gateway.lastForm.get("msg"));
		// The gate at position 1 posts type 2 in the form.
		assertEquals("2", gateway.lastForm.get("typ"));
		assertEquals("777111222", gateway.lastForm.get("usr"));
		assertEquals("tajne", gateway.lastForm.get("psw"));
		assertEquals("", edit.getText().toString());
		// A successful send stores the SMS once, with type 2, for the recipient.
		assertEquals(1, count("type=2 AND address=? AND body=?", "+420777111222", "Ahoj z webu"));
	}
}
