import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: runs Losungen2027 in MicroEmulator's headless mode and hands keys, taps and
 * commands to its canvas on the emulator's event thread, as the phone does.
 */
class Phone {
	static MIDlet midlet;
	final LosCanvas canvas;

	private Phone(LosCanvas canvas) {
		this.canvas = canvas;
	}

	/** Starts the MIDlet once per JVM; later calls get a new canvas, made as startApp makes it. */
	static Phone start() throws Exception {
		if (midlet == null) {
			Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "Losungen2027"});
			midlet = MIDletBridge.getCurrentMIDlet();
			// setCurrent takes effect on the event thread
			onEventThread(() -> { });
			return new Phone((LosCanvas) Display.getDisplay(midlet).getCurrent());
		}
		return show(LosCanvas.class);
	}

	/** Shows a new canvas of this class, made as startApp makes it; the MIDlet must be started. */
	static Phone show(Class<? extends LosCanvas> kind) throws Exception {
		LosCanvas[] canvas = new LosCanvas[1];
		onEventThread(() -> {
			try {
				canvas[0] = kind.getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
			canvas[0].setMidlet(midlet);
			Display.getDisplay(midlet).setCurrent(canvas[0]);
		});
		return new Phone(canvas[0]);
	}

	/** Runs the task on the emulator's event thread and waits for it. */
	static void onEventThread(Runnable task) throws Exception {
		Throwable[] failure = new Throwable[1];
		CountDownLatch done = new CountDownLatch(1);
		Display.getDisplay(midlet).callSerially(() -> {
			try {
				task.run();
			} catch (Throwable t) {
				failure[0] = t;
			}
			done.countDown();
		});
		if (!done.await(10, TimeUnit.SECONDS)) {
			throw new AssertionError("the event thread did not run the task");
		}
		if (failure[0] != null) {
			throw new AssertionError(failure[0]);
		}
	}

	/** Presses a key given by its game action (Canvas.UP, Canvas.FIRE, ...). */
	Phone key(int gameAction) throws Exception {
		return keyCode(canvas.getKeyCode(gameAction));
	}

	Phone keyCode(int keyCode) throws Exception {
		onEventThread(() -> {
			canvas.keyPressed(keyCode);
			canvas.keyReleased(keyCode);
		});
		return this;
	}

	Phone tap(int x, int y) throws Exception {
		onEventThread(() -> {
			canvas.pointerPressed(x, y);
			canvas.pointerReleased(x, y);
		});
		return this;
	}

	Phone drag(int x, int fromY, int toY) throws Exception {
		onEventThread(() -> {
			canvas.pointerPressed(x, fromY);
			canvas.pointerDragged(x, toY);
			canvas.pointerReleased(x, toY);
		});
		return this;
	}

	/** The labels of the commands the canvas offers. */
	String commands() throws Exception {
		StringBuffer labels = new StringBuffer();
		Vector list = commandList();
		for (int i = 0; i < list.size(); i++) {
			labels.append(((Command) list.elementAt(i)).getLabel()).append(' ');
		}
		return labels.toString().trim();
	}

	/** Runs the command with this label, as the phone does when its soft key is pressed. */
	Phone command(String label) throws Exception {
		Vector list = commandList();
		for (int i = 0; i < list.size(); i++) {
			Command c = (Command) list.elementAt(i);
			if (c.getLabel().equals(label)) {
				onEventThread(() -> canvas.commandAction(c, canvas));
				return this;
			}
		}
		throw new AssertionError("no command " + label + " in " + commands());
	}

	private Vector commandList() throws Exception {
		Method m = Displayable.class.getDeclaredMethod("getCommands");
		m.setAccessible(true);
		return (Vector) m.invoke(canvas);
	}

	/** Paints the canvas into a Screen that records what is drawn. */
	Screen paint() throws Exception {
		Screen g = new Screen();
		onEventThread(() -> canvas.paint(g));
		return g;
	}

	/** The strings on the screen, one a line; bold ones between asterisks. */
	String screen() throws Exception {
		return paint().text.toString();
	}

	/** Records what the app draws: its strings, where they stand, and the colours of header and body. */
	static class Screen extends Graphics {
		StringBuffer text = new StringBuffer();
		List<Object[]> places = new ArrayList<>();
		Font font = Font.getDefaultFont();
		Font titleFont;
		int color, headerColor, bodyColor = -1, widest;

		public void setFont(Font font) {
			this.font = font;
		}

		public Font getFont() {
			return font;
		}

		public void drawString(String s, int x, int y, int anchor) {
			if (titleFont == null) {
				titleFont = font;
			}
			if ((anchor & LEFT) != 0) {
				widest = Math.max(widest, x + font.stringWidth(s));
			}
			text.append(font.isBold() ? "*" + s.trim() + "*" : s.trim()).append('\n');
			places.add(new Object[] {s.trim(), new int[] {x, y, font.stringWidth(s), font.getHeight()}});
		}

		int[] at(String s) {
			return at(s, 1);
		}

		/** Where the string was drawn the nth time: x by its anchor, y at its top, its width and height. */
		int[] at(String s, int n) {
			for (Object[] place : places) {
				if (place[0].equals(s) && --n == 0) {
					return (int[]) place[1];
				}
			}
			throw new AssertionError(s + " is not on the screen:\n" + text);
		}

		public void setColor(int rgb) {
			color = rgb;
		}

		public void setColor(int r, int g, int b) {
			color = (r << 16) | (g << 8) | b;
		}

		public void drawImage(Image image, int x, int y, int anchor) {
			if (image == null) {
				throw new NullPointerException("drawImage without an image");
			}
		}

		public void drawLine(int x1, int y1, int x2, int y2) {
		}

		public void drawRect(int x, int y, int w, int h) {
		}

		public void fillRect(int x, int y, int w, int h) {
			if (x == 0 && y == 0) {
				headerColor = color;
			} else if (bodyColor == -1) {
				bodyColor = color;
			}
		}
	}
}
