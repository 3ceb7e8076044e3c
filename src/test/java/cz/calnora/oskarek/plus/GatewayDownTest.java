/*
 * Sends with no Gateway started, so nothing answers and the app has to show the error dialog whose
 * message starts with the fixed error prefix.
 */
package cz.calnora.oskarek.plus;

import static cz.calnora.oskarek.plus.Phone.*;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import host.PhoneProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * No gateway answers.
 */
@RunWith(RobolectricTestRunner.class)
public class GatewayDownTest {

	@Test
	public void noServerGivesErrorDialog() throws Exception {
		PhoneProvider.install();
		ListMessages activity = compose("%2B420777111222");
		((android.widget.EditText) activity.findViewById(R.id.editText_msg)).setText("Ahoj");
		activity.findViewById(R.id.button_send).performClick();
		// Sending runs in the background, so the test waits until the error dialog is the latest
		// one.
		awaitDialog("Chyba");
		assertTrue(shadowOf(dialog()).getMessage().toString().startsWith("Nastala chyba \""));
	}
}
