/*
 * Opens each main menu entry through a Phone and compares what it shows with lines built from
 * today's date moved into 2027. It also reloads LosCanvas through a class loader whose resource
 * streams give at most 100 bytes per read, and checks that texts, the calendar and the week and
 * month mottos still come out whole. The date helpers, open and shows are also used by
 * CalendarTest, LongTextTest and SettingsTest.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Calendar;

import org.junit.Test;

public class TextScreensTest {
	/**
	 * Indexed by Calendar.MONTH, 0 for January.
	 */
	static final String[] MONTHS = {"Januar", "Februar", "März", "April", "Mai", "Juni", "Juli", "August", "September",
			"Oktober", "November", "Dezember"};
	/**
	 * Indexed by DAY_OF_WEEK - 1, since Calendar counts Sunday as 1.
	 */
	static final String[] WEEKDAYS = {"Sonntag", "Montag", "Dienstag", "Mittwoch", "Donnerstag", "Freitag", "Samstag"};

	/** Today moved into 2027, where 29 February becomes the 28th. */
	static Calendar today() {
		Calendar now = Calendar.getInstance();
		Calendar day = Calendar.getInstance();
		day.clear();
		// Only February is capped, at 28; any other month keeps its date, since the date today
		// already fits that month.
		day.set(2027, now.get(Calendar.MONTH), Math.min(now.get(Calendar.DATE), now.get(Calendar.MONTH) == 1 ? 28 : 31));
		return day;
	}

	static String dateLine(Calendar day) {
		// 5 February gives "Freitag, 05.02.2027", with day and month padded to two digits.
		return String.format("%s, %02d.%02d.2027", WEEKDAYS[day.get(Calendar.DAY_OF_WEEK) - 1], day.get(Calendar.DATE),
				day.get(Calendar.MONTH) + 1);
	}

	static String dayName(Calendar day) {
		return day.get(Calendar.DATE) + ". " + MONTHS[day.get(Calendar.MONTH)];
	}

	/** Weeks run Sunday to Saturday; week 1 holds 1 January. */
	static int week(Calendar day) {
		// 1 January 2027 is a Friday, and the 5 counts the Sunday to Thursday before it, so
		// Saturday 2 January gives (1 + 5) / 7 + 1 = 1 and Sunday 3 January gives 7 / 7 + 1 = 2.
		return (day.get(Calendar.DAY_OF_YEAR) - 1 + 5) / 7 + 1;
	}

	/** Whether the screen shows the text, whatever its line breaks. */
	static boolean shows(String screen, String text) {
		// Wrapped lines are joined by spaces, so the text must match across line breaks only at
		// spaces.
		return screen.replace('\n', ' ').contains(text);
	}

	/** Goes back to the main menu, taps the entry and returns what it shows. */
	static String open(Phone phone, String entry) throws Exception {
		// Only text screens offer Zurück first; the menu offers Beenden and Ok.
		if (phone.commands().startsWith("Zurück")) {
			phone.command("Zurück");
		}
		int[] place = phone.paint().at(entry);
		// The tap lands 2 pixels inside the entry's drawn place, and the screen shown afterwards
		// is returned.
		return phone.tap(place[0] + 2, place[1] + 2).screen();
	}

	@Test
	public void losungShowsTodaysDailyText() throws Exception {
		String screen = open(Phone.start(), "Losung");
		assertTrue(screen, shows(screen, "*Losung* " + dateLine(today()) + " *Losung* für den " + dayName(today()) + " ("));
	}

	@Test
	public void bibelleseShowsTodaysReading() throws Exception {
		String screen = open(Phone.start(), "Bibellese");
		assertTrue(screen, shows(screen, "*Bibellese* " + dateLine(today()) + " *Bibellese* für den " + dayName(today()) + " ("));
	}

	@Test
	public void wochenspruchShowsTheMottoOfTodaysWeek() throws Exception {
		String screen = open(Phone.start(), "Wochenspruch");
		assertTrue(screen, shows(screen, "*Wochenspruch* *Wochenspruch* für die Woche " + week(today()) + " ("));
	}

	@Test
	public void monatsspruchShowsTheMottoOfTodaysMonth() throws Exception {
		String month = MONTHS[today().get(Calendar.MONTH)];
		String screen = open(Phone.start(), "Monatsspruch");
		assertTrue(screen, shows(screen, "*Monatsspruch* " + month + " 2027 *Monatsspruch* für " + month + " ("));
	}

	@Test
	public void jahreslosungShowsTheAnnualMotto() throws Exception {
		Phone phone = Phone.start();
		String screen = open(phone, "Jahreslosung");
		// the motto starts with a character code, "_132"
		assertTrue(screen, screen.startsWith("*Jahreslosung*\nFür 2027\n„Jahreslosung“ für 2027"));
		// Jahreslosung offers no Kalender, since it holds a single motto for the year.
		assertEquals("Zurück", phone.commands());
	}

	@Test
	public void infoShowsTheInfoText() throws Exception {
		String screen = open(Phone.start(), "Info");
		assertTrue(screen, screen.startsWith("*Info*\n*Losungen 2027*\nDiese Ausgabe enthält nur"));
	}

	/** LosCanvas as it is, loaded where its resource streams give at most 100 bytes a read, as a jar's may. */
	public static class ShortReads extends LosCanvas {
	}

	/**
	 * Returns ShortReads as defined by a child loader, so resource lookups through that class go
	 * to the capped streams below.
	 */
	static Class<? extends LosCanvas> shortReads() throws Exception {
		ClassLoader parent = LosCanvas.class.getClassLoader();
		ClassLoader loader = new ClassLoader(parent) {
			protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
				// Every other class, LosCanvas included, comes from the parent, so ShortReads
				// still extends the same LosCanvas and asSubclass succeeds.
				if (!name.equals(ShortReads.class.getName())) {
					return super.loadClass(name, resolve);
				}
				try {
					// The class bytes are read from the class file on disk and defined here; any
					// failure, such as a class found inside a jar, becomes a
					// ClassNotFoundException.
					byte[] code = Files.readAllBytes(Paths.get(parent.getResource(name + ".class").toURI()));
					return defineClass(name, code, 0, code.length);
				} catch (Exception e) {
					throw new ClassNotFoundException(name, e);
				}
			}

			public InputStream getResourceAsStream(String name) {
				return new FilterInputStream(parent.getResourceAsStream(name)) {
					public int read(byte[] b, int off, int len) throws IOException {
						// Caps each bulk read at 100 bytes, so the code must loop until it has
						// read all it needs.
						return super.read(b, off, Math.min(len, 100));
					}
				};
			}
		};
		return loader.loadClass(ShortReads.class.getName()).asSubclass(LosCanvas.class);
	}

	@Test
	public void textsAreRightWhereTheStreamReadsShort() throws Exception {
		// show needs a started MIDlet, which start provides on its first call.
		Phone.start();
		Phone phone = Phone.show(shortReads());
		assertTrue(open(phone, "Info").startsWith("*Info*\n*Losungen 2027*\nDiese Ausgabe enthält nur"));
		open(phone, "Losung");
		// Taking 31 December exercises the daily, weekly and monthly texts at the end of the
		// resources.
		CalendarTest.take(phone, 12, 31);
		assertTrue(shows(phone.screen(), "Freitag, 31.12.2027 *Losung* für den 31. Dezember ("));
		assertTrue(shows(open(phone, "Wochenspruch"), "für die Woche 53 ("));
		assertTrue(open(phone, "Monatsspruch").contains("\nDezember 2027\n*Monatsspruch*\nfür Dezember"));
	}
}
