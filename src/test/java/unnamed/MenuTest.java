/*
 * Works the main menu and the open documents. create picks string 47 on the main menu and a kind
 * from the list titled string 55; key paints a document, then sends it a key; editedText reads the
 * edit box's text at the current view by opening the box and leaving it by back. Documents stay in
 * Document.editors across tests, so the close check looks at the menu only when none are left.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;

import org.junit.BeforeClass;
import org.junit.Test;

/** New documents, reading, switching, closing and About, through the main menu. */
public class MenuTest {
    @BeforeClass
    public static void start() throws Exception {
        Host.start();
    }

    private static Document create(String kind) throws Exception {
        Displayable menu = Host.menu();
        Host.choose(Strings.get(47));
        Host.awaitTitle(menu, Strings.get(55));
        Host.choose(kind);
        return (Document) Host.await(d -> d instanceof Document);
    }

    private static String text(Document doc) {
        return new String(doc.text, 0, doc.textLength);
    }

    @Test
    public void newDocumentsAreBlankOrPageSkeletons() throws Exception {
        // Kind 56 gives an empty document, and kinds 57 and 58 give the skeletons checked by their
        // tags.
        assertEquals(0, create(Strings.get(56)).textLength);
        String wml = text(create(Strings.get(57)));
        assertTrue(wml.startsWith("<?xml") && wml.contains("<wml>") && wml.contains("</card>"));
        String html = text(create(Strings.get(58)));
        assertTrue(html.startsWith("<html>") && html.contains("<body>"));
    }

    @Test
    public void keysScrollSwitchAndShowTheMenu() throws Exception {
        Host.menu();
        // Filled before it is shown, as an opened file is.
        Document first = new Document();
        StringBuffer lines = new StringBuffer();
        for (int i = 0; i < 200; i++) {
            lines.append("line").append(i).append('\n');
        }
        // The 200 lines, line0 to line199, leave room to scroll both by line and by page.
        first.append(lines.toString().toCharArray());
        // KEY_NUM8 scrolls one line, so the fragment starts at line1.
        key(first, Canvas.KEY_NUM8);
        assertEquals("line1", editedText(first).substring(0, 5));
        key(first, Canvas.KEY_NUM6);
        String page = editedText(first);
        // KEY_NUM6 moves more than five lines; the line number is read between "line" and the
        // first newline.
        assertTrue(page, Integer.parseInt(page.substring(4, page.indexOf('\n'))) > 5);
        key(first, Canvas.KEY_NUM4);
        assertTrue(editedText(first).startsWith("line0"));

        Document second = create(Strings.get(56));
        // KEY_POUND goes from the second document to the first and KEY_STAR back again. KEY_NUM0
        // shows the main menu, whose string-54 row returns to the last document shown.
        key(second, Canvas.KEY_POUND);
        assertSame(first, Host.await(d -> d == first));
        key(first, Canvas.KEY_STAR);
        assertSame(second, Host.await(d -> d == second));
        key(second, Canvas.KEY_NUM0);
        MainMenu menu = (MainMenu) Host.await(d -> d instanceof MainMenu);
        Host.choose(Strings.get(54));
        assertSame(second, Host.await(d -> d == second));
    }

    /** Paints the document, then presses the key, both on the event thread. */
    private static void key(Document doc, int keyCode) throws Exception {
        Image screen = Image.createImage(doc.getWidth(), doc.getHeight());
        Host.onEventThread(() -> doc.paint(screen.getGraphics()));
        // Each call waits until its work has run on the event thread, so the paint is done before
        // the key arrives.
        Host.onEventThread(() -> doc.keyPressed(keyCode));
    }

    private static String editedText(Document doc) throws Exception {
        main.WMLEditor.DISPLAY.setCurrent(doc);
        Host.await(d -> d == doc);
        Host.press(Strings.get(1));
        TextBox box = (TextBox) Host.await(d -> d instanceof EditBox);
        String s = box.getString();
        // Leaving by back with no change shows no prompt and keeps the document as it was.
        Host.press(Strings.get(12));
        Host.await(d -> d == doc);
        return s;
    }

    @Test
    public void closeRemovesTheDocumentAndReturnsToTheMenu() throws Exception {
        Document doc = create(Strings.get(56));
        Host.press(Strings.get(5));
        MainMenu menu = (MainMenu) Host.await(d -> d instanceof MainMenu);
        assertFalse(Document.editors.contains(doc));
        // String 47 is expected as the first row only when no documents are open.
        if (Document.editors.isEmpty()) {
            assertEquals(Strings.get(47), menu.getString(0));
        }
    }

    @Test
    public void aboutShowsTheProgramText() throws Exception {
        Displayable menu = Host.menu();
        Host.choose(Strings.get(50));
        Alert about = (Alert) Host.await(d -> d instanceof Alert);
        assertEquals(Strings.get(52), about.getString());
    }
}
