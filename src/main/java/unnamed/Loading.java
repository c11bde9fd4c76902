/*
 * Shows a looping wait animation while other work runs, then switches to the screen given to
 * setNext. show makes the first-built instance current and starts a thread on run. That thread
 * advances a four-frame counter about every 100 ms and repaints until setNext clears running. All
 * state is static and shared by every instance.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Loading extends Canvas implements Runnable {
	private static boolean paused = false;
	private static boolean running = true;

	private static char count = 0;

	private static Image waitImage = null;
	
	private static Displayable nextDisplayable = null;
	
	private static Display display = null;
	
	private static Loading instance = null;
	
	public Loading(Display display) {
		// The newest Display is kept, but instance stays the first Loading built.
		Loading.display = display;
		
		if (instance == null) {
			instance = this;
		}
		
		if (waitImage == null) {
			if (!OptionsScreen.skipWait) {
				try {
					waitImage = Image.createImage("/images/wait.png");

				} catch (Exception exc) { System.out.println(exc.toString()); }
			}
		}
	}

	public final void paint(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setColor(0xFFFFFF);
		// The clip shows one 86 by 17 frame. count 0 to 3 shifts the image up 17 px per frame.
		// Without the image (skipWait, or a failed load) only the background is painted.
		if (waitImage != null && !OptionsScreen.skipWait) {
			int xOffset = (getWidth() - waitImage.getWidth()) / 2;
			int yOffset = (getHeight() - waitImage.getHeight()) / 2;

			g.setClip(xOffset, yOffset, 86, 17);

			g.drawImage(waitImage, xOffset, yOffset - (count * 17),
					Graphics.TOP | Graphics.LEFT);

			g.setClip(0, 0, getWidth(), getHeight());
		}

		paused = false;
	}

	public final void run() {
		while (running) {
			try {
				while (paused) {
					Thread.sleep(50);
				}

				Thread.sleep(100);

			} catch (Exception exc) { }

			// Cycles 0, 1, 2, 3, 0, selecting the frame paint draws.
			++count;

			if (count >= 4) {
				count = 0;
			}
			
			repaint();
		}
		
		// The switch happens on the animation thread once the loop ends, within about 100 ms of
		// setNext.
		display.setCurrent(nextDisplayable);
		nextDisplayable = null;
	}

	public static final void show(boolean showProgress) {
		display.setCurrent(instance);
		// A setNext made before show is undone here, so the loop keeps running until setNext is
		// called again.
		running = true;
		Thread thread = new Thread(instance);
		thread.start();
	} 
	
	public static final void setNext(Displayable displayable) {
		nextDisplayable = displayable;
		running = false;
	}
}
