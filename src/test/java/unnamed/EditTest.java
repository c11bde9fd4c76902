/*
 * Checks EditBox as opened from a document by the string-1 command. edit puts text into a new
 * Document, shows it and opens the box, and text reads the document's buffer back, so each test
 * compares what the box shows with what reaches the document.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;

import main.WMLEditor;

import org.junit.BeforeClass;
import org.junit.Test;

/** Editing a fragment of a document through EditBox. */
public class EditTest {
    @BeforeClass
    public static void start() throws Exception {
        Host.start();
    }

    private static Document doc;

    /** Opens the edit box on a new document holding text. */
    private static EditBox edit(String text) throws Exception {
        Host.menu();
        doc = new Document();
        doc.append(text.toCharArray());
        WMLEditor.DISPLAY.setCurrent(doc);
        Host.await(d -> d == doc);
        Host.press(Strings.get(1));
        return (EditBox) Host.await(d -> d instanceof EditBox);
    }

    private static String text() {
        return new String(doc.text, 0, doc.textLength);
    }

    private static String repeat(char c, int n) {
        return new String(new char[n]).replace('\0', c);
    }

    @Test
    public void okPutsTheEditedFragmentInPlaceOfTheOpenedOne() throws Exception {
        // Only the first 256 of the 300 characters open in the box. OK replaces those 256 with X
        // and leaves the other 44 after it.
        EditBox box = edit(repeat('a', 300));
        assertEquals(256, box.getString().length());
        box.setString("X");
        Host.press(Strings.get(11));
        Host.await(d -> d == doc);
        assertEquals("X" + repeat('a', 44), text());
    }

    @Test
    public void backOnChangedTextAsksBeforeDroppingIt() throws Exception {
        EditBox box = edit("hello");
        box.setString("changed");
        // Back on changed text shows an Alert with string 7. String 9 returns to the same box, and
        // string 8 goes back to the document without the change.
        Host.press(Strings.get(12));
        Alert alert = (Alert) Host.await(d -> d instanceof Alert);
        assertEquals(Strings.get(7), alert.getString());
        Host.press(Strings.get(9));
        assertSame(box, Host.await(d -> d == box));
        Host.press(Strings.get(12));
        Host.await(d -> d instanceof Alert);
        Host.press(Strings.get(8));
        Host.await(d -> d == doc);
        assertEquals("hello", text());
    }

    @Test
    public void toTheEndMovesTheCaretToTheEnd() throws Exception {
        EditBox box = edit("some text");
        Host.press(Strings.get(10));
        // The caret ends after the ninth character of "some text".
        assertEquals(9, box.getCaretPosition());
    }

    @Test
    public void colourInsertsTheChosenRgbAtTheCaret() throws Exception {
        EditBox box = edit("");
        Host.press(Strings.get(13));
        Document.ColorPicker picker = (Document.ColorPicker) Host.await(d -> d instanceof Document.ColorPicker);
        // The key presses set the colour in the picker. OK inserts it as #RRGGBB text at the caret
        // of the empty box, so the whole box equals that text.
        for (int i = 0; i < 13; i++) {
            picker.keyPressed(picker.getKeyCode(Canvas.RIGHT));
        }
        picker.keyPressed(picker.getKeyCode(Canvas.DOWN));
        picker.keyPressed(picker.getKeyCode(Canvas.DOWN));
        for (int i = 0; i < 12; i++) {
            picker.keyPressed(picker.getKeyCode(Canvas.LEFT));
        }
        Host.press(Strings.get(11));
        Host.await(d -> d == box);
        assertEquals("#FF7D05", box.getString());
    }

    @Test
    public void insertPutsEachTagSnippetAtTheCaret() throws Exception {
        String[] snippets = { "<a href=\"http://\">URL</a>", "<img src=\"http://\" alt=\"image\"/>", "<br/>",
                "<p>\n</p>", "<b>\n</b>", "<i>\n</i>", "<u>\n</u>" };
        EditBox box = edit("");
        for (int i = 0; i < snippets.length; i++) {
            // The box is emptied each round so that each snippet is checked alone. Strings 62
            // onward, in order, pick the snippets from the menu titled string 61.
            box.setString("");
            Host.press(Strings.get(61));
            Host.awaitTitle(box, Strings.get(61));
            Host.choose(Strings.get(62 + i));
            Host.await(d -> d == box);
            assertEquals(snippets[i], box.getString());
        }
    }
}
