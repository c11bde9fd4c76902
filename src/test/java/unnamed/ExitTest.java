/*
 * Picks the main menu's last row, whose text is string 51, and checks that the emulator then stops
 * reporting WMLEditor.INSTANCE as its current MIDlet.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import javax.microedition.lcdui.List;

import main.WMLEditor;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {
    @Test
    public void exitEndsTheMidlet() throws Exception {
        MainMenu menu = Host.menu();
        // Picked without Host.choose, whose wait for the event thread would outlive the MIDlet.
        menu.setSelectedIndex(menu.size() - 1, true);
        assertEquals(Strings.get(51), menu.getString(menu.getSelectedIndex()));
        menu.commandAction(List.SELECT_COMMAND, menu);
        // Polls for up to five seconds, 100 times 50 ms.
        for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() == WMLEditor.INSTANCE; i++) {
            Thread.sleep(50);
        }
        assertNotSame(WMLEditor.INSTANCE, MIDletBridge.getCurrentMIDlet());
    }
}
