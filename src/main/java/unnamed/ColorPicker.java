package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Canvas for editing three 0 to 255 channels. Up and down move between the rows, and left and
 * right change the chosen channel by 10, clamped at 0 and 255.
 */
public final class ColorPicker extends Canvas
{
	public int red = 0;
	public int green = 0;
	public int blue = 0;
	private int r = 0;
	private int g = 0;
	private int b = 0;
	private int s = 0;
	private int y = 0;
	private int selected = 0;
	public byte target = 0;

	public ColorPicker(final OptionsScreen listener, final int red, final int green, final int blue)
	{
		this.red = red;
		this.green = green;
		this.blue = blue;
		// The bar heights and the swatch height are each an eighth of the screen, and the top
		// margin y is a sixteenth.
		this.r = getHeight() / 8;
		this.g = getHeight() / 8;
		this.b = getHeight() / 8;
		this.s = getHeight() / 8;
		this.y = getHeight() / 16;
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
		// Marks the selected row. Each row starts 2*r below the previous one, so this only lines
		// up while r, g and b are equal.
		g.fillRect(3, y + (selected * (2 * r)), 4, 2 * y);
		g.fillRect(getWidth() - 7, y + (selected * (2 * r)), 4, 2 * y);
		g.setColor(red, 0, 0);
		// The filled width is proportional to the value, for example 128 on a 200px-wide screen
		// fills 100*128/255, which is 50px.
		g.fillRect(getWidth() / 4, y, (getWidth() / 2) * red / 255, r);
		g.setColor(255, 255, 255);
		g.drawString(String.valueOf(red), getWidth() / 2, y + r - 2, Graphics.HCENTER | Graphics.BASELINE);
		g.setColor(0, 0, 0);
		g.drawRect(getWidth() / 4, y, getWidth() / 2, r);
		g.setColor(0, green, 0);
		g.fillRect(getWidth() / 4, y + (2 * r), (getWidth() / 2) * green / 255, this.g);
		g.setColor(255, 255, 255);
		g.drawString(String.valueOf(green), getWidth() / 2, y + (2 * r) + this.g - 2, Graphics.HCENTER | Graphics.BASELINE);
		g.setColor(0, 0, 0);
		g.drawRect(getWidth() / 4, y + (2 * r), getWidth() / 2, this.g);
		g.setColor(0, 0, blue);
		g.fillRect(getWidth() / 4, y + (2 * (r + this.g)), (getWidth() / 2) * blue / 255, b);
		g.setColor(255, 255, 255);
		g.drawString(String.valueOf(blue), getWidth() / 2, y + (2 * (r + this.g)) + b - 2, Graphics.HCENTER | Graphics.BASELINE);
		g.setColor(0, 0, 0);
		g.drawRect(getWidth() / 4, y + (2 * (r + this.g)), getWidth() / 2, b);
		g.setColor(red, green, blue);
		g.fillRect(5, y + (2 * (r + this.g + b)), getWidth() - 10, s);
		g.setColor(0, 0, 0);
		g.drawRect(5, y + (2 * (r + this.g + b)), getWidth() - 10, s);
	}

	public final void keyPressed(final int keyCode)
	{
		final int action = getGameAction(keyCode);
		int i = 0;
		switch (action)
		{
			case Canvas.DOWN:
				++selected;
				break;
			case Canvas.LEFT:
				i = -10;
				break;
			case Canvas.RIGHT:
				i = 10;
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
				i = -10;
				break;
			case Canvas.KEY_NUM6:
				i = 10;
				break;
			case Canvas.KEY_NUM8:
				++selected;
				break;
		}
		// Wraps the row index so it stays in 0 to 2. This works only because each press moves it
		// by at most one step past each end.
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
				red += i;
				break;
			case 1:
				green += i;
				break;
			case 2:
				blue += i;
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

	/**
	 * Repeats handle only game actions; unlike keyPressed, there is no number-key switch here.
	 */
	public final void keyRepeated(final int keyCode)
	{
		final int action = getGameAction(keyCode);
		int i = 0;
		switch (action)
		{
			case Canvas.DOWN:
				++selected;
				break;
			case Canvas.LEFT:
				i = -10;
				break;
			case Canvas.RIGHT:
				i = 10;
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
				red += i;
				break;
			case 1:
				green += i;
				break;
			case 2:
				blue += i;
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
