/*
 * Shows a full-screen animated wait indicator driven by static state. showLoading displays the
 * shared instance and starts a thread in run. That thread advances a four-frame animation about
 * every 100 ms until setNextScreen clears animating, then switches the display to the queued
 * screen. The constructor must have run before showLoading, which uses display and instance.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LoadingScreen extends KeyInputCanvas implements Runnable
{
	private static boolean holdAnimation = false;
	private static boolean animating = true;
	private static char frame = 0;
	public static char progress = 0;
	private static boolean showProgress = true;
	private static Image waitImage = null;
	private static Displayable nextScreen = null;
	private static Display display = null;
	private static LoadingScreen instance = null;

	public LoadingScreen(final Display d)
	{
		display = d;
		// Only the first object constructed becomes the shared instance; later ones only replace
		// display.
		if (instance == null)
		{
			instance = this;
		}
		if (waitImage == null && !OptionsScreen.skipWait)
		{
			try
			{
				waitImage = Image.createImage("/images/wait.png");
			}
			catch (Exception e)
			{
				System.out.println(e.toString());
			}
		}
	}

	public final void paint(final Graphics g)
	{
		g.setColor(0);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setColor(0x00ffffff);
		// Without the image (skipWait, or a failed load) only the background and progress are
		// painted.
		if (waitImage != null && !OptionsScreen.skipWait)
		{
			int x = (screenWidth - waitImage.getWidth()) / 2;
			int y = (screenHeight - waitImage.getHeight()) / 2;
			// The image holds 86x17 frames stacked vertically. Clipping to one frame and shifting
			// up by frame*17 shows, for frame 2, image rows 34 to 50.
			g.setClip(x, y, 86, 17);
			g.drawImage(waitImage, x, y - (frame * 17), Graphics.LEFT | Graphics.TOP);
			g.setClip(0, 0, getWidth(), getHeight());
		}
		if (showProgress)
		{
			g.drawString((int) progress + "%", getWidth() / 2, 33, Graphics.HCENTER | Graphics.TOP);
		}
		// Releases the wait loop in run once a frame has been painted.
		holdAnimation = false;
	}

	public final void run()
	{
		while (animating)
		{
			try
			{
				while (holdAnimation)
				{
					Thread.sleep(50L);
				}
				Thread.sleep(100L);
			}
			catch (Exception e) {}

			++frame;
			if (frame >= 4)
			{
				frame = 0;
			}
			repaint();
		}
		// This runs on the animation thread after the loop ends, so the switch waits for the
		// current sleep to finish.
		display.setCurrent(nextScreen);
		nextScreen = null;
	}

	public static final void showLoading(final boolean showProgress)
	{
		LoadingScreen.showProgress = showProgress;
		display.setCurrent(instance);
		animating = true;
		new Thread(instance).start();
	}

	public static final void setNextScreen(final Displayable next)
	{
		nextScreen = next;
		animating = false;
	}
}
