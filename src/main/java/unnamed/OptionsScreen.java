/*
 * Persists and edits the display settings kept in Document's static fields: background colour,
 * text colour and font. loadOptions and saveOptions map them to a record store holding a marker
 * byte record and a packed values record. The show methods build LCDUI screens that all report to
 * one static listener. Its commandAction routes by screen type and list title: it opens a colour
 * picker or submenu, applies the choice, and returns to the settings menu. Leaving the settings
 * list saves the options and recomputes character widths before showing the main menu.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

import main.WMLEditor;

public final class OptionsScreen implements CommandListener
{
	/**
	 * The single instance made in the static block. Every screen built here, colour pickers
	 * included, reports to it.
	 */
	public static CommandListener listener;
	/**
	 * When true, LoadingScreen neither loads nor draws its wait image.
	 */
	public static boolean skipWait;

	static
	{
		listener = new OptionsScreen();
		skipWait = false;
	}
	
	/**
	 * Any failure here, such as a missing store, a missing record or short data, ends in
	 * saveOptions, which rewrites the store from the current Document values. Character widths are
	 * recomputed on every path.
	 */
	public static final void loadOptions()
	{
		RecordStore store = null;
		try
		{
			store = RecordStore.openRecordStore("OPTIONS", false);
			// a non-zero marker in the first record means the stored options are not usable
			if(store.getRecord(1)[0] != 0)
			{
				store.closeRecordStore();
				saveOptions();
				Document.initCharWidths();
				return;
			}
			// Record 2 layout: background colour int, text colour int, one encoded font byte, 9
			// bytes in all.
			byte[] opt = store.getRecord(2);
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(opt));
			Document.backgroundColor = in.readInt();
			Document.textColor = in.readInt();
			Document.font = decodeFont(in.readByte());
			System.out.println("Loaded...");
		}
		catch (Exception ioe)
		{
			System.out.println(ioe.toString());
			try
			{
				// store is still null if opening failed; the resulting exception is caught here.
				store.closeRecordStore();
			}
			catch (Exception ex) {}
			saveOptions();
		}
		finally
		{
			try
			{
				store.closeRecordStore();
			}
			catch (Exception ex) {}
		}
		Document.initCharWidths();
	}

	public static final void saveOptions()
	{
		RecordStore store = null;
		try
		{
			// Deleting first gives a fresh store, so the two addRecord calls below get record IDs
			// 1 and 2, which loadOptions reads back.
			RecordStore.deleteRecordStore("OPTIONS");
		}
		catch (Exception e) {}
		try
		{
			store = RecordStore.openRecordStore("OPTIONS", true);
			byte[] marker = new byte[1];
			marker[0] = 0;
			store.addRecord(marker, 0, 1);
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bout);
			out.writeInt(Document.backgroundColor);
			out.writeInt(Document.textColor);
			out.writeByte(encodeFont(Document.font));
			byte[] opt = bout.toByteArray();
			store.addRecord(opt, 0, opt.length);
			System.out.println("Saved...");
		}
		catch (Exception e)
		{
			System.out.println(e.toString());
		}
		finally
		{
			try
			{
				store.closeRecordStore();
			}
			catch (Exception ex) {}
		}
	}
	
	/**
	 * The MIDP face, style and size constants occupy separate bits, so OR-ing them packs a font
	 * into one byte: proportional (64), bold (1) and large (16) give 81.
	 */
	public static final byte encodeFont(final Font font)
	{
		byte data = 0;
		data |= font.getFace();
		data |= font.getStyle();
		data |= font.getSize();
		return data;
	}
	
	/**
	 * Each group is recovered by masking its own bits, so 81 yields face 64, style 1 and size 16.
	 * Zero bits map to the zero-valued constants: system face, plain style and medium size.
	 */
	public static final Font decodeFont(final byte data)
	{
		final int face = (data & Font.FACE_SYSTEM) |
				(data & Font.FACE_MONOSPACE) |
				(data & Font.FACE_PROPORTIONAL);
		final int style = (data & Font.STYLE_UNDERLINED) |
				(data & Font.STYLE_ITALIC) |
				(data & Font.STYLE_BOLD);
		final int size = (data & Font.SIZE_SMALL) |
				(data & Font.SIZE_LARGE);
		return Font.getFont(face, style, size);
	}

	/**
	 * The entry order matters, because commandAction maps indices 0 to 3 to background, text
	 * colour, font and locale.
	 */
	public static final void showSettingsMenu()
	{
		final List menu = new List(Strings.get(39), List.IMPLICIT);
		Image menuImage = Image.createImage(14, 14);
		Graphics g = menuImage.getGraphics();
		g.setColor(Document.backgroundColor);
		g.fillRect(0, 0, 14, 14);
		// The swatches are drawn on mutable 14x14 images and copied to immutable ones for the
		// list.
		menu.append(Strings.get(40), Image.createImage(menuImage));
		menuImage = Image.createImage(14, 14);
		g = menuImage.getGraphics();
		g.setColor(Document.textColor);
		g.fillRect(0, 0, 14, 14);
		menu.append(Strings.get(41), Image.createImage(menuImage));
		try
		{
			menuImage = Image.createImage("/images/font.png");
		}
		catch (Exception e) {}
		// If the icon fails to load, the image built for the previous entry is reused.
		menu.append(Strings.get(42), menuImage);
		try
		{
			menuImage = Image.createImage("/images/locale.png");
		}
		catch (Exception e) {}
		menu.append(Strings.get(60), menuImage);
		menu.addCommand(new Command(Strings.get(14), Command.BACK, 1));
		menu.setCommandListener(listener);
		WMLEditor.DISPLAY.setCurrent(menu);
	}
	
	/**
	 * commandAction passes each entry's position to Strings.setLocale as the locale number.
	 */
	public static final void showLocaleMenu()
	{
		final List menu = new List(Strings.get(60), List.IMPLICIT);
		final String[] locales = Strings.getLocales();
		for (int i = 0; i < locales.length; i++)
		{
			menu.append(locales[i], null);
		}
		menu.addCommand(new Command(Strings.get(14), Command.BACK, 1));
		menu.setCommandListener(listener);
		WMLEditor.DISPLAY.setCurrent(menu);
	}
	
	/**
	 * The form holds the face group and then the size group, and commandAction reads them back as
	 * items 0 and 1. Style is not offered here.
	 */
	public static final void showFontMenu()
	{
		final Form form = new Form(Strings.get(42));
		final ChoiceGroup faceGroup = new ChoiceGroup("Тип", ChoiceGroup.EXCLUSIVE);
		faceGroup.append("SYSTEM", null);
		faceGroup.append("MONOSPACE", null);
		faceGroup.append("PROPORTIONAL", null);
		// Preselects the current face. A face matching no case leaves every flag false.
		boolean[] flags = new boolean[3];
		final int face = Document.font.getFace();
		switch (face)
		{
			case Font.FACE_PROPORTIONAL:
				flags[0] = false;
				flags[1] = false;
				flags[2] = true;
				break;
			case Font.FACE_MONOSPACE:
				flags[0] = false;
				flags[1] = true;
				flags[2] = false;
				break;
			case Font.FACE_SYSTEM:
				flags[0] = true;
				flags[1] = false;
				flags[2] = false;
				break;
		}
		faceGroup.setSelectedFlags(flags);
		form.append(faceGroup);
		final ChoiceGroup sizeGroup = new ChoiceGroup("Тип", ChoiceGroup.EXCLUSIVE);
		sizeGroup.append(Strings.get(43), null);
		sizeGroup.append(Strings.get(44), null);
		sizeGroup.append(Strings.get(45), null);
		flags = new boolean[3];
		final int size = Document.font.getSize();
		switch (size)
		{
			case Font.SIZE_LARGE:
				flags[0] = false;
				flags[1] = false;
				flags[2] = true;
				break;
			case Font.SIZE_MEDIUM:
				flags[0] = false;
				flags[1] = true;
				flags[2] = false;
				break;
			case Font.SIZE_SMALL:
				flags[0] = true;
				flags[1] = false;
				flags[2] = false;
				break;
		}
		sizeGroup.setSelectedFlags(flags);
		form.append(sizeGroup);
		form.addCommand(new Command(Strings.get(11), Command.OK, 1));
		form.addCommand(new Command(Strings.get(14), Command.BACK, 1));
		form.setCommandListener(listener);
		WMLEditor.DISPLAY.setCurrent(form);
	}

	/**
	 * Lists are told apart by title, so these comparisons rely on the same Strings entries used to
	 * build them. In the settings list, SELECT opens a sub-screen and any other command saves and
	 * returns to the main menu. In the locale list, any command returns to settings, but only
	 * SELECT changes the locale.
	 */
	public final void commandAction(final Command c, final Displayable d)
	{
		if (d instanceof List)
		{
			final List menu = (List) d;
			final String title = menu.getTitle();
			final int selected = menu.getSelectedIndex();
			if (title.equals(Strings.get(39)))
			{
				if (c == List.SELECT_COMMAND)
				{
					switch (selected)
					{
						case 0:
							// Splits the packed colour into 8-bit channels: 0x336699 gives 51, 102
							// and 153.
							final ColorPicker picker = new ColorPicker(this,
									(Document.backgroundColor >> 16) & 0xff,
									(Document.backgroundColor >> 8) & 0xff,
									(Document.backgroundColor)& 0xff);
							picker.target = 0;
							picker.addCommand(new Command(Strings.get(11), Command.OK, 0));
							picker.addCommand(new Command(Strings.get(14), Command.BACK, 1));
							picker.setCommandListener(listener);
							WMLEditor.DISPLAY.setCurrent(picker);
							break;
						case 1:
							final ColorPicker picker1 = new ColorPicker(this,
									(Document.textColor >> 16) & 0xff,
									(Document.textColor >> 8) & 0xff,
									(Document.textColor)& 0xff);
							picker1.target = 1;
							picker1.addCommand(new Command(Strings.get(11), Command.OK, 0));
							picker1.addCommand(new Command(Strings.get(14), Command.BACK, 1));
							picker1.setCommandListener(listener);
							WMLEditor.DISPLAY.setCurrent(picker1);
							break;
						case 2:
							showFontMenu();
							break;
						case 3:
							showLocaleMenu();
							break;
					}
				}
				else
				{
					saveOptions();
					Document.initCharWidths();
					WMLEditor.DISPLAY.setCurrent(MainMenu.create());
				}
			}
			else if (title.equals(Strings.get(60)))
			{
				if (c == List.SELECT_COMMAND)
				{
					Strings.setLocale((byte)selected);
				}
				showSettingsMenu();
			}
		}
		else if (d instanceof ColorPicker)
		{
			// Any command other than OK returns to settings with the colour unchanged.
			final int type = c.getCommandType();
			if (type == Command.OK)
			{
				final ColorPicker picker = (ColorPicker) d;
				// Repacks the channels as 0xRRGGBB, so 51, 102 and 153 give 0x336699.
				final int color = (picker.red << 16) | (picker.green << 8) | picker.blue;
				switch (picker.target)
				{
					case 0:
						Document.backgroundColor = color;
						break;
					case 1:
						Document.textColor = color;
						break;
				}
			}
			showSettingsMenu();
		}
		else if (d instanceof Form)
		{
			final int type = c.getCommandType();
			if (type == Command.OK)
			{
				final Form form = ((Form) d);
				final ChoiceGroup faceGroup = ((ChoiceGroup) form.get(0));
				final ChoiceGroup sizeGroup = ((ChoiceGroup) form.get(1));
				int newFace = 0;
				boolean[] flags = new boolean[3];
				// getSelectedFlags fills every entry, so reusing the array for the size group
				// below carries nothing over.
				faceGroup.getSelectedFlags(flags);
				if (flags[0]) newFace = Font.FACE_SYSTEM;
				if (flags[1]) newFace = Font.FACE_MONOSPACE;
				if (flags[2]) newFace = Font.FACE_PROPORTIONAL;
				int newSize = 0;
				sizeGroup.getSelectedFlags(flags);
				if (flags[0]) newSize = Font.SIZE_SMALL;
				if (flags[1]) newSize = Font.SIZE_MEDIUM;
				if (flags[2]) newSize = Font.SIZE_LARGE;
				System.out.println("Face: " + newFace);
				// The style is reset to plain, so any bold or italic from loaded options is
				// dropped.
				Document.font = Font.getFont(newFace, Font.STYLE_PLAIN, newSize);
			}
			showSettingsMenu();
		}
	}
}
