/*
 * Checks the Einstellungen screen: a font size and colours chosen by keys or taps take effect on
 * the menu and the text screens, and Ok stores them in record 1 of "EinstLos2027", where a fresh
 * canvas from Phone.start reads them back. The second test shows that Abbrechen in the colour
 * picker and on the settings screen leaves both the screen and the store as before.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class SettingsTest {
	@Test
	public void settingsChosenByKeysAreInForceAndStoredForTheNextStart() throws Exception {
		Phone phone = Phone.start();
		String screen = TextScreensTest.open(phone, "Einstellungen");
		assertTrue(screen, screen.startsWith("*Einstellungen*\n*Schriftgröße:*\nAbc\nAbc\nAbc\n*Fenstertitel:*\nFarbe ...\n*Datentext:*\nFarbe ...\n"));
		assertEquals("Abbrechen Auswahl Ok", phone.commands());
		// The third "Abc" is the large size, as the later asserts on the title font show.
		phone.key(Canvas.RIGHT).key(Canvas.RIGHT).key(Canvas.FIRE);

		// the header: light background, then the second colour of the H grid
		phone.key(Canvas.DOWN).command("Auswahl");
		assertTrue(phone.screen().contains("\nH:\n"));
		// Ok closes the picker and the second Ok closes the settings screen, which leads back to
		// the menu.
		phone.key(Canvas.FIRE).key(Canvas.DOWN).key(Canvas.RIGHT).key(Canvas.FIRE).command("Ok");
		phone.command("Ok");
		Phone.Screen menu = phone.paint();
		assertTrue(menu.text.toString().startsWith("*Losungen 2027*\nLosung\n"));
		assertEquals(Font.SIZE_LARGE, menu.titleFont.getSize());
		assertEquals(0xDCDCDC, menu.headerColor);
		TextScreensTest.open(phone, "Info");
		assertEquals(0xDCDCDC, phone.paint().headerColor);

		// The record holds four ints in a row, read here with DataInputStream in the order they
		// were written.
		RecordStore store = RecordStore.openRecordStore("EinstLos2027", false);
		DataInputStream record = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
		// font size, then header background, text and dark flag
		int[] stored = new int[4];
		for (int i = 0; i < 4; i++) {
			stored[i] = record.readInt();
		}
		assertArrayEquals(new int[] {Font.SIZE_LARGE, 17, 1, 0}, stored);

		// A new canvas from start must read the stored size and header colour back.
		menu = Phone.start().paint();
		assertEquals(Font.SIZE_LARGE, menu.titleFont.getSize());
		assertEquals(0xDCDCDC, menu.headerColor);
	}

	@Test
	public void abbrechenDropsTheChoice() throws Exception {
		Phone phone = Phone.start();
		Phone.Screen before = phone.paint();
		TextScreensTest.open(phone, "Einstellungen");
		phone.key(Canvas.RIGHT).key(Canvas.FIRE).key(Canvas.DOWN).key(Canvas.DOWN).key(Canvas.FIRE);
		// the picker drops its colours, the settings screen its font size
		phone.key(Canvas.RIGHT).key(Canvas.FIRE).key(Canvas.DOWN).key(Canvas.FIRE).command("Abbrechen");
		// Abbrechen in the picker returns to the settings screen, which the commands show.
		assertEquals("Abbrechen Auswahl Ok", phone.commands());
		phone.command("Abbrechen");
		Phone.Screen after = phone.paint();
		assertEquals(before.text.toString(), after.text.toString());
		assertEquals(before.titleFont.getSize(), after.titleFont.getSize());
		assertEquals(before.bodyColor, after.bodyColor);
		// The body colour from a fresh canvas shows that nothing was stored either.
		assertEquals(before.bodyColor, Phone.start().paint().bodyColor);
	}

	@Test
	public void tapsPickTheSizeTheOptionAndTheColour() throws Exception {
		Phone phone = Phone.start();
		TextScreensTest.open(phone, "Einstellungen");
		// The first "Abc" is the small size; the tap lands 2 pixels inside its drawn place.
		int[] small = phone.paint().at("Abc", 1);
		phone.tap(small[0] + 2, small[1] + 2);
		// The second "Farbe ..." belongs to Datentext.
		int[] body = phone.paint().at("Farbe ...", 2);
		phone.tap(body[0] + 2, body[1] + 2);
		// the dark option, then the first colour of the H grid: black
		int[] dark = phone.paint().at("A", 2);
		phone.tap(dark[0], dark[1] + 2);
		int[] grid = phone.paint().at("H:");
		// 4 pixels right of the "H:" label lies the first colour of that grid.
		phone.tap(grid[0] + grid[2] + 4, grid[1] + 1);
		phone.command("Ok").command("Ok");
		Phone.Screen menu = phone.paint();
		assertEquals(Font.SIZE_SMALL, menu.titleFont.getSize());
		assertEquals(0x000000, menu.bodyColor);
	}
}
