import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class LongTextTest {
	/** The text lines on the screen, without the title. */
	static String body(Phone phone) throws Exception {
		String screen = phone.screen();
		return screen.substring(screen.indexOf('\n') + 1);
	}

	@Test
	public void longTextsAreWrappedStyledAndScrolled() throws Exception {
		Phone phone = Phone.start();
		TextScreensTest.open(phone, "Info");
		String top = body(phone);
		String[] lines = top.split("\n");
		// bold and plain as marked, a line break after the bold title, umlauts decoded
		assertTrue(top, top.startsWith("*Losungen 2027*\nDiese Ausgabe enthält nur"));
		assertTrue(TextScreensTest.shows(top, " nennen den Tag, zu dem sie gehören, Wochenspruch und Monatsspruch "));
		assertTrue(phone.paint().widest < phone.canvas.getWidth());

		phone.key(Canvas.DOWN);
		assertTrue(body(phone).startsWith(lines[1] + "\n"));
		phone.key(Canvas.UP);
		assertEquals(top, body(phone));

		// a page keeps its last line on top; an empty line stands before the next heading
		phone.key(Canvas.RIGHT);
		String page = body(phone);
		assertTrue(page, page.startsWith(lines[lines.length - 1] + "\n*Bedienung*\nIm Hauptmenü"));
		Phone.Screen shown = phone.paint();
		assertEquals(2 * shown.at("Bedienung")[3], shown.at("Bedienung")[1] - shown.at(lines[lines.length - 1])[1]);
		phone.key(Canvas.LEFT);
		assertEquals(top, body(phone));

		// taps at the bottom and the top of the scrollbar
		int width = phone.canvas.getWidth(), height = phone.canvas.getHeight();
		phone.tap(width - 3, height - 3);
		assertEquals(page, body(phone));
		phone.tap(width - 3, shown.at("Info")[3] + 4);
		assertEquals(top, body(phone));

		// dragging up by two lines
		int lineHeight = shown.at("Bedienung")[3];
		phone.drag(50, 100, 100 - 2 * lineHeight);
		assertTrue(body(phone).startsWith(lines[2] + "\n"));
	}
}
