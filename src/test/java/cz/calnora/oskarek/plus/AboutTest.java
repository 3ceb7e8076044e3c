package cz.calnora.oskarek.plus;

import static cz.calnora.oskarek.plus.Phone.*;
import static org.junit.Assert.assertTrue;

import host.PhoneProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/**
 * The About dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

	@Test
	public void aboutShowsLogAndVersion() {
		PhoneProvider.install();
		ListConversations activity = Robolectric.buildActivity(ListConversations.class).setup().get();
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.about));
		String about = text(dialog().getWindow().getDecorView(), R.id.about);
		// Log keeps every line in one static buffer, so this holds only while onCreate writes the
		// first line of this run.
		assertTrue(about.startsWith("ListConversations: onCreate() zacina..."));
		assertTrue(about.contains("Verze: 1.0 PLUS BETA4\n\nCopyright"));
	}
}
