package unnamed;

import java.io.File;

import javax.microedition.lcdui.Displayable;

import main.WMLEditor;

import org.microemu.app.Headless;
import org.microemu.app.util.MIDletSystemProperties;

/**
 * Starts the real main.WMLEditor in MicroEmulator's headless mode, once per test JVM, on a fresh
 * file-system folder with the roots c/, e/ and 0:/Misc.
 */
final class Host {
    static File root;

    static synchronized void start() throws Exception {
        if (root != null) {
            return;
        }
        File home = File.createTempFile("home", "");
        home.delete();
        root = new File(home, ".microemulator/filesystem");
        new File(root, "c").mkdirs();
        new File(root, "e").mkdirs();
        new File(root, "0:/Misc").mkdirs();
        System.setProperty("user.home", home.getPath());
        MIDletSystemProperties.setProperty("microedition.profiles", "MIDP-2.0");
        Headless.main(new String[] { "--usesystemclassloader", "--rms", "memory",
                "--impl", "org.microemu.cldc.file.FileSystem", "main.WMLEditor" });
        waitFor(MainMenu.class);
    }

    /** Waits up to ten seconds for a screen of the given type to become current. */
    static Displayable waitFor(Class type) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            Displayable d = WMLEditor.DISPLAY == null ? null : WMLEditor.DISPLAY.getCurrent();
            if (type.isInstance(d)) {
                return d;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no " + type.getName() + " became current, current is "
                + (WMLEditor.DISPLAY == null ? null : WMLEditor.DISPLAY.getCurrent()));
    }
}
