/*
 * Checks the helpers behind the compose counter, text shrinking, diacritic removal, the ID-data
 * string, list dates and times, and case-insensitive marking of search hits.
 */
package cz.calnora.oskarek.plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules under the compose box, the search and the list dates.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	@Test
	public void counterUsesCzechPlurals() {
		// The samples cover the Czech forms: "1 znak", "4 znaky", and "znaků" for 0 and 5.
		assertEquals("0 znaků", Utils.getCounterAsText(0));
		assertEquals("1 znak", Utils.getCounterAsText(1));
		assertEquals("4 znaky", Utils.getCounterAsText(4));
		assertEquals("5 znaků", Utils.getCounterAsText(5));
	}

	@Test
	public void shrinkDropsSpacesAndTogglesCase() {
		// Spaces are dropped, and the letter after them takes the opposite case of the letter
		// before: "y" then "D", but "C" then "d".
		assertEquals("dobryDen", Utils.shrink("dobry den"));
		assertEquals("ABCdef", Utils.shrink("ABC def"));
		// A double space is joined the same as a single one, and a trailing space simply vanishes.
		assertEquals("žlutýKůň", Utils.shrink("žlutý  kůň "));
	}

	@Test
	public void smsTextLosesDiacriticsAndSmsIdDataJoinsFields() {
		assertEquals("Prilis zlutoucky kun upel DABELSKE ODY", Utils.removeDiacritics("Příliš žluťoučký kůň úpěl ĎÁBELSKÉ ÓDY"));
		Store.sid = "Čert";
		Store.dst = "777111222";
		Store.msg = "Ahoj; ty";
		// Only the sender loses diacritics ("Čert" to "Cert"). The semicolon inside the message is
		// kept as is, even though fields are joined with semicolons.
		assertEquals("CODE 55500 Cert;777111222;Ahoj; ty", Store.createSmsIdData());
	}

	@Test
	public void datesSayTodayYesterdayAndOtherYears() {
		Calendar cal = Calendar.getInstance();
		assertEquals("dnes", Utils.getDateAsString(cal.getTimeInMillis()));
		cal.add(Calendar.DATE, -1);
		assertEquals("včera", Utils.getDateAsString(cal.getTimeInMillis()));
		// Only the date and time fields are set, so the year 2010 differs from the current one and
		// the full d.M.yyyy form is expected.
		cal.set(2010, Calendar.MARCH, 5, 9, 5);
		assertEquals("5.3.2010", Utils.getDateAsString(cal.getTimeInMillis()));
		assertEquals(0, Utils.last_date_status);
		// The hour has no leading zero, while the minutes are padded to two digits.
		assertEquals("9:05", Utils.getTimeAsString(cal.getTimeInMillis()));
	}

	@Test
	public void searchMarksEveryMatchIgnoringCase() {
		// Without a hit the result is null, not unmarked text.
		assertNull(Utils.findAndMarkText("Ahoj", "kino"));
		// Both "Kino" and "kino" are marked, and 16 is the text's length, so the span query covers
		// all of it.
		assertEquals(2, ((android.text.Spanned) Utils.findAndMarkText("Kino? Ano, kino.", "KINO"))
				.getSpans(0, 16, android.text.style.BackgroundColorSpan.class).length);
	}
}
