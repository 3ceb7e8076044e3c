/*
 * Drives the compose box of ListMessages opened by an sms: intent for a known contact. It checks
 * the counter text, the smiley dialog inserting text with an image span at the cursor, the clear
 * button emptying the box and undoing on a second click, and the back key storing the text as a
 * draft before the activity is destroyed.
 */
package cz.calnora.oskarek.plus;

import static cz.calnora.oskarek.plus.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import host.PhoneProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The compose box of a new message opened by an sms: intent.
 */
@RunWith(RobolectricTestRunner.class)
public class ComposeTest {

	@Test
	public void counterSmileyClearUndoAndDraftOnBack() throws Exception {
		PhoneProvider.install();
		PhoneProvider.addContact("Jana Nováková", "+420777111222", false, false);
		// %2B is the URL encoding of "+", so the intent carries the full international number that
		// the contact was stored with.
		ActivityController<ListMessages> controller = Robolectric.buildActivity(ListMessages.class,
			new Intent(Intent.ACTION_VIEW, Uri.parse("sms:%2B420777111222"))).setup();
		ListMessages activity = controller.get();
		View screen = activity.getWindow().getDecorView();
		assertEquals("Jana Nováková", text(screen, R.id.TextView_displayName));

		EditText edit = activity.findViewById(R.id.editText_msg);
		edit.setText("Ahoj");
		assertEquals("4 znaky/Automaticky", text(screen, R.id.textView_chars));

		// With the cursor between "Ah" and "oj", the smiley goes in the middle rather than at the
		// end.
		edit.setSelection(2);
		activity.findViewById(R.id.imageButton_smiles).performClick();
		dialog().findViewById(R.id.imageButton_wink).performClick();
		assertEquals("Ah;-)oj", edit.getText().toString());
		// The three-character smiley starts at 2, so the cursor ends at 2 + 3 = 5, just after it.
		assertEquals(5, edit.getSelectionStart());
		ImageSpan[] spans = edit.getText().getSpans(0, 7, ImageSpan.class);
		assertEquals(1, spans.length);
		assertEquals(2, ((Spanned) edit.getText()).getSpanStart(spans[0]));

		activity.findViewById(R.id.imageButton_clear).performClick();
		assertEquals("", edit.getText().toString());
		// The second click on the same button brings back the cleared text, smiley included.
		activity.findViewById(R.id.imageButton_clear).performClick();
		assertEquals("Ah;-)oj", edit.getText().toString());

		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back stores the text once, as a row with type 0, for the intent's number.
		assertEquals(1, count("type=0 AND address=? AND body=?", "+420777111222", "Ah;-)oj"));
		activity.onBackPressed();
		controller.pause().stop().destroy();
		// Destroying the activity has to clear the static instance that SmsReceiver uses to reload
		// the visible list.
		assertNull(ListMessages.instance);
	}
}
