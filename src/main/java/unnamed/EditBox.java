/*
 * TextBox of up to 512 chars with five commands, keeping its starting text and length so Document
 * can tell whether it changed and how many buffer chars it replaces.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextBox;

public final class EditBox extends TextBox {
	public int originalLength = 0;
	public String originalText = null;

	public EditBox(Document document, String string) {
		super(Strings.get(6), string, 512, 0);

		addCommand(new Command(Strings.get(10), Command.SCREEN, 4));
		addCommand(new Command(Strings.get(11), Command.OK, 0));
		addCommand(new Command(Strings.get(12), Command.BACK, 1));
		addCommand(new Command(Strings.get(13), Command.SCREEN, 2));
		addCommand(new Command(Strings.get(61), Command.SCREEN, 2));

		this.originalLength = string.length();
		originalText = string;
	}
}
