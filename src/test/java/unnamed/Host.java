package unnamed;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Vector;
import java.util.function.Predicate;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import main.WMLEditor;

import org.microemu.app.Headless;
import org.microemu.app.util.MIDletSystemProperties;

/**
 * Starts the real main.WMLEditor in MicroEmulator's headless mode, once per test JVM, on a fresh
 * file-system folder with the roots c/, e/ and 0:/Misc, and works its screens as a user would:
 * a command by its label, a list row by its text.
 */
final class Host {
    /**
     * Null until start(); a set root means the emulator is running.
     */
    static File root;

    static synchronized void start() throws Exception {
        if (root != null) {
            return;
        }
        // The temp file is made and deleted only to get a fresh unique folder name.
        File home = File.createTempFile("home", "");
        home.delete();
        root = new File(home, ".microemulator/filesystem");
        new File(root, "c").mkdirs();
        new File(root, "e").mkdirs();
        // Drive 0: with Misc, where View saves tmp.wml.
        new File(root, "0:/Misc").mkdirs();
        // Set before Headless.main, which finds its file system folder under user.home.
        System.setProperty("user.home", home.getPath());
        MIDletSystemProperties.setProperty("microedition.profiles", "MIDP-2.0");
        // Record stores are kept in memory, so stored settings last only for this JVM.
        Headless.main(new String[] { "--usesystemclassloader", "--rms", "memory",
                "--impl", "org.microemu.cldc.file.FileSystem", "main.WMLEditor" });
        await(d -> d instanceof MainMenu);
    }

    static Displayable current() {
        return WMLEditor.DISPLAY.getCurrent();
    }

    /** Waits up to ten seconds for the current screen to match. */
    static Displayable await(Predicate<Displayable> test) throws InterruptedException {
        // 200 tries × 50 ms make the ten seconds.
        for (int i = 0; i < 200; i++) {
            // DISPLAY is null until the MIDlet has started.
            Displayable d = WMLEditor.DISPLAY == null ? null : current();
            if (d != null && test.test(d)) {
                return d;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("the awaited screen did not come, current is " + current().getTitle());
    }

    /** Waits for a screen other than the given one with the given title. */
    static Displayable awaitTitle(Displayable old, String title) throws InterruptedException {
        return await(d -> d != old && title.equals(d.getTitle()));
    }

    private static Object call(Displayable d, String name) throws Exception {
        // Displayable does not expose these methods publicly, so they are reached by reflection.
        Method m = Displayable.class.getDeclaredMethod(name);
        m.setAccessible(true);
        return m.invoke(d);
    }

    /**
     * Fires the command with this label on the current screen and lets the screen changes that it
     * asked for take place; returns that screen.
     */
    static Displayable press(String label) throws Exception {
        Displayable d = current();
        Vector commands = (Vector) call(d, "getCommands");
        for (Object c : commands) {
            if (((Command) c).getLabel().equals(label)) {
                ((CommandListener) call(d, "getCommandListener")).commandAction((Command) c, d);
                onEventThread(() -> { });
                return d;
            }
        }
        throw new AssertionError("no command " + label + " on " + d);
    }

    /** Selects the row with this text on the current list; returns that list. */
    static List choose(String item) throws Exception {
        List list = (List) current();
        for (int i = 0; i < list.size(); i++) {
            if (list.getString(i).equals(item)) {
                list.setSelectedIndex(i, true);
                ((CommandListener) call(list, "getCommandListener")).commandAction(List.SELECT_COMMAND, list);
                onEventThread(() -> { });
                return list;
            }
        }
        throw new AssertionError("no row " + item + " in " + list.getTitle());
    }

    /** Runs the work on the event thread, as keys and paints run, and waits for it. */
    static void onEventThread(Runnable work) throws InterruptedException {
        java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        WMLEditor.DISPLAY.callSerially(() -> {
            work.run();
            done.countDown();
        });
        // Waits at most ten seconds and does not report a timeout.
        done.await(10, java.util.concurrent.TimeUnit.SECONDS);
    }

    /** Shows the main menu afresh, with the file browser back at the top. */
    static MainMenu menu() throws Exception {
        start();
        // A fresh Jsr75FileSystem drops any folder a previous test left open.
        FileBrowser.implementation = new Jsr75FileSystem();
        WMLEditor.DISPLAY.setCurrent(MainMenu.getInstance());
        return (MainMenu) await(d -> d instanceof MainMenu);
    }
}
