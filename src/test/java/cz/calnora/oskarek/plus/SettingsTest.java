/*
 * Opens settings from the conversation list menu, changes the number, the save-sent box, the LED
 * colour, the LED on-time and the sound, then leaves with Back. It then resets Store's fields and
 * its private loaded flag and calls Store.load. Every changed value is expected to come back,
 * which shows that Back saved them. The sound is a media row inserted through PhoneProvider, so
 * the sound button can show its title.
 */
package cz.calnora.oskarek.plus;

import static cz.calnora.oskarek.plus.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;

import host.PhoneProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.util.ReflectionHelpers;

/**
 * The settings screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Test
	public void valuesSavedOnBackSurviveReloadAndSoundShowsTitle() throws Exception {
		PhoneProvider.install();
		ListConversations conversations = Robolectric.buildActivity(ListConversations.class).setup().get();
		conversations.onOptionsItemSelected(new RoboMenuItem(R.id.settings));
		Settings settings = next(conversations);

		((EditText) settings.findViewById(R.id.tus)).setText("777111222");
		((CheckBox) settings.findViewById(R.id.saveSent)).setChecked(false);
		((Spinner) settings.findViewById(R.id.spinner_ledColor)).setSelection(4);
		((SeekBar) settings.findViewById(R.id.seekBar_ledOn)).setProgress(28);
		// Progress 28 is expected to read as "2s" on screen and to reload as 2000 ms.
		assertEquals("Doba blikání: 2s", text(settings.getWindow().getDecorView(), R.id.textView_ledOn));

		ContentValues sound = new ContentValues();
		sound.put("title", "Cvrček");
		// The returned URI ends in the new row's id, and PhoneProvider maps media/.../<id> to that
		// single row, so a title lookup on it finds "Cvrček".
		Uri uri = settings.getContentResolver().insert(Uri.parse("content://media/internal/audio/media"), sound);
		settings.findViewById(R.id.button_sound).performClick();
		Intent picker = shadowOf(settings).getNextStartedActivityForResult().intent;
		assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
		// Returns the picker result as if the user had chosen that sound.
		shadowOf(settings).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, uri));
		assertEquals("Zvuk: Cvrček", text(settings.getWindow().getDecorView(), R.id.button_sound));

		// No explicit save call is made: Back alone is expected to persist the values.
		settings.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Store's fields get values unlike those chosen above, so the checks below pass only if
		// load reads the saved settings back. The loaded flag is private and is cleared through
		// reflection.
		Store.tus = "";
		Store.saveSent = true;
		Store.notifyLEDColor = Store.notifyLEDOn = 0;
		Store.notifySoundUri = "";
		ReflectionHelpers.setStaticField(Store.class, "loaded", false);
		Store.load(conversations);
		assertEquals("777111222", Store.tus);
		assertFalse(Store.saveSent);
		// Spinner position 4 is expected to reload as 0xff00ff00, opaque green in ARGB.
		assertEquals(0xff00ff00, Store.notifyLEDColor);
		assertEquals(2000, Store.notifyLEDOn);
		assertEquals(uri.toString(), Store.notifySoundUri);
	}
}
