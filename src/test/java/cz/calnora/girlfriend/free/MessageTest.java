/*
 * Plain JUnit tests of Message.create, which turns a list text into one message. The lists are
 * built inline: "$name" lines open sections, quoted lines are texts, and blank lines split option
 * groups. A percentage, day token, day range or hour window after a line limits when that module
 * or text is picked. Cases that depend on the day or hour compute their expectations from the
 * current clock, and one test shifts the default time zone to force a weekday. Because the picks
 * are random, some tests repeat draws and check counts or patterns.
 */
package cz.calnora.girlfriend.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.Test;

public class MessageTest {

	/**
	 * Tokens are indexed from Sunday 0 to Saturday 6, as day() returns them. SO appears in both
	 * the Czech and the German rows, at different indices.
	 */
	private static final String[] CZECH = { "NE", "PO", "UT", "ST", "CT", "PA", "SO" };
	private static final String[] ENGLISH = { "SUN", "MON", "TUE", "WED", "THU", "FRI", "SAT" };
	private static final String[] GERMAN = { "SO", "MO", "DI", "MI", "DO", "FR", "SA" };

	/** Sunday 0 ... Saturday 6, as today and in the given number of days. */
	private static int day(int ahead) {
		// DAY_OF_WEEK runs from 1 (Sunday) to 7. With one subtracted and modulo 7, Saturday with
		// ahead 1 gives (7 - 1 + 1) % 7 = 0, which is Sunday.
		return (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1 + ahead) % 7;
	}

	private static String make(String list) {
		return new Message().create(list);
	}

	@Test
	public void sectionsAndRepeatedSectionsAsModules() {
		assertEquals("One two", make("$a\n\"one\"\n$b\n\"two\"\n"));
		// the repeated $a is another module of the same section: the 0% one is never picked
		assertEquals("Two three", make("$a 0%\n\"one\"\n$a\n\"two\"\n$b\n\"three\"\n"));
	}

	@Test
	public void percentagesShareTheRestAmongUnmarkedModules() {
		// 100% on the first module leaves nothing for the unmarked second one, so "One" is
		// certain.
		assertEquals("One", make("$a 100%\n\"one\"\n$a\n\"two\"\n"));
		assertEquals("", make("$a\n\"one\" 0%")); // the list's last word, with no newline after it
		// 60% goes to a, and the other 40% is split between b and c. Of 300 draws about 180, 60
		// and 60 are expected, and the bounds leave wide room for chance.
		int[] counts = new int[3];
		for (int i = 0; i < 300; i++)
			counts[make("$a 60%\n\"a\"\n$a\n\"b\"\n$a\n\"c\"\n").charAt(0) - 'A']++;
		assertTrue(counts[0] > counts[1] + counts[2] / 2 && counts[1] > 20 && counts[2] > 20);
	}

	@Test
	public void dayTokensOfAnyLanguageAndRanges() {
		Message message = new Message();
		String[][] languages = { CZECH, ENGLISH, GERMAN };
		String[] codes = { "cs", "en", "de" };
		// Whatever language is set, tokens of all three languages must be read. Tomorrow's English
		// token must lose and today's token must win, both on modules and on texts.
		for (int l = 0; l < 3; l++) {
			message.setLanguage(codes[l]);
			for (String[] tokens : languages) {
				assertEquals("Yes", message.create("$a " + ENGLISH[day(1)] + "\n\"no\"\n$a "
						+ tokens[day(0)] + "\n\"yes\"\n"));
				assertEquals("Yes", message.create("$a\n\"no\" " + ENGLISH[day(1)] + "\n\"yes\" "
						+ tokens[day(0)] + "\n"));
			}
		}
		// TUE-THU covers day indices 2 to 4, so the expected result depends on today.
		boolean midweek = day(0) >= 2 && day(0) <= 4;
		assertEquals(midweek ? "In" : "", make("$a\n\"in\" TUE-THU\n"));
		assertEquals("In", make("$a\n\"in\" MON-SUN\n"));
	}

	/** Moves the default time zone so that today is the given Calendar day of the week. */
	private static void today(int dayOfWeek) {
		// UTC is set first so that the day computed next does not depend on the machine's zone.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		int days = dayOfWeek - Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		// A fixed offset of whole days moves today's local date by that many days. For example,
		// from a UTC Thursday (5) to Sunday (1) is -4 days.
		TimeZone.setDefault(new SimpleTimeZone(days * 24 * 3600 * 1000, "today"));
	}

	@Test
	public void soIsSaturdayInCzechAndSundayInGerman() {
		TimeZone zone = TimeZone.getDefault();
		try {
			Message message = new Message();
			message.setLanguage("cs");
			today(Calendar.SUNDAY);
			assertEquals("", message.create("$a\n\"so\" SO\n"));
			message.setLanguage("de");
			today(Calendar.SATURDAY);
			assertEquals("", message.create("$a\n\"so\" SO\n"));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void timeWindowsOnModulesAndTexts() {
		// Two hours ahead, modulo 24, is never the current hour, so a window inside it is closed;
		// at 23 o'clock this gives 1.
		int later = (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 2) % 24;
		String closed = later + ":00-" + later + ":59";
		assertEquals("Yes", make("$a " + closed + "\n\"no\"\n$a 0:00-23:59\n\"yes\"\n"));
		assertEquals("Yes", make("$a\n\"no\" " + closed + "\n\"yes\" 0:00-23:59\n"));
	}

	@Test
	public void optionGroupsSpacingAndCapitals() {
		assertEquals("One two", make("$a\n\"one\"\n\n\"two\"\n"));
		assertEquals("Hi, you!", make("$a\n\"hi\"\n\n\",\"\n\n\"you\"\n\n\"!\"\n"));
		assertEquals("One. Two! Three? Four", make("$a\n\"one.\"\n\n\"two! three? four\"\n"));
	}

	@Test
	public void settingsCutErrorsCapitalsAndBlanks() throws InterruptedException {
		Message message = new Message();
		// With a limit of 10, a 15-character text becomes 7 characters plus "...", while an
		// 8-character text fits unchanged.
		message.MaximalneZnaku = 10;
		assertEquals("Abcdefg...", message.create("$a\n\"abcdefghijklmno\"\n"));
		assertEquals("Abcdefgh", message.create("$a\n\"abcdefgh\"\n"));
		for (int i = 0; i < 40; i++) { // a long text one time in four is drawn again
			assertEquals(1, message.create("$a\n\"abcdefghijklmno\"\n\"x\"\n\"y\"\n\"z\"\n").length());
			Thread.sleep(1); // each time in another millisecond
		}

		// With MaximalneChyb at 100, the test expects "azAZ.,az" to stay unchanged but a run of m
		// to change. The changed run must still be one capital followed by seven lowercase
		// letters.
		message.MaximalneChyb = 100;
		assertEquals("AzAZ.,az", message.create("$a\n\"azAZ.,az\"\n"));
		String typos = message.create("$a\n\"mmmmmmmm\"\n");
		assertTrue(typos.matches("M[a-z]{7}"));
		assertNotEquals("Mmmmmmmm", typos);

		message = new Message();
		message.JenVelkaPismena = true;
		assertEquals("HI YOU", message.create("$a\n\"hi you\"\n"));
		message = new Message();
		message.OdstranitMezery = true;
		assertEquals("HiYou", message.create("$a\n\"hi you\"\n"));
	}

	@Test
	public void aSectionWithoutDollarGivesNoText() {
		// Text before any "$" line belongs to no section and gives an empty message, and a null
		// list does the same instead of throwing.
		assertEquals("", make("a\n\"one\"\n"));
		assertEquals("", make(null));
	}
}
