/*
 * Sends through the gate at position 2 against a local Gateway, which first asks for the code
 * shown in a pictogram. The right code, taken from gateway.lastCode, leads to the Info dialog. A
 * wrong code leads to the error dialog and leaves the message in the box, so it can be sent again.
 */
package cz.calnora.oskarek.plus;

import static cz.calnora.oskarek.plus.Phone.*;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;

import host.Gateway;
import host.PhoneProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * An anonymous gate asks for the code of a pictogram.
 */
@RunWith(RobolectricTestRunner.class)
public class GatewayCodeTest {

	@Test
	public void pictogramCodeRightSendsWrongFails() throws Exception {
		PhoneProvider.install();
		Gateway gateway = Gateway.start();
		ListMessages activity = compose("%2B420777111222");
		activity.findViewById(R.id.button_gate).performClick();
		// The gate at position 2 is the one that asks for the pictogram code before it sends.
		pick(2);
		EditText edit = activity.findViewById(R.id.editText_msg);

		edit.setText("Ahoj");
		activity.findViewById(R.id.button_send).performClick();
		awaitDialog("Piktogram");
		Bitmap bitmap = ((BitmapDrawable) ((ImageView) dialog().findViewById(R.id.imageCode)).getDrawable()).getBitmap();
		// The pictogram reaches the dialog as a 32 by 10 bitmap.
		assertEquals(32, bitmap.getWidth());
		assertEquals(10, bitmap.getHeight());
		((EditText) dialog().findViewById(R.id.editCode)).setText(gateway.lastCode);
		ok();
		awaitDialog("Info");
		assertEquals("SMS odeslána na +420777111222", text(dialog().getWindow().getDecorView(), R.id.textResponse));
		ok();

		edit.setText("Ahoj");
		activity.findViewById(R.id.button_send).performClick();
		awaitDialog("Piktogram");
		((EditText) dialog().findViewById(R.id.editCode)).setText(gateway.lastCode.equals("0000") ? "1111" : "0000");
		ok();
		awaitDialog("Chyba");
		gateway.stop();
		assertEquals("Kód nebyl opsán správně.", text(dialog().getWindow().getDecorView(), R.id.textResponse));
		// On failure the text stays in the box, unlike after a successful send.
		assertEquals("Ahoj", edit.getText().toString());
	}
}
