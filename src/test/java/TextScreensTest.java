import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.Test;

public class TextScreensTest {
	static final String[] MONTHS = {"Januar", "Februar", "März", "April", "Mai", "Juni", "Juli", "August", "September",
			"Oktober", "November", "Dezember"};
	static final String[] WEEKDAYS = {"Sonntag", "Montag", "Dienstag", "Mittwoch", "Donnerstag", "Freitag", "Samstag"};

	/** Today moved into 2027, where 29 February becomes the 28th. */
	static Calendar today() {
		Calendar now = Calendar.getInstance();
		Calendar day = Calendar.getInstance();
		day.clear();
		day.set(2027, now.get(Calendar.MONTH), Math.min(now.get(Calendar.DATE), now.get(Calendar.MONTH) == 1 ? 28 : 31));
		return day;
	}

	static String dateLine(Calendar day) {
		return String.format("%s, %02d.%02d.2027", WEEKDAYS[day.get(Calendar.DAY_OF_WEEK) - 1], day.get(Calendar.DATE),
				day.get(Calendar.MONTH) + 1);
	}

	static String dayName(Calendar day) {
		return day.get(Calendar.DATE) + ". " + MONTHS[day.get(Calendar.MONTH)];
	}

	/** Weeks run Sunday to Saturday; week 1 holds 1 January. */
	static int week(Calendar day) {
		return (day.get(Calendar.DAY_OF_YEAR) - 1 + 5) / 7 + 1;
	}

	/** Whether the screen shows the text, whatever its line breaks. */
	static boolean shows(String screen, String text) {
		return screen.replace('\n', ' ').contains(text);
	}

	/** Goes back to the main menu, taps the entry and returns what it shows. */
	static String open(Phone phone, String entry) throws Exception {
		if (phone.commands().startsWith("Zurück")) {
			phone.command("Zurück");
		}
		int[] place = phone.paint().at(entry);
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
		assertTrue(screen, screen.startsWith("*Jahreslosung*\nFür 2027\n*Jahreslosung*\nfür 2027"));
		assertEquals("Zurück", phone.commands());
	}

	@Test
	public void infoShowsTheInfoText() throws Exception {
		String screen = open(Phone.start(), "Info");
		assertTrue(screen, screen.startsWith("*Info*\n*Losungen 2027*\nDiese Ausgabe enthält nur"));
	}
}
