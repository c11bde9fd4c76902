package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

import main.WMLEditor;

/**
 * Opens files into new documents and keeps the list of recently used files, newest first, in the
 * RECENT record store. Decoding with an encoding index undoes FileSaver's writer of that index.
 */
public final class FileLoader implements PathListener, CommandListener, Runnable {
    /**
     * Newest first; addRecent keeps it at MAX_RECENT entries or fewer, with no path listed twice.
     */
    public static Vector recent = new Vector();

    private static final int MAX_RECENT = 10;

    /**
     * Put between records when encoding 7 is decoded.
     */
    private static final String SPLIT_MARKER = "]#|#[";

    private static FileLoader instance = new FileLoader();

    /**
     * Byte-to-char tables of the single-byte encodings 1 to 5, built from FileSaver's encoders.
     */
    private static char[][] tables = new char[6][];

    private String fileName = null;

    private int encodingIndex = 0;

    private List encodingList = null;

    private List recentList = null;

    /**
     * Reads the recent list. A missing or broken store leaves it empty.
     */
    public static final void loadRecent() {
        // Emptied first, so a read that fails partway keeps only the entries read before the
        // failure.
        recent.removeAllElements();
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("RECENT", false);
            // The store holds one record: a count followed by that many UTF strings. addRecent
            // recreates the store, so this record always has id 1.
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
            int count = in.readInt();
            for (int i = 0; i < count; i++) {
                recent.addElement(in.readUTF());
            }
        } catch (Exception e) {
            System.out.println(e.toString());
        } finally {
            try {
                // If opening failed, store is null and the resulting exception is swallowed here.
                store.closeRecordStore();
            } catch (Exception ex) {}
        }
    }

    /**
     * Puts the path at the head of the recent list, drops an older copy and the eleventh entry,
     * and stores the list.
     */
    public static final void addRecent(String path) {
        // removeElement compares with equals, so an earlier copy of the same path is dropped
        // before the insert.
        recent.removeElement(path);
        recent.insertElementAt(path, 0);
        // After one insert the size is at most MAX_RECENT + 1, so removing one entry restores the
        // limit.
        if (recent.size() > MAX_RECENT) {
            recent.removeElementAt(MAX_RECENT);
        }
        RecordStore store = null;
        try {
            // The store is deleted and rebuilt so the list is always its only record. With no
            // store, the failure is ignored.
            RecordStore.deleteRecordStore("RECENT");
        } catch (Exception e) {}
        try {
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bout);
            out.writeInt(recent.size());
            for (int i = 0; i < recent.size(); i++) {
                out.writeUTF((String) recent.elementAt(i));
            }
            byte[] data = bout.toByteArray();
            store = RecordStore.openRecordStore("RECENT", true);
            store.addRecord(data, 0, data.length);
        } catch (Exception e) {
            System.out.println(e.toString());
        } finally {
            try {
                store.closeRecordStore();
            } catch (Exception ex) {}
        }
    }

    /**
     * Empties the recent list and its record store.
     */
    public static final void clear() {
        recent.removeAllElements();
        try {
            RecordStore.deleteRecordStore("RECENT");
        } catch (Exception e) {}
    }

    /**
     * Browses for a file; the chosen path comes back through onPathSelected.
     */
    public static final void open() {
        WMLEditor.FILESYSTEM.setListener(instance);
        WMLEditor.FILESYSTEM.navigateTo(Strings.get(16));
    }

    public static final void showRecent() {
        List list = new List(Strings.get(46), List.IMPLICIT);
        for (int i = 0; i < recent.size(); i++) {
            list.append((String) recent.elementAt(i), null);
        }
        list.addCommand(new Command(Strings.get(59), Command.SCREEN, 1));
        list.addCommand(new Command(Strings.get(14), Command.BACK, 1));
        list.setCommandListener(instance);
        // Kept so commandAction can tell this list apart from the encoding list.
        instance.recentList = list;
        WMLEditor.DISPLAY.setCurrent(list);
    }

    /**
     * A null path is Back at the top of the browser and returns to the main menu. Otherwise the
     * encoding list is shown.
     */
    public final void onPathSelected(String path) {
        if (path == null) {
            WMLEditor.DISPLAY.setCurrent(MainMenu.getInstance());
            return;
        }
        fileName = path;
        // The row index becomes the encoding index given to decode, so the rows must stay in
        // FileSaver.encodingNames order.
        encodingList = new List(Strings.get(34), List.IMPLICIT, FileSaver.encodingNames, null);
        encodingList.addCommand(new Command(Strings.get(14), Command.BACK, 2));
        encodingList.setCommandListener(this);
        WMLEditor.DISPLAY.setCurrent(encodingList);
    }

    public final void commandAction(Command c, Displayable d) {
        if (d == encodingList && c == List.SELECT_COMMAND) {
            encodingIndex = encodingList.getSelectedIndex();
            // Reset before the wait screen shows, so it does not start at the previous load's
            // value.
            LoadingScreen.progress = 0;
            LoadingScreen.showLoading(true);
            // The read runs on its own thread, which leaves the event thread free to draw the
            // progress.
            new Thread(this).start();
        } else if (d == recentList && c == List.SELECT_COMMAND) {
            // An empty list has no selection to open.
            if (recentList.size() > 0) {
                onPathSelected(recentList.getString(recentList.getSelectedIndex()));
            }
        } else if (d == recentList && c.getCommandType() == Command.SCREEN) {
            clear();
            showRecent();
        } else {
            WMLEditor.DISPLAY.setCurrent(MainMenu.getInstance());
        }
    }

    /**
     * Reads the file through WMLEditor.FILESYSTEM, raising LoadingScreen.progress to 100, and
     * shows it as a new document linked to its path. A failure shows an error alert instead.
     */
    public final void run() {
        int h = -1;
        Displayable next = null;
        try {
            h = WMLEditor.FILESYSTEM.openFile(fileName);
            int size = WMLEditor.FILESYSTEM.fileSize(h);
            byte[] data = new byte[size];
            int done = 0;
            while (done < size) {
                // Reads at most 1024 bytes at a time so progress moves between chunks. A negative
                // count stops early, and only the done bytes are decoded.
                int n = WMLEditor.FILESYSTEM.readBytes(h, data, done, Math.min(1024, size - done));
                if (n < 0) {
                    break;
                }
                done += n;
                // For example, 512 of 2048 bytes gives 25. An empty file skips the loop, so
                // nothing is divided by zero.
                LoadingScreen.progress = (char) (done * 100 / size);
            }
            char[] text = decode(data, done, encodingIndex).toCharArray();
            Document doc = new Document();
            doc.append(text);
            doc.setLink(fileName);
            // Only reached when the read and the decode both succeed.
            addRecent(fileName);
            LoadingScreen.progress = 100;
            next = doc;
        } catch (Throwable e) {
            System.out.println(e.toString());
            Alert a = new Alert(Strings.get(35));
            a.setTimeout(Alert.FOREVER);
            a.setString(e.toString());
            a.addCommand(new Command(Strings.get(11), Command.OK, 0));
            // The alert matches neither list, so its OK lands in commandAction's last branch and
            // returns to the main menu.
            a.setCommandListener(this);
            next = a;
        } finally {
            try {
                WMLEditor.FILESYSTEM.closeFile(h);
            } catch (Exception e) {}
        }
        // Runs after finally, so the file is already closed when the next screen takes over.
        LoadingScreen.setNextScreen(next);
    }

    /**
     * Turns the first length bytes into text: 0 UTF-8, 1 to 5 the single-byte tables, 6 ASCII
     * with "&#x...;" references, 7 length-prefixed UTF records joined by the "]#|#[" marker.
     */
    public static final String decode(byte[] data, int length, int encoding) throws IOException {
        if (encoding == 0) {
            return new String(data, 0, length, "UTF-8");
        }
        StringBuffer sb = new StringBuffer(length);
        if (encoding == 7) {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data, 0, length));
            // A truncated record makes readUTF throw. run then shows that error in its alert.
            for (boolean first = true; in.available() > 0; first = false) {
                if (!first) {
                    sb.append(SPLIT_MARKER);
                }
                sb.append(in.readUTF());
            }
            return sb.toString();
        }
        // Encoding 6 reads each byte as the char of the same value. table() serves only 1 to 5.
        char[] table = (encoding == 6) ? null : table(encoding);
        for (int i = 0; i < length; i++) {
            char c = (table == null) ? (char) (data[i] & 0xFF) : table[data[i] & 0xFF];
            int end = (table == null && c == '&') ? indexOf(data, length, ';', i) : -1;
            // end > i + 3 requires at least one hex digit. For example, "&#x41;" at i = 0 has end
            // = 5, parses "41" to 'A' and moves i onto the ';'.
            if (end > i + 3 && data[i + 1] == '#' && data[i + 2] == 'x') {
                try {
                    // A bad hex number leaves the '&' as it is, and decoding resumes at the next
                    // byte.
                    c = (char) Integer.parseInt(new String(data, i + 3, end - i - 3), 16);
                    i = end;
                } catch (NumberFormatException e) {}
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Compares a byte with a char, so only ASCII chars can match.
     */
    private static int indexOf(byte[] data, int length, char c, int from) {
        for (int i = from; i < length; i++) {
            if (data[i] == c) {
                return i;
            }
        }
        return -1;
    }

    /**
     * ASCII maps to itself; each other byte maps to the lowest char that the encoder turns into it.
     */
    private static char[] table(int encoding) {
        if (tables[encoding] == null) {
            char[] table = new char[256];
            for (int i = 0; i < 128; i++) {
                table[i] = (char) i;
            }
            // Walking downward means a lower char writes last and wins each byte. A byte of 0
            // means no mapping, so unmapped slots stay '\0'.
            for (int c = 0xFFFF; c >= 0x80; c--) {
                byte b = 0;
                switch (encoding) {
                    case 1:
                        b = FileSaver.encodeCp1251((char) c);
                        break;
                    case 2:
                        b = FileSaver.encodeKoi8r((char) c);
                        break;
                    case 3:
                        b = FileSaver.encodeMac((char) c);
                        break;
                    case 4:
                        b = FileSaver.encodeIso88595((char) c);
                        break;
                    case 5:
                        b = FileSaver.encodeCp866((char) c);
                        break;
                }
                if (b != 0) {
                    table[b & 0xFF] = (char) c;
                }
            }
            // Cached, because a build calls the encoder once for every char from 0x80 to 0xFFFF.
            tables[encoding] = table;
        }
        return tables[encoding];
    }
}
