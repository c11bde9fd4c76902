/*
 * Saves documents into the emulator's file system and reads the written bytes back from disk with
 * java.nio. show makes a document current without the main menu; saveAsInC opens Save as at the
 * top level and enters c; encode picks an encoding from the list titled string 34 and waits for
 * the document to come back. The expected bytes for each index of FileSaver.encodingNames are kept
 * next to the input text.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

import main.WMLEditor;

import org.junit.BeforeClass;
import org.junit.Test;

/** Save as, Save and View, writing through Jsr75FileSystem into MicroEmulator's file system. */
public class SaveTest {
    @BeforeClass
    public static void start() throws Exception {
        Host.start();
    }

    private static Document show(String text) throws Exception {
        Document doc = new Document();
        doc.append(text.toCharArray());
        WMLEditor.DISPLAY.setCurrent(doc);
        return (Document) Host.await(d -> d == doc);
    }

    /** Save as into c/, from the top of the browser; returns the screen after the pick. */
    private static Displayable saveAsInC(String row) throws Exception {
        // show does not go through Host.menu, so a new Jsr75FileSystem is set here to start the
        // browser above the drives.
        FileBrowser.implementation = new Jsr75FileSystem();
        Displayable d = Host.press(Strings.get(3));
        d = Host.awaitTitle(d, Strings.get(2));
        Host.choose("c");
        Host.awaitTitle(d, Strings.get(2));
        if (row != null) {
            Host.choose(row);
        }
        return d;
    }

    /** Picks the encoding and waits for the document to come back. */
    private static void encode(Document doc, int encoding) throws Exception {
        Host.await(d -> Strings.get(34).equals(d.getTitle()));
        Host.choose(FileSaver.encodingNames[encoding]);
        Host.await(d -> d == doc);
    }

    private static byte[] bytes(String path) throws Exception {
        return Files.readAllBytes(new File(Host.root, path).toPath());
    }

    private static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    @Test
    public void saveAsNamesANewFileAndWritesEachEncoding() throws Exception {
        String text = "Привет";
        // There is one expected byte array for each encoding index, 0 to 7. Index 6 writes each
        // letter as an ASCII character reference.
        byte[][] expected = { text.getBytes("UTF-8"), hex("CFF0E8E2E5F2"), hex("F0D2C9D7C5D4"),
                text.getBytes("x-MacCyrillic"), text.getBytes("ISO-8859-5"), text.getBytes("IBM866"),
                "&#x41f;&#x440;&#x438;&#x432;&#x435;&#x442;".getBytes("US-ASCII"), hex("000CD09FD180D0B8D0B2D0B5D182") };
        for (int i = 0; i < expected.length; i++) {
            Document doc = show(text);
            Displayable list = saveAsInC(null);
            Host.press(Strings.get(15));
            Host.awaitTitle(list, Strings.get(15));
            // Row 17 of the options menu asks for a name. OK then goes on to the encoding list,
            // and the saved path becomes the document's link.
            Host.choose(Strings.get(17));
            TextBox name = (TextBox) Host.await(d -> d instanceof TextBox);
            name.setString("new" + i + ".txt");
            Host.press(Strings.get(11));
            encode(doc, i);
            assertArrayEquals(FileSaver.encodingNames[i], expected[i], bytes("c/new" + i + ".txt"));
            assertEquals("c/new" + i + ".txt", doc.link);
        }
    }

    @Test
    public void saveAsAsksBeforeOverwritingAnExistingFile() throws Exception {
        Files.write(new File(Host.root, "c/old.txt").toPath(), "old".getBytes());
        Document doc = show("new");
        Displayable list = saveAsInC("old.txt");
        Alert prompt = (Alert) Host.await(d -> d instanceof Alert);
        // The prompt text is string 37, then the full path, then string 38. String 9 declines and
        // returns to the listing with the file untouched; string 8 writes over it.
        assertEquals(Strings.get(37) + "c/old.txt" + Strings.get(38), prompt.getString());
        Host.press(Strings.get(9));
        Host.awaitTitle(prompt, Strings.get(2));
        assertEquals("old", new String(bytes("c/old.txt")));
        Host.choose("old.txt");
        Host.await(d -> d instanceof Alert);
        Host.press(Strings.get(8));
        encode(doc, 0);
        assertEquals("new", new String(bytes("c/old.txt")));
    }

    @Test
    public void saveWritesToTheKnownPathWithoutAsking() throws Exception {
        Files.write(new File(Host.root, "c/known.txt").toPath(), "old".getBytes());
        Document doc = show("fresh");
        doc.setLink("c/known.txt");
        // When a link is already set, the string-2 command skips the browser and goes straight to
        // the encoding list.
        Host.press(Strings.get(2));
        encode(doc, 1);
        assertEquals("fresh", new String(bytes("c/known.txt")));
    }

    @Test
    public void utf8ModWritesOneRecordPerMarkedPiece() throws Exception {
        String[] texts = { "ab]#|#[cd", "abc", "ab]#|#[" };
        // The marker ]#|#[ splits the text into pieces. The third text ends in the marker and
        // expects the same bytes as the first record of the first case, so the empty tail adds
        // nothing.
        String[] records = { "00026162" + "00026364", "0003616263", "00026162" };
        for (int i = 0; i < texts.length; i++) {
            Document doc = show(texts[i]);
            doc.setLink("c/mod.txt");
            Host.press(Strings.get(2));
            encode(doc, 7);
            assertArrayEquals(texts[i], hex(records[i]), bytes("c/mod.txt"));
        }
    }

    @Test
    public void aHandleKeepsItsFileWhenAnEarlierOneCloses() throws Exception {
        Host.menu();
        FileBrowser files = WMLEditor.FILESYSTEM;
        int first = files.openFile("c/h1.txt");
        int second = files.openFile("c/h2.txt");
        // Closing the first handle must leave the second one still writing to c/h2.txt.
        files.closeFile(first);
        files.writeBytes(second, "two".getBytes(), 0, 3);
        files.closeFile(second);
        assertEquals("two", new String(bytes("c/h2.txt")));
    }

    @Test
    public void viewSavesTmpWmlInUtf8() throws Exception {
        Document doc = show("<wml>Ж</wml>");
        // The string-4 command writes 0:/Misc/tmp.wml, under a root made by Host.start, in UTF-8.
        Host.press(Strings.get(4));
        Host.await(d -> d == doc);
        assertEquals("<wml>Ж</wml>", new String(bytes("0:/Misc/tmp.wml"), "UTF-8"));
    }
}
