/*
 * Turns raw MIDP key events into a small set of byte key codes and passes each one to dispatchKey,
 * which subclasses override to react. keyPressed and keyRepeated both go through mapKey and drop
 * any key it cannot map. The constructor copies the canvas size into static fields, so every
 * reader sees the size of the most recently built canvas.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class KeyInputCanvas extends Canvas 
{
  public static final byte KEY_NUM0 = 0;
  public static final byte KEY_NUM1 = 1;
  public static final byte KEY_NUM2 = 2;
  public static final byte KEY_NUM3 = 3;
  public static final byte KEY_NUM4 = 4;
  public static final byte KEY_NUM5 = 5;
  public static final byte KEY_NUM6 = 6;
  public static final byte KEY_NUM7 = 7;
  public static final byte KEY_NUM8 = 8;
  public static final byte KEY_NUM9 = 9;
  public static final byte KEY_STAR = 10;
  public static final byte KEY_POUND = 11;

  /**
   * Direction codes start at 14, above KEY_POUND, so they never collide with digit, star or pound
   * codes.
   */
  public static final byte KEY_LEFT = 14;
  public static final byte KEY_RIGHT = 15;
  public static final byte KEY_UP = 16;
  public static final byte KEY_DOWN = 17;

  public static int screenWidth, screenHeight;

  public KeyInputCanvas() 
  {
   screenWidth = getWidth();
   screenHeight = getHeight();
  }

  public void paint(Graphics g) 
  {
    // default do nothing
  }

  // key is the mapped key code, type is 0 for a press and 2 for a repeat
  public void dispatchKey(int key, int type)
  {
    // default do nothing
  }

  public final byte mapKey(int keyCode) 
  {  // map the key code into one of our custom key codes
    // Raw digit, star and pound codes are checked before game actions. On a device where a digit
    // key also has a game action, such as 2 reported as UP, the digit code wins.
    switch (keyCode) 
    {
      case Canvas.KEY_NUM0:
        return KEY_NUM0;
      case Canvas.KEY_NUM1:
        return KEY_NUM1;
      case Canvas.KEY_NUM2:
        return KEY_NUM2;
      case Canvas.KEY_NUM3:
        return KEY_NUM3;
      case Canvas.KEY_NUM4:
        return KEY_NUM4;
      case Canvas.KEY_NUM5:
        return KEY_NUM5;
      case Canvas.KEY_NUM6:
        return KEY_NUM6;
      case Canvas.KEY_NUM7:
        return KEY_NUM7;
      case Canvas.KEY_NUM8:
        return KEY_NUM8;
      case Canvas.KEY_NUM9:
        return KEY_NUM9;
      case Canvas.KEY_STAR:
        return KEY_STAR;
      case Canvas.KEY_POUND:
        return KEY_POUND;
    }
    // DOWN and FIRE both yield KEY_DOWN, so handlers cannot tell those two apart.
    switch (getGameAction(keyCode)) 
    {
      case Canvas.UP:
        return KEY_UP;
      case Canvas.LEFT:
        return KEY_LEFT;
      case Canvas.RIGHT:
        return KEY_RIGHT;
      case Canvas.DOWN:
        return KEY_DOWN;
      case Canvas.FIRE:
        return KEY_DOWN;
    }
    // Unmapped keys give -1, which both key handlers test for and skip, so dispatchKey never
    // receives it.
    return -1;
  } 




  /**
   * Declared final so subclasses handle input only through dispatchKey.
   */
  public final void keyPressed(int keyCode) 
  {
    byte k = mapKey(keyCode);
    if (k != -1) 
    {
      dispatchKey(k, 0);
    }
  }



   public final void keyRepeated(int keyCode) 
 {
    byte k = mapKey(keyCode);
    if (k != -1) 
    {
      dispatchKey(k, 2);
    }
  }



}
