/*
 * Checks the main menu: its seven entries and commands at start, opening an entry by Fire, by Ok
 * and by a tap, and that the selection stops at the first and the last entry.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class MenuTest {
	@Test
	public void startShowsTheMenuAndOpensTheChosenEntry() throws Exception {
		Phone phone = Phone.start();
		assertEquals("*Losungen 2027*\nLosung\nBibellese\nWochenspruch\nMonatsspruch\nJahreslosung\nEinstellungen\nInfo\n",
				phone.screen());
		assertEquals("Beenden Ok", phone.commands());

		// Down, Down and Up leave the second entry, Bibellese, selected.
		phone.key(Canvas.DOWN).key(Canvas.DOWN).key(Canvas.UP).key(Canvas.FIRE);
		assertTrue(phone.screen().startsWith("*Bibellese*\n"));
		assertEquals("Zurück Kalender", phone.commands());

		// Back in the menu the selection is still on Bibellese, so one Down reaches Wochenspruch.
		phone.command("Zurück").key(Canvas.DOWN).command("Ok");
		assertTrue(phone.screen().startsWith("*Wochenspruch*\n"));

		phone.command("Zurück");
		int[] info = phone.paint().at("Info");
		phone.tap(info[0] + 5, info[1] + 2);
		assertTrue(phone.screen().startsWith("*Info*\n"));
	}

	@Test
	public void theSelectionStopsAtTheFirstAndTheLastEntry() throws Exception {
		Phone phone = Phone.start();
		// Up on the first entry keeps Losung selected.
		phone.key(Canvas.UP).key(Canvas.FIRE);
		assertTrue(phone.screen().startsWith("*Losung*\n"));
		phone.command("Zurück");
		// Six Down presses would already reach Info, the last of seven entries; the two extra
		// presses must not move past it.
		for (int i = 0; i < 8; i++) {
			phone.key(Canvas.DOWN);
		}
		phone.key(Canvas.FIRE);
		assertTrue(phone.screen().startsWith("*Info*\n"));
	}
}
