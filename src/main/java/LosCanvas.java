/*
 * Shows the daily texts, weekly, monthly and annual mottos and an info text for one fixed year on
 * a MIDP canvas, with a main menu, five text screens, a settings screen with a color picker, and a
 * calendar for choosing the date. The constructor reads stored display settings from a record
 * store, reads the byte-position table from a resource, and loads today's texts into screenTexts
 * through refreshDate and loadDayTexts. paint hands drawing to drawScreen, which lays out the
 * current text once per screen, date or size change and then draws any open modal box on top. Key,
 * pointer and soft-key events only change shared state such as currentScreen, firstVisibleLine,
 * the modal flags and the pending settings, then ask for a repaint. Pointer handlers test against
 * hit rectangles and cell sizes that the last paint recorded, so they depend on the screen having
 * been drawn at least once.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class LosCanvas extends Canvas implements CommandListener {
	/**
	 * Name of the settings store; saveSettings deletes and recreates the whole store, and the
	 * constructor reads only record 1 from it.
	 */
	private static final String recordStoreName = "EinstLos" + 2027; 
	
	// Pointer objects
	boolean isTouchScreen = false;
	/**
	 * Y coordinate where the current press started; pointerDragged measures the drag distance from
	 * this value.
	 */
	private int pointerY = 0;
	/**
	 * Set by pointerPressed and read on drag and release: a menu or line index, or one of the
	 * negative codes -100 to -500 naming the touch button under the press, so that a release acts
	 * only when it lands on the same button; -1 means nothing was hit.
	 */
	private int pressedIndex = -1;
	// Touch areas: [0] exit confirmation box, [1] calendar number menu
	private int[] buttonLeft = {0,0};
	private int[] buttonTop = {0,0};
	private int[] buttonRight = {0,0};
	private int[] buttonBottom = {0,0};
	// Touch areas for calendar picker
	private int cellWidth = 0;
	private int cellHeight = 0;
	private int gridLeft = 0;
	private int gridTop = 0;
	// Touch areas of the options screen (0-4) and the color picker (5-8)
	private int[] hitLeft = {0,0,0,0,0,0,0,0,0};
	private int[] hitTop = {0,0,0,0,0,0,0,0,0};
	private int[] hitRight = {0,0,0,0,0,0,0,0,0};
	private int[] hitBottom = {0,0,0,0,0,0,0,0,0};
	// Cell size of the color picker grid
	private int colorCellWidth = 0;
	private int colorCellHeight = 0;
	
	// User options, each with a pending copy edited on the options screen
	private int fontSize = Font.SIZE_MEDIUM, pendingFontSize = Font.SIZE_MEDIUM;
	/**
	 * Color settings are indexes 0 to 31 into paletteColors, not RGB values.
	 */
	private int headerBgColor = 1, pendingHeaderBgColor = 1;
	private int headerTextColor = 29, pendingHeaderTextColor = 29;
	// 1 when the header background is one of the dark palette colors, 0 when light
	private int headerBgIsDark = 1, pendingHeaderBgIsDark = 1;
	private int bodyBgColor = 29, pendingBodyBgColor = 29;
	private int bodyTextColor = 1, pendingBodyTextColor = 1;
	// 1 when the body background is one of the dark palette colors, 0 when light
	private int bodyBgIsDark = 0, pendingBodyBgIsDark = 0;
	// 16 dark colors followed by 16 light colors
	private static final int[] paletteColors = {0, 8388608, 8404992, 12599296, 12582912, 16711680, 16711935, 8388736, 12583104,
			9699539, 128, 192, 255, 32896, 32768, 8421376, 16777215, 14474460, 12632256, 16761024, 16769216, 16762880,
			16761087, 12632319, 14024703, 8454143, 65535, 12648384, 8454016, 16777152, 16776960, 14605857};
	/**
	 * 0 while the color picker edits the header colors and 1 while it edits the body colors; set
	 * by openColorPicker.
	 */
	private int optionTarget = 0;
	/**
	 * Working copies used only inside the color picker; closeColorPicker copies them into the
	 * pending settings on "Ok" and drops them otherwise.
	 */
	private int editBgColor = 0, editTextColor = 0, editBgIsDark = 0;
	/**
	 * Cursor of the color picker: 0 and 1 are the light and dark options, 2 to 17 the H grid and
	 * 18 to 33 the S grid, the same numbering drawColorPicker uses for cellNumber.
	 */
	private int selectedCell = 0;

	// Memory
	private boolean needsOffscreen = false; // used to enable paint to be double buffered
	private Image offscreenImage = null; // used by paint to render the entire canvas offscreen
	private Graphics offscreenGraphics = null; // used by paint to render the entire canvas offscreen
	private int offscreenWidth = 0; // used to detect size changes
	private int offscreenHeight = 0; // used to detect size changes
	private boolean keyConsumed = false; // blocks key repeats after a choice in the calendar menu
	/**
	 * True while the four-entry number menu is shown over the calendar; it is only drawn when
	 * datePickerOpen is also true.
	 */
	private boolean dialogOpen = false;
	/**
	 * Highlighted row 0 to 3 of the number menu.
	 */
	private int dialogSelection = 0;
	/**
	 * Filled at indexes 1 to 437 by loadDayIndex; loadDayTexts treats entries as 1-based byte
	 * positions in the resource files and takes differences of neighbouring entries as entry
	 * lengths.
	 */
	private int[] dayIndexTable = new int[438]; // index table points to memory locations in the dat files
	private boolean isRimDevice = false; // RIM devices handle keys on release instead of on press
	/**
	 * Exit question box, handled only while currentScreen is 0.
	 */
	private boolean exitConfirmOpen = false;
	/**
	 * Calendar overlay, drawn only on screens 1 to 4.
	 */
	private boolean datePickerOpen = false;	
	/**
	 * Color picker overlay, drawn only on screen 6.
	 */
	private boolean colorPickerOpen = false;	
	
	
	// UI and date are related
	private int currentScreen = 0;
	/**
	 * setSoftKeys replaces these objects, and commandAction tells the keys apart by comparing
	 * references, so only the current objects are ever matched.
	 */
	private Command leftCommand, rightCommand, middleCommand;	
	// Calendar or date specific
	private int[] daysInMonth = {0, 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
	// day of the year of the first of each month, counted for a leap year
	private static final int[] monthStartOffsets = {0, 1, 32, 61, 92, 122, 153, 183, 214, 245, 275, 306, 336};
	/**
	 * Date whose texts are on screen; refreshDate("heute") creates it and closeCalendar moves it
	 * to the chosen day.
	 */
	private Calendar selectedCalendar;
	/**
	 * Date of the texts currently in screenTexts, plus the week number of the loaded weekly motto;
	 * refreshDate compares against these to avoid reloading.
	 */
	private int loadedYear = 0, loadedMonth = 0, loadedDay = 0, weekIndex = 0, loadedDayOfYear = 0;
	private Calendar viewCalendar; // used by the calendar picker
	/**
	 * Date under the calendar cursor; firstWeekdayOffset is the column 0 to 6 of the month's first
	 * day with Monday in column 0.
	 */
	private int selectedYear, selectedMonth,	selectedDay, firstWeekdayOffset;
	
	// Main menu screen and data
	private String[] screenTexts = {"", "", "", "", "", "", "", ""}; // texts of the screens 1 to 7
	private String[] screenTitles = {
	                                 "Losungen " + 2027, // 0 main menu
	                                 "Losung", // 1
	                                 "Bibellese", // 2
	                                 "Wochenspruch", // 3
	                                 "Monatsspruch", // 4
	                                 "Jahreslosung", // 5
	                                 "Einstellungen", // 6 settings
	                                 "Info", // 7
	                                 };
	/**
	 * Sizes seen at the previous paint, compared in paint to detect a resize.
	 */
	private int screenHeight, lastScreenHeight = 0, screenWidth, lastScreenWidth = 0;
	/**
	 * True only during a paint whose size differs from the previous one; it forces drawScreen to
	 * lay out again.
	 */
	private boolean sizeChanged = false;
	/**
	 * Recomputed by drawScreen for each screen; pointer handlers divide by the value from the last
	 * paint.
	 */
	private int lineHeight, headerHeight;
	private String[] menuItems = {"Losung", "Bibellese", "Wochenspruch", "Monatsspruch", "Jahreslosung", "Einstellungen", "Info"};
	/**
	 * menuSelection indexes menuItems; optionIndex is the focused settings option (0 to 2 font
	 * sizes, 3 header colors, 4 body colors) and optionCursorPos the settings line that must be
	 * scrolled into view.
	 */
	private int menuSelection = 0, optionCursorPos = 0, optionIndex = 0;
	/**
	 * layoutState 0 means the current screen must be laid out again; lineCount, visibleLineCount
	 * and firstVisibleLine drive scrolling and the scrollbar.
	 */
	private int layoutState = 0, lineCount = 0, visibleLineCount = 0, firstVisibleLine = 0;
	/**
	 * Per laid-out line: lineStyles holds 0 for plain or 1 for bold, lineStarts the character
	 * offset of the line in screenTexts or -1 for an empty line, with the text length stored after
	 * the last line as end marker; both arrays hold 150 entries.
	 */
	private byte lineStyles[] = new byte[150];
	private int lineStarts[] = new int[150];
	/**
	 * Index 0 unselected, 1 selected; entries stay null when the images cannot be loaded.
	 */
	private Image[] checkboxImages = new Image[2];
	/**
	 * Set through setMidlet; the exit paths cast it to Losungen2027 and call
	 * CanvasAktion("Beenden") on it.
	 */
	private MIDlet midlet;

	/**
	 * Reports double buffering to the platform; the constructor asks super.isDoubleBuffered()
	 * instead, so this override does not affect the decision to create an own offscreen buffer.
	 */
	public boolean isDoubleBuffered() {
        return true;
    }
	/**
	 * Needed before any exit is confirmed, since the exit paths use this reference.
	 */
	public void setMidlet(MIDlet midlet) {
		this.midlet = midlet;
	}	
	
	/**
	 * Setup order matters: the index table must be loaded before refreshDate, because loadDayTexts
	 * reads byte positions from dayIndexTable, and switchScreen(0) comes last to install the menu
	 * soft keys and request the first paint.
	 */
	public LosCanvas() {	
		// Canvas exit command setup
		try {
			// On a new object leftCommand is still null, so a plain "Exit" command is added at
			// once; the later switchScreen(0) replaces it with "Beenden" because the labels
			// differ.
			if (leftCommand == null) {
				leftCommand = new Command("Exit", Command.EXIT, 0);
				addCommand(leftCommand);
				setCommandListener(this);	
			}
		} catch (Exception e) {
			// Nothing
		}
		
		// Primary setup for main menu screen and detection of platform events
		if (screenHeight == 0) {
			screenHeight = getHeight();
			screenWidth = getWidth();
			// Decides whether touch buttons are drawn in the calendar and in the exit box.
			isTouchScreen = super.hasPointerEvents();
			try {
				checkboxImages[0] = Image.createImage("/Opt0.PNG"); // Unselected
				checkboxImages[1] = Image.createImage("/Opt1.PNG"); // Selected
			} catch (IOException ex) {
				// Options are drawn without the images
			}
			// If the platform is not double buffered, create an offscreen buffer
			if (!super.isDoubleBuffered()) {
				needsOffscreen = true;
				// Buffer has the canvas size at construction; paint recreates it when the size
				// changes.
				offscreenImage = Image.createImage(screenWidth, screenHeight);
				offscreenGraphics = offscreenImage.getGraphics();
				offscreenWidth = screenWidth;
				offscreenHeight = screenHeight;
			}
			// Concatenation turns a missing property into the text null, so equals never sees a
			// null value.
			String platformInfo = "-" + System.getProperty("microedition.platform") + "-";
			if (platformInfo.equals("-RIM Wireless Handheld-")) {
				isRimDevice = true;
			}
			// load app settings from record
			byte[] recordData = null;
			RecordStore recordStore = null;
			ByteArrayInputStream byteArrayInputStream = null;
			DataInputStream dataInputStream = null;		
			try {
				// With false the store is not created; a missing store throws a
				// RecordStoreException, which keeps the default settings and leaves both streams
				// null.
				recordStore = RecordStore.openRecordStore(recordStoreName, false);
				recordData = recordStore.getRecord(1);
				recordStore.closeRecordStore();
				byteArrayInputStream = new ByteArrayInputStream(recordData);
				dataInputStream = new DataInputStream(byteArrayInputStream);
				try {
					// Must read in exactly the order saveSettings writes: seven settings followed
					// by five placeholder ints, 48 bytes in all.
					fontSize = dataInputStream.readInt();
					headerBgColor = dataInputStream.readInt();
					headerTextColor = dataInputStream.readInt();
					headerBgIsDark  = dataInputStream.readInt();
					bodyBgColor = dataInputStream.readInt();
					bodyTextColor = dataInputStream.readInt();
					bodyBgIsDark = dataInputStream.readInt();
					// five unused values
					dataInputStream.readInt();					
					dataInputStream.readInt();					
					dataInputStream.readInt();
					dataInputStream.readInt();
					dataInputStream.readInt();
	
					dataInputStream.close();
				} catch (IOException ex) {
					// keep defaults
				}
			} catch (RecordStoreException ex) {
		        // no stored settings
			}
			// Close byte reader
			try {
				// When no store was found the streams are null and close throws, which this catch
				// absorbs.
				dataInputStream.close();
				byteArrayInputStream.close();
			} catch (Exception ignore) {
				// streams were not opened
			}
			// derive the dark/light flags from the palette index
			if (headerBgColor < 16) {
				headerBgIsDark = 1;
			} else {
				headerBgIsDark = 0;
			}
			if (bodyBgColor < 16) {
				bodyBgIsDark = 1;
			} else {
				bodyBgIsDark = 0;
			}
			// Pending copies start equal to the active settings so the settings screen opens
			// showing the current state.
			pendingFontSize = fontSize;
			pendingHeaderBgColor = headerBgColor;
			pendingHeaderTextColor = headerTextColor;
			pendingHeaderBgIsDark = headerBgIsDark;
			pendingBodyBgColor = bodyBgColor;
			pendingBodyTextColor = bodyTextColor;
			pendingBodyBgIsDark = bodyBgIsDark;
			// load the index of where the texts are within the data files
			loadDayIndex();
			// load the texts for today's date
			refreshDate("heute");
			// finish setup of the main screen
			switchScreen(0);
			System.gc();
		}
	}
	// Settings record store routines
	private void saveSettings() {
		// Writes the seven active settings and five zero placeholders as big-endian ints, then
		// replaces the store so it holds exactly one record; in a freshly created store the first
		// added record gets ID 1, which is what the constructor reads.
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		DataOutputStream     dataOutputStream = new DataOutputStream(byteArrayOutputStream);
		try {
			dataOutputStream.writeInt(fontSize);
			dataOutputStream.writeInt(headerBgColor);
			dataOutputStream.writeInt(headerTextColor);
			dataOutputStream.writeInt(headerBgIsDark);
			dataOutputStream.writeInt(bodyBgColor);
			dataOutputStream.writeInt(bodyTextColor);
			dataOutputStream.writeInt(bodyBgIsDark);
			// five unused values
			dataOutputStream.writeInt(0);					
			dataOutputStream.writeInt(0);					
			dataOutputStream.writeInt(0);
			dataOutputStream.writeInt(0);
			dataOutputStream.writeInt(0);
		} catch (IOException ignore) {
			// nothing to save
		}
		// Discard existing settings record
		try {
			// Deleting the whole store instead of overwriting a record keeps the record count at
			// one.
			RecordStore.deleteRecordStore(recordStoreName);
		} catch (RecordStoreException ignore) {
			// no record store yet
		}
		// Make a new settings record
		try {
			byte[] b = byteArrayOutputStream.toByteArray();
			RecordStore recordStore = RecordStore.openRecordStore(recordStoreName, true);
			recordStore.addRecord(b, 0, b.length);
			recordStore.closeRecordStore();
		} catch (RecordStoreException ignore) {
			// settings are not saved
		}
		try {
			dataOutputStream.close();
			byteArrayOutputStream.close();
		} catch (Exception ignore) {
			// nothing to close
		}
	} 
	// ============================
	// Paint, drawing and rendering
	// ============================
	public void paint(Graphics g) {
		// Size is read on each paint, since the canvas can be resized after construction.
		screenHeight = getHeight();
		screenWidth = getWidth();
		// detect size changes so that the layout is recalculated
		if (screenHeight == lastScreenHeight && screenWidth == lastScreenWidth) {
			sizeChanged = false;
		} else {
			sizeChanged = true;
			lastScreenHeight = screenHeight;
			lastScreenWidth = screenWidth;
			// recreate the offscreen buffer for the new size
			if (needsOffscreen && (screenWidth != offscreenWidth || screenHeight != offscreenHeight)) {
				offscreenImage = Image.createImage(screenWidth, screenHeight);
				offscreenGraphics = offscreenImage.getGraphics();
				offscreenWidth = screenWidth;
				offscreenHeight = screenHeight;
			}
		}
		// render offscreen and then onscreen when the platform is single buffered
		if (needsOffscreen) {
			// Drawing into the image and copying it in one drawImage call keeps half-drawn frames
			// off the screen.
			drawScreen(offscreenGraphics);
			g.drawImage(offscreenImage, 0, 0, 0);			
		} else {
			drawScreen(g);
		}
	}

	/**
	 * Draws the body background, the header, the content of the current screen, the scrollbar and
	 * finally any open modal box, so overlays always cover the page beneath them; it also
	 * refreshes lineHeight, visibleLineCount and all hit rectangles.
	 */
	private void drawScreen(Graphics g) {
		String currentHeading = "";
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, fontSize));
		// the header height follows the chosen font size
		headerHeight = g.getFont().getHeight() + 2;
		if (currentScreen == 6) {
			// The settings screen always uses the medium font on white, independent of the chosen
			// font size.
			g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
			lineHeight = g.getFont().getHeight() + 3;
			visibleLineCount = (screenHeight - headerHeight) / lineHeight;			
			g.setColor(0xFF, 0xFF, 0xFF);		
			g.fillRect(0, headerHeight - 1, screenWidth, screenHeight);
		} else	{
			g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, fontSize));
			lineHeight = g.getFont().getHeight();
			// Whole lines that fit below the header; for example a height of 320, a header of 20
			// and lines of 20 give 15.
			visibleLineCount = (screenHeight - headerHeight) / lineHeight;			
			g.setColor(paletteColors[bodyBgColor]);
			g.fillRect(0, headerHeight - 1, screenWidth, screenHeight);
		}

		// Draw header, common to all screens
		currentHeading = screenTitles[currentScreen];
		g.setColor(paletteColors[headerBgColor]);
		g.fillRect(0, 0, screenWidth, headerHeight - 1);
		g.setColor(paletteColors[headerTextColor]);
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, fontSize));
		g.drawString(currentHeading, screenWidth / 2, 0, Graphics.TOP | Graphics.HCENTER);
		// if the header is the same colour as the body, then delineate the header with a separator
		if (headerBgColor == bodyBgColor) {			
			g.setColor(127, 127, 127);
			g.drawLine(0, headerHeight - 2, screenWidth, headerHeight - 2);
		}
		
		if (currentScreen == 0) {
			// Draw the main menu
			if (layoutState == 0 || sizeChanged) {
				// Menu layout is trivial: one line per item, reset only when the screen was
				// switched or resized.
				lineCount = menuItems.length;
				firstVisibleLine = 0;
				layoutState = 1;
			}
			g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, fontSize));
			int y = headerHeight;
			// Moves the window so the selection stays between firstVisibleLine and
			// firstVisibleLine + visibleLineCount - 1; with 5 visible lines and selection 6 the
			// window starts at 2.
			if (menuSelection < firstVisibleLine) {
				firstVisibleLine = menuSelection;
			}
			if (menuSelection > firstVisibleLine + visibleLineCount - 1) {
				firstVisibleLine = menuSelection - visibleLineCount + 1;
			}
			g.setColor(paletteColors[bodyTextColor]);
			for (int i = firstVisibleLine; i < lineCount; i++) {
				if (i == menuSelection) {
					// The selected item is drawn inverted, text color as fill and background color
					// as text.
					g.setColor(paletteColors[bodyTextColor]);
					g.fillRect(1, y, screenWidth - 2, lineHeight);
					g.setColor(paletteColors[bodyBgColor]);
					g.drawString(menuItems[i], 2, y, Graphics.LEFT | Graphics.TOP);
					g.setColor(paletteColors[bodyTextColor]);	
				} else {
					g.drawString(menuItems[i], 2, y, Graphics.LEFT | Graphics.TOP);
				}
				y += lineHeight;
				// If we're going to draw off screen then force the for loop to exit.
				if (y > screenHeight) {
					// Setting i to lineCount ends the loop once the next line would start below
					// the screen.
					i = lineCount;
				}
			}
		} else if (currentScreen == 6) {
			if (layoutState == 0 || sizeChanged) {
				// The settings screen has six lines: font label, font sizes, header label, header
				// sample, body label, body sample; cursorLineForOption maps options onto these
				// numbers.
				lineCount = 6;
				firstVisibleLine = 0;				
				layoutState = 1;
				optionCursorPos = 0;
				optionIndex = 0;
			}
			g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
			// Local value shadowing the field, computed with the same formula as the field above.
			int lineHeight = g.getFont().getHeight() + 3;
			int y = headerHeight;
			if (optionCursorPos < firstVisibleLine) {
				firstVisibleLine = optionCursorPos;
			}			
			// Index of the last line that fits, relative to firstVisibleLine; when optionCursorPos
			// lies past it, the window scrolls so that line becomes the last one shown.
			int lastVisibleLine = ((screenHeight - headerHeight) / lineHeight) - 1;			
			if (optionCursorPos > lastVisibleLine + firstVisibleLine) {
				firstVisibleLine = optionCursorPos - lastVisibleLine;
			}
			// Vertically centres an 11-pixel-high checkbox in the line.
			int indicatorOffset = (lineHeight - 11) / 2;
			String backCaption = 	"Farbe ...";
			// The color samples are the caption width plus 8 pixels of padding.
			int backWidth = 8 + g.getFont().stringWidth(backCaption);
			// First line label
			if (firstVisibleLine == 0) {
				g.setColor(0);				
				g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
				g.drawString("Schriftgröße:", 2, y, Graphics.LEFT | Graphics.TOP);
				y += lineHeight;
			}
			// second line: the three font sizes
			if (firstVisibleLine <= 1) {
				g.setColor(0);
				String demoString = "Ab";
				if (screenWidth < 110) {
					demoString = "A"; // Narrow								
				}
				if (screenWidth > 130) {
					demoString = "Abc"; // Wide								
				}
				int sx = 3;
				int fontSizeVector[] = {Font.SIZE_SMALL, Font.SIZE_MEDIUM, Font.SIZE_LARGE};
				// Each font cell holds a 3-pixel gap, a 14-pixel checkbox slot and the demo text
				// in its own size; hit areas 0 to 2 are stored in the same order as optionIndex 0
				// to 2.
				for (int i = 0; i < 3; i++) {
					sx += 3;
					int originX = sx;
					int checkbox = 0;
					if (pendingFontSize == fontSizeVector[i]) {
						checkbox = 1;
					}
					g.drawImage(checkboxImages[checkbox], sx, y + indicatorOffset, Graphics.TOP | Graphics.LEFT);
					sx += 14;
					g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, fontSizeVector[i] ));
					// Centres the demo text, whose height differs per size, within the medium
					// line.
					g.drawString(demoString, sx, y + ((lineHeight - g.getFont().getHeight()) / 2), Graphics.LEFT | Graphics.TOP);
					sx += g.getFont().stringWidth(demoString) + 3;
					// draw a box around the selected option
					if (optionIndex == i) {
						int cellWidth = sx - originX + 3;
						g.drawRect(originX - 3, y, cellWidth, lineHeight);
						g.drawRect(originX - 2, y + 1, cellWidth - 2, lineHeight - 2);
					}
					// set the clickable boundary for this cell
					hitLeft[i] = originX - 3;
					hitTop[i] = y;
					// The right edge works out to sx, the x after the demo text and its 3-pixel
					// gap.
					hitRight[i] = originX - 3 + (sx - originX + 3);
					hitBottom[i] = y + lineHeight;					
				}
				y += lineHeight;
			}
			// Header and body colors
			for (int i = 0; i < 2; i++) {
				// i is 0 for the header and 1 for the body; each label and sample line is shown
				// only while firstVisibleLine has not passed its line number 2, 3, 4 or 5.
				if (y < screenHeight && (i == 0 && firstVisibleLine <= 2 || i == 1 && firstVisibleLine <= 4)) {
					String optionString;
					if (i == 0) {
						optionString = "Fenstertitel:";
					} else {
						optionString = "Datentext:";
					}
					g.setColor(0);				
					g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
					g.drawString(optionString, 2, y, Graphics.LEFT | Graphics.TOP);
					y += lineHeight;
				}
				if (y < screenHeight && (i == 0 && firstVisibleLine <= 3 || i == 1 && firstVisibleLine <= 5)) {
					g.setColor(0);				
					g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
					int colorSelection;
					if (i == 0) {
						colorSelection = pendingHeaderBgColor;
					} else {
						colorSelection = pendingBodyBgColor;
					}
					// a light background sample gets a black frame
					if (i == 0 && pendingHeaderBgIsDark == 0 || i == 1 && pendingBodyBgIsDark == 0) {
						g.setColor(0);
						g.drawRect(4, y + 1, backWidth + 1, lineHeight - 3);
						g.setColor(paletteColors[colorSelection]);
						g.fillRect(5, y + 2, backWidth, lineHeight - 4);
					} else {							
						g.setColor(paletteColors[colorSelection]);
						g.fillRect(4, y + 1, backWidth + 2, lineHeight -2);
					}
					// text color of the sample
					if (i == 0) {
						colorSelection = pendingHeaderTextColor;
					} else {
						colorSelection = pendingBodyTextColor;
					}
					g.setColor(paletteColors[colorSelection]);
					g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
					g.drawString(backCaption, 8, y + 1, Graphics.LEFT | Graphics.TOP);
					g.setColor(0);
					// Focus frame for options 3 and 4; the inner white line separates the frame
					// from the color sample.
					if (i == 0 && optionIndex == 3 || i == 1 && optionIndex == 4) {							
						g.drawRect(3, y, backWidth + 4, lineHeight);
						g.drawRect(4, y + 1, backWidth + 2, lineHeight - 2);
						g.setColor(0xff, 0xff, 0xff);
						g.drawRect(5, y + 2, backWidth, lineHeight - 4);
					}
					// set the clickable boundary for this sample
					hitLeft[i + 3] = 3;
					hitTop[i + 3] = y;
					hitRight[i + 3] = 3 + (backWidth + 4);
					hitBottom[i + 3] = y + lineHeight;					
					y += lineHeight;
				}
			}
		} else {
			// Text screens
			// Layout runs once after a screen change, a new date or a size change. switchScreen
			// and closeCalendar clear layoutState, and paint sets sizeChanged.
			if (layoutState == 0 || sizeChanged) {
				// Line breaking. Words are separated by blanks and may start with the
				// signal characters % (new line), # (empty line), ~ (plain) and $ (bold).
				String text = screenTexts[currentScreen];
				// fontStyle 0 or 1 selects both lineFont and blankWidth, and equals
				// Font.STYLE_PLAIN and Font.STYLE_BOLD, so lineStyles can later be passed straight
				// to Font.getFont.
				Font[] lineFont = new Font[2];
				g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, fontSize));
				lineFont[0] = g.getFont();
				g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, fontSize));
				lineFont[1] = g.getFont();			
				int[] blankWidth = new int[2]; 
				blankWidth[0] = lineFont[0].stringWidth(" ");
				blankWidth[1] = lineFont[1].stringWidth(" ");
				int fontStyle = 0;
				// lineWidth is the x where the next word would start; it begins at 2, the x at
				// which lines are drawn, and lines may reach up to screenWidth - 5.
				int maxWidth = screenWidth - 5; 		
				int lineWidth = 2;
				lineCount = 0;
				int offset = 0;
				lineStarts[0] = 0;
				// offset is the start of the current word and each pass handles the word ending at
				// the next blank; text after the last blank is not measured but still ends up in
				// the last line, because the end marker is the text length.
				for (int blankPos = text.indexOf(" ", 0); blankPos > 0; blankPos = text.indexOf(" ", offset)) {
					// Consecutive blanks give an empty word, which is skipped.
					if (blankPos > offset) {
						String word = text.substring(offset, blankPos);
						// Only the first character is checked, and the prefixes are handled in the
						// order %, #, ~, $, each stripped before the next test; "%$Herr" starts a
						// new line, switches to bold and leaves the word "Herr".
						String checkChar = word.substring(0, 1);
						if (checkChar.equals("%")) {
							// manual line break
							lineCount++;
							// The new line starts at the signal character itself; the drawing loop
							// skips signal characters at line starts.
							lineStarts[lineCount] = offset;
							lineStyles[lineCount] = (byte) fontStyle;
							lineWidth = 2;
							word = word.substring(1);
							checkChar = word.substring(0, 1);
						}
						if (checkChar.equals("#")) {
							// empty line, marked by -1
							lineCount++;
							// A # yields a -1 entry for an empty line followed by a real line
							// starting at this word.
							lineStarts[lineCount] = -1;
							lineCount++;
							lineStarts[lineCount] = offset;
							lineStyles[lineCount] = (byte) fontStyle;
							lineWidth = 2;
							word = word.substring(1);
							checkChar = word.substring(0, 1);
						}
						if (checkChar.equals("~")) {
							// the next words are plain
							fontStyle = 0;
							word = word.substring(1);
							checkChar = word.substring(0, 1);
						}
						if (checkChar.equals("$")) {
							// the next words are bold
							fontStyle = 1;
							word = word.substring(1);
						}
						// Measured in the style in force after the prefixes, so a $ word is
						// measured bold.
						int wordWidth = lineFont[fontStyle].stringWidth(word);
						lineStyles[lineCount] = (byte) fontStyle;
						// nextOffset is the right edge if the word is appended; with maxWidth 235,
						// lineWidth 200 and a word of 40 it is 240, so the word moves to a new
						// line whose width becomes 40 + 2 + one blank.
						int nextOffset = lineWidth +  wordWidth;
						if (nextOffset < maxWidth) {
							lineWidth = nextOffset + blankWidth[fontStyle];
						} else if (nextOffset >= maxWidth && wordWidth < maxWidth - 2) {
							// word fits into a new line
							lineCount++;
							lineStarts[lineCount] = offset;
							lineStyles[lineCount] = (byte) fontStyle;
							lineWidth = wordWidth + 2 + blankWidth[fontStyle];
						} else {
							// word is wider than a line and gets split
							int partWidth = wordWidth;
							String restWord = word;
							String trailingPart = "";
							int newLineWidth;
							// If at least the width of "aaa" is still free, the current line is
							// filled; otherwise the split starts on a fresh line.
							if (lineWidth + lineFont[fontStyle].stringWidth("aaa") < maxWidth - 2) {
								newLineWidth = maxWidth - 2 - lineWidth;
							} else {
								newLineWidth = maxWidth - 2;
								// start a new line
								lineCount++;
								lineStarts[lineCount] = offset;
								lineStyles[lineCount] = (byte) fontStyle;
								lineWidth = 2;
							}
							boolean again = true;
							// At most ten passes; passes after the first use the full line width,
							// and the continue below runs another pass while the remainder is
							// still wider than a line.
							for (int pass = 0; pass <= 9 && again; pass++) {
								if (pass != 0) {
									newLineWidth = maxWidth - 2;
								}
								while (partWidth > newLineWidth) {
									trailingPart = restWord.substring(restWord.length() - 1) + trailingPart;
									restWord = restWord.substring(0, restWord.length() - 1);
									partWidth = lineFont[fontStyle].stringWidth(restWord);
								}								
								// add part to end of line
								lineWidth = lineWidth + partWidth + blankWidth[fontStyle];
								if (trailingPart.length() > 0) {
									// the remainder starts a new line
									lineCount++;
									// Advancing offset by the placed characters makes the new line
									// start inside the word.
									offset += restWord.length();
									lineStarts[lineCount] = offset;
									lineStyles[lineCount] = (byte) fontStyle;
									lineWidth = 2;
									partWidth = lineFont[fontStyle].stringWidth(trailingPart);
									if (partWidth >= maxWidth - 2) {
										restWord = trailingPart;
										trailingPart = "";
										continue;
									}
									lineWidth = partWidth + 2 + blankWidth[fontStyle];
								}
								again = false;
							}
						}
					}
					// The next word starts right after the blank.
					offset = blankPos + 1;
				}
				// End marker after the last line, then the last index becomes a count.
				lineStarts[lineCount + 1] = text.length();
				layoutState = 1;
				lineCount = lineCount + 1;
				firstVisibleLine = 0;
				System.gc();
			}
			
			// Draw the page
			g.setColor(paletteColors[bodyTextColor]);
			g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, fontSize));
			// Signal characters are skipped at line starts when drawing, since lineStarts points
			// at them.
			String fontSignalCharacters = "#%~$";
			int y = headerHeight;
			int currentStyle = 0;
			for (int line = firstVisibleLine; line < lineCount; line++) {
				// lines marked by -1 stay empty
				if (lineStarts[line] >= 0) {
					// A line ends where the next one starts; if the next entry is an empty-line
					// marker, the entry after it gives the end.
					int newOffset = lineStarts[line + 1];
					if (newOffset < 0) {
						// the next line is an empty line
						newOffset = lineStarts[line + 2];
					}
					int offset = lineStarts[line];
					// skip the signal characters
					String checkChar = screenTexts[currentScreen].substring(offset, offset + 1);
					while (fontSignalCharacters.indexOf(checkChar) >= 0) {
						offset++;
						checkChar = screenTexts[currentScreen].substring(offset, offset + 1);                        
					}

					// The line text includes the blank that ended its last word.
					String writeString = screenTexts[currentScreen].substring(offset, newOffset);                    

					// check if the bold state has changed
					if (lineStyles[line] != currentStyle) {
						currentStyle = lineStyles[line];
						g.setFont(Font.getFont(Font.FACE_SYSTEM, lineStyles[line], fontSize));
					}
					g.drawString(writeString, 2, y, Graphics.LEFT | Graphics.TOP);
				}
				y += lineHeight;
				// If we're going to draw off screen then stop iterating
				if (y > screenHeight) {
					line = lineCount;
				}		
			}
		}
		// Scrollbar
		if (visibleLineCount < lineCount) {
			int scrollBarBg = bodyBgColor;
			if (currentScreen	== 6) {
				// The settings screen uses fixed palette entries 16 and 0 for the track and thumb
				// rather than the user's body colors.
				scrollBarBg = 16;
			}
			g.setColor(paletteColors[scrollBarBg]);
			g.fillRect(screenWidth - 6, headerHeight, 6, screenHeight - headerHeight - 1);
			g.setColor(127, 127, 127); // grey frame
			g.drawRect(screenWidth - 5, headerHeight, 3, screenHeight - headerHeight - 2);

			int thumbY = 0, thumbHeight = 0;
			int unscrolledLineCount = lineCount - visibleLineCount;
			if (unscrolledLineCount <= 0) {
				thumbHeight = screenHeight - headerHeight - 2;
				thumbY = headerHeight + 1;
			} else {
				// Thumb height is the track divided by the hidden line count, at least 4 pixels;
				// for a 300-pixel track, 40 lines and 15 visible, 25 lines are hidden and the
				// thumb is 12 high.
				thumbHeight = (screenHeight - headerHeight - 2) / unscrolledLineCount;
				if (thumbHeight < 4) {
					thumbHeight = 4;
				}
				if (thumbHeight >= screenHeight - headerHeight - 2) {
				thumbHeight = screenHeight - headerHeight - 2 - lineHeight;
				}
				// Space per line in 100ths of a pixel
				int thumbSteps = ((screenHeight - headerHeight - 2 - thumbHeight) * 100) / unscrolledLineCount;
				int thumbYMax = screenHeight - 2 - thumbHeight;
				// At the end of the text the thumb is pinned to the bottom so integer rounding
				// leaves no gap.
				if (firstVisibleLine + visibleLineCount >= lineCount) {
					// end of the text
					thumbY = thumbYMax;
				} else {
				thumbY = ((thumbSteps * firstVisibleLine) / 100) + headerHeight;
				if (thumbY < headerHeight + 1) {
					thumbY = headerHeight + 1;
				}
					if (thumbY > thumbYMax) {
						thumbY = thumbYMax;
					}
				}
			}
			int thumbColor = bodyTextColor;
			if (currentScreen	== 6) {
				thumbColor = 0;
			}
			g.setColor(paletteColors[thumbColor]);
			g.fillRect(screenWidth - 5, thumbY, 3, thumbHeight);
		}
			
		if (currentScreen == 0 && exitConfirmOpen == true) {
			// Draw exit program box on the home screen
			String buttonCaption = "Programm";
			g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, fontSize));
			// measure box size
			int boxWidth = g.getFont().stringWidth(buttonCaption) + lineHeight + lineHeight;
			int fontHeight = g.getFont().getHeight();
			int boxHeight = fontHeight + fontHeight + lineHeight + lineHeight;
			// Position box and limit sizes to canvas
			if (boxWidth > screenWidth - 4) {
				boxWidth = screenWidth - 4;
			}
			int boxLeft = (screenWidth - boxWidth) / 2;    
			int boxTop;			
			// Centred in the area below the header when it fits there, otherwise in the whole
			// screen.
			if (boxHeight < screenHeight - headerHeight) {
				boxTop = headerHeight + (screenHeight - headerHeight - boxHeight) / 2;
			} else {
				boxTop = (screenHeight - boxHeight) / 2;    
			}
			// record clicking boundaries
			buttonLeft[0] = boxLeft;
			buttonTop[0] = boxTop;
			buttonRight[0] = boxLeft + boxWidth;
			buttonBottom[0] = boxTop + boxHeight;
			// Background rectangle
			g.setColor(paletteColors[bodyBgColor]);
			g.fillRect(boxLeft - 2, boxTop - 2, boxWidth + 4, boxHeight + 4);
			g.setColor(paletteColors[bodyTextColor]);			
			g.drawRect(boxLeft + 1, boxTop + 1, boxWidth - 1, boxHeight - 1);
			g.setColor(paletteColors[bodyTextColor]);
			g.drawRect(boxLeft - 1, boxTop - 1, boxWidth, boxHeight);
			g.setColor(paletteColors[bodyBgColor]);
			g.fillRect(boxLeft, boxTop, boxWidth - 1, boxHeight - 1);
			int y = boxTop;
			if (isTouchScreen) {
				// On touch screens the text moves up half a line to leave room for the marks at
				// the bottom.
				y -= (lineHeight / 2);
			}
			g.setColor(paletteColors[bodyTextColor]);
			g.drawString("Programm", screenWidth / 2, y + lineHeight, Graphics.TOP | Graphics.HCENTER);
			g.drawString("beenden?", screenWidth / 2, y + lineHeight + lineHeight, Graphics.TOP | Graphics.HCENTER);
			if (isTouchScreen) {
				// ok cancel buttons
				drawOkCancelMarks(boxLeft - 2, boxTop + 2, boxWidth + 5, boxHeight, lineHeight, g);
			}
		}

		// Draw the calendar picker as a modal dialog box
		if (currentScreen > 0 && currentScreen < 5 && datePickerOpen == true) {	
			drawCalendar(g);
			if (dialogOpen == true) {
				drawNumberMenu(g);
			}
		}			
		// Draw the theme color picker as a modal dialog box
		if (currentScreen == 6 && colorPickerOpen == true) {
			drawColorPicker(g);
		}	
	} 
	// =====================================
	// Highly tailored screen rendering code
	// =====================================
	private void drawCalendar(Graphics g) {
		// NOTE: day and month are starting from one not zero
		int calendarFontSize = fontSize;
		int cellWidth = 0, cellHeight = 0;
		int pickerWidth = 0, pickerHeight = 0, textY = 0;
		boolean success = false;
		int rows = 8;
		if (isTouchScreen) {
			rows = 9;	
		}
		// shrink the font until the calendar fits on the screen
		while (success == false) {
			// Tries the large, medium and small fonts (16, 0, 8) in turn. If even the small font
			// does not fit, the cells shrink below. Only calendarFontSize changes; fontSize stays.
			g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, calendarFontSize));
			cellWidth = g.getFont().stringWidth("Do") + 9;
			pickerWidth = cellWidth * 7 + 9;    
			textY = g.getFont().getHeight();
			cellHeight = textY;
			pickerHeight = textY * rows + 9;    
			if (pickerWidth <= screenWidth && pickerHeight <= screenHeight) {
				success = true;
			} else if (calendarFontSize == Font.SIZE_LARGE) {
				calendarFontSize = Font.SIZE_MEDIUM;
			} else if (calendarFontSize == Font.SIZE_MEDIUM) {
				calendarFontSize = Font.SIZE_SMALL;
			} else {
				success = true;
			}
		}
		// If even the small font does not fit, the cells are cut to the screen and the text may
		// exceed them.
		if (pickerWidth > screenWidth) {
			cellWidth = (screenWidth - 9) / 7;
			pickerWidth = cellWidth * 7 + 9;
		}
		if (pickerHeight > screenHeight) {
			cellHeight = (screenHeight - 9) / rows;
			pickerHeight = cellHeight * rows + 9;
		}

		// Calendar top coordinate
		int pickerTop = 0;
		if (pickerHeight < screenHeight - headerHeight) {
			pickerTop = headerHeight + (screenHeight - headerHeight - pickerHeight) / 2;
		} else {
			pickerTop = (screenHeight - pickerHeight) / 2;    
		}

		int pickerLeft = (screenWidth - pickerWidth) / 2;
		// Strings are anchored HCENTER, so x positions are cell centres.
		int midCell = cellWidth / 2;
		// Zero unless the cell height was cut below the font height above.
		int baselineAdjust = (cellHeight - textY) / 2;
		
		// Store variables for use by pointer events
		this.cellWidth = cellWidth;
		this.cellHeight = cellHeight;
		gridLeft = pickerLeft;
		gridTop = pickerTop;

		// Background and box border
		g.setColor(paletteColors[bodyBgColor]);
		g.fillRect(pickerLeft, pickerTop, pickerWidth - 1, pickerHeight);
		g.setColor(paletteColors[bodyTextColor]);
		g.drawRect(pickerLeft + 3, pickerTop + 3, pickerWidth - 5 - 1, pickerHeight - 5);
		g.setColor(paletteColors[bodyBgColor]);    
		g.fillRect(pickerLeft + 1, pickerTop + 1, pickerWidth - 3 - 1, pickerHeight - 3);
		g.setColor(paletteColors[bodyTextColor]);
		g.drawRect(pickerLeft + 1, pickerTop + 1, pickerWidth - 4 - 1, pickerHeight - 4);

		// Month name
		int monthY = pickerTop + 4;
		// Month names sit in fixed 9-character slots; month m uses characters m*9-9 to m*9, so 3
		// gives characters 18 to 27, trimmed to "März".
		String monthNames = "Januar   Februar  März     April    Mai      Juni     Juli     August   SeptemberOktober  November Dezember ";
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, calendarFontSize));
		g.drawString(monthNames.substring(selectedMonth * 9 - 9, selectedMonth * 9).trim(), screenWidth / 2, monthY, Graphics.TOP | Graphics.HCENTER);

		// Weekday headers, Monday first
		String dayNames = 	"SoMoDiMiDoFrSaSo";
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_UNDERLINED, calendarFontSize));
		int y = monthY + cellHeight;
		int x = pickerLeft + 4 + midCell;
		for (int slot = 1; slot <= 7; slot++) {
			// Two-character slots. slot from 1 to 7 reads slots 1 to 7, so the row starts with
			// Monday and ends with the second "So".
			g.drawString(dayNames.substring(slot << 1, (slot << 1) + 2), x, y, Graphics.TOP | Graphics.HCENTER);
			x += cellWidth;
		}

		// Days of month
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, calendarFontSize));
		// Day 1 starts in column firstWeekdayOffset and i tracks the column; with offset 4, days 1
		// to 3 fill columns 4 to 6, then i passes 6 and day 4 starts the next row at column 0.
		x = pickerLeft + 4 + midCell + (firstWeekdayOffset * cellWidth);
		y += cellHeight;
		int i = firstWeekdayOffset;
		for (int day = 1; day <= daysInMonth[selectedMonth]; day++) {
			if (day == selectedDay) {
				g.drawRect(x - midCell - 1, y - baselineAdjust, cellWidth, cellHeight);
			}
			g.drawString(String.valueOf(day), x, y, Graphics.TOP | Graphics.HCENTER);
			i += 1;
			if (i > 6) {
				i = 0;
				y += cellHeight;
				x = pickerLeft + 4 + midCell;
			} else {
				x += cellWidth;
			}
		}

		// Touch controls
		if (isTouchScreen) {
			// The "Heute" caption sits in the ninth row, below eight rows of cells.
			g.drawString("Heute", screenWidth / 2, pickerTop + 4 + (cellHeight << 3) + 2, Graphics.TOP | Graphics.HCENTER);

			// Left arrow head
			int arrowLeft = pickerLeft + 5;
			int arrowTop = pickerTop + 5;
			// Arrow head height scales with the font, for instance textY 14 gives 5; each step
			// draws a vertical line one pixel longer, forming a triangle.
			int arrowHeight = textY * 10 / 14 / 2;
			int xOffset = 0;
			for (int arrowY = arrowHeight; arrowY >= 0; arrowY--) {
				g.drawLine(arrowLeft + xOffset, arrowTop + arrowY, arrowLeft + xOffset, arrowTop + arrowHeight + xOffset);
				xOffset++;
			}

			// Left arrow tail
			int arrowTailLength = (arrowHeight << 1) / 3;
			int arrowTailHalf = (arrowHeight << 1) / 4 / 2;
			g.fillRect(arrowLeft + xOffset, arrowTop + arrowHeight - arrowTailHalf, arrowTailLength, (arrowTailHalf << 1) + 1);

			// Right arrow head (mirror)
			int arrowRight = pickerLeft + pickerWidth - 9 + 1;
			int mirrorOffset = 0;
			for (int arrowY = arrowHeight; arrowY >= 0; arrowY--) {
				g.drawLine(arrowRight - mirrorOffset, arrowTop + arrowY, arrowRight - mirrorOffset, arrowTop + arrowHeight + mirrorOffset);
				mirrorOffset++;
			}

			// Right arrow tail
			g.fillRect(arrowRight - mirrorOffset - arrowTailLength + 1, arrowTop + arrowHeight - arrowTailHalf, arrowTailLength, (arrowTailHalf << 1) + 1);

			// Ok cancel buttons
			drawOkCancelMarks(pickerLeft, pickerTop, pickerWidth, pickerHeight, textY, g);	
		}
		
	}

	/**
	 * Draws a cross at the lower right and a check mark at the lower left of the given box, each
	 * stroke made of three 1-pixel lines side by side; / binds before <<, so textY 14 gives a
	 * stroke length of (14 / 4) * 2 + 1 = 7.
	 */
	private static void drawOkCancelMarks(int x, int y, int width, int height, int textY, Graphics g) {
		int rightX = x + width - 9 + 1;
		int bottomY = y + height - 9 + 2;
		int arrowLength = (textY / 4 << 1) + 1;
		// Cross at the bottom right, first stroke
		g.drawLine(rightX, bottomY, rightX - arrowLength, bottomY - arrowLength);
		g.drawLine(rightX - 1, bottomY, rightX - arrowLength - 1, bottomY - arrowLength);
		g.drawLine(rightX - 2, bottomY, rightX - arrowLength - 2, bottomY - arrowLength);
		// Cross, second stroke
		g.drawLine(rightX - arrowLength, bottomY, rightX, bottomY - arrowLength);
		g.drawLine(rightX - arrowLength - 1, bottomY, rightX - 1, bottomY - arrowLength);
		g.drawLine(rightX - arrowLength - 2, bottomY, rightX - 2, bottomY - arrowLength);
		
		// Check mark at the bottom left
		int leftX = x + 5;
		int leftArrowLength = arrowLength / 2 + 1;
		g.drawLine(leftX + leftArrowLength, bottomY, leftX, bottomY - leftArrowLength);
		g.drawLine(leftX + leftArrowLength, bottomY, leftX + leftArrowLength + arrowLength, bottomY - arrowLength);
		g.drawLine(leftX + leftArrowLength + 1, bottomY, leftX + 1, bottomY - leftArrowLength);
		g.drawLine(leftX + leftArrowLength + 1, bottomY, leftX + leftArrowLength + arrowLength + 1, bottomY - arrowLength);
		g.drawLine(leftX + leftArrowLength + 2, bottomY, leftX + 2, bottomY - leftArrowLength);
		g.drawLine(leftX + leftArrowLength + 2, bottomY, leftX + leftArrowLength + arrowLength + 2, bottomY - arrowLength);
	}
	/**
	 * Draws the color picker box: light and dark options on top, a preview of header and body at
	 * the right with an arrow at the part being edited, and two grids of 8 by 2 cells for the
	 * background (H) and text (S) colors, recording hit areas 5 to 8 and the cell size for
	 * pointerPressed.
	 */
	private void drawColorPicker(Graphics g) {
		int narrowAdjust = 0;
		int heightCapped = 0;
		// On narrow screens narrowAdjust tightens several gaps by a few pixels.
		if (screenWidth < 120) {
			narrowAdjust = 2;
	  	}
	  	g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
	  	int labelWidth = g.getFont().stringWidth("H:");
	  	g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
	  	int sampleWidth = g.getFont().stringWidth("A");
	  	int fontHeight = g.getFont().getHeight();
	  	// size of a color cell
	  	int gridCellWidth = (screenWidth - 32 - sampleWidth - labelWidth + narrowAdjust * 3 - 2) / 8;
	  	if (gridCellWidth < 6) {
	  		gridCellWidth = 6;
	  	}
	  	if (gridCellWidth > sampleWidth << 1) {
	  		gridCellWidth = sampleWidth << 1;
	  	}
	  	// Four cell rows (two per grid) share the remaining height, clamped to 13 up to fontHeight
	  	// + 6; heightCapped records the cap and later thickens the choice marker.
	  	int gridRowHeight = (screenHeight - headerHeight - 23 - fontHeight + narrowAdjust * 3) / 4;
	  	if (gridRowHeight < 13) {
	  		gridRowHeight = 13;
	  	}
	  	if (gridRowHeight > fontHeight + 6) {
	  		gridRowHeight = fontHeight + 6;
	  		heightCapped = 1;
	  	}
	  	int boxWidth = (gridCellWidth << 3) + 2 + 32 + sampleWidth + labelWidth - narrowAdjust * 3;
	  	int boxHeight = (gridRowHeight << 2) + 20 + fontHeight - narrowAdjust * 3;
	  	int boxLeft = (screenWidth - boxWidth) / 2;
	  	int boxTop;
	  	// Centred below the header when it fits, otherwise in the whole screen.
	  	if (boxHeight <= screenHeight - headerHeight) {
	  		boxTop = (screenHeight - headerHeight - boxHeight) / 2 + headerHeight;
	  	} else {
	  		boxTop = (screenHeight - boxHeight) / 2;
	  	}
	  	// Background rectangle
	  	g.setColor(0xff, 0xff, 0xff);
	  	g.fillRect(boxLeft, boxTop, boxWidth, boxHeight);
	  	// Box border and shadow
	  	g.setColor(0);
	  	g.drawRect(boxLeft + 1, boxTop + 1, boxWidth - 4, boxHeight - 4);
	  	int shadowX = boxLeft + boxWidth - 2;
	  	g.drawLine(shadowX, boxTop + 3, shadowX, boxTop + boxHeight - 2);
	  	int shadowY = boxTop + boxHeight - 2;
	  	g.drawLine(boxLeft + 3, shadowY, boxLeft + boxWidth - 2, shadowY);
	  	// First option: light background
	  	int checkbox;
	  	// editBgIsDark 0 checks the first option and 1 the second.
	  	if (editBgIsDark == 0) {
	  		checkbox = 1;
	  	} else {
	  		checkbox = 0;
	  	}
	  	int baseX = boxLeft + 7;
	  	int offsetY = (fontHeight - 11) / 2;
	  	int baseY = boxTop + 5;
	  	g.drawImage(checkboxImages[checkbox], baseX, baseY + offsetY, Graphics.TOP | Graphics.LEFT);
	  	baseX += 14;
	  	g.drawRect(baseX, baseY, sampleWidth + 4, fontHeight);
	  	g.drawString("A", baseX + 3, baseY, Graphics.LEFT | Graphics.TOP);
	  	if (selectedCell == 0) {
	  		g.drawRect(boxLeft + 4, boxTop + 4, sampleWidth + 22, fontHeight + 2);
	  		g.drawRect(boxLeft + 5, boxTop + 5, sampleWidth + 20, fontHeight);
	  	}
	  	// Hit areas 5 and 6 correspond to selectedCell 0 and 1; pointerPressed subtracts 5.
	  	hitLeft[5] = boxLeft + 4;
	  	hitTop[5] = boxTop + 4;
	  	hitRight[5] = boxLeft + 4 + (sampleWidth + 22);
	  	hitBottom[5] = boxTop + 4 + (fontHeight + 2);
	  	
	  	// Second option: dark background
	  	int darkOptionX = baseX + sampleWidth + 12 - narrowAdjust;
	  	if (editBgIsDark == 0) {
	  		checkbox = 0;
	  	} else {
	  		checkbox = 1;
	  	}
	  	g.drawImage(checkboxImages[checkbox], darkOptionX, baseY + offsetY, Graphics.TOP | Graphics.LEFT);
	  	darkOptionX += 14;
	  	g.fillRect(darkOptionX, baseY, sampleWidth + 5, fontHeight + 1);
	  	g.setColor(0xff, 0xff, 0xff);
	  	g.drawString("A", darkOptionX + 3, baseY, Graphics.LEFT | Graphics.TOP);
	  	if (selectedCell == 1) { 
	  		g.setColor(0);
	  		g.drawRect(boxLeft + 30 + sampleWidth - narrowAdjust, boxTop + 4, sampleWidth + 22, fontHeight + 2);
	  		g.drawRect(boxLeft + 31 + sampleWidth - narrowAdjust, boxTop + 5, sampleWidth + 20, fontHeight);
	  	}
	  	hitLeft[6] = boxLeft + 30 + sampleWidth - narrowAdjust;
	  	hitTop[6] = boxTop + 4;
	  	hitRight[6] = boxLeft + 30 + sampleWidth - narrowAdjust + (sampleWidth + 22);
	  	hitBottom[6] = boxTop + 4 + (fontHeight + 2);
	  	
	  	// Preview of header and body at the right side
	  	int previewX = boxLeft + boxWidth - 12 - sampleWidth + (narrowAdjust << 1);
	  	int previewY = boxTop + 5;
	  	g.setColor(0);
	  	g.drawRect(previewX, previewY, sampleWidth + 6 - (narrowAdjust << 1), boxHeight - 12);
	  	int colorChoice;
	  	if (optionTarget == 0) {
	  		colorChoice = editBgColor;
	  	} else {
	  		colorChoice = pendingHeaderBgColor;
	  	}
	  	g.setColor(paletteColors[colorChoice]);
	  	g.fillRect(previewX + 1, previewY + 1, sampleWidth + 5 - (narrowAdjust << 1), fontHeight);
	  	if (optionTarget == 0) {
	  		colorChoice = editTextColor;
	  	} else {
	  		colorChoice = pendingHeaderTextColor;
	  	}
	  	g.setColor(paletteColors[colorChoice]);
	  	g.drawString("A", previewX + 4 - narrowAdjust, previewY, Graphics.LEFT | Graphics.TOP);
	  	int flagSum;
	  	if (optionTarget == 0) {
	  		flagSum = editBgIsDark + pendingBodyBgIsDark;
	  	} else {
	  		flagSum = editBgIsDark + pendingHeaderBgIsDark;
	  	}
	  	// separate header and body when both are light or both are dark
	  	if (flagSum == 0 || flagSum == 2) {
	  		g.setColor(127, 127, 127);
	  		g.drawLine(previewX, previewY + fontHeight, previewX + sampleWidth + 6 - (narrowAdjust << 1), previewY + fontHeight);
	  	}
	  	// sample body
	  	if (optionTarget == 1) {
	  		colorChoice = editBgColor;
	  	} else {
	  		colorChoice = pendingBodyBgColor;
	  	}
	  	int sampleY = previewY + fontHeight;
	  	g.setColor(paletteColors[colorChoice]);
	  	g.fillRect(previewX + 1, sampleY + 1, sampleWidth + 5 - (narrowAdjust << 1), boxHeight - fontHeight - 13);
	  	if (optionTarget == 1) {
	  		colorChoice = editTextColor;
	  	} else	{
	  		colorChoice = pendingBodyTextColor;
	  	}
	  	g.setColor(paletteColors[colorChoice]);
	  	// As many "A" rows as fit into the body part of the preview.
	  	int cellTimes = (boxHeight - fontHeight - 13) / fontHeight;
	  	for (int z = 1; z <= cellTimes; z++) {
	  		g.drawString("A", previewX + 4 - narrowAdjust, sampleY, Graphics.LEFT | Graphics.TOP);
	  		sampleY += fontHeight;
	  	}
	  	// Draw the arrow pointing at the edited part of the preview
	  	g.setColor(0);
	  	int arrowX = previewX - 10 + narrowAdjust + narrowAdjust;
	  	g.drawLine(arrowX - narrowAdjust / 2, boxTop + 4, arrowX - narrowAdjust / 2, boxTop + boxHeight - 6);
	  	int arrowY;
	  	// The arrow points at the middle of the header strip for target 0 or at the middle of the
	  	// body part for target 1.
	  	if (optionTarget == 0) {
	  		arrowY = boxTop + 5 + fontHeight / 2;
	  	} else {
	  		arrowY = boxTop + fontHeight + (boxHeight - fontHeight - 13) / 2;
	  	}
	  	g.drawLine(arrowX, arrowY, arrowX + 7 - narrowAdjust, arrowY);
	  	int headX = arrowX + 4 - narrowAdjust;
	  	arrowY -= 3;
	  	g.drawLine(headX, arrowY, headX, arrowY + 6);
	  	g.drawLine(headX + 1, arrowY + 1, headX + 1, arrowY + 5);
	  	g.drawLine(headX + 2, arrowY + 2, headX + 2, arrowY + 4);

	  	colorCellWidth = gridCellWidth;
	  	colorCellHeight = gridRowHeight;
	  	// Marker bar 2 pixels high, 3 when the row height was capped; it sits above the color
	  	// swatch of the chosen color.
	  	int markHeight = heightCapped + 2;
	  	int contentHeight = gridRowHeight - markHeight - 6;  
	  	g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
	  	int rowY = boxTop + 9 + fontHeight - narrowAdjust;
	  	// Incremented before each cell is drawn, so the H grid uses numbers 2 to 17 and the S grid
	  	// 18 to 33, the same numbers as selectedCell.
	  	int cellNumber = 1;
	  	// two grids of 16 colors: H background, S text
	  	for (int grid = 0; grid < 2; grid++) {
	  		g.setColor(0);
	  		String gridLabel;
	  		if (grid == 0) {
	  			gridLabel = "H:";
	  		} else {
	  			gridLabel = "S:";
	  		}
	  		g.drawString(gridLabel, boxLeft + 4, rowY + 1, Graphics.LEFT | Graphics.TOP);
	  		int cellX = boxLeft + 4 + labelWidth + 3;
	  		// One hit area covers a whole grid of 8 columns and 2 rows; pointerPressed divides by
	  		// colorCellWidth and colorCellHeight to find the cell.
	  		hitLeft[7 + grid] = cellX - 1;
	  		hitTop[7 + grid] = rowY;
	  		hitRight[7 + grid] = cellX - 1 + (gridCellWidth << 3);
	  		hitBottom[7 + grid] = rowY + (gridRowHeight << 1);
	  		
	  		int paletteIndex;
	  		// The background grid H shows palette 16-31 when editBgIsDark is 0 and 0-15 otherwise. The
	  		// text grid S shows the other half, so background and text always come from different
	  		// halves.
	  		if (grid == 0) {
	  			if (editBgIsDark != 1) {
	  				paletteIndex = 16;
	  			} else {
	  				paletteIndex = 0;
	  			}
	  		} else if (editBgIsDark == 1) {
	  			paletteIndex = 16;
	  		} else {
	  			paletteIndex = 0;
	  		}
	  		
	  		for (int cell = 0; cell < 16; cell++) {
	  			cellNumber += 1;
	  			g.setColor(paletteColors[paletteIndex]);
	  			g.fillRect(cellX, rowY + markHeight + 3, gridCellWidth - 2, contentHeight);
	  			g.setColor(0);
	  			int chosen = 0;
	  			// mark the chosen color
	  			if (grid == 0 && paletteIndex == editBgColor || grid == 1 && paletteIndex == editTextColor) {
	  				g.fillRect(cellX + 1, rowY + 2, gridCellWidth - 4, markHeight);
	  				chosen = 1;
	  			}
	  			if (cellNumber == selectedCell) {
	  				g.drawRect(cellX - 1, rowY, gridCellWidth - 1, gridRowHeight - 2);
	  				g.drawRect(cellX, rowY + 1, gridCellWidth - 3, gridRowHeight - 4);    
	  				if (chosen == 1) {
	  					g.setColor(0xff, 0xff, 0xff);
	  					g.drawRect(cellX, rowY + 1, gridCellWidth - 3, markHeight + 1);    
	  				}
	  			}
	  			cellX += gridCellWidth;
	  			paletteIndex += 1;
	 			// After the eighth cell the second row starts back at the left.
	 			if (cell == 7) {
	  				cellX = boxLeft + 4 + labelWidth + 3;
	  				rowY += gridRowHeight; 
	  			}
	  		}
	  		// Gap between the two grids.
	  		rowY = rowY + gridRowHeight + 6 - (narrowAdjust << 1);
	  	}	
	  	g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
	  }
	
	// ======================================
	// Small helper functions
	// ======================================
	private static int cursorLineForOption(int option) {
	  	int line = 0;
	  	if (option < 3) {
	  		line = 1;
	  	} else if (option == 3) {
	  		line = 3;
	  	} else if (option == 4) {
	  		line = 5;
	  	}
	  	return line;
	  }
	/**
	 * "Ok" and "Abbrechen" commit or discard the pending settings and fall through the later
	 * checks without a repaint, since callers switch screens afterwards; "Links" and "Rechts" step
	 * optionIndex within 0 to 4, "Hoch" and "Runter" jump between the font row and the two color
	 * rows, and "Fire" activates the focused option.
	 */
	private void handleAction(String action) {
	  	int repaintScreen = 0;
	  	int targetIndex = -1;
	  	
	  	if (action.equals("Ok")) {
	  		// take over the pending settings and store them
	  		fontSize = pendingFontSize;
	  		headerBgColor = pendingHeaderBgColor;
	  		headerTextColor = pendingHeaderTextColor;
	  		headerBgIsDark = pendingHeaderBgIsDark;
	  		bodyBgColor = pendingBodyBgColor;
	  		bodyTextColor = pendingBodyTextColor;
	  		bodyBgIsDark = pendingBodyBgIsDark;
	  		saveSettings();
	  	} else if (action.equals("Abbrechen")) {
	  		// undo the pending changes
	  		pendingFontSize = fontSize;
	  		pendingHeaderBgColor = headerBgColor;
	  		pendingHeaderTextColor = headerTextColor;
	  		pendingHeaderBgIsDark = headerBgIsDark;
	  		pendingBodyBgColor = bodyBgColor;
	  		pendingBodyTextColor = bodyTextColor;
	  		pendingBodyBgIsDark = bodyBgIsDark;
	  	}
	  	// Move cursor to left, if possible
	  	if (action.equals("Links")) {
	  		optionIndex -= 1;
	  		// At the left or right end the index is clamped and nothing is repainted.
	  		if (optionIndex < 0) {
	  			optionIndex = 0;
	  		} else {
	  			optionCursorPos = cursorLineForOption(optionIndex);
	  			repaint();
	  		}
	  		return;
	  	}
	  	// Move cursor to right
	  	if (action.equals("Rechts")) {
	  		optionIndex += 1;
	  		if (optionIndex > 4) {
	  			optionIndex = 4;
	  		} else {
	  			optionCursorPos = cursorLineForOption(optionIndex);
	  			repaint();
	  		}
	  		return;    
	  	}
	  	// Move cursor up
	  	if (action.equals("Hoch")) {
	  		// Up from header colors goes to the small font and from body colors to header colors.
	  		switch (optionIndex) {
	  			case 3: // Header colors
	  				targetIndex = 0;            
	  				break;
	  			case 4: // Body colors
	  				targetIndex = 3;            
	  				break;
	  		}
	  		if (targetIndex >= 0) {
	  			optionIndex = targetIndex;
	  			optionCursorPos = cursorLineForOption(optionIndex);
	  			// The cursor line then moves to the label above the target, 1 to 0 or 3 to 2, so
	  			// the label scrolls into view as well.
	  			if (optionCursorPos == 1) {
	  				optionCursorPos = 0;
	  			}
	  			if (optionCursorPos == 3) {
	  				optionCursorPos = 2;
	  			}
	  			if (optionCursorPos == 5) {
	  				optionCursorPos = 4;
	  			}
	  			repaint();
	  			return;
	  		}
	  		// On the font row, Up only scrolls back to the top of the screen.
	  		if (optionIndex < 3) {
	  			// Scroll to the top
	  			if (optionCursorPos > 0) {
	  				optionCursorPos = 0;
	  				repaint();
	  				return;
	  			}
	  		}
	  	}
	  	// Move cursor down, if applicable
	  	if (action.equals("Runter")) {
	  		// Down from any font size goes to header colors and from header colors to body colors;
	  		// on body colors nothing changes.
	  		switch (optionIndex) {
	  			case 0: // Small text               
	  				targetIndex = 3;            
	  				break;            
	  			case 1: // Medium text                
	  				targetIndex = 3;            
	  				break;
	  			case 2: // Large text               
	  				targetIndex = 3;            
	  				break;
	  			case 3: // Header colors
	  				targetIndex = 4;            
	  				break;
	  		}
	  		if (targetIndex >= 0) {
	  			optionIndex = targetIndex;
	  			optionCursorPos = cursorLineForOption(optionIndex);
	  			repaint(); 
	  			return;
	  		}
	  	}
	  	// Fire option
	  	if (action.equals("Fire")) {
	  		switch (optionIndex) {
	  			case 0: // Small text
	  				// A font choice only changes the pending size; it takes effect after "Ok".
	  				if (pendingFontSize != Font.SIZE_SMALL) {
	  					pendingFontSize = Font.SIZE_SMALL;
	  					repaintScreen = 1;
	  				}
	  				break;
	  				
	  			case 1: // Medium text
	  				if (pendingFontSize != Font.SIZE_MEDIUM) {
	  					pendingFontSize = Font.SIZE_MEDIUM;
	  					repaintScreen = 1;
	  				}
	  				break;            
	  			case 2: // Large text
	  				if (pendingFontSize != Font.SIZE_LARGE) {
	  					pendingFontSize = Font.SIZE_LARGE;
	  					repaintScreen = 1;
	  				}
	  				break;
	  			case 3: // Header palette            
	  				openColorPicker(0);            
	  				break;
	  			case 4: // Body palette            
	  				openColorPicker(1);		
	  				break;
	  		}
	  		if (repaintScreen == 1) {
	  			repaint();
	  		}
	  	}
	  }
	
	/**
	 * Draws the four-entry menu centred below the header, sized from the widest entry "3  Monat
	 * zurück", highlights dialogSelection and stores its text area as touch area 1.
	 */
	private void drawNumberMenu(Graphics g) {
		int boxLeft = 0, boxTop = 0, boxHeight = 0, boxWidth = 0;
		String[] rectLines = {"1  Übernehmen", "2  Heute", "3  Monat zurück", "4  Monat vor"};
		
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, fontSize));
		Font font = g.getFont();
		// the widest line plus frame
		boxWidth = font.stringWidth(rectLines[2]);
		boxWidth = boxWidth + 9 + 6;
		boxHeight = lineHeight << 2; // four rows
		boxHeight = boxHeight + 1 + 9;
		boxLeft = (screenWidth - boxWidth) / 2;
		boxTop = (screenHeight - headerHeight - boxHeight) / 2;
		boxTop = headerHeight + boxTop;
		g.setColor(paletteColors[bodyBgColor]);
		g.fillRect(boxLeft, boxTop, boxWidth - 1, boxHeight);
		g.setColor(paletteColors[bodyTextColor]);
		g.drawRect(boxLeft + 3, boxTop + 3, boxWidth - 6,  boxHeight - 5);
		g.setColor(paletteColors[bodyBgColor]);
		g.fillRect(boxLeft + 1, boxTop + 1, boxWidth - 4, boxHeight - 3);
		g.setColor(paletteColors[bodyTextColor]);
		g.drawRect(boxLeft + 1, boxTop + 1, boxWidth - 5,  boxHeight - 4);
	 	
		int y = boxTop + 4, x = boxLeft + 6;
		buttonLeft[1] = x;
		buttonTop[1] = y;
		buttonRight[1] = x + boxWidth - 9;
		// The touch area spans four line heights, one per entry, which pointerPressed divides back
		// into a row.
		buttonBottom[1] = y + (lineHeight << 2);
		// Draw the text over the box
		g.setColor(paletteColors[bodyTextColor]);
		int index = 0;
		for (int i = 0; i < 4; i++) {
			index = i + 1;
			if (dialogSelection == i) {
				g.fillRect(x - 2, y, boxWidth - 9 - 1, lineHeight + 1);
				g.setColor(paletteColors[bodyBgColor]);
				g.drawString(rectLines[i], x, y, Graphics.LEFT | Graphics.TOP);
				// draw the number a second time, shifted, so that it appears bold
				g.drawString(String.valueOf(index), x + 1, y, Graphics.LEFT | Graphics.TOP);
				g.setColor(paletteColors[bodyTextColor]);	
			} else {
				g.drawString(rectLines[i], x, y, Graphics.LEFT | Graphics.TOP);
				g.drawString(String.valueOf(index), x + 1, y, Graphics.LEFT | Graphics.TOP);
			}
			y += lineHeight;
		}
	}

	/**
	 * Clearing layoutState makes the next paint lay out the new screen; soft keys follow the
	 * screen: menu "Beenden"/"Ok", screens 1 to 4 "Zurück"/"Kalender", screens 5 and 7 only
	 * "Zurück", settings "Abbrechen"/"Auswahl"/"Ok".
	 */
	private void switchScreen(int screenId) {
		layoutState = 0;
		lineCount = 0;
		firstVisibleLine = 0;
		if (screenId == 0) {	
			setSoftKeys("Beenden", "", "Ok");
		} else if (screenId > 0 && screenId < 5) {
			setSoftKeys("Zurück", "", "Kalender");    
		} else if (screenId == 5) {
			setSoftKeys("Zurück", "", ""); 
		} else if (screenId == 6) {
			setSoftKeys("Abbrechen", "Auswahl", "Ok");
		} else if (screenId == 7) {
			setSoftKeys("Zurück", "", ""); 
		}
		currentScreen = screenId;
		repaint();
	}

	/**
	 * Moves selectedCell or acts on it: Left and Right step by one, Up and Down jump a grid row of
	 * 8, and Fire applies the option or color under the cursor to the edit values; the cursor is
	 * clamped to 0 to 33 and the picker repaints only when something changed.
	 */
	private void handlePaletteKey(String direction) {
		boolean repaintPicker = false;
		// cell 0 and 1 are the light/dark options, 2-17 and 18-33 the two color grids
		int i = selectedCell;
		if (direction.equals("Links")) {
			i--;
		} else if (direction.equals("Rechts")) {
	        i++;
		} else if (direction.equals("Hoch")) {
			// Up subtracts 8 from cells 10 and above, crossing from S into H where needed, and
			// sends the first H row 2 to 9 to option 0; for example 19 goes to 11 and 5 goes to 0.
			if (i > 9) {
				i = i - 8;
		} else if (i > 1) {
				i = 0;
			}
		} else if (direction.equals("Runter")) {
			// Down sends both options to the first H cell and adds 8 for cells 2 to 25.
			if (i < 2) {
				i = 2;
			} else if (i > 1 && i < 26) {
				i = i + 8;
			}
		} else if (direction.equals("Fire")) {
			// Switching between light and dark swaps background and text, which moves each into
			// the other palette half and keeps them in different halves.
			if (i == 0 && editBgIsDark != 0) {
				// Swap colors
				editBgIsDark = 0;
				int tempC = editBgColor;
				editBgColor = editTextColor;
				editTextColor = tempC;
				repaintPicker = true;
			}
			if (i == 1 && editBgIsDark != 1) {
				// Swap colors
				editBgIsDark = 1;
				int tempC = editBgColor;
				editBgColor = editTextColor;
				editTextColor = tempC;
				repaintPicker = true;
			}
			if (i > 1 && i < 18) {
				// H cell n picks palette n - 2, moved into 16-31 when editBgIsDark is 0. Example: cell
				// 5 with editBgIsDark 0 gives 3 + 16 = 19.
				int p = i - 2;
				if (editBgIsDark == 0) {
					p += 16;
				}
				if (p != editBgColor) {
					editBgColor = p;
					repaintPicker = true;
				}
			} else if (i > 17 && i < 34) {
				// S cells 18-33 give palette 16-31, moved into 0-15 when editBgIsDark is 0, the half
				// the background does not use.
				int p = i - 2;
				if (editBgIsDark == 0) {
					p -= 16;
				}
				if (p != editTextColor) {
					editTextColor = p;
					repaintPicker = true;
				}
			}
		}
		// Check if cursor went out of bounds
		if (i < 0) {
			i = 0;
		}
		if (i > 33) {
			i = 33;
		}
		if (i != selectedCell) {
			selectedCell = i;
			repaintPicker = true;
		}
		if (repaintPicker == true) {
			repaint();
		}
	}

	/**
	 * Copies the pending colors of the chosen part into the edit values and puts the cursor on the
	 * light option.
	 */
	private void openColorPicker(int target) {
		colorPickerOpen = true;
		selectedCell = 0;
		optionTarget = target;
		if (target == 0) {
			// Header
			editBgColor = pendingHeaderBgColor;
			editTextColor = pendingHeaderTextColor;
			editBgIsDark = pendingHeaderBgIsDark;
		} else if (target == 1) {
			// Body
			editBgColor = pendingBodyBgColor;
			editTextColor = pendingBodyTextColor;
			editBgIsDark = pendingBodyBgIsDark;
		}
		repaint();
	}

	/**
	 * Only "Ok" writes the edit values back, and only into the pending settings; active colors
	 * change when the settings screen itself is accepted.
	 */
	private void closeColorPicker(String commandResult) {
		if (commandResult.equals("Ok")) {
			// Save changes
			if (optionTarget == 0) {
				// Header
				pendingHeaderBgColor = editBgColor;
				pendingHeaderTextColor = editTextColor;
				pendingHeaderBgIsDark = editBgIsDark;
			} else if (optionTarget == 1) {
				// Body
				pendingBodyBgColor = editBgColor;
				pendingBodyTextColor = editTextColor;
				pendingBodyBgIsDark = editBgIsDark;
			}
		}
		colorPickerOpen = false;
		repaint();
	}

	/**
	 * keyCode 0 means the caller passes the command directly (soft keys, pointer); any other code
	 * is translated first. Commands then act on the calendar or on the number menu, cursor moves
	 * are gathered in newDate and resolved at the end, and every change goes through
	 * setSelectedDate so the first-weekday column is recomputed.
	 */
	private void handleCalendarKey(int keyCode, String commandAction) {
		boolean isDialogOpen = dialogOpen;
		boolean needRepaint = false;
		boolean newDateSet = false;
		// Only the fire key sets firePressed. On the calendar it accepts the date at once, while the
		// right soft key "Ok" opens the number menu.
		boolean firePressed = false;
		int dialogOption = -1;
		int newDate = 0;

		// Translate key codes into commands while the number menu is open
		if (keyCode != 0 && isDialogOpen) {
			// UP and DOWN are also compared with the raw key code before asking getGameAction.
			switch (keyCode) {
				case UP:
					commandAction = "Up";
					break;
				case DOWN:
					commandAction = "Down";
					break;

				case KEY_NUM1:
					commandAction = "Num1";
					break;
				case KEY_NUM2:
					commandAction = "Num2";
					break;
				case KEY_NUM3:
					commandAction = "Num3";
					break;
				case KEY_NUM4:
					commandAction = "Num4";
					break;

				default:
					switch (getGameAction(keyCode)) {
						case UP:
							commandAction = "Up";
							break;
						case DOWN:
							commandAction = "Down";
							break;
						case FIRE:
							firePressed = true;
							commandAction = "Ok";
							break;
					}
				break;
			}
		}
		// Translate key codes into commands for the calendar
		if (keyCode != 0 && !isDialogOpen) {
			switch (keyCode) {
				case UP:
					commandAction = "Up";
					break;
				case DOWN:
					commandAction = "Down";
					break;	
				default:
					switch (getGameAction(keyCode)) {
						case UP:
							commandAction = "Up";
							break;
						case LEFT:
							commandAction = "Left";
							break;
						case RIGHT:
							commandAction = "Right";
							break;
						case DOWN:
							commandAction = "Down";
							break;
						case FIRE:
							firePressed = true;
							commandAction = "Ok";
							break;
					}
					break;
			}
		}
		if (!isDialogOpen) {
			// Calendar commands
			if (commandAction.equals("MonatZurueck")) {
				if (selectedMonth - 1 > 0) {
					selectedMonth--;
					needRepaint = true;
				}
			} else if (commandAction.equals("MonatVor")) {
				if (selectedMonth + 1 < 13) {
					selectedMonth++;
					needRepaint = true;
				}
			} else if (commandAction.equals("Heute")) {
				// Moves the cursor to today in 2027 without closing the calendar.
				setSelectedDate(0, 0, 0, true);
				repaint();
			} else if (commandAction.equals("OkTs")) {
				closeCalendar(false);
			} else if (commandAction.equals("Up")) {
				// Up and Down move a week, Left and Right a day; crossing a month border is
				// handled below.
				newDate = selectedDay - 7;
				newDateSet = true;
			} else if (commandAction.equals("Down")) {
				newDate = selectedDay + 7;
				newDateSet = true;
			} else if (commandAction.equals("Left")) {
				newDate = selectedDay - 1;
				newDateSet = true;
			} else if (commandAction.equals("Right")) {
				newDate = selectedDay + 1;
				newDateSet = true;
			} else if (commandAction.equals("Exit")) {
				closeCalendar(true);
			} else if (commandAction.equals("Ok") && firePressed) {
				// fire key takes over the selected date
				closeCalendar(false);
			} else if (commandAction.equals("Ok") && !firePressed) {
				// soft key opens the number menu
				setSoftKeys("Abbrechen", "", "Ok");
				dialogOpen = true;
				dialogSelection = 0;
				repaint();
			}
		} else {
			// Number menu commands
			if (commandAction.equals("Up")) {
				int i = dialogSelection - 1;
				if (i >= 0) {
					dialogSelection = i;
	 				repaint();
				}
			} else if (commandAction.equals("Down")) {
				int i = dialogSelection + 1;
				if (i < 4) {
					dialogSelection = i;
	 				repaint();
				}
			} else if (commandAction.equals("Exit")) {
				// close the number menu
				dialogOpen =  false;
				dialogSelection = 0;
				setSoftKeys("Abbrechen", "", "Optionen");
				repaint();
			} else if (commandAction.equals("Num1") || commandAction.equals("Num2") || commandAction.equals("Num3") || commandAction.equals("Num4") || commandAction.equals("Ok")) {
				if (commandAction.equals("Num1")) {
	 				dialogOption = 0;
	 			}
				if (commandAction.equals("Num2")) {
	 				dialogOption = 1;
	 			}
				if (commandAction.equals("Num3")) {
	 				dialogOption = 2;
				}
				if (commandAction.equals("Num4")) {
	 				dialogOption = 3;
	 			}
				if (dialogOption == -1) {
					// Ok pressed
					dialogOption = dialogSelection;
				}
				// Accepting or jumping to today marks the key as used, so keyRepeated ignores
				// further repeats of the held key.
				if (dialogOption < 2) {
					keyConsumed = true;
				}
				if (dialogOption == 0) {
					// Accept
					dialogOpen =  false;
					closeCalendar(false);
				} else if (dialogOption == 1) {
					// Today
					dialogOpen =  false;
					dialogSelection = 0;
					setSoftKeys("Abbrechen", "", "Optionen");
					setSelectedDate(0, 0, 0, true);
					repaint();
				} else if (dialogOption == 2) {
					// Last month
					dialogSelection = 2;
					// Month steps keep the menu open with the row highlighted, and keyRepeated
					// allows repeats on these rows so a held key keeps stepping.
					if (selectedMonth - 1 > 0) {
						selectedMonth--;
						needRepaint = true;
					}
				} else if (dialogOption == 3) {
					// Next month
					dialogSelection = 3;
					if (selectedMonth + 1 < 13) {
						selectedMonth++;
						needRepaint = true;
					}
				}
			}
		}
	
		// Move cursor in main calendar
		if (newDateSet) {    
			// For example 3 March minus 7 is -4, giving February and 28 - 4 = 24; 3 January minus
			// 7 reaches month 0 whose length is 0, the day stays negative and the move is
			// rejected, and 30 December plus 7 gives month 13, also rejected.
			int newDay = newDate;
			int m = selectedMonth;
			if (newDay <= 0) {
				// into the previous month
				m--;
				newDay += daysInMonth[m];
			}
			if (newDay > daysInMonth[m]) {
				// into the next month
				newDay = newDay - daysInMonth[m];
				m++;
			}
			if (m > 0 && m < 13 && newDay > 0) {
				selectedDay = newDay;
				selectedMonth = m;
				needRepaint = true;
			}
		}
	
		if (needRepaint) {
			// Limit the day to the length of the month
			if (selectedDay > daysInMonth[selectedMonth]) {
				selectedDay = daysInMonth[selectedMonth];
			}
			setSelectedDate(selectedYear, selectedMonth, selectedDay, false);        
			repaint();
		}
	}

	/**
	 * The calendar opens on the date of the loaded texts.
	 */
	private void openCalendar() {
		setSoftKeys("Abbrechen", "", "Optionen");    
		setSelectedDate(loadedYear, loadedMonth, loadedDay, false);
		datePickerOpen = true;
		repaint();
	}
	
	/**
	 * Sets the cursor date and computes firstWeekdayOffset from the weekday of the month's first
	 * day; with isToday the current day and month are moved into 2027, turning 29 February into
	 * 28.
	 */
	private void setSelectedDate(int year, int month, int day, boolean isToday) {
		int weekday = 0;
		if (viewCalendar == null) {
			viewCalendar = Calendar.getInstance();
		}
		if (isToday) {
			// today's day and month in the year 2027
			viewCalendar = Calendar.getInstance();
			Date date = new Date(System.currentTimeMillis());
			viewCalendar.setTime(date);
			int d = viewCalendar.get(Calendar.DATE);
			int m = viewCalendar.get(Calendar.MONTH) + 1;
			viewCalendar.set(Calendar.YEAR, 2027);
			if (m == 2 && d == 29) {
				d = 28;
			}
			// The day is set to 1 only to read the weekday of the first of the month, then set
			// back to the chosen day.
			viewCalendar.set(Calendar.DATE, 1);
			weekday = viewCalendar.get(Calendar.DAY_OF_WEEK);
			viewCalendar.set(Calendar.DATE, d);
			selectedYear = 2027;
			selectedMonth = m;
			selectedDay = d;    
		} else {
			viewCalendar.set(Calendar.YEAR, year);
			viewCalendar.set(Calendar.MONTH, month - 1);
			viewCalendar.set(Calendar.DATE, 1);
			weekday = viewCalendar.get(Calendar.DAY_OF_WEEK);
			viewCalendar.set(Calendar.DATE, day);
			selectedYear = year;
			selectedMonth = month;
			selectedDay = day;
		}
		// column of the first day of the month, Monday first
		firstWeekdayOffset = weekday - 2;
		if (firstWeekdayOffset < 0) {
			firstWeekdayOffset += 7;
		}
	}
	
	/**
	 * Cancelling or keeping the loaded date leaves the texts; otherwise the chosen date goes into
	 * selectedCalendar, refreshDate reloads the texts and the cleared layout makes the next paint
	 * reflow the page.
	 */
	private void closeCalendar(boolean cancel) {
		setSoftKeys("Zurück", "", "Kalender");    
		datePickerOpen = false;
		if (!cancel && (selectedYear != loadedYear ||  selectedMonth != loadedMonth || selectedDay != loadedDay)) {
			selectedCalendar.set(Calendar.YEAR, selectedYear);
			selectedCalendar.set(Calendar.MONTH, selectedMonth - 1);
			selectedCalendar.set(Calendar.DATE, selectedDay);
			
			refreshDate("");
			layoutState = 0;
			lineCount = 0;
			firstVisibleLine = 0;
		}
		repaint();
	}
	
	private void cancelExit() {
		setSoftKeys("Beenden", "", "Ok");    
		exitConfirmOpen = false;
		repaint();
	}
	
	/**
	 * The current labels are concatenated and compared with the requested ones, so an unchanged
	 * set is not removed and re-added; an empty label means no command. EXIT, SCREEN and OK types
	 * let the platform decide where each key appears.
	 */
	private void setSoftKeys (String leftText, String midText, String rightText) {
		String currentCommands = "";
		String requestedCommands = leftText + midText + rightText;
		if (leftCommand != null) {
			currentCommands = currentCommands + leftCommand.getLabel();
		}
		if (middleCommand != null) {
			currentCommands = currentCommands + middleCommand.getLabel();
		}
		if (rightCommand != null) {
			currentCommands = currentCommands + rightCommand.getLabel();
		}
		if (!currentCommands.equals(requestedCommands)) {
			// Soft keys need updating
			if (leftCommand != null) {
				removeCommand(leftCommand);
			}
			if (middleCommand != null) {
				removeCommand(middleCommand);
			}
			if (rightCommand != null) {
				removeCommand(rightCommand);
			}
			leftCommand = null;
			middleCommand = null;    
			rightCommand = null;
			if (!leftText.equals("")) {	
				leftCommand = new Command(leftText, Command.EXIT, 0);
			}
			if (!midText.equals("")) {					
				middleCommand = new Command(midText, Command.SCREEN, 0);
			}
			if (!rightText.equals("")) {					
				rightCommand = new Command(rightText, Command.OK, 0);		
			}
			if (leftCommand != null) {	
				addCommand(leftCommand);
			}
			if (middleCommand != null) {					
				addCommand(middleCommand);
			}
			if (rightCommand != null) {					
				addCommand(rightCommand);		
			}	
		}  
	}
	// Event handler for soft keys
	public void commandAction(Command c, Displayable s) {
		boolean isColorPickerOpen = colorPickerOpen;
		boolean isExitConfirmOpen = exitConfirmOpen;
		boolean isDatePickerOpen = datePickerOpen;
		int screen = currentScreen;
	
		// Middle command on the options screen
		if (c == middleCommand && screen == 6) {
			if (!isColorPickerOpen) {
				handleAction("Fire");
			} else if (isColorPickerOpen) {
				handlePaletteKey("Fire");
			}
		}
	
		// Left command
		if (c == leftCommand) {    
			// Left key priority: calendar, then color picker, then the menu's exit question, then
			// leaving the settings without saving, then back to the menu from any text screen.
			if (isDatePickerOpen) {
				// Cancel the calendar picker 
				handleCalendarKey(0, "Exit");
			} else if (isColorPickerOpen) {
				// Cancel the color picker 
				closeColorPicker("Abbrechen"); 
			} else if (screen == 0) {	
				if (!isExitConfirmOpen) {
					// Ask before exiting
					setSoftKeys("Nein", "", "Ja"); 
					exitConfirmOpen = true;
					repaint();
				} else {
					// Cancel exit confirmation
					cancelExit();
				}
			} else if (screen == 6) {		
				// Cancel settings screen
	 			handleAction("Abbrechen");
				switchScreen(0);
				System.gc();
			} else if (screen > 0 && screen < 8 && screen != 6) {	
				switchScreen(0);
				System.gc();
			}
		}
		if (c == rightCommand) {        
			if (isDatePickerOpen) {
				handleCalendarKey(0, "Ok");
				return;
			}
			if (isColorPickerOpen) {
				// Accept changes in the color picker 
				closeColorPicker("Ok");
				return;
			}
			// With the exit question open the settings are saved before the MIDlet is told
			// "Beenden".
			if (screen == 0) {
				if (isExitConfirmOpen) {
					saveSettings();
					((Losungen2027) midlet).CanvasAktion("Beenden");
					return;
				}
				// Open the selected screen
				switchScreen(menuSelection + 1);
				System.gc();
				return;
			}
			if (screen > 0 && screen < 5) {
				// Open calendar
				openCalendar();
				return;
			}
			if (screen == 6) {
				// Accept settings
				handleAction("Ok");
				switchScreen(0);
				System.gc();
			}
		}
	}
	// Page-wise scrolling
	private void scrollList(int direction) {
		if (direction == -1) {
			// Backwards
			int i = firstVisibleLine - visibleLineCount + 1;
			if (i < 0) {
				i = 0;
			}
			if (firstVisibleLine != i) {
				firstVisibleLine = i;
				repaint();
			}
		} else if (direction == 1) {
			// Forwards
			int i = firstVisibleLine + visibleLineCount - 1;
			if (lineCount - i < visibleLineCount) {
				i = lineCount - visibleLineCount;
			}
			if (i < 0) {
				i = 0;
			}
			if (firstVisibleLine != i) {
				firstVisibleLine = i;
				repaint();
			}
		}
	}
	// Event handler for hardware keys
	private void handleKey(int keyCode) {
		boolean moveUp = false, moveDown = false;
	
		boolean isColorPickerOpen = colorPickerOpen;
		int screen = currentScreen;
		boolean okToProcess = true;
 
		// Keys go to the calendar picker while it is open
		if (datePickerOpen) {
			handleCalendarKey(keyCode, "");
			okToProcess = false;
		}
 
		if (okToProcess) {
			switch (keyCode) {
				case UP:
					moveUp = true;
					break;
				case DOWN:
					moveDown = true;
					break;
				default:  
					switch (getGameAction(keyCode)) {
						case UP:
							moveUp = true;
							break;
						case LEFT:
							if (screen == 6) {
								if (!isColorPickerOpen) {
									handleAction("Links");
								}
								if (isColorPickerOpen) {
									handlePaletteKey("Links");
								}
							}
							// On text screens Left and Right page through the text.
							if (screen > 0 && screen != 6 && !datePickerOpen) {
								scrollList(-1);
							}
							break;
						case RIGHT:
							if (screen == 6) {
								if (!isColorPickerOpen) {
									handleAction("Rechts");
								}
								if (isColorPickerOpen) {
									handlePaletteKey("Rechts");
								}
							}
							if (screen > 0 && screen != 6 && !datePickerOpen) {
								scrollList(1);
							}
							break;
						case DOWN:
							moveDown = true;
							break;
						case FIRE:
							switch (screen) {
								case 0:
									if (exitConfirmOpen) {
										((Losungen2027) midlet).CanvasAktion("Beenden");
										break;
									}
									// Open the selected screen
									switchScreen(menuSelection + 1);
									System.gc();
									break;
								case 6:
									if (!isColorPickerOpen) {
										handleAction("Fire");
									}
									if (isColorPickerOpen) {
										handlePaletteKey("Fire");
									}                            
									break;
								default:                        
									if (screen > 0 && screen < 5) {
										// Open calendar
										openCalendar();
									}
									break;                                 
							}
							break;
					}
					break;
			} 
			
			// On text screens Down scrolls one line only while the remaining lines still fill the
			// screen.
			if (moveDown) {    
				if (screen == 0) {
					menuSelection++;
					if (menuSelection >= menuItems.length) {
						menuSelection = menuItems.length - 1;
					}
					repaint();                
				} else if (screen > 0 && screen < 6 || screen == 7) {    
					int i = firstVisibleLine + 1;
					if (lineCount - i >= visibleLineCount) {
						firstVisibleLine = i;
						repaint();                
					} 
				}
				if (screen == 6) {
					if (!isColorPickerOpen) {
						handleAction("Runter");
					}
					if (isColorPickerOpen) {
						handlePaletteKey("Runter");
					}
				}
			}
			if (moveUp) {
				if (screen == 0) { 
					menuSelection--;
					if (menuSelection < 0) {
						menuSelection = 0;
					}
					repaint();         
				} else if (screen > 0 && screen < 6 || screen == 7) {    
					int i = firstVisibleLine  - 1;
					if (i >= 0) {
						firstVisibleLine = i;
						repaint();   
					}              
				}
				if (screen == 6) {
					if (!isColorPickerOpen) {
						handleAction("Hoch");
					}
					if (isColorPickerOpen) {
						handlePaletteKey("Hoch");
					}
				}
			}
		}
	}
	
	/**
	 * Non-RIM devices act on press; RIM devices act on release, so the other event is ignored.
	 */
	protected void keyPressed(int keyCode) {			
		if (isRimDevice == false) {
			keyConsumed = false;
			handleKey(keyCode);
		} else {
			System.gc();
		}
	}
	
	protected void keyReleased(int keyCode) {
		if (isRimDevice == true) {
			keyConsumed = false;
			handleKey(keyCode);
		} else {
			System.gc();
		}
	}
	
	/**
	 * Repeats act only while keyConsumed is false; Fire never repeats, and in the number menu only
	 * the two month rows do.
	 */
	protected void keyRepeated(int keyCode) {		
		boolean keyRepeatIsOk = true;
		
		// Block the fire key repeat
		if (getGameAction(keyCode) == FIRE) {            
			keyRepeatIsOk = false;
		}
		
		if (dialogOpen) {
			keyRepeatIsOk = false;
		}
		// month stepping in the number menu may repeat
		if (dialogOpen && dialogSelection > 1) {
			keyRepeatIsOk = true;
		}
		if (keyRepeatIsOk && !keyConsumed) {
			handleKey(keyCode);
		}
	}
	
	// Pointer events
	protected void pointerPressed(int x, int y) {
		pointerY = y;
		pressedIndex = -1;
	
		int screen = currentScreen;
		int optionItem = -1;
		boolean isExitConfirmOpen = exitConfirmOpen;
		boolean isDatePickerOpen = datePickerOpen;
		boolean isDialogOpen = dialogOpen;
		boolean isColorPickerOpen = colorPickerOpen;
	
		if (screen == 0 && !isExitConfirmOpen) {
			// Main menu: select item
			pressedIndex = ((y - headerHeight) / lineHeight) + firstVisibleLine;
			if (pressedIndex < 0) {
				pressedIndex = 0;
			}
			if (pressedIndex > lineCount - 1) {
				pressedIndex = lineCount - 1;
			}
			if (pressedIndex != menuSelection) {
				menuSelection = pressedIndex;    
				repaint();
				return;
	 		} 
		} else if (screen == 0 && isExitConfirmOpen) {
			// Exit program box
			if (y < buttonBottom[0] && y > buttonBottom[0] - (lineHeight << 1)) {
				if (x > buttonLeft[0] && x < buttonLeft[0] + (lineHeight << 1)) {
					// Yes
					pressedIndex = -100;
					return;
				}
				if (x > buttonRight[0] - (lineHeight << 1) && x < buttonRight[0]) {
					// No
					pressedIndex = -200;
					return;
				}
			}
		} else {
			if (screen > 0 && screen != 6 && !isDatePickerOpen) {
				// A screen with scrollable text: remember the first line
				pressedIndex = firstVisibleLine;
				return;
			}
			if (screen == 6 && !isColorPickerOpen) {
				// Options screen: font sizes and color samples
				for (int area = 0; area <= 4; area++) {
					// Hit areas 0 to 4 are those recorded by the last paint of the settings
					// screen.
					if (x >= hitLeft[area] && x < hitRight[area] && y >= hitTop[area] && y < hitBottom[area]) {
						optionIndex = area;		
						repaint();
						handleAction("Fire");
						// Setting area to 100 ends the loop after the first hit.
						area = 100;
					}
				}
			} else if (screen == 6 && isColorPickerOpen) {
				// Color picker: find out which part was clicked
				for (int area = 5; area <= 8; area++) {
					if (x >= hitLeft[area] && x < hitRight[area] && y >= hitTop[area] && y < hitBottom[area]) {
						optionItem = area;
						area = 100;
					}
				}		
				if (optionItem > 4 && optionItem < 7) {
					// light or dark option
					selectedCell = optionItem - 5;
					handlePaletteKey("Fire");
				}
		  		if (optionItem > 6 && optionItem < 9) {
		  			// color grids, eight cells per row
		  			int localCellColumn = (x - hitLeft[optionItem]) / colorCellWidth;
		  			int localCellRow = (y - hitTop[optionItem]) / colorCellHeight;
		  			int newCellNumber = (localCellRow << 3) + localCellColumn;
		  			if (optionItem == 7) {
		  				newCellNumber += 2; 
		  			} else {
		  				newCellNumber += 18; // 2 + 16  
		  			}
		 			selectedCell = newCellNumber;
		  			handlePaletteKey("Fire");				
		  			return;
				}
		  	} else if (isDatePickerOpen && isDialogOpen) {
				// Calendar number menu
				if (x > buttonLeft[1] && x < buttonRight[1] && y > buttonTop[1] && y < buttonBottom[1]) {
					// Picks the row under the tap; the release then sends "Ok", which acts on
					// dialogSelection.
					int index = (y - buttonTop[1]) / lineHeight;
					if (index < 0) {
						index = 0;
					}
					if (index > 3) {
						index = 3;
					}
					pressedIndex = index;
					if (index != dialogSelection) {
						dialogSelection = index;
						repaint();
						return;
					}
				}    
			} else if (isDatePickerOpen && !isDialogOpen) {
				// Calendar picker
			    int pickerRight = gridLeft + cellWidth * 7 + 9;
			    int pickerBottom = gridTop + (cellHeight << 3) + 9;
	 		    int month = selectedMonth;
				// The top band holds the month arrows, recorded as codes -100 and -200 for the
				// release.
				if (y > gridTop && y <= gridTop + cellHeight + 2) {
					// Previous month next month
					if (x >= gridLeft && x < gridLeft + (lineHeight << 1)) {
						pressedIndex = -100;
					} else if (x < pickerRight && x > pickerRight - (lineHeight << 1)) {
						pressedIndex = -200;
					}
				} 
				// The touch row holds accept at the left (-300), cancel at the right (-400) and
				// "Heute" in the middle (-500).
				if (y >= pickerBottom && y < pickerBottom + cellHeight) {
					// Bottom row: accept, cancel and today
					if (x >= gridLeft && x < gridLeft + (lineHeight << 1)) {
						pressedIndex = -300;
					} else if (x < pickerRight && x > pickerRight - (lineHeight << 1)) {
						pressedIndex = -400;
					} else if (x > gridLeft + (lineHeight * 3) && x < pickerRight - (lineHeight * 3)) {
						pressedIndex = -500;
					}
				}
				if (x > gridLeft && x < pickerRight && y > gridTop && y < pickerBottom) {
					if (y < gridTop + cellHeight) {
						// Month row
						if (x < gridLeft + (cellWidth * 3)) {
							handleCalendarKey(KEY_NUM7, "");
						} else if (x > gridLeft + (cellWidth << 2) + 4) {
							handleCalendarKey(KEY_NUM9, "");
						}
					}				
					if (y > gridTop + (cellHeight << 1)) {
						// Day
						int day = (y - gridTop - (cellHeight << 1) - 4) / cellHeight * 7 + (x - gridLeft - 4) / cellWidth - firstWeekdayOffset + 1;
						// Taps before day 1 select the last day of the previous month and taps
						// past the end day 1 of the next; January and December are clamped
						// instead.
						if (day <= 0) {
							if (month > 1) {
								month--;
								day = daysInMonth[month];
							} else {
								day = 1;
							}
						}
						if (day > daysInMonth[month]) {
							if (month < 12) {
								month++;
								day = 1;
							} else {
								day = daysInMonth[month];
							}
						}
						if (selectedMonth != month || selectedDay != day) {
						    setSelectedDate(selectedYear, month, day, false);
							repaint();
						}
					}
				}
			}
		}
	}
	
	/**
	 * On the menu the selection follows the pointer and a drag within half a line of the top or
	 * bottom edge scrolls one item; on text screens the page follows the pointer by whole lines
	 * from the anchor stored at the press.
	 */
	protected void pointerDragged(int x, int y) {
		int i = 0;
		int halfLine = (lineHeight / 2);

		if (currentScreen == 0 && !exitConfirmOpen) {
			// Main menu: move the selection
			i = ((y - headerHeight) / lineHeight) + firstVisibleLine;
			// Scroll one line up, if applicable
			if (firstVisibleLine > 0 && y < headerHeight + halfLine){
				i--;
			}
			// Scroll one line down, if applicable
			if (i == firstVisibleLine + visibleLineCount - 1 && i < lineCount - 1 && y >= screenHeight - halfLine) {
				i++;
			}
			if (i < 0) {
				i = 0;
			}
			if (i >= lineCount) {
				i = lineCount - 1;
			}
			if (i != menuSelection) {
				menuSelection = i;
				repaint();
				return;
			}
		} else if (currentScreen > 0 && currentScreen != 6 && lineCount > visibleLineCount && !datePickerOpen) {
			// Text screen: scroll with the pointer
			int newLine = pressedIndex - ((y - pointerY) / lineHeight);
			if (newLine < 0) {
				newLine = 0;
			}
			if (newLine > lineCount - visibleLineCount) {
				newLine = lineCount - visibleLineCount;
			}
			if (newLine != firstVisibleLine) {
				firstVisibleLine = newLine;
				repaint();
			}                        
		}
	}

	/**
	 * Completes taps: each button acts only when the release is still inside it and pressedIndex
	 * shows the press started on the same button.
	 */
	protected void pointerReleased(int x, int y) {
		int pressed = pressedIndex;
		int screen = currentScreen;
		boolean isExitConfirmOpen = exitConfirmOpen;
		boolean isDatePickerOpen = datePickerOpen;
		boolean isDialogOpen = dialogOpen;

		if (screen == 0) {
			if (isExitConfirmOpen) {
				if (y < buttonBottom[0] && y > buttonBottom[0] - (lineHeight << 1)) {
					if (x > buttonLeft[0] && x <  buttonLeft[0] + (lineHeight << 1)) {
						// Yes
						if (pressed == -100) {
							((Losungen2027) midlet).CanvasAktion("Beenden");
						}
					} else if (x > buttonRight[0] - (lineHeight << 1) && x < buttonRight[0] && pressed == -200) {
						// No
						cancelExit();
					}
				}
			} else if (pressed == menuSelection) {
				// Open the selected screen
				switchScreen(menuSelection + 1);    
			}
		} 
		// pressed equal to firstVisibleLine means the press was on a text screen and no drag scrolled
		// it. Taps within two line heights of the right edge then page from the top or bottom.
		if (screen > 0 && screen != 6 && !isDatePickerOpen && pressed == firstVisibleLine && x > screenWidth - (lineHeight << 1)) {
			// taps at the top or bottom of the scrollbar scroll a page
			if (y > headerHeight && y < headerHeight + (lineHeight << 1)) {
				scrollList(-1);
			} else if (y > screenHeight - (lineHeight << 1) && y < screenHeight) {
				scrollList(1);
			}    
		}
		
		// The press already highlighted the row, so "Ok" acts on that row.
		if (isDatePickerOpen && isDialogOpen && x > buttonLeft[1] && x < buttonRight[1] && y > buttonTop[1] && y < buttonBottom[1]) {
			// Number menu entry tapped
			handleCalendarKey(0, "Ok");
		}	      
		if (isDatePickerOpen && !isDialogOpen) {
			int pickerRight = gridLeft + cellWidth * 7 + 9;
			int pickerBottom = gridTop + (cellHeight << 3) + 9;
			if (y > gridTop && y <= gridTop + cellHeight + 2) {
				// Previous month next month
				if (x >= gridLeft && x < gridLeft + (lineHeight << 1)) {
					if (pressed == -100) {
						handleCalendarKey(0, "MonatZurueck");
					}
				} else if (x < pickerRight && x > pickerRight - (lineHeight << 1) && pressed == -200) {
					handleCalendarKey(0, "MonatVor");
				}
			}
			if (y >= pickerBottom && y < pickerBottom + cellHeight) {
				if (x >= gridLeft && x < gridLeft + (lineHeight << 1)) {
					// Accept
					if (pressed == -300) {
						handleCalendarKey(0, "OkTs");
					}
				} else if (x < pickerRight && x > pickerRight - (lineHeight << 1)) {
					// Cancel
					if (pressed == -400) {
						handleCalendarKey(0, "Exit");
					}
				} else if (x > gridLeft + (lineHeight * 3) && x < pickerRight - (lineHeight * 3) && pressed == -500) {
					// Today
					handleCalendarKey(0, "Heute");
				}
			}
		}	
		System.gc();	
	}
	
	// Date logic; loads the texts when the day changed
	private int refreshDate(String target) {
		int updated = 0;
	
		if (target.equals("heute")) {
			// today's day and month in the year 2027
			selectedCalendar = Calendar.getInstance();
			Date date = new Date(System.currentTimeMillis());
			selectedCalendar.setTime(date);
			int year = selectedCalendar.get(Calendar.YEAR);
			int month = selectedCalendar.get(Calendar.MONTH) + 1;
			int day = selectedCalendar.get(Calendar.DAY_OF_MONTH);
			if (year != 2027) {
				selectedCalendar.set(Calendar.YEAR, 2027);
				if (month == 2 && day == 29) {
					selectedCalendar.set(Calendar.DAY_OF_MONTH, 28);
				}
			}
		}
			
		// dayOfYear counts days as in a leap year, where 1 March is 61. February never has a 29th here,
		// so 60 is never produced. Examples: 1 January gives 1, 15 March gives 61 + 15 - 1 = 75,
		// and 31 December gives 336 + 31 - 1 = 366.
		int year = selectedCalendar.get(Calendar.YEAR);
		int month = selectedCalendar.get(Calendar.MONTH) + 1;
		int day = selectedCalendar.get(Calendar.DAY_OF_MONTH);	
		// Day of the week, Sunday is one
		int weekday = selectedCalendar.get(Calendar.DAY_OF_WEEK);
		// Index of the day in the index table
		int dayOfYear = monthStartOffsets[month] + day - 1;
		
		// Texts are reloaded only when the day or year differs from the one loaded last. The first
		// call always loads, since loadedYear starts at 0.
		if (loadedDayOfYear != dayOfYear || loadedYear != year) {
			// Weekday names sit in 10-character slots with Sunday first, so weekday 2 takes
			// characters 10 to 20, "Montag"; the date line reads for example "~Montag, 05.04.2027
			// #", and the # merges with the first word of the day text to add an empty line below
			// it.
			String weekdayString = "~" + "Sonntag   Montag    Dienstag  Mittwoch  DonnerstagFreitag   Samstag   ".substring(weekday * 10 - 10, weekday * 10).trim() + ", ";
			String dayString;
			if (day > 9) {
				dayString = weekdayString + String.valueOf(day);
			} else {
				dayString = weekdayString + "0" + String.valueOf(day);
			}
			String monthString;
			if (month > 9) {
				monthString = dayString + "." + String.valueOf(month);
			} else {
				monthString = dayString + ".0" + String.valueOf(month);
			}
			String textString = monthString + "." + String.valueOf(year) + " #";
			// The monthly motto is read again only when month or year changed.
			boolean monthChanged = false;
			if (loadedYear != year) {
				monthChanged = true;
			} else if (loadedMonth != month) {
				monthChanged = true;
			}	
			loadDayTexts(1, monthChanged, month, dayOfYear, textString);
			updated = 1;
		}
		// From here on, loadedYear, loadedMonth and loadedDay hold the date whose texts are loaded,
		// not necessarily the current date.
		loadedDayOfYear = dayOfYear;
		loadedYear = year;
		loadedMonth = month;
		loadedDay = day;
		return updated;
	}
	
	// Replaces "_nnn" sequences by the windows-1252 character with code nnn
	private static String decodeWindows1252(String text) {
		int length = text.length();
		StringBuffer sb = new StringBuffer(length);
		int start = 0;
		// Each "_" must be followed by three characters holding a code from 128 to 255, padded
		// with blanks if shorter. The code minus 128 indexes the 128-character table, so "_228"
		// gives index 100. Other codes make substring throw.
		for (int underscore = text.indexOf("_"); underscore >= 0; underscore = text.indexOf("_", start)) {
			int code = Integer.parseInt(text.substring(underscore + 1, underscore + 4).trim());
			int index = code - 128;
			sb.append(text.substring(start, underscore));
			sb.append("\u20ac\u0081\u201a\u0192\u201e\u2026\u2020\u2021\u02c6\u2030\u0160\u2039\u0152\u008d\u017d\u008f\u0090\u2018\u2019\u201c\u201d\u2022\u2013\u2014\u02dc\u2122\u0161\u203a\u0153\u009d\u017e\u0178\u00a0\u00a1\u00a2\u00a3\u00a4\u00a5\u00a6\u00a7\u00a8\u00a9\u00aa\u00ab\u00ac\u00ad\u00ae\u00af\u00b0\u00b1\u00b2\u00b3\u00b4\u00b5\u00b6\u00b7\u00b8\u00b9\u00ba\u00bb\u00bc\u00bd\u00be\u00bf\u00c0\u00c1\u00c2\u00c3\u00c4\u00c5\u00c6\u00c7\u00c8\u00c9\u00ca\u00cb\u00cc\u00cd\u00ce\u00cf\u00d0\u00d1\u00d2\u00d3\u00d4\u00d5\u00d6\u00d7\u00d8\u00d9\u00da\u00db\u00dc\u00dd\u00de\u00df\u00e0\u00e1\u00e2\u00e3\u00e4\u00e5\u00e6\u00e7\u00e8\u00e9\u00ea\u00eb\u00ec\u00ed\u00ee\u00ef\u00f0\u00f1\u00f2\u00f3\u00f4\u00f5\u00f6\u00f7\u00f8\u00f9\u00fa\u00fb\u00fc\u00fd\u00fe\u00ff_"
					.substring(index, index + 1));
			// Skips the underscore and its three code characters.
			start = underscore + 4;
		}
		// Appends the text after the last code unchanged.
		if (start < length) {
			sb.append(text.substring(start));
		}
		return sb.toString();
	}
	
	/**
	 * Reads the day's entry from one of three day files chosen by month (1 to 4, 5 to 8, 9 to 12)
	 * into screens 1 and 2, then reads from the motto file the info and annual texts once, the
	 * monthly motto when the month changed and the weekly motto when the week number changed.
	 * Entries are found through dayIndexTable; any failure leaves the texts not yet replaced as
	 * they were.
	 */
	private void loadDayTexts(int type, boolean monthChanged, int month, int day, String currentDateText) {
		int i = 0, f = 0; 
		try {
			int tempOffset = 0;
			int newWeekIndex = weekIndex;
			String requestedFile;
			if (month < 5) {
				requestedFile = "1";
			} else if (month > 4 && month < 9) {
				requestedFile = "2";
			} else {
				requestedFile = "3";
			}
			String requestedPath = "/Los" + 2027 + "TagesDaten" + requestedFile + ".dat";
			InputStream is = getClass().getResourceAsStream(requestedPath);
			if (is != null) {
				// readFully takes as many reads as the stream needs to fill each buffer
				DataInputStream dayData = new DataInputStream(is);
				try {
					// skip to the day's entry
					i = dayIndexTable[day] - 1;
					byte[] buffer = new byte[1000];
					while ((i - tempOffset) >= 1000) {
						dayData.readFully(buffer);
						tempOffset += 1000;
					}
					if (tempOffset < i) {
						dayData.readFully(new byte[i - tempOffset]);
					}
					// the entry starts with its length, four big-endian bytes
					byte[] rawTextData = new byte[dayData.readInt()];
					dayData.readFully(rawTextData);
					String currentDayText = decodeWindows1252(new String(rawTextData));
		
					// week number, daily text and bible reading separated by "|"
					newWeekIndex = Integer.parseInt(currentDayText.substring(0, 2).trim());
					f = currentDayText.indexOf("|", 3);
					screenTexts[1] = currentDateText + currentDayText.substring(3, f);
					i = f + 1;
					f = currentDayText.indexOf("|", i);
					screenTexts[2] = currentDateText + currentDayText.substring(i, f);
				} catch (IOException e) {
					// continue with the mottos
				} finally {
					is.close();
				}
			}
			int spruchOffset = 0;
			if (screenTexts[7].equals("")) {
				requestedPath = "/Los" + 2027 + "SpruchDaten.dat";
				is = getClass().getResourceAsStream(requestedPath);
				if (is == null) {
					return;
				}
			} else {
				requestedPath = "/Los" + 2027 + "SpruchDaten.dat";
				is = getClass().getResourceAsStream(requestedPath);
				if (is == null) {
					return;
				}
			}

			// The stream only moves forward, and spruchOffset tracks how far it has been read; the
			// reads therefore follow file order: info, annual, monthly, weekly.
			DataInputStream spruchData = new DataInputStream(is);
			try {
				if (screenTexts[7].equals("")) {
					// the general information text
					i = dayIndexTable[369] - dayIndexTable[368];
					byte[] infoRawTextData = new byte[i];
					spruchData.readFully(infoRawTextData);
					screenTexts[7] = decodeWindows1252(new String(infoRawTextData));
					// the annual motto
					f = dayIndexTable[370] - dayIndexTable[369];
					byte[] annualRawTextData = new byte[f];
					spruchData.readFully(annualRawTextData);
					screenTexts[5] = "~" + "Für " + 2027 + " #" + decodeWindows1252(new String(annualRawTextData));
					spruchOffset = i + f;
				}
				// the monthly motto
				if (monthChanged) {
					// Month m's entry is at index 369 + m, so March uses index 372, and its length
					// is the distance to the next entry.
					i = month + 369;
					f = dayIndexTable[i] - 1;
					byte[] buffer = new byte[1000];
					while ((f - spruchOffset) >= 1000) {
						spruchData.readFully(buffer);
						spruchOffset += 1000;
					}
					if (spruchOffset < f) {
						int skip = f - spruchOffset;
						spruchData.readFully(new byte[skip]);
						spruchOffset += skip;
					}
					int length = dayIndexTable[i + 1] - dayIndexTable[i];
					byte[] rawData = new byte[length];
					spruchData.readFully(rawData);
					screenTexts[4] = "~" + "Januar   Februar  März     April    Mai      Juni     Juli     August   SeptemberOktober  November Dezember ".substring(month * 9 - 9, month * 9).trim() + " " + 2027 + " #" + decodeWindows1252(new String(rawData));
					spruchOffset += length;
				}

				// the weekly motto, when the week changed
				if (newWeekIndex != weekIndex) {
					weekIndex = newWeekIndex;
					// Week w's entry is at index 381 + w.
					i = 381 + weekIndex;
					f = dayIndexTable[i] - 1;
					byte[] buffer = new byte[1000];
					while ((f - spruchOffset) >= 1000) {
						spruchData.readFully(buffer);
						spruchOffset += 1000;
					}
					if (spruchOffset < f) {
						spruchData.readFully(new byte[f - spruchOffset]);
					}
					byte[] rawData = new byte[dayIndexTable[i + 1] - dayIndexTable[i]];
					spruchData.readFully(rawData);
					screenTexts[3] = decodeWindows1252(new String(rawData));
				}
			} catch (IOException e) {
				return;
			} finally {
				is.close();
			}
		} catch (Exception e) {
			// texts stay unchanged
		}
	}
	
	/**
	 * Reads 437 big-endian ints into indexes 1 to 437; a missing resource makes the first readInt
	 * fail with an exception caught by the outer handler, and a short file leaves the rest of the
	 * table at 0.
	 */
	private void loadDayIndex() {
		String requestedFile = "/Los" + 2027 + "GesamtIndex.dat";
		try {
			DataInputStream dis = new DataInputStream(getClass().getResourceAsStream(requestedFile));
			try {
				for (int i = 1; i <= 437; i++) {
					dayIndexTable[i] = dis.readInt(); 
				}
				dis.close();
			} catch (IOException e) {
				// index stays incomplete
			}
		} catch (Exception e) {
			// index file missing
		}
	}
}
