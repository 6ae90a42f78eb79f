/*
 * Checks the Beenden dialog: Nein and a tap on its cross both close it and restore the menu
 * commands, while Ja writes the record store "EinstLos2027" and ends the running MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {
	@Test
	public void beendenAsksFirstAndJaStoresTheSettingsAndEndsTheMidlet() throws Exception {
		Phone phone = Phone.start();
		phone.command("Beenden");
		assertTrue(phone.screen().contains("*Programm*\n*beenden?*"));
		assertEquals("Nein Ja", phone.commands());
		phone.command("Nein");
		assertFalse(phone.screen().contains("beenden?"));
		assertEquals("Beenden Ok", phone.commands());

		// on a touch screen the cross at the bottom right of the box says no
		phone.command("Beenden");
		int[] text = phone.paint().at("Programm");
		// The tap lands 2 pixels past half the width of "Programm" to the right of its x, and two
		// text heights below its top.
		phone.tap(text[0] + text[2] / 2 + 2, text[1] + text[3] * 2);
		assertFalse(phone.screen().contains("beenden?"));
		assertEquals("Beenden Ok", phone.commands());

		// With the in-memory store that Phone.start asks for, no store exists before Ja.
		assertNull(RecordStore.listRecordStores());
		phone.command("Beenden").command("Ja");
		assertEquals("EinstLos2027", RecordStore.listRecordStores()[0]);
		// Once Ja ends the MIDlet, the emulator no longer reports the one that start launched as
		// current.
		assertNotSame(Phone.midlet, MIDletBridge.getCurrentMIDlet());
	}
}
