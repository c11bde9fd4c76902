/*
 * Edits one colour as three 0–255 channels on a canvas. keyPressed and keyRepeated move a
 * selection among the red, green and blue rows, step the selected channel by 10, clamp all three
 * into 0..255 and request a repaint. paint then draws each row as a bar filled in proportion to
 * its value, a marker beside the selected row, and a preview strip of the mixed colour. The owner
 * reads the public channel fields and target once editing ends.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class ColorPicker extends Canvas
{
	/**
	 * Channel values. The constructor stores them as given, and each key event clamps them into
	 * 0..255.
	 */
	public int red = 0;
	public int green = 0;
	public int blue = 0;
	private int redHeight = 0;
	private int greenHeight = 0;
	private int blueHeight = 0;
	private int previewHeight = 0;
	private int margin = 0;
	/**
	 * Selected row: 0 is red, 1 green and 2 blue. It wraps around at both ends.
	 */
	private int selected = 0;
	/**
	 * The owner sets and reads this to choose which colour the result replaces. Nothing in this
	 * class uses it.
	 */
	public byte target = 0;

	public ColorPicker(final OptionsScreen listener, final int red, final int green, final int blue)
	{
		this.red = red;
		this.green = green;
		this.blue = blue;
		// The bar heights and the preview height are each an eighth of the screen, and the top
		// margin is a sixteenth.
		this.redHeight = getHeight() / 8;
		this.greenHeight = getHeight() / 8;
		this.blueHeight = getHeight() / 8;
		this.previewHeight = getHeight() / 8;
		this.margin = getHeight() / 16;
	}

	public final void paint(final Graphics g)
	{
		g.setColor(155, 155, 155);
		g.fillRect(0, 0, getWidth(), getHeight());
		switch (selected)
		{
			case 0:
				g.setColor(255, 0, 0);
				break;
			case 1:
				g.setColor(0, 255, 0);
				break;
			case 2:
				g.setColor(0, 0, 255);
				break;
		}
		// Marks the selected row. Each row starts 2*redHeight below the previous one, so this only
		// lines up while the three bar heights are equal.
		g.fillRect(3, margin + (selected * (2 * redHeight)), 4, 2 * margin);
		g.fillRect(getWidth() - 7, margin + (selected * (2 * redHeight)), 4, 2 * margin);
		g.setColor(red, 0, 0);
		// The filled width is value/255 of the half-width frame, using integer division: a width
		// of 240 and red 128 give 120*128/255 = 60 pixels.
		g.fillRect(getWidth() / 4, margin, (getWidth() / 2) * red / 255, redHeight);
		g.setColor(255, 255, 255);
		// The value's text is centred on the bar, with its baseline 2 pixels above the bar's
		// bottom edge.
		g.drawString(String.valueOf(red), getWidth() / 2, margin + redHeight - 2, Graphics.HCENTER | Graphics.BASELINE);
		g.setColor(0, 0, 0);
		g.drawRect(getWidth() / 4, margin, getWidth() / 2, redHeight);
		g.setColor(0, green, 0);
		// Rows start 2*redHeight apart, which leaves a gap of one bar height between bars.
		g.fillRect(getWidth() / 4, margin + (2 * redHeight), (getWidth() / 2) * green / 255, greenHeight);
		g.setColor(255, 255, 255);
		g.drawString(String.valueOf(green), getWidth() / 2, margin + (2 * redHeight) + greenHeight - 2, Graphics.HCENTER | Graphics.BASELINE);
		g.setColor(0, 0, 0);
		g.drawRect(getWidth() / 4, margin + (2 * redHeight), getWidth() / 2, greenHeight);
		g.setColor(0, 0, blue);
		g.fillRect(getWidth() / 4, margin + (2 * (redHeight + greenHeight)), (getWidth() / 2) * blue / 255, blueHeight);
		g.setColor(255, 255, 255);
		g.drawString(String.valueOf(blue), getWidth() / 2, margin + (2 * (redHeight + greenHeight)) + blueHeight - 2, Graphics.HCENTER | Graphics.BASELINE);
		g.setColor(0, 0, 0);
		g.drawRect(getWidth() / 4, margin + (2 * (redHeight + greenHeight)), getWidth() / 2, blueHeight);
		g.setColor(red, green, blue);
		// The preview sits below the third row, inset 5 pixels on each side.
		g.fillRect(5, margin + (2 * (redHeight + greenHeight + blueHeight)), getWidth() - 10, previewHeight);
		g.setColor(0, 0, 0);
		g.drawRect(5, margin + (2 * (redHeight + greenHeight + blueHeight)), getWidth() - 10, previewHeight);
	}

	public final void keyPressed(final int keyCode)
	{
		// Arrow keys arrive as game actions. UP/DOWN move the selection, and LEFT/RIGHT choose a
		// step of -10/+10.
		final int action = getGameAction(keyCode);
		int delta = 0;
		switch (action)
		{
			case Canvas.DOWN:
				++selected;
				break;
			case Canvas.LEFT:
				delta = -10;
				break;
			case Canvas.RIGHT:
				delta = 10;
				break;
			case Canvas.UP:
				--selected;
				break;
		}
		// The number keys count only when the key has no game action, so on devices that map 2/8
		// to UP/DOWN one press still moves once.
		switch (action == 0 ? keyCode : 0)
		{
			case Canvas.KEY_NUM2:
				--selected;
				break;
			case Canvas.KEY_NUM4:
				delta = -10;
				break;
			case Canvas.KEY_NUM6:
				delta = 10;
				break;
			case Canvas.KEY_NUM8:
				++selected;
				break;
		}
		// Wrap the selection, so up from red lands on blue and down from blue lands on red.
		if (selected == -1)
		{
			selected = 2;
		}
		if (selected == 3)
		{
			selected = 0;
		}
		// delta is zero unless left or right was pressed, so moving the selection leaves the
		// values alone.
		switch (selected)
		{
			case 0:
				red += delta;
				break;
			case 1:
				green += delta;
				break;
			case 2:
				blue += delta;
				break;
		}
		// Clamp after the step: 250 + 10 becomes 255 and 5 - 10 becomes 0. Out-of-range
		// constructor values are pulled into range on the first key.
		if (red < 0)
		{
			red = 0;
		}
		if (green < 0)
		{
			green = 0;
		}
		if (blue < 0)
		{
			blue = 0;
		}
		if (red > 255)
		{
			red = 255;
		}
		if (green > 255)
		{
			green = 255;
		}
		if (blue > 255)
		{
			blue = 255;
		}
		repaint();
	}

	/**
	 * Held keys repeat through game actions only, so the number keys 2/4/6/8 act once per press.
	 */
	public final void keyRepeated(final int keyCode)
	{
		final int action = getGameAction(keyCode);
		int delta = 0;
		switch (action)
		{
			case Canvas.DOWN:
				++selected;
				break;
			case Canvas.LEFT:
				delta = -10;
				break;
			case Canvas.RIGHT:
				delta = 10;
				break;
			case Canvas.UP:
				--selected;
				break;
		}

		if (selected == -1)
		{
			selected = 2;
		}
		if (selected == 3)
		{
			selected = 0;
		}
		switch (selected)
		{
			case 0:
				red += delta;
				break;
			case 1:
				green += delta;
				break;
			case 2:
				blue += delta;
				break;
		}
		if (red < 0)
		{
			red = 0;
		}
		if (green < 0)
		{
			green = 0;
		}
		if (blue < 0)
		{
			blue = 0;
		}
		if (red > 255)
		{
			red = 255;
		}
		if (green > 255)
		{
			green = 255;
		}
		if (blue > 255)
		{
			blue = 255;
		}
		repaint();
	}
}
