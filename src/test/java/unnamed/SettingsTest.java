/*
 * Changes settings through the screen titled string 39 and checks the static fields of Document
 * that they set. Two tests then clear those fields and call OptionsScreen.loadOptions to show that
 * the values come back from the record store. pickRed opens a colour row's picker, presses RIGHT
 * twice and leaves by the given command.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.Test;

/** Settings: colours, font and language, kept in the OPTIONS record store. */
public class SettingsTest {
    @BeforeClass
    public static void start() throws Exception {
        Host.start();
    }

    private static Displayable settings() throws Exception {
        Displayable menu = Host.menu();
        Host.choose(Strings.get(39));
        return Host.awaitTitle(menu, Strings.get(39));
    }

    /** Raises the colour's red by 20 in the picker, then leaves it by the command. */
    private static void pickRed(int row, int command) throws Exception {
        Host.choose(Strings.get(row));
        ColorPicker picker = (ColorPicker) Host.await(d -> d instanceof ColorPicker);
        picker.keyPressed(picker.getKeyCode(Canvas.RIGHT));
        picker.keyPressed(picker.getKeyCode(Canvas.RIGHT));
        Host.press(Strings.get(command));
        Host.awaitTitle(picker, Strings.get(39));
    }

    @Test
    public void coloursAreKeptOnOkAndStoredOnBack() throws Exception {
        settings();
        int background = Document.backgroundColor;
        int text = Document.textColor;
        // Leaving the picker by string 14 drops the change, so the colour stays as it was.
        pickRed(40, 14);
        assertEquals(background, Document.backgroundColor);
        pickRed(40, 11);
        pickRed(41, 11);
        // Only the OK picks count. Row 40 gains 0x140000 once, from two RIGHT presses of 10 each
        // on red, and row 41 gains the same.
        assertEquals(background + 0x140000, Document.backgroundColor);
        assertEquals(text + 0x140000, Document.textColor);
        // Back from the settings screen stores the values, and loadOptions later restores the
        // background from storage.
        Host.press(Strings.get(14));
        Host.await(d -> d instanceof MainMenu);

        Document.backgroundColor = 0;
        Document.textColor = 0;
        OptionsScreen.loadOptions();
        assertEquals(background + 0x140000, Document.backgroundColor);
    }

    @Test
    public void numberKeysTwoAndEightMoveUpAndDownTheRows() throws Exception {
        settings();
        int background = Document.backgroundColor;
        Host.choose(Strings.get(40));
        ColorPicker picker = (ColorPicker) Host.await(d -> d instanceof ColorPicker);
        // KEY_NUM8 moves down a row, KEY_NUM2 moves up, and KEY_NUM6 adds 10. The sequence is
        // down, add to the second row, down, up twice to the first row, add again, so green and
        // red each gain 10, which is 0x0A0A00.
        int[] keys = { Canvas.KEY_NUM8, Canvas.KEY_NUM6, Canvas.KEY_NUM8, Canvas.KEY_NUM2, Canvas.KEY_NUM2, Canvas.KEY_NUM6 };
        for (int i = 0; i < keys.length; i++) {
            picker.keyPressed(keys[i]);
        }
        Host.press(Strings.get(11));
        Host.awaitTitle(picker, Strings.get(39));
        assertEquals(background + 0x0A0A00, Document.backgroundColor);
    }

    @Test
    public void fontFaceAndSizeAreChosenAndStored() throws Exception {
        settings();
        Host.choose(Strings.get(42));
        Form form = (Form) Host.await(d -> d instanceof Form);
        ((ChoiceGroup) form.get(0)).setSelectedIndex(1, true);
        ((ChoiceGroup) form.get(1)).setSelectedIndex(2, true);
        // Index 1 of the first group and index 2 of the second, set just above, should come out as
        // FACE_MONOSPACE and SIZE_LARGE after OK.
        Host.press(Strings.get(11));
        Host.awaitTitle(form, Strings.get(39));
        assertEquals(Font.FACE_MONOSPACE, Document.font.getFace());
        assertEquals(Font.SIZE_LARGE, Document.font.getSize());
        Host.press(Strings.get(14));
        Host.await(d -> d instanceof MainMenu);

        Document.font = Font.getDefaultFont();
        OptionsScreen.loadOptions();
        assertEquals(Font.FACE_MONOSPACE, Document.font.getFace());
        assertEquals(Font.SIZE_LARGE, Document.font.getSize());
    }

    @Test
    public void languageListsTheLocalesAndKeepsTheTexts() throws Exception {
        Displayable list = settings();
        Host.choose(Strings.get(60));
        Host.awaitTitle(list, Strings.get(60));
        // Choosing locale 0 reloads the only table, so string 0 keeps its text.
        Host.choose(Strings.getLocales()[0]);
        Host.await(d -> Strings.get(39).equals(d.getTitle()) && d != list);
        assertEquals("Меню", Strings.get(0));
    }
}
