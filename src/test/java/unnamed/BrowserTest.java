/*
 * Drives the file browser end to end. Each test makes files under Host.root with java.io and
 * java.nio, works the browser screens through Host by row text and command label, then checks both
 * the listing shown and the files on disk. browse opens the browser from a fresh main menu and
 * steps into folders, option runs one row of an entry's options menu, and rows waits for the
 * rebuilt listing after an action. All tests share one emulator and one file-system folder, so
 * each uses its own file names.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;

import main.WMLEditor;

import org.junit.BeforeClass;
import org.junit.Test;

/** The file browser, reached through the main menu's Открыть, on MicroEmulator's file system. */
public class BrowserTest {
    @BeforeClass
    public static void start() throws Exception {
        Host.start();
    }

    private static File file(String path) {
        return new File(Host.root, path);
    }

    /** Opens the browser and enters each folder in turn; returns the listing. */
    private static List browse(String... folders) throws Exception {
        // Host.menu puts a new Jsr75FileSystem in FileBrowser.implementation, so browsing always
        // starts at the level above the drives, whatever an earlier test left.
        Displayable d = Host.menu();
        Host.choose(Strings.get(48));
        // Every listing is a new screen with the same title. Waiting on the title alone would
        // return the old list at once, so the wait is for a screen other than the previous one.
        d = Host.awaitTitle(d, Strings.get(16));
        for (int i = 0; i < folders.length; i++) {
            Host.choose(folders[i]);
            d = Host.awaitTitle(d, Strings.get(16));
        }
        return (List) d;
    }

    /** Runs a row of the options menu of an entry; returns the screen it shows. */
    private static Displayable option(String entry, int row) throws Exception {
        List list = (List) Host.current();
        // Every row equal to entry is selected, so with duplicate names the last one stays
        // selected. An entry that is not in the list leaves the old selection in place.
        for (int i = 0; i < list.size(); i++) {
            if (list.getString(i).equals(entry)) {
                list.setSelectedIndex(i, true);
            }
        }
        Host.press(Strings.get(15));
        Displayable menu = Host.awaitTitle(list, Strings.get(15));
        Host.choose(Strings.get(row));
        // The wait skips a Loading screen, the options menu and the listing it came from. It
        // returns whatever the chosen row shows next: a TextBox, a Form or a rebuilt List.
        return Host.await(d -> d != menu && d != list && !(d instanceof Loading));
    }

    private static List rows(Displayable old) throws Exception {
        return (List) Host.await(d -> d != old && d instanceof List && Strings.get(16).equals(d.getTitle()));
    }

    @Test
    public void foldersAreEnteredAndLeft() throws Exception {
        file("c/in").mkdirs();
        List top = browse();
        // Host.start makes the roots c, e and 0:/Misc, and c is expected as the first row of the
        // top level.
        assertEquals("c", top.getString(0));
        List c = browse("c");
        assertEquals("..", c.getString(0));
        Host.choose("in");
        List in = rows(c);
        assertEquals(1, in.size());
        Host.choose("..");
        c = rows(in);
        assertTrue(contains(c, "in"));
        Host.choose("in");
        in = rows(c);
        // The string-14 command leaves a folder as the .. row does. A second press, at the drive
        // level, goes back to the main menu.
        Host.press(Strings.get(14));
        List back = rows(in);
        assertTrue(contains(back, "in"));
        Host.press(Strings.get(14));
        Host.await(d -> d instanceof MainMenu);
    }

    @Test
    public void backAtTheTopOfSaveAsReturnsToTheDocument() throws Exception {
        Host.menu();
        Document doc = new Document();
        WMLEditor.DISPLAY.setCurrent(doc);
        Host.await(d -> d == doc);
        Host.press(Strings.get(3));
        Displayable top = Host.awaitTitle(doc, Strings.get(2));
        Host.choose("c");
        Host.awaitTitle(top, Strings.get(2));
        // A single press from inside c returns straight to the document the save started from.
        Host.press(Strings.get(14));
        assertSame(doc, Host.await(d -> d == doc));
    }

    private static boolean contains(List list, String row) {
        for (int i = 0; i < list.size(); i++) {
            if (list.getString(i).equals(row)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void newFolderRenameAndDelete() throws Exception {
        Files.write(file("c/a.txt").toPath(), "a".getBytes());
        List c = browse("c");
        // Row 17 opens a screen that the string-14 command leaves, back to a new listing.
        option("..", 17);
        Host.press(Strings.get(14));
        c = rows(c);
        // Row 18 asks for a folder name; OK, string 11, creates the folder on disk and lists it.
        TextBox name = (TextBox) option("..", 18);
        name.setString("made");
        Host.press(Strings.get(11));
        c = rows(c);
        assertTrue(file("c/made").isDirectory() && contains(c, "made"));

        // Row 19 offers the entry's current name for editing, and the new bare name stays in the
        // same folder.
        TextBox rename = (TextBox) option("a.txt", 19);
        assertEquals("a.txt", rename.getString());
        rename.setString("b.txt");
        Host.press(Strings.get(11));
        c = rows(c);
        assertTrue(file("c/b.txt").exists() && !file("c/a.txt").exists() && contains(c, "b.txt"));

        option("b.txt", 24);
        assertFalse(file("c/b.txt").exists());
    }

    @Test
    public void copyAndCutArePastedIntoAnotherFolder() throws Exception {
        file("c/to").mkdirs();
        Files.write(file("c/copy.txt").toPath(), "copy".getBytes());
        Files.write(file("c/cut.txt").toPath(), "cut".getBytes());
        browse("c");
        List c = (List) option("copy.txt", 21);
        Host.choose("to");
        rows(c);
        // Row 20 on the .. entry pastes into the folder being shown, here c/to.
        option("..", 20);
        assertEquals("copy", new String(Files.readAllBytes(file("c/to/copy.txt").toPath())));
        assertTrue(file("c/copy.txt").exists());

        c = browse("c");
        c = (List) option("cut.txt", 22);
        for (int i = 0; i < c.size(); i++) {
            // After a cut, only the cut entry shows icon 17.
            assertEquals(c.getString(i).equals("cut.txt"), c.getImage(i) == Icons.icons[17]);
        }
        Host.choose("to");
        rows(c);
        option("..", 20);
        assertEquals("cut", new String(Files.readAllBytes(file("c/to/cut.txt").toPath())));
        assertFalse(file("c/cut.txt").exists());
    }

    @Test
    public void propertiesShowTheEntryAndSetReadOnly() throws Exception {
        Files.write(file("c/p.txt").toPath(), "12345".getBytes());
        file("c/dir").mkdirs();
        browse("c");
        Form form = (Form) option("p.txt", 23);
        // Row 23 shows a Form. Item 0 joins string 28 with a file's name, item 1 holds the flags,
        // and item 2 holds details that include the size, 5 bytes here.
        assertEquals(Strings.get(28) + "p.txt", ((StringItem) form.get(0)).getText());
        assertTrue(((StringItem) form.get(2)).getText().contains("5"));
        ChoiceGroup flags = (ChoiceGroup) form.get(1);
        assertFalse(flags.isSelected(0));
        flags.setSelectedIndex(0, true);
        Host.press(Strings.get(11));
        rows(form);
        // Setting flag 0 and pressing OK takes away the owner's write permission, so flag 0 is
        // read-only.
        assertFalse(Files.getPosixFilePermissions(file("c/p.txt").toPath()).contains(PosixFilePermission.OWNER_WRITE));

        form = (Form) option("dir", 23);
        assertEquals(Strings.get(27) + "dir", ((StringItem) form.get(0)).getText());
    }
}
