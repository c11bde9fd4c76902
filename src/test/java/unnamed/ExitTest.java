package unnamed;

import static org.junit.Assert.assertNotSame;

import main.WMLEditor;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {
    @Test
    public void exitEndsTheMidlet() throws Exception {
        Host.menu();
        Host.choose(Strings.get(51));
        for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() == WMLEditor.INSTANCE; i++) {
            Thread.sleep(50);
        }
        assertNotSame(WMLEditor.INSTANCE, MIDletBridge.getCurrentMIDlet());
    }
}
