/*
 * The main menu screen: one shared List whose rows lead to a new document, the file browser, the
 * recent files, the settings, the about box and exit, plus a second List that picks an empty, WML
 * or HTML document. FileLoader and the other screens return here through getInstance, which first
 * adds or drops the return row at index 0. So that row must exist before any other row is read by
 * position. The constructor has to run before getInstance is used, since getInstance reads
 * instance.getString(0).
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import main.WMLEditor;

/**
 * The main menu. Rows are told apart by their text, since "Вернуться к" shows only while a
 * document is open.
 */
public final class MainMenu extends List implements CommandListener {
    private static final String WML_PAGE = "<?xml version=\"1.0\"?>\n"
            + "<!DOCTYPE wml PUBLIC \"-//WAPFORUM//DTD WML 1.1//EN\" \"http://www.wapforum.org/DTD/wml_1.1.xml\">\n"
            + "<wml>\n<card id=\"main\" title=\"\">\n<p>\n</p>\n</card>\n</wml>\n";

    private static final String HTML_PAGE = "<html>\n<head>\n<title></title>\n</head>\n<body>\n</body>\n</html>\n";

    private static MainMenu instance = null;

    private List newMenu = null;

    public MainMenu() {
        super(Strings.get(0), List.IMPLICIT);
        append(Strings.get(47), null);
        append(Strings.get(48), null);
        append(Strings.get(46), null);
        append(Strings.get(39), null);
        append(Strings.get(50), null);
        append(Strings.get(51), null);
        setCommandListener(this);
        // create() and getInstance() both depend on this assignment, so each new menu replaces the
        // one before it.
        instance = this;
    }

    /**
     * Builds the menu afresh, so that a changed language shows in it.
     */
    public static final MainMenu create() {
        new MainMenu();
        return getInstance();
    }

    /**
     * The current menu, with "Вернуться к" at its top while a document is open.
     */
    public static final MainMenu getInstance() {
        // Because row 0 is checked first, repeated calls neither insert the return row twice nor
        // delete a real row.
        boolean hasReturn = instance.getString(0).equals(Strings.get(54));
        if (Document.editors.size() > 0 && !hasReturn) {
            instance.insert(0, Strings.get(54), null);
        } else if (Document.editors.size() == 0 && hasReturn) {
            instance.delete(0);
        }
        return instance;
    }

    /**
     * The menu takes over from the last wait screen at once, so it draws no percentage.
     */
    public static final boolean shouldShowLoading() {
        return false;
    }

    public final void commandAction(Command c, Displayable d) {
        if (d == newMenu) {
            if (c == List.SELECT_COMMAND) {
                Document doc = new Document();
                // Index 0 leaves the document empty. Index 1 fills it with the WML skeleton and
                // index 2 with the HTML one.
                switch (newMenu.getSelectedIndex()) {
                    case 1:
                        doc.append(WML_PAGE.toCharArray());
                        break;
                    case 2:
                        doc.append(HTML_PAGE.toCharArray());
                        break;
                }
                WMLEditor.DISPLAY.setCurrent(doc);
            } else {
                // The Back command on the new-document list returns here. getInstance refreshes
                // the return row on the way.
                WMLEditor.DISPLAY.setCurrent(getInstance());
            }
            return;
        }
        String item = getString(getSelectedIndex());
        if (item.equals(Strings.get(54))) {
            // This row exists only while Document.editors is non-empty, so elementAt sees at least
            // one editor.
            WMLEditor.DISPLAY.setCurrent((Document) Document.editors.elementAt(Document.editorIndex));
        } else if (item.equals(Strings.get(47))) {
            newMenu = new List(Strings.get(55), List.IMPLICIT);
            newMenu.append(Strings.get(56), null);
            newMenu.append(Strings.get(57), null);
            newMenu.append(Strings.get(58), null);
            newMenu.addCommand(new Command(Strings.get(14), Command.BACK, 1));
            newMenu.setCommandListener(this);
            WMLEditor.DISPLAY.setCurrent(newMenu);
        } else if (item.equals(Strings.get(48))) {
            FileLoader.open();
        } else if (item.equals(Strings.get(46))) {
            FileLoader.showRecent();
        } else if (item.equals(Strings.get(39))) {
            OptionsScreen.showSettingsMenu();
        } else if (item.equals(Strings.get(50))) {
            Alert about = new Alert(Strings.get(50), Strings.get(52), null, null);
            about.setTimeout(Alert.FOREVER);
            // With a timeout of FOREVER the alert stays until it is dismissed. Passing this as the
            // next screen then brings the menu back.
            WMLEditor.DISPLAY.setCurrent(about, this);
        } else if (item.equals(Strings.get(51))) {
            WMLEditor.exit();
        }
    }
}
