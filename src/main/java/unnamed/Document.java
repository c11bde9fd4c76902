/*
 * Shows a growable char buffer as wrapped text on a canvas, and handles the commands of every
 * screen it opens. paint wraps rows at the width left of the scrollbar and records each row start
 * in a LineIndex. The scroll keys move that index and read back the new top offset, so scrolling
 * depends on the row starts the last paint stored. Edit copies up to 256 chars from the top offset
 * into an EditBox, whose OK command splices the result into a new buffer. The colour picker,
 * snippet list and discard alert return to the box held in the shared static pendingBox.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.List;

import main.WMLEditor;

/**
 * Canvas that lays out and scrolls a character buffer. Each instance adds itself to the static
 * editors list, so the * and # keys can cycle through open documents.
 */
public final class Document extends KeyInputCanvas implements CommandListener {
	/**
	 * Row start offsets into text; paint refills them from the cursor down and the scroll keys
	 * move its cursor.
	 */
	private LineIndex lines = new LineIndex();

	/**
	 * Starts at 5120 chars and only the first textLength entries are content; growBuffer and the
	 * edit splice replace the array.
	 */
	public char [] text = new char [5120];

	public int textLength = 0;

	/**
	 * Offset into text of the first char drawn; painting, the scrollbar and the edit window all
	 * start from it.
	 */
	private int topLine = 0;

	/**
	 * Path handed to FileSaver by the save command; setLink offers that command only while it is
	 * non-null.
	 */
	public String link = null;

	public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	public static int backgroundColor = 0x5A5A5A;

	public static int textColor = 0xAFFF50;

	/**
	 * Widths of chars 0 to 127 under font, filled by initCharWidths; they read 0 until it runs.
	 */
	private static byte asciiWidths [] = new byte [128];

	/**
	 * Widths of the 56 chars from 1040 (0x0410) upward, filled with the ASCII table.
	 */
	private static byte cyrillicWidths [] = new byte [56];
	
	/**
	 * Rows that fit one screen, set by each paint and used as the page step; it is 0 before the
	 * first paint, so paging then moves nothing.
	 */
	private static byte linesPerPage = 0;
	
	/**
	 * Shared by all instances; editorIndex is the slot last shown by star or pound, and each
	 * constructor points it at the new document.
	 */
	public static Vector editors = new Vector();
	
	/**
	 * A char, so decrementing 0 wraps to 65535, the value dispatchKey tests for.
	 */
	public static char editorIndex = 0;

	public static Command menuCommand = new Command(Strings.get(0), Command.SCREEN, 0);
	
	public static Command editCommand = new Command(Strings.get(1), Command.BACK, 1);
	
	public static Command saveCommand = new Command(Strings.get(2), Command.SCREEN, 2);
	
	public static Command saveAsCommand = new Command(Strings.get(3), Command.SCREEN, 3);
	
	public static Command viewCommand= new Command(Strings.get(4), Command.SCREEN, 4);
	
	public static Command closeCommand = new Command(Strings.get(5), Command.SCREEN, 5);
	
	/**
	 * Box that the alert, colour picker or snippet list returns to; shared by all documents, and
	 * each of those handlers sets it to null when done.
	 */
	public static EditBox pendingBox = null;
	
	public Document() {
		// The new document's slot is the list size before adding, e.g. 2 when two documents are
		// already open.
		editorIndex = (char)editors.size();
		editors.addElement(this);

		addCommand(editCommand);

		addCommand(menuCommand);
		addCommand(saveAsCommand);

		if (WMLEditor.ISMIDP2) {
			addCommand(viewCommand);
		}

		addCommand(closeCommand);

		setCommandListener(this);
	}

	public final void setLink(String newLink) {
		this.link = newLink;
		// Removing first keeps the command from being added twice when a link is set again.
		removeCommand(saveCommand);

		if (link != null) {
			addCommand(saveCommand);
		}
	}

	/**
	 * Must run after font is set and before painting, since charWidth reads the tables without
	 * checking them.
	 */
	public static final void initCharWidths() {
		for (int i = 0; i < asciiWidths.length; ++i) {
			asciiWidths[i] = (byte)font.charWidth((char)(i));
		}

		for (int i = 0; i < cyrillicWidths.length; ++i) {
			cyrillicWidths[i] = (byte)font.charWidth((char)(i + 1040));
		}
	}

	/**
	 * Chars below 128 and those strictly between 0x0410 and 0x0447 come from the tables, the
	 * latter at ch - 1040, e.g. 0x0411 reads slot 1; any other char asks the font each time.
	 */
	public final byte charWidth(char ch) {
		if (ch < 128) {
			return asciiWidths [ch];
		} else if (ch > 0x0410 && ch < 0x0447) {
			return cyrillicWidths [ch - 1040];
		} else { // Not cached
			return (byte)font.charWidth(ch);
		}
	}

	public final void paint(Graphics g) {
		g.setFont(font);
		g.setColor(backgroundColor);

		int displayWidth = getWidth();
		int displayHeight = getHeight();

		g.fillRect(0, 0, displayWidth, displayHeight);
		g.setColor(textColor);

		// One pixel less than the font height, so rows overlap slightly: a 14 px font on a 160 px
		// canvas steps rows 13 px and gives linesPerPage 160 / 13 + 1 = 13.
		int fontHeight = font.getHeight() - 1;
		linesPerPage = (byte)((displayHeight / fontHeight) + 1);
		
		int yPos = 0;
		int xPos = 0;

		StringBuffer stringBuffer = new StringBuffer(100);

		// Records the top row at the cursor slot. Cutting the size back to the cursor, as LineIndex
		// moves do, lets each paint rebuild row starts from here down.
		lines.moveBack(0);
		lines.add(topLine);

		// scrollbar frame and thumb
		g.drawRect(displayWidth - 4, 0, 3, displayHeight - 1);

		if (textLength != 0) {
			// The 9 px thumb's top is proportional to topLine: with screenHeight 210, topLine 500
			// and textLength 1000 it sits at 500 * 200 / 1000 = 100.
			g.fillRect(displayWidth - 4, (topLine * (screenHeight - 10)) / textLength, 4, 9);
		}

		try {
			for (int i = topLine; i < textLength; ++i) {
				// A char joins the current row only if it ends left of the 5 px scrollbar strip
				// and is not a newline; otherwise the row is drawn and a new one begins.
				int charWidth = charWidth(text[i]);

				// width of char less scrollbar
				if (	((xPos + charWidth) < (displayWidth - 5)) // + SPACE for scrollbar
						&&  (!(text[i] == '\n'))
					) {
					stringBuffer.append(text[i]);
					xPos += charWidth;

					// Returning here skips the final drawString, so a row that reaches the bottom
					// edge is not shown.
					if ((yPos + fontHeight - 1) >= displayHeight)
					{
						return;
					}

					// not EOL
				} else {
					// does not output empty strings
					if (xPos != 0) {
						g.drawString(stringBuffer.toString(), 0, yPos,
										Graphics.TOP | Graphics.LEFT);
					}

					stringBuffer = new StringBuffer(100);
					xPos = 0;
					yPos += fontHeight;

					// A newline that is not the last char starts the next row at i + 1 and is not
					// drawn; an overflowing char or a final newline opens the next row itself, so
					// i becomes that row's start.
					if (text[i] == '\n' && i != textLength - 1) {
						lines.add(i + 1);
					} else {
						stringBuffer.append(text[i]);

						// Checked before the char's width is counted, ending the paint when the
						// new row would not fit.
						if ((yPos + fontHeight - 1) > displayHeight) {
							return;
						}

						xPos += charWidth;
						lines.add(i);
					}
				}
			}
		} catch (Throwable e) {
			System.out.println(e.toString());
		}

		g.drawString(stringBuffer.toString(), 0, yPos, Graphics.TOP | Graphics.LEFT);
	}

    public final void dispatchKey(int key, int type) {
    	// Events with type 1 are ignored.
    	if (type == 1) {
    		return;
    	}
    		 
    	// 4/left and 6/right move a page, and 2/up and 8/down move one row. topLine is always
    	// re-read from the line index.
    	switch (key) {
    		case KEY_NUM0:
    			showMenu();
    			return;

			case KEY_NUM4:
			case KEY_LEFT:
				// Each move changes the index cursor and then cuts the index back to it; forward
				// moves cannot pass the rows recorded by the last paint.
				lines.moveBack(linesPerPage);
				topLine = lines.current();
				repaint();
				break;
			
    		case KEY_NUM2:
    		case KEY_UP:
    			lines.stepBack();
    			topLine = lines.current();
    			repaint();
    			break;

    		case KEY_NUM6:
    		case KEY_RIGHT:
    			lines.moveForward(linesPerPage);
    			topLine = lines.current();
    			repaint();
    			break;

    		case KEY_NUM8:
    		case KEY_DOWN:
    			lines.stepForward();
    			topLine = lines.current();
    			repaint();
    			break;

    		case KEY_STAR:
    			int numEditors = editors.size();

    			-- editorIndex;

    			// The wrapped value selects the last document, e.g. slot 2 when three are open.
    			if (editorIndex == 65535) {
    				editorIndex = (char)(numEditors - 1);
    			}
    			
    			WMLEditor.DISPLAY.setCurrent((Document)editors.elementAt(editorIndex));
    			break;

    		case KEY_POUND:
    			numEditors = editors.size();

    			++ editorIndex;

    			// Stepping past the last document returns to slot 0.
    			if (editorIndex >= numEditors) {
    				editorIndex = 0;
    			}

    			WMLEditor.DISPLAY.setCurrent((Document)editors.elementAt(editorIndex));
    			break;
    	}
    }

    /**
     * Increases size of buffer
     */
	public final void growBuffer(int minIncrement) {
		try {
			// Each growth adds at least 5120 chars, so small appends do not reallocate every time.
			if (minIncrement < 5120) {
				minIncrement = 5120;
			}

			char [] textData = text;
			text = new char [text.length + minIncrement];
			// If the allocation throws, the catch below leaves text pointing at the old array.
			System.arraycopy(textData, 0, text, 0, textData.length);

		} catch (Throwable e) {
			System.out.println("In UP size "+e.toString());
		}
	}

	public final void append(char [] chars) {
		appendRange(chars, 0, chars.length);
	}

	/**
	 * Appends range of chars to end of buffer
	 */
	public final void appendRange(char[] array, int offset, int length) {
		synchronized (text) {
			// Clamps length to what the source holds past offset, e.g. offset 10 of a 50-char
			// array gives at most 40.
			if (array.length - offset < length) {
				length = array.length - offset;
			}

			if (textLength + length >= text.length) {
				// Grows by the whole source length, at least 5120: 5000 of 5120 used plus 200 more
				// gives 10240. The >= test keeps at least one slot free after the copy.
				growBuffer(array.length);
			}

			System.arraycopy(array, offset, text, textLength, length);
			textLength += length;
		}

		repaint();
	}

	public final void commandAction(Command com, Displayable dis) {
		// Commands are routed by the screen that raised them, since this one listener serves the
		// document and every screen it opens.
		if (dis instanceof Document) {
			if (com == closeCommand) {
				close();
				return;
			}


			if (com == menuCommand) {
				showMenu();
				return;
			}

			if (com == saveCommand) {
				new FileSaver(link);
				return;
			}

			if (com == saveAsCommand) {
				new FileSaver();
				return;
			}

			if (com == editCommand) {
				// The edit window is at most 256 chars from topLine, so text beyond it is
				// untouched by the splice.
				StringBuffer s = new StringBuffer(256);

				for (int i = topLine; (i < topLine + 256) && (i < textLength); ++i) {
					s.append(text[i]);
				}

				// EditBox records this string and its length; the OK branch replaces exactly that
				// many chars at topLine.
				EditBox eb = new EditBox(this, s.toString());
				eb.setCommandListener(this);
				WMLEditor.DISPLAY.setCurrent(eb);
				return;
			}

			if (com == viewCommand) {
				new FileSaver(false);
				return;
			}
		}

		if (dis instanceof EditBox) {
			EditBox box = (EditBox)dis;

			// Splice example: textLength 1000, topLine 100, originalLength 256 and a 300-char
			// result give a 1045-slot buffer; the tail from 356 lands at 400 and textLength
			// becomes 1044.
			if (com.getCommandType() == Command.OK) {
				char txt[] = text;
				String str = box.getString();
				text = new char [(textLength + str.length() - box.originalLength) + 1];
				char[] array = new char [str.length()];
				str.getChars(0, str.length(), array, 0);

				System.arraycopy(txt, 0, text, 0, topLine);

				System.arraycopy(array, 0, text, topLine, array.length);

				try {
					System.arraycopy(txt, topLine + box.originalLength,
							text, topLine + array.length,
							textLength - (topLine + box.originalLength));

				} catch (Exception e) { System.out.println(e.toString()); }

				// textLength leaves out the spare slot allocated above.
				textLength = text.length - 1;
				WMLEditor.DISPLAY.setCurrent(this);
				return;
			}

			if (com.getCommandType() == Command.BACK) {
				// Unchanged text returns at once; otherwise an alert asks first, with pendingBox
				// holding the box so the alert can go back to it.
				if (box.getString().equals(box.originalText)) {
					WMLEditor.DISPLAY.setCurrent(this);
					return;
				}

				Alert alert = new Alert(Strings.get(6));
				alert.setString(Strings.get(7));
				alert.addCommand(new Command(Strings.get(8), Command.OK, 0));
				alert.addCommand(new Command(Strings.get(9), Command.BACK, 1));
				alert.setCommandListener(this);

				alert.setTimeout(Alert.FOREVER);

				pendingBox = box;
				WMLEditor.DISPLAY.setCurrent(alert);
				return;
			}

			if (com.getLabel().equals(Strings.get(10))) {
				// Inserting an empty string at the end leaves the box text as it is.
				box.insert("", box.getString().length());
				return;
			}

			// This label test must stay before the priority test, because this command also has
			// priority 2.
			if (com.getLabel().equals(Strings.get(61))) {
				pendingBox = box;
				// An IMPLICIT list fires its select command when an item is chosen; the List
				// branch maps the selected index to a snippet.
				List list = new List(Strings.get(61), List.IMPLICIT);
				list.append(Strings.get(62), null);
				list.append(Strings.get(63), null);
				list.append(Strings.get(64), null);
				list.append(Strings.get(65), null);
				list.append(Strings.get(66), null);
				list.append(Strings.get(67), null);
				list.append(Strings.get(68), null);
				list.addCommand(new Command(Strings.get(12), Command.BACK, 1));
				list.setCommandListener(this);
				WMLEditor.DISPLAY.setCurrent(list);
				return;
			}

			// Reached by the box's remaining priority-2 command, labelled Strings.get(13).
			if (com.getPriority() == 2) {
				pendingBox = box;
				ColorPicker picker = new ColorPicker();
				picker.addCommand(new Command(Strings.get(11), Command.OK, 0));
				picker.addCommand(new Command(Strings.get(12), Command.BACK, 1));
				picker.setCommandListener(this);
				WMLEditor.DISPLAY.setCurrent(picker);
				return;
			}

			return;
		}

		if (dis instanceof Alert) {
			// The alert's BACK command resumes editing the pending box; its OK command returns to
			// the document, dropping the edits.
			if (com.getCommandType() == Command.BACK) {
				WMLEditor.DISPLAY.setCurrent(pendingBox);
			} else {
				WMLEditor.DISPLAY.setCurrent(this);
			}

			pendingBox = null;
			return;
		}

		if (dis instanceof ColorPicker) {
			if (com.getCommandType() == Command.BACK) {
				WMLEditor.DISPLAY.setCurrent(pendingBox);
				pendingBox = null;
				return;
			}

			ColorPicker picker = (ColorPicker)dis;
			
			int r = picker.red;
			int g = picker.green;
			int b = picker.blue;
			
			// Masks keep each channel in its own byte; the picker already clamps them to 0..255.
			int  rgb = ((r << 16) & 0xFF0000) |
					   ((g << 8) & 0xFF00) | b & 0xFF;

			// always six hex digits
			String strColor = "#" + Integer.toHexString(rgb | 0x1000000).substring(1);

			// Red 0, green 10 and blue 255 give 0xAFF, or'd to 0x1000AFF, so "1000aff" loses its
			// first digit and the box gets "#000AFF".
			strColor = strColor.toUpperCase();
			
			// The colour goes in at the box's caret, and then pendingBox is cleared.
			int caret = pendingBox.getCaretPosition();
			pendingBox.insert(strColor, caret);

			WMLEditor.DISPLAY.setCurrent(pendingBox);
			pendingBox = null;

			return;
		}

		if (dis instanceof List) {
			if (com.getCommandType() == Command.BACK) {
				WMLEditor.DISPLAY.setCurrent(pendingBox);
				pendingBox = null;
			} else {
				List list = (List)dis;
				int listIndex = list.getSelectedIndex();
				// Each snippet goes in at the caret; with no selection (index -1) an empty string
				// is inserted.
				int insert = pendingBox.getCaretPosition();

				String snippet = "";

				switch (listIndex) {
					case 0:
						snippet = "<a href=\"http://\">URL</a>";
						break;
					case 1:
						snippet = "<img src=\"http://\" alt=\"image\"/>";
						break;
					case 2:
						snippet = "<br/>";
						break;
					case 3:
						snippet = "<p>\n</p>";
						break;
					case 4:
						snippet = "<b>\n</b>";
						break;
					case 5:
						snippet = "<i>\n</i>";
						break;
					case 6:
						snippet = "<u>\n</u>";
						break;
				};

				pendingBox.insert(snippet, insert);
				WMLEditor.DISPLAY.setCurrent(pendingBox);
				pendingBox = null;
			}

			return;
		}

	}

	public final void close() {
		editors.removeElement(this);
		// Reset to 0, so the next star or pound moves from the first document.
		editorIndex = 0;
		WMLEditor.DISPLAY.setCurrent(MainMenu.getInstance());
	}

	public final void showMenu() {
		WMLEditor.DISPLAY.setCurrent(MainMenu.getInstance());
	}

	/**
	 * Canvas for picking an RGB colour, one channel at a time
	 */
	static final class ColorPicker extends Canvas {
		public int red = 0;
		public int green = 0;
		public int blue = 0;
		/**
		 * Each bar and the preview are an eighth of the canvas height; margin is a sixteenth.
		 */
		private int redHeight = 0;
		private int greenHeight = 0;
		private int blueHeight = 0;
		private int previewHeight = 0;
		private int margin = 0;
		// selected channel: 0 red, 1 green, 2 blue
		private int channel = 0;

		ColorPicker() {
			red = 125;
			green = 125;
			blue = 125;
			// On a 160 px canvas the bars are 20 px and margin is 10, so red starts at y 10, green
			// at 50, blue at 90 and the preview at 130.
			redHeight = getHeight() / 8;
			greenHeight = getHeight() / 8;
			blueHeight = getHeight() / 8;
			previewHeight = getHeight() / 8;
			margin = getHeight() / 16;
		}

		public final void paint(Graphics g) {
			g.setColor(155, 155, 155);
			g.fillRect(0, 0, getWidth(), getHeight());

			// The marker colour follows the selected channel; marker y uses redHeight for every
			// channel, which lines up because all bars share one height.
			switch (channel) {
				case 0:
					g.setColor(255, 0, 0);
					break;
				case 1:
					g.setColor(0, 255, 0);
					break;
				case 2:
					g.setColor(0, 0, 255);
					break;
				default:
					break;
			}

			// markers beside the selected bar
			g.fillRect(3, 2 * channel * redHeight + margin, 4, 2 * margin);
			g.fillRect(getWidth() - 7, 2 * channel * redHeight + margin, 4, 2 * margin);

			g.setColor(red, 0, 0);
			// Fill width scales the value over half the canvas width: 125 on a 128 px canvas gives
			// 64 * 125 / 255 = 31 px.
			g.fillRect(getWidth() / 4, margin, getWidth() / 2 * red / 255, redHeight);
			g.setColor(255, 255, 255);
			g.drawString(Integer.toHexString(red).toUpperCase(), getWidth() / 2,
					margin + redHeight - 2, Graphics.HCENTER | Graphics.BOTTOM);
			g.setColor(0, 0, 0);
			g.drawRect(getWidth() / 4, margin, getWidth() / 2, redHeight);

			g.setColor(0, green, 0);
			g.fillRect(getWidth() / 4, margin + 2 * redHeight, getWidth() / 2 * green / 255, greenHeight);
			g.setColor(255, 255, 255);
			g.drawString(Integer.toHexString(green).toUpperCase(), getWidth() / 2,
					margin + 2 * redHeight + greenHeight - 2, Graphics.HCENTER | Graphics.BOTTOM);
			g.setColor(0, 0, 0);
			g.drawRect(getWidth() / 4, margin + 2 * redHeight, getWidth() / 2, greenHeight);

			g.setColor(0, 0, blue);
			g.fillRect(getWidth() / 4, margin + 2 * (redHeight + greenHeight),
					getWidth() / 2 * blue / 255, blueHeight);
			g.setColor(255, 255, 255);
			g.drawString(Integer.toHexString(blue).toUpperCase(), getWidth() / 2,
					margin + 2 * (redHeight + greenHeight) + blueHeight - 2, Graphics.HCENTER | Graphics.BOTTOM);
			g.setColor(0, 0, 0);
			g.drawRect(getWidth() / 4, margin + 2 * (redHeight + greenHeight), getWidth() / 2, blueHeight);

			// preview of the resulting colour
			g.setColor(red, green, blue);
			g.fillRect(5, margin + 2 * (redHeight + greenHeight + blueHeight), getWidth() - 10, previewHeight);
			g.setColor(0, 0, 0);
			g.drawRect(5, margin + 2 * (redHeight + greenHeight + blueHeight), getWidth() - 10, previewHeight);
		}

		public final void keyPressed(int keyCode) {
			int gameAction = getGameAction(keyCode);
			int delta = 0;

			// Up and down change the selected channel; left and right set a step of 10.
			switch (gameAction) {
				case Canvas.UP:
					channel--;
					break;
				case Canvas.LEFT:
					delta = -10;
					break;
				case Canvas.RIGHT:
					delta = 10;
					break;
				case Canvas.DOWN:
					channel++;
					break;
				default:
					break;
			}

			// The number keys count only when the key has no game action, so 2/8 move once.
			switch (gameAction == 0 ? keyCode : 0) {
				case Canvas.KEY_NUM2:
					channel--;
					break;
				case Canvas.KEY_NUM4:
					delta = -10;
					break;
				case Canvas.KEY_NUM6:
					delta = 10;
					break;
				case Canvas.KEY_NUM8:
					channel++;
					break;
				default:
					break;
			}

			// The channel wraps, so up from red selects blue and down from blue selects red.
			if (channel == -1) {
				channel = 2;
			}
			if (channel == 3) {
				channel = 0;
			}

			// delta stays 0 on channel moves, so only left and right change a value.
			switch (channel) {
				case 0:
					red += delta;
					break;
				case 1:
					green += delta;
					break;
				case 2:
					blue += delta;
					break;
				default:
					break;
			}

			// Clamps to 0..255: 250 plus 10 gives 255, and the next left press gives 245.
			if (red < 0) {
				red = 0;
			}
			if (green < 0) {
				green = 0;
			}
			if (blue < 0) {
				blue = 0;
			}
			if (red > 255) {
				red = 255;
			}
			if (green > 255) {
				green = 255;
			}
			if (blue > 255) {
				blue = 255;
			}

			repaint();
		}

		/**
		 * Held keys act only through game actions; number keys without one change nothing here.
		 */
		public final void keyRepeated(int keyCode) {
			int gameAction = getGameAction(keyCode);
			int delta = 0;

			switch (gameAction) {
				case Canvas.UP:
					channel--;
					break;
				case Canvas.LEFT:
					delta = -10;
					break;
				case Canvas.RIGHT:
					delta = 10;
					break;
				case Canvas.DOWN:
					channel++;
					break;
				default:
					break;
			}

			if (channel == -1) {
				channel = 2;
			}
			if (channel == 3) {
				channel = 0;
			}

			switch (channel) {
				case 0:
					red += delta;
					break;
				case 1:
					green += delta;
					break;
				case 2:
					blue += delta;
					break;
				default:
					break;
			}

			if (red < 0) {
				red = 0;
			}
			if (green < 0) {
				green = 0;
			}
			if (blue < 0) {
				blue = 0;
			}
			if (red > 255) {
				red = 255;
			}
			if (green > 255) {
				green = 255;
			}
			if (blue > 255) {
				blue = 255;
			}

			repaint();
		}
	}
}
