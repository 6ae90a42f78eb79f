/*
 * Drives the calendar of the text screens through a Phone by arrow keys, by the numbered Optionen
 * menu and by taps, and checks the date line, the commands and the texts that a taken day leaves
 * behind. The helpers build on one another: take opens Kalender, steps back to January, then
 * forward to the month, and taps the day and the check mark; tap finds each target from where
 * paint drew "Mo", "So" and "Heute". Eleven steps back reach January from any month only because
 * the arrows never leave 2027, which the first test asserts.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class CalendarTest {
	/**
	 * Builds midnight of a day in 2027 from a 1-based month, so day(2, 5) sets Calendar's 0-based
	 * MONTH to 1; clear() drops the time fields so that only the date is compared.
	 */
	static Calendar day(int month, int date) {
		Calendar day = Calendar.getInstance();
		day.clear();
		day.set(2027, month - 1, date);
		return day;
	}

	/** Taps on the calendar: "prev" and "next" are the month arrows, "ok" the check mark, "cancel" the cross. */
	static void tap(Phone phone, String target) throws Exception {
		Phone.Screen shown = phone.paint();
		int[] monday = shown.at("Mo"), sunday = shown.at("So"), today = shown.at("Heute");
		// the month name stands one row, a font height, above the weekdays
		int month = monday[1] - today[3];
		if (target.equals("prev")) {
			// The arrows sit just outside the weekday columns, left of Monday and right of Sunday,
			// on the month row.
			phone.tap(monday[0] - 2, month + 2);
		} else if (target.equals("next")) {
			phone.tap(sunday[0] + 2, month + 2);
		} else if (target.equals("ok")) {
			// The check mark and the cross share the row of "Heute", again just outside the first
			// and last columns.
			phone.tap(monday[0] - 2, today[1] + 4);
		} else if (target.equals("cancel")) {
			phone.tap(sunday[0] + 2, today[1] + 4);
		} else {
			// Any other target, such as a day number or "Heute", is tapped 4 pixels below the top
			// of its first drawing.
			int[] place = shown.at(target);
			phone.tap(place[0], place[1] + 4);
		}
	}

	/** Takes the day with taps on the calendar of the text screen shown. */
	static void take(Phone phone, int month, int date) throws Exception {
		phone.command("Kalender");
		// Eleven steps back from December, or fewer from any earlier month, land on January.
		for (int i = 0; i < 11; i++) {
			tap(phone, "prev");
		}
		// For take(phone, 4, 5) there are three next taps, January to April, before "5" is tapped.
		for (int i = 1; i < month; i++) {
			tap(phone, "next");
		}
		tap(phone, String.valueOf(date));
		tap(phone, "ok");
	}

	static String dateShown(Phone phone) throws Exception {
		// The date line is the first line after the title.
		return phone.screen().split("\n")[1];
	}

	@Test
	public void arrowsMoveByDayAndWeekAcrossMonthEndsAndFireTakesTheDay() throws Exception {
		Phone phone = Phone.start();
		TextScreensTest.open(phone, "Losung");
		// Key 3 is "Monat zurück", so eleven presses bring the calendar to January with the menu
		// still open.
		phone.command("Kalender").command("Optionen");
		for (int i = 0; i < 11; i++) {
			phone.keyCode(Canvas.KEY_NUM3);
		}
		phone.command("Abbrechen");
		assertEquals("Abbrechen Optionen", phone.commands());
		// no move leaves the year: Left stops at 1 January
		for (int i = 0; i < 31; i++) {
			phone.key(Canvas.LEFT);
		}
		// From 1 January, Up stays put because a week back would leave the year, so the five Down
		// presses go 35 days on, to Friday 5 February; five Left then reach 31 January, and Right
		// and Left cross the month end and come back.
		phone.key(Canvas.UP);
		phone.key(Canvas.DOWN).key(Canvas.DOWN).key(Canvas.DOWN).key(Canvas.DOWN).key(Canvas.DOWN);
		assertTrue(phone.screen().contains("\nFebruar\n"));
		for (int i = 0; i < 5; i++) {
			phone.key(Canvas.LEFT);
		}
		phone.key(Canvas.RIGHT).key(Canvas.LEFT);
		assertTrue(phone.screen().contains("\nJanuar\n"));
		phone.key(Canvas.FIRE);
		assertEquals("Sonntag, 31.01.2027", dateShown(phone));
		assertEquals("Zurück Kalender", phone.commands());

		// Abbrechen keeps the day shown before
		phone.command("Kalender").key(Canvas.RIGHT).command("Abbrechen");
		assertEquals("Sonntag, 31.01.2027", dateShown(phone));
	}

	@Test
	public void optionenOffersItsFourEntriesByNumberAndBySelection() throws Exception {
		Phone phone = Phone.start();
		TextScreensTest.open(phone, "Bibellese");
		phone.command("Kalender").command("Optionen");
		String menu = phone.screen();
		// Each entry shows its label and then its number key on a line of its own.
		assertTrue(menu, menu.contains("\n1  Übernehmen\n1\n2  Heute\n2\n3  Monat zurück\n3\n4  Monat vor\n4\n"));
		assertEquals("Abbrechen Ok", phone.commands());
		for (int i = 0; i < 11; i++) {
			phone.keyCode(Canvas.KEY_NUM3);
		}
		assertTrue(phone.screen().contains("\nJanuar\n"));
		// Key 4 moves one month forward and leaves the selection on entry 4.
		phone.keyCode(Canvas.KEY_NUM4);
		assertTrue(phone.screen().contains("\nFebruar\n"));
		// Up moves from entry 4 to entry 3, so Ok runs "Monat zurück".
		phone.key(Canvas.UP).command("Ok");
		assertTrue(phone.screen().contains("\nJanuar\n"));

		// 2 Heute closes the menu and goes back to today
		phone.key(Canvas.UP).key(Canvas.UP).key(Canvas.DOWN).command("Ok");
		assertEquals("Abbrechen Optionen", phone.commands());
		Calendar today = TextScreensTest.today();
		assertTrue(phone.screen().contains("\n" + TextScreensTest.MONTHS[today.get(Calendar.MONTH)] + "\n"));

		// Key 3 and then key 2 show that "Heute" closes the menu even after a month was moved;
		// Optionen is then opened afresh.
		phone.command("Optionen").keyCode(Canvas.KEY_NUM3).keyCode(Canvas.KEY_NUM2).command("Optionen");
		for (int i = 0; i < 11; i++) {
			phone.keyCode(Canvas.KEY_NUM3);
		}
		// Key 1 takes the day in January and keeps today's day number; January has 31 days, so
		// day(1, date) exists for every date today() can give.
		phone.keyCode(Canvas.KEY_NUM1);
		assertEquals("Zurück Kalender", phone.commands());
		assertEquals(TextScreensTest.dateLine(day(1, today.get(Calendar.DATE))), dateShown(phone));
	}

	@Test
	public void tapsPickDayAndMonthAndTakeCancelOrGoToToday() throws Exception {
		Phone phone = Phone.start();
		TextScreensTest.open(phone, "Wochenspruch");
		phone.command("Kalender");
		for (int i = 0; i < 11; i++) {
			tap(phone, "prev");
		}
		assertTrue(phone.screen().contains("\nJanuar\n"));
		tap(phone, "next");
		assertTrue(phone.screen().contains("\nFebruar\n"));
		// 5 February 2027 is day 36 of the year, so week() gives (36 - 1 + 5) / 7 + 1 = 6.
		tap(phone, "5");
		tap(phone, "ok");
		assertEquals("Zurück Kalender", phone.commands());
		assertTrue(TextScreensTest.shows(phone.screen(), "für die Woche 6 ("));

		// The day taken on one text screen also holds on the others.
		TextScreensTest.open(phone, "Losung");
		assertEquals("Freitag, 05.02.2027", dateShown(phone));
		phone.command("Kalender");
		// "Heute" only moves the calendar; the cross drops it, so the earlier date stays.
		tap(phone, "Heute");
		tap(phone, "cancel");
		assertEquals("Freitag, 05.02.2027", dateShown(phone));
		phone.command("Kalender");
		tap(phone, "Heute");
		tap(phone, "ok");
		assertEquals(TextScreensTest.dateLine(TextScreensTest.today()), dateShown(phone));
	}

	@Test
	public void aDayTakenReloadsTheTextsOfScreensOneToFour() throws Exception {
		Phone phone = Phone.start();
		TextScreensTest.open(phone, "Monatsspruch");
		// 5 April is day 95, so week() gives (95 - 1 + 5) / 7 + 1 = 15.
		take(phone, 4, 5);
		assertTrue(phone.screen().contains("\nApril 2027\n*Monatsspruch*\nfür April"));
		assertTrue(TextScreensTest.shows(TextScreensTest.open(phone, "Losung"), "Montag, 05.04.2027 *Losung* für den 5. April ("));
		assertTrue(TextScreensTest.shows(TextScreensTest.open(phone, "Bibellese"), "Montag, 05.04.2027 *Bibellese* für den 5. April ("));
		assertTrue(TextScreensTest.shows(TextScreensTest.open(phone, "Wochenspruch"), "für die Woche 15 ("));
	}

	@Test
	public void weeklyAndMonthlyMottosFollowTheirOwnBoundaries() throws Exception {
		Phone phone = Phone.start();
		TextScreensTest.open(phone, "Wochenspruch");
		// week 1 ends on Saturday 2 January
		take(phone, 1, 2);
		assertTrue(TextScreensTest.shows(phone.screen(), "für die Woche 1 ("));
		// Sunday 3 January is day 3, so week() gives 7 / 7 + 1 = 2.
		take(phone, 1, 3);
		assertTrue(TextScreensTest.shows(phone.screen(), "für die Woche 2 ("));
		// 31 January and 1 February share week 6
		take(phone, 1, 31);
		take(phone, 2, 1);
		assertTrue(TextScreensTest.shows(phone.screen(), "für die Woche 6 ("));
		assertTrue(TextScreensTest.open(phone, "Monatsspruch").contains("\nFebruar 2027\n*Monatsspruch*\nfür Februar"));
		// 31 December is day 365, so week() gives 369 / 7 + 1 = 53, and the month motto moves to
		// December.
		take(phone, 12, 31);
		assertTrue(phone.screen().contains("\nDezember 2027\n*Monatsspruch*\nfür Dezember"));
		assertTrue(TextScreensTest.shows(TextScreensTest.open(phone, "Wochenspruch"), "für die Woche 53 ("));
	}
}
