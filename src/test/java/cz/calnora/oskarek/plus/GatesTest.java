/*
 * Opens the gate dialog from ListMessages and checks its rows. It picks two gates and checks that
 * each choice sets Store.typ, the gate label in the counter text and whether the sender field
 * shows. The first choice is also stored in the state preferences.
 */
package cz.calnora.oskarek.plus;

import static cz.calnora.oskarek.plus.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import host.PhoneProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The gate dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class GatesTest {

	@Test
	public void pickedGateSetsTypeCounterAndSenderField() throws Exception {
		PhoneProvider.install();
		ListMessages activity = Robolectric.buildActivity(ListMessages.class).setup().get();
		View screen = activity.getWindow().getDecorView();

		activity.findViewById(R.id.button_gate).performClick();
		ListView gates = dialog().getListView();
		// The dialog lists ten gates, so positions 0 to 9 are valid for pick.
		assertEquals(10, gates.getAdapter().getCount());
		assertEquals("t-zones", text(row(gates, 1), R.id.textView_title));
		assertEquals("T-Mobile brána s registrací.", text(row(gates, 1), R.id.textView_description));

		// The gate at position 8 maps to type 20 and shows the sender field.
		pick(8);
		assertEquals(20, Store.typ);
		assertTrue(text(screen, R.id.textView_chars).endsWith("/Aprílová SMS"));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.editText_from).getVisibility());
		// The chosen type is written to the state preferences under "typ" as soon as it is picked.
		assertEquals(20, activity.getSharedPreferences(Store.NAME_STATE, Context.MODE_PRIVATE).getInt("typ", 0));

		activity.findViewById(R.id.button_gate).performClick();
		// Position 9 maps to type 21, which hides the sender field and starts the counter again
		// from zero characters.
		pick(9);
		assertEquals(21, Store.typ);
		assertEquals("0 znaků/Běžná SMS", text(screen, R.id.textView_chars));
		assertEquals(View.GONE, activity.findViewById(R.id.editText_from).getVisibility());
	}
}
