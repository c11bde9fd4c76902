/*
 * Saves the text of the current editor document to a file in one of eight encodings. The
 * constructors start one of three flows: an interactive path pick through the shared file browser,
 * a save to a given path that skips the overwrite prompt, or an immediate UTF-8 save to a fixed
 * path that the platform is then asked to open. onPathSelected and commandAction move the user
 * through the screens: an overwrite alert when needed, then the encoding list, whose selected
 * index is stored in encodingIndex. run works on its own thread: it deletes any existing file,
 * opens a handle, hands it to the writer that matches encodingIndex, closes it, and sends the
 * display back to the editor through the loading screen. Each writer reads the document at
 * Document.editorIndex in Document.editors at the moment it runs, and converts its text chunk by
 * chunk with the static encode methods, toHtmlEntity or DataOutputStream.writeUTF.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import main.WMLEditor;

/**
 * One instance plays three roles. As PathListener it receives the chosen path from the file
 * browser. As CommandListener it receives commands from the alert and the list it builds itself.
 * As Runnable it performs the write. Fields set by one callback, such as fileName and
 * encodingIndex, are read by the next, so each step depends on the earlier ones having run on this
 * same object.
 */
public final class FileSaver implements Runnable, PathListener, CommandListener
{
    /**
     * Target path of the save. It is set by onPathSelected or by the boolean constructor, read
     * again by commandAction when an overwrite is confirmed, and used by run for the delete, open
     * and recent-list steps.
     */
    private String fileName = null;

    /**
     * The order of these names is a contract with run: the list shows them in this order, so the
     * selected index i picks case i of run's switch. For example, the third entry gives index 2,
     * which calls writeKoi8r, and the last entry gives index 7, which calls writeUtf8Mod.
     */
    public static String [] encodingNames = { "UTF-8", "CP1251(WIN)", "KOI8-R", "MAC", "ISO-8859-5", "CP866(DOS)", "UNICODE", "UTF-8 MOD" };
    /**
     * Index into encodingNames, copied from the list selection before the save thread starts. It
     * stays 0, which selects writeUtf8, unless a selection changes it.
     */
    private int encodingIndex = 0;

    /**
     * When true, run asks the platform to open the saved file once the handle is closed. Only the
     * boolean constructor sets it to true. run clears it at its end, and the alert's non-OK branch
     * clears it too.
     */
    private boolean openAfterSave = false;
    /**
     * Set only by the path constructor. It makes onPathSelected skip the overwrite alert, and it
     * makes a cancel on the encoding list return to the editor instead of reopening the file
     * browser.
     */
    private boolean directMode = false;

    public FileSaver ()
    {
        // The listener must be registered before navigateTo, so the path the browser reports is
        // delivered to onPathSelected on this instance.
        WMLEditor.FILESYSTEM.setListener (this);
        // Nothing is saved yet; the save continues only when the browser calls back with a path.
        WMLEditor.FILESYSTEM.navigateTo (Strings.get (2));
        openAfterSave = false;
    }

    public FileSaver (boolean openAfterSave)
    {
        // A fixed target path. run later passes the same file to platformRequest when
        // openAfterSave is set.
        this.fileName = "0:/Misc/tmp.wml";
        // Index 0 makes run call writeUtf8, so this flow never shows the encoding list.
        this.encodingIndex = 0;
        // The loading screen is shown before the thread starts. It leaves only when run hands it
        // the editor through LoadingScreen.setNextScreen.
        LoadingScreen.showLoading (false);
        // This makes run request the platform to open the file after the write and close.
        this.openAfterSave = true;
        // The thread is started straight from the constructor, so no browser, alert or encoding
        // list appears, and FileLoader.addRecent is not called.
        Thread t = new Thread (this);
        t.start ();
    }

    public FileSaver (String fileName)
    {
        // This must be set before onPathSelected runs, because that method reads it to decide
        // whether to show the overwrite alert.
        directMode = true;
        // The given path goes through the same code as a browser pick, so the user still chooses
        // an encoding in the list.
        onPathSelected (fileName);
    }

    public final void onPathSelected (String path)
    {
        // A null path means no file was chosen, so the current editor is shown again and no field
        // changes.
        if (path == null)
        {
            WMLEditor.DISPLAY.setCurrent ((Document) Document.editors.elementAt (Document.editorIndex));
            return;
        }

        try
        {
            // The path is stored before the alert is built, so that commandAction's OK branch can
            // reuse it after the user confirms the overwrite.
            this.fileName = path;
            // The exists check runs only in browser mode. In direct mode an existing file is
            // overwritten without a prompt, because run deletes it first anyway. If exists throws,
            // the catch below only prints the error and the display stays where it was.
            if (FileBrowser.implementation.exists (path) && !directMode)
            {
                // The alert never times out, so it stays until the user presses one of its two
                // commands.
                Alert fileExistsPrompt = new Alert (Strings.get (2));
                fileExistsPrompt.setTimeout (Alert.FOREVER);
                fileExistsPrompt.setString (Strings.get (37) + path + Strings.get (38));
                // commandAction tests only for Command.OK on an alert. Any other command here,
                // including the BACK one below, reopens the browser.
                fileExistsPrompt.addCommand (new Command (Strings.get (8), Command.OK, 0));
                fileExistsPrompt.addCommand (new Command (Strings.get (9), Command.BACK, 1));
                fileExistsPrompt.setCommandListener (this);
                WMLEditor.DISPLAY.setCurrent (fileExistsPrompt);
            }
            else
            {
                // An IMPLICIT list reports a chosen item as List.SELECT_COMMAND to commandAction.
                // Its items are encodingNames in order, so the selected index maps directly to
                // run's switch.
                List encodingList = new List (Strings.get (34), List.IMPLICIT, encodingNames, null);
                // The BACK command is any command other than SELECT_COMMAND, so commandAction's
                // else branch treats it as cancel.
                Command cancelCmd = new Command (Strings.get (14), Command.BACK, 2);
                encodingList.addCommand (cancelCmd);
                encodingList.setCommandListener (this);
                // The document's link is set to the path as soon as the list is shown, before the
                // user picks an encoding.
                WMLEditor.DISPLAY.setCurrent (encodingList);

                ((Document) Document.editors.elementAt (Document.editorIndex)).setLink (path);
            }

        }
        catch (Exception e)
        {
            // Failures here are only printed to the console; the user sees no alert.
            System.out.println (e.toString ());
        }
    }

    /**
     * The class tells its own screens apart by type: the only List and Alert it registers as
     * listener for are the encoding list and the overwrite prompt it builds.
     */
    public final void commandAction (Command command, Displayable displayable)
    {
        if (displayable instanceof List)
        {
            // SELECT_COMMAND arrives when an item of the IMPLICIT list is chosen, so this is the
            // confirmed encoding choice.
            if (command == List.SELECT_COMMAND)
            {
                // The result is 0 to 7, one index per entry in encodingNames.
                encodingIndex = ((List) displayable).getSelectedIndex ();
                // The loading screen covers the UI while the save thread runs. run later gives it
                // the editor to show next.
                LoadingScreen.showLoading (false);

                // The path is added to the recent list before writing starts, so it is recorded
                // even if the write later fails.
                FileLoader.addRecent (fileName);

                // Fields assigned before start(), such as fileName and encodingIndex, are visible
                // to run on the new thread by the Thread.start rule.
                Thread t = new Thread (this);
                t.start ();
                return;

            }
            else
            {
                // A direct-mode cancel returns to the editor, because there is no browser flow to
                // go back to.
                if (directMode)
                {
                    WMLEditor.DISPLAY.setCurrent ((Document) Document.editors.elementAt (Document.editorIndex));
                    return;
                }

                // The browser is opened again with this instance as listener, so the next path
                // chosen comes back through onPathSelected.
                WMLEditor.FILESYSTEM.setListener (this);
                WMLEditor.FILESYSTEM.navigateTo (Strings.get (2));
            }
        }
        else if (displayable instanceof Alert)
        {
            // OK confirms overwriting the existing file. No file is touched here; run deletes it
            // later, once an encoding is chosen.
            if (command.getCommandType () == Command.OK)
            {
                // This builds the same encoding list as onPathSelected, and the same SELECT and
                // cancel handling applies to it.
                List encodingList = new List (Strings.get (34), List.IMPLICIT, encodingNames, null);
                Command cancelCmd = new Command (Strings.get (14), Command.BACK, 2);
                encodingList.addCommand (cancelCmd);
                encodingList.setCommandListener (this);
                WMLEditor.DISPLAY.setCurrent (encodingList);

                ((Document) Document.editors.elementAt (Document.editorIndex)).setLink (fileName);
                // Returning here ends the alert branch; the path was already stored in fileName by
                // onPathSelected.
                return;
            }
            else
            {
                // A declined overwrite goes back to path selection with this instance still
                // registered as the listener.
                WMLEditor.FILESYSTEM.setListener (this);
                WMLEditor.FILESYSTEM.navigateTo (Strings.get (2));
                // Cleared so that a later save through this instance does not open the file
                // afterwards.
                openAfterSave = false;
                return;
            }
        }
    }

    /**
     * Background save. It deletes any existing file, writes with the chosen encoding, always closes
     * the handle with closeFile(h) in finally, then sets the next screen and optionally opens the
     * file.
     */
    public final void run ()
    {
        // Any existing file at fileName is removed before openFile. An exception from the check or
        // the delete is ignored, and the save still continues to the open step.
        try
        {
            if (FileBrowser.implementation.exists (fileName))
            {
                FileBrowser.implementation.deleteFile (fileName);
            }
        }
        catch (Exception e)
        {

        }

        // If openFile throws, closeFile in the finally block is called with this initial 0.
        int h = 0;
        try
        {
            // openFile opens a write handle on the file, creating it, passed as h to every writer
            // and to closeFile. It stays 0 if this call throws.
            h = WMLEditor.FILESYSTEM.openFile (fileName);
            // An index outside 0 to 7 matches no case, so the file is opened and closed with
            // nothing written.
            switch (encodingIndex)
            {
                case 0:
                    writeUtf8 (h);
                    break;
                case 1:
                    writeCp1251 (h);
                    break;
                case 2:
                    writeKoi8r (h);
                    break;
                case 3:
                    writeMac (h);
                    break;
                case 4:
                    writeIso88595 (h);
                    break;
                case 5:
                    writeCp866 (h);
                    break;
                case 6:
                    writeUnicodeEntities (h);
                    break;
                case 7:
                    writeUtf8Mod (h);
                    break;
            }
        }
        catch (Exception e)
        {
            // Writers catch their own exceptions, so this catch mostly sees failures from
            // openFile. Either way the message is printed and the code after the finally block
            // still runs.
            System.out.println ("-" + e.toString ());
        }
        catch (Error er)
        {
            // Catching Error as well, for example OutOfMemoryError from a large chunk, lets the
            // handle still be closed and the loading screen still be given the editor.
            System.out.println ("-" + er.toString ());
        }
        finally
        {
            try
            {
                // Closes the handle on both success and failure; its own exceptions are swallowed.
                WMLEditor.FILESYSTEM.closeFile (h);
            }
            catch (Exception e)
            {
            }
        }

        // This is reached on success and on failure alike. It hands the current editor to
        // LoadingScreen as the next screen, so the UI leaves the loading state.
        LoadingScreen.setNextScreen ((Document) Document.editors.elementAt (Document.editorIndex));
        try
        {
            // Only the boolean constructor gets here with the flag set. The file has already been
            // closed, so the platform sees the finished file.
            if (openAfterSave)
            {
                // MIDlet.platformRequest asks the device to handle the file URL. Any exception it
                // throws is ignored.
                WMLEditor.INSTANCE.platformRequest ("file:///0:/Misc/tmp.wml");
            }
        }
        catch (Exception e)
        {}
        // The flag is reset on every run, so the request is made once at most per save.
        openAfterSave = false;
    }

    public final void writeUtf8 (int h)
    {
        // The document is read when run executes, not when the save started. An editor switch in
        // between would change which text is written.
        Document doc = (Document) Document.editors.elementAt (Document.editorIndex);
        char [] data = doc.text;
        try
        {
            ByteArrayOutputStream bos;
            DataOutputStream dos;
            String str = null;
            // The chunk size keeps each writeUTF call under its limit of 65535 encoded bytes. Each
            // char takes at most three bytes, so 10240 chars give at most 30720 bytes.
            int chunkSize = 10 * 1024;
            System.out.println ("1");
            // With an empty text the loop body never runs and the file is left with no bytes.
            for (int i = 0; i < doc.textLength; i += chunkSize)
            {
                int adj = 0;
                // The last chunk is shortened to the remaining chars. For textLength 25000 the
                // chunks are 10240, 10240 and 4520 chars, at i = 0, 10240 and 20480.
                if ((i + (chunkSize)) <= doc.textLength)
                {
                    adj = chunkSize;
                }
                else
                {
                    adj = doc.textLength - i;
                }
                // Only the chunk's chars are copied into the string, so the temporary buffers stay
                // bounded by the chunk size.
                str = new String (data, i, adj);

                bos = new ByteArrayOutputStream ();
                dos = new DataOutputStream (bos);
                // writeUTF writes modified UTF-8. Char 0 becomes two bytes, and each half of a
                // surrogate pair is encoded on its own as three bytes. Because every char is
                // encoded independently, cutting a pair at a chunk edge gives the same bytes as
                // encoding the whole text at once.
                dos.writeUTF (str);
                // The array holds the two-byte length prefix followed by the encoded chars of this
                // chunk.
                byte [] bytes = bos.toByteArray ();
                System.out.println ("2");

                // skip the two-byte length prefix written by writeUTF
                WMLEditor.FILESYSTEM.writeBytes (h, bytes, 2, bytes.length - 2);
                System.out.println ("3");
            }
        }
        catch (Exception e)
        {
            // A failure stops the remaining chunks and shows an alert that stays until dismissed.
            // Chunks already written stay in the file, and run still closes the handle.
            System.out.println (e.toString ());
            Alert a = new Alert (Strings.get (35));
            a.setTimeout (Alert.FOREVER);
            a.setString (e.toString ());
            WMLEditor.DISPLAY.setCurrent (a);
        }

    }

    /**
     * Writes the text as one byte per char through encodeCp1251, so the file length in bytes
     * equals textLength.
     */
    public final void writeCp1251 (int h)
    {
        // The same current-document lookup as writeUtf8, done when the save thread runs.
        Document doc = (Document) Document.editors.elementAt (Document.editorIndex);
        try
        {
            // The 10240-char chunks bound the byte array built for each write to 10240 bytes.
            int chunkSize = 10 * 1024;
            byte [] bytes;
            for (int i = 0; i < doc.textLength; i += chunkSize)
            {
                int adj = 0;
                if ((i + (chunkSize)) <= doc.textLength)
                {
                    adj = chunkSize;
                }
                else
                {
                    // The final partial chunk takes what remains. For example, textLength 10300
                    // gives chunks of 10240 and 60.
                    adj = doc.textLength - i;
                }
                // A fresh array per chunk is sized to this chunk, so writeBytes below always
                // receives exactly adj bytes.
                bytes = new byte[adj];

                for (int n = 0; n < adj; n++)
                {
                    // doc.text[i + n] walks the chunk's part of the text. A char that encodeCp1251
                    // does not list becomes byte 0.
                    bytes[n] = encodeCp1251 (doc.text[i + n]);
                }

                // All adj bytes are written from offset 0, because there is no prefix to skip
                // here.
                WMLEditor.FILESYSTEM.writeBytes (h, bytes, 0, bytes.length);
            }
        }
        catch (Exception e)
        {
            // The error is printed and shown in an alert that stays until dismissed. The remaining
            // chunks are not written, and run still closes the handle.
            System.out.println (e.toString ());
            Alert a = new Alert (Strings.get (35));
            a.setTimeout (Alert.FOREVER);
            a.setString (e.toString ());
            WMLEditor.DISPLAY.setCurrent (a);
        }
    }

    /**
     * Follows the same chunked one-byte-per-char loop as writeCp1251, using encodeKoi8r.
     */
    public final void writeKoi8r (int h)
    {
        Document doc = (Document) Document.editors.elementAt (Document.editorIndex);
        try
        {
            // The same 10240-char chunking as the other single-byte writers.
            int chunkSize = 10 * 1024;
            byte [] bytes;
            for (int i = 0; i < doc.textLength; i += chunkSize)
            {
                int adj = 0;
                if ((i + (chunkSize)) <= doc.textLength)
                {
                    adj = chunkSize;
                }
                else
                {
                    adj = doc.textLength - i;
                }
                bytes = new byte[adj];

                for (int n = 0; n < adj; n++)
                {
                    // Each char is mapped by encodeKoi8r; chars it does not list become byte 0.
                    bytes[n] = encodeKoi8r (doc.text[i + n]);
                }

                // Writes this chunk's bytes to the handle that run opened.
                WMLEditor.FILESYSTEM.writeBytes (h, bytes, 0, bytes.length);
            }
        }
        catch (Exception e)
        {
            // A failure stops the loop and shows the error alert, while run still closes the
            // handle.
            System.out.println (e.toString ());
            Alert a = new Alert (Strings.get (35));
            a.setTimeout (Alert.FOREVER);
            a.setString (e.toString ());
            WMLEditor.DISPLAY.setCurrent (a);
        }
    }

    /**
     * Follows the same chunked one-byte-per-char loop as writeCp1251, using encodeMac.
     */
    public final void writeMac (int h)
    {
        Document doc = (Document) Document.editors.elementAt (Document.editorIndex);
        try
        {
            int chunkSize = 10 * 1024;
            byte [] bytes;
            for (int i = 0; i < doc.textLength; i += chunkSize)
            {
                int adj = 0;
                if ((i + (chunkSize)) <= doc.textLength)
                {
                    adj = chunkSize;
                }
                else
                {
                    adj = doc.textLength - i;
                }
                bytes = new byte[adj];

                for (int n = 0; n < adj; n++)
                {
                    // Each char is mapped by encodeMac; chars it does not list become byte 0.
                    bytes[n] = encodeMac (doc.text[i + n]);
                }

                // Writes this chunk's bytes to the handle that run opened.
                WMLEditor.FILESYSTEM.writeBytes (h, bytes, 0, bytes.length);
            }
        }
        catch (Exception e)
        {
            // Error handling is the same as in the other writers: print the error, show an alert
            // that stays, and stop writing.
            System.out.println (e.toString ());
            Alert a = new Alert (Strings.get (35));
            a.setTimeout (Alert.FOREVER);
            a.setString (e.toString ());
            WMLEditor.DISPLAY.setCurrent (a);
        }
    }

    /**
     * Follows the same chunked one-byte-per-char loop as writeCp1251, using encodeIso88595.
     */
    public final void writeIso88595 (int h)
    {
        Document doc = (Document) Document.editors.elementAt (Document.editorIndex);
        try
        {
            int chunkSize = 10 * 1024;
            byte [] bytes;
            for (int i = 0; i < doc.textLength; i += chunkSize)
            {
                int adj = 0;
                if ((i + (chunkSize)) <= doc.textLength)
                {
                    adj = chunkSize;
                }
                else
                {
                    adj = doc.textLength - i;
                }
                bytes = new byte[adj];

                for (int n = 0; n < adj; n++)
                {
                    // Each char is mapped by encodeIso88595; chars it does not list become byte 0.
                    bytes[n] = encodeIso88595 (doc.text[i + n]);
                }

                // Writes this chunk's bytes to the handle that run opened.
                WMLEditor.FILESYSTEM.writeBytes (h, bytes, 0, bytes.length);
            }
        }
        catch (Exception e)
        {
            // On failure the alert is shown and any chunks already written remain in the file.
            System.out.println (e.toString ());
            Alert a = new Alert (Strings.get (35));
            a.setTimeout (Alert.FOREVER);
            a.setString (e.toString ());
            WMLEditor.DISPLAY.setCurrent (a);
        }
    }

    /**
     * Follows the same chunked one-byte-per-char loop as writeCp1251, using encodeCp866.
     */
    public final void writeCp866 (int h)
    {
        Document doc = (Document) Document.editors.elementAt (Document.editorIndex);
        try
        {
            int chunkSize = 10 * 1024;
            byte [] bytes;
            for (int i = 0; i < doc.textLength; i += chunkSize)
            {
                int adj = 0;
                if ((i + (chunkSize)) <= doc.textLength)
                {
                    adj = chunkSize;
                }
                else
                {
                    adj = doc.textLength - i;
                }
                bytes = new byte[adj];

                for (int n = 0; n < adj; n++)
                {
                    // Each char is mapped by encodeCp866; chars it does not list become byte 0.
                    bytes[n] = encodeCp866 (doc.text[i + n]);
                }

                // Writes this chunk's bytes to the handle that run opened.
                WMLEditor.FILESYSTEM.writeBytes (h, bytes, 0, bytes.length);
            }
        }
        catch (Exception e)
        {
            // On failure the alert is shown and the loop stops. run then closes the handle.
            System.out.println (e.toString ());
            Alert a = new Alert (Strings.get (35));
            a.setTimeout (Alert.FOREVER);
            a.setString (e.toString ());
            WMLEditor.DISPLAY.setCurrent (a);
        }
    }

    public final void writeUnicodeEntities (int h)
    {
        // Writes each char either as itself or as a hex character reference, so the output grows
        // with the number of chars above 0x7F.
        Document doc = (Document) Document.editors.elementAt (Document.editorIndex);
        try
        {
            // The chunk is smaller because one char can grow to eight, as in "&#xffff;". So 2048
            // chars give at most 16384 bytes per write.
            int chunkSize = 2 * 1024;
            byte [] bytes;
            for (int i = 0; i < doc.textLength; i += chunkSize)
            {
                int adj = 0;
                if ((i + (chunkSize)) <= doc.textLength)
                {
                    adj = chunkSize;
                }
                else
                {
                    adj = doc.textLength - i;
                }

                // A new buffer per chunk keeps memory bounded by one chunk's expanded text.
                StringBuffer sb = new StringBuffer ();
                for (int n = 0; n < adj; n++)
                {
                    // Each char is converted on its own by toHtmlEntity. For example, 'a' adds "a"
                    // and 0x0416 adds "&#x416;".
                    sb.append (toHtmlEntity (doc.text[i + n]));
                }

                // Every char in the string is at most 0x7F; getBytes uses the platform's default
                // encoding.
                bytes = sb.toString ().getBytes ();
                // Writes this chunk's bytes to the handle that run opened.
                WMLEditor.FILESYSTEM.writeBytes (h, bytes, 0, bytes.length);
            }
        }
        catch (Exception e)
        {
            // A failure shows the error alert and leaves the earlier chunks in the file.
            System.out.println (e.toString ());
            Alert a = new Alert (Strings.get (35));
            a.setTimeout (Alert.FOREVER);
            a.setString (e.toString ());
            WMLEditor.DISPLAY.setCurrent (a);
        }
    }

    /**
     * Splits the text at each "]#|#[" marker and writes every piece as its own writeUTF record,
     * keeping the two-byte length prefix. This is unlike writeUtf8, which strips the prefix, so
     * each record can be read back with DataInputStream.readUTF.
     */
    public final void writeUtf8Mod (int h)
    {
        Document doc = (Document) Document.editors.elementAt (Document.editorIndex);
        try
        {
            ByteArrayOutputStream bos;
            DataOutputStream dos;
            String str = null;

            // Start index of the piece not yet written. After each split it moves past the marker,
            // and the loop index is always at or after it.
            int last = 0;
            for (int i = 0; i < doc.textLength; i++)
            {
                // Set when a record must be written at this index: either a marker starts here, or
                // this is the final char.
                boolean split = false;
                // A piece ends after i, or before i when a marker starts there.
                int end = i + 1;
                // The index where scanning resumes after a write. It is i + 5 when a marker is
                // skipped.
                int newPos = i + 1;
                // the text is cut into separate writeUTF records at each "]#|#[" marker, also one
                // that ends the text
                if (i <= doc.textLength - 5)
                {
                    if (doc.text[i] == ']' && doc.text[i + 1] == '#' && doc.text[i + 2] == '|' && doc.text[i + 3] == '#' && doc.text[i + 4] == '[')
                    {
                        split = true;
                        end = i;
                        newPos = i + 5;
                    }
                }
                // On the final index the rest of the text from last is flushed as the closing
                // record. A marker at the very end, as in "ab]#|#[", writes "ab" and the loop then
                // ends, so no empty trailing record is added.
                if (i + 1 == doc.textLength)
                {
                    split = split | (end > last);
                }
                if (split)
                {
                    // The piece may be empty. A marker at index 0, or two markers back to back,
                    // writes a record holding only its zero length prefix.
                    str = new String (doc.text, last, end - last);

                    bos = new ByteArrayOutputStream ();
                    dos = new DataOutputStream (bos);
                    // Each piece must encode to at most 65535 bytes. Otherwise writeUTF throws,
                    // the catch shows the error alert, and later pieces are not written.
                    dos.writeUTF (str);

                    byte [] bytes = bos.toByteArray ();
                    // The whole record, prefix included, goes to the file starting at offset 0.
                    WMLEditor.FILESYSTEM.writeBytes (h, bytes, 0, bytes.length);
                    // The streams are closed per record; new ones are built for the next piece.
                    dos.close ();
                    bos.close ();
                    // The next piece starts just after the 5 marker chars. For example, in
                    // "ab]#|#[cd" the first record is "ab" and the next piece starts at index 7,
                    // which the loop checks next.
                    last = newPos;
                    // Setting i to last - 1 makes the loop's i++ land exactly on last, the first
                    // char after the marker or past the end.
                    i = last - 1;
                }
            }
        }
        catch (Exception e)
        {
            // Records written before the failure stay in the file, and run still closes the
            // handle.
            System.out.println (e.toString ());
            Alert a = new Alert (Strings.get (35));
            a.setTimeout (Alert.FOREVER);
            a.setString (e.toString ());
            WMLEditor.DISPLAY.setCurrent (a);
        }
    }

    /**
     * Maps one char to one byte for writeCp1251. Values below 0x7F are returned as their own
     * value. The switch maps each listed char to a byte from 0x80 to 0xFF. Every other char
     * returns 0, so the output always has one byte per input char.
     */
    public static final byte encodeCp1251 (char c)
    {
        // The fast path covers chars 0x00 to 0x7E, whose byte value equals the char value.
        if (c < 0x7F)
        {
            return (byte) c;
        }

        // A switch on the char value. For example, 0x0410 returns (byte) 0xC0, which as a signed
        // Java byte is -64.
        switch (c)
        {
            case 0x0402:
                return (byte) 0x80;
            case 0x0403:
                return (byte) 0x81;
            case 0x201A:
                return (byte) 0x82;
            case 0x0453:
                return (byte) 0x83;
            case 0x201E:
                return (byte) 0x84;
            case 0x2026:
                return (byte) 0x85;
            case 0x2020:
                return (byte) 0x86;
            case 0x2021:
                return (byte) 0x87;
            case 0x20AC:
                return (byte) 0x88;
            case 0x2030:
                return (byte) 0x89;
            case 0x0409:
                return (byte) 0x8A;
            case 0x2039:
                return (byte) 0x8B;
            case 0x040A:
                return (byte) 0x8C;
            case 0x040C:
                return (byte) 0x8D;
            case 0x040B:
                return (byte) 0x8E;
            case 0x040F:
                return (byte) 0x8F;
            case 0x0452:
                return (byte) 0x90;
            case 0x2018:
                return (byte) 0x91;
            case 0x2019:
                return (byte) 0x92;
            case 0x201C:
                return (byte) 0x93;
            case 0x201D:
                return (byte) 0x94;
            case 0x2022:
                return (byte) 0x95;
            case 0x2013:
                return (byte) 0x96;
            case 0x2014:
                return (byte) 0x97;
            case ' ':
                return (byte) 0x98;
            case 0x2122:
                return (byte) 0x99;
            case 0x0459:
                return (byte) 0x9A;
            case 0x203A:
                return (byte) 0x9B;
            case 0x045A:
                return (byte) 0x9C;
            case 0x045C:
                return (byte) 0x9D;
            case 0x045B:
                return (byte) 0x9E;
            case 0x045F:
                return (byte) 0x9F;
            case 0x00A0:
                return (byte) 0xA0;
            case 0x040E:
                return (byte) 0xA1;
            case 0x045E:
                return (byte) 0xA2;
            case 0x0408:
                return (byte) 0xA3;
            case 0x00A4:
                return (byte) 0xA4;
            case 0x0490:
                return (byte) 0xA5;
            case 0x00A6:
                return (byte) 0xA6;
            case 0x00A7:
                return (byte) 0xA7;
            case 0x0401:
                return (byte) 0xA8;
            case 0x00A9:
                return (byte) 0xA9;
            case 0x0404:
                return (byte) 0xAA;
            case 0x00AB:
                return (byte) 0xAB;
            case 0x00AC:
                return (byte) 0xAC;
            case 0x00AD:
                return (byte) 0xAD;
            case 0x00AE:
                return (byte) 0xAE;
            case 0x0407:
                return (byte) 0xAF;
            case 0x00B0:
                return (byte) 0xB0;
            case 0x00B1:
                return (byte) 0xB1;
            case 0x0406:
                return (byte) 0xB2;
            case 0x0456:
                return (byte) 0xB3;
            case 0x0491:
                return (byte) 0xB4;
            case 0x00B5:
                return (byte) 0xB5;
            case 0x00B6:
                return (byte) 0xB6;
            case 0x00B7:
                return (byte) 0xB7;
            case 0x0451:
                return (byte) 0xB8;
            case 0x2116:
                return (byte) 0xB9;
            case 0x0454:
                return (byte) 0xBA;
            case 0x00BB:
                return (byte) 0xBB;
            case 0x0458:
                return (byte) 0xBC;
            case 0x0405:
                return (byte) 0xBD;
            case 0x0455:
                return (byte) 0xBE;
            case 0x0457:
                return (byte) 0xBF;
            case 0x0410:
                return (byte) 0xC0;
            case 0x0411:
                return (byte) 0xC1;
            case 0x0412:
                return (byte) 0xC2;
            case 0x0413:
                return (byte) 0xC3;
            case 0x0414:
                return (byte) 0xC4;
            case 0x0415:
                return (byte) 0xC5;
            case 0x0416:
                return (byte) 0xC6;
            case 0x0417:
                return (byte) 0xC7;
            case 0x0418:
                return (byte) 0xC8;
            case 0x0419:
                return (byte) 0xC9;
            case 0x041A:
                return (byte) 0xCA;
            case 0x041B:
                return (byte) 0xCB;
            case 0x041C:
                return (byte) 0xCC;
            case 0x041D:
                return (byte) 0xCD;
            case 0x041E:
                return (byte) 0xCE;
            case 0x041F:
                return (byte) 0xCF;
            case 0x0420:
                return (byte) 0xD0;
            case 0x0421:
                return (byte) 0xD1;
            case 0x0422:
                return (byte) 0xD2;
            case 0x0423:
                return (byte) 0xD3;
            case 0x0424:
                return (byte) 0xD4;
            case 0x0425:
                return (byte) 0xD5;
            case 0x0426:
                return (byte) 0xD6;
            case 0x0427:
                return (byte) 0xD7;
            case 0x0428:
                return (byte) 0xD8;
            case 0x0429:
                return (byte) 0xD9;
            case 0x042A:
                return (byte) 0xDA;
            case 0x042B:
                return (byte) 0xDB;
            case 0x042C:
                return (byte) 0xDC;
            case 0x042D:
                return (byte) 0xDD;
            case 0x042E:
                return (byte) 0xDE;
            case 0x042F:
                return (byte) 0xDF;
            case 0x0430:
                return (byte) 0xE0;
            case 0x0431:
                return (byte) 0xE1;
            case 0x0432:
                return (byte) 0xE2;
            case 0x0433:
                return (byte) 0xE3;
            case 0x0434:
                return (byte) 0xE4;
            case 0x0435:
                return (byte) 0xE5;
            case 0x0436:
                return (byte) 0xE6;
            case 0x0437:
                return (byte) 0xE7;
            case 0x0438:
                return (byte) 0xE8;
            case 0x0439:
                return (byte) 0xE9;
            case 0x043A:
                return (byte) 0xEA;
            case 0x043B:
                return (byte) 0xEB;
            case 0x043C:
                return (byte) 0xEC;
            case 0x043D:
                return (byte) 0xED;
            case 0x043E:
                return (byte) 0xEE;
            case 0x043F:
                return (byte) 0xEF;
            case 0x0440:
                return (byte) 0xF0;
            case 0x0441:
                return (byte) 0xF1;
            case 0x0442:
                return (byte) 0xF2;
            case 0x0443:
                return (byte) 0xF3;
            case 0x0444:
                return (byte) 0xF4;
            case 0x0445:
                return (byte) 0xF5;
            case 0x0446:
                return (byte) 0xF6;
            case 0x0447:
                return (byte) 0xF7;
            case 0x0448:
                return (byte) 0xF8;
            case 0x0449:
                return (byte) 0xF9;
            case 0x044A:
                return (byte) 0xFA;
            case 0x044B:
                return (byte) 0xFB;
            case 0x044C:
                return (byte) 0xFC;
            case 0x044D:
                return (byte) 0xFD;
            case 0x044E:
                return (byte) 0xFE;
            case 0x044F:
                return (byte) 0xFF;
        }

        // Any char with no case, such as 0x4E00, gets byte 0 rather than an exception, so the
        // writer's loop never fails on content.
        return 0;
    }

    /**
     * Maps one char to one byte for writeKoi8r, with the same pass-through below 0x7F and the same
     * 0 for unlisted chars as encodeCp1251.
     */
    public static final byte encodeKoi8r (char c)
    {
        // Chars 0x00 to 0x7E keep their own value as the byte.
        if (c < 0x7F)
        {
            return (byte) c;
        }

        // Each case returns one byte from 0x80 to 0xFF. For example, 0x0410 returns (byte) 0xE1,
        // which is -31 as a signed byte.
        switch (c)
        {
            case 0x2500:
                return (byte) 0x80;
            case 0x2502:
                return (byte) 0x81;
            case 0x250C:
                return (byte) 0x82;
            case 0x2510:
                return (byte) 0x83;
            case 0x2514:
                return (byte) 0x84;
            case 0x2518:
                return (byte) 0x85;
            case 0x251C:
                return (byte) 0x86;
            case 0x2524:
                return (byte) 0x87;
            case 0x252C:
                return (byte) 0x88;
            case 0x2534:
                return (byte) 0x89;
            case 0x253C:
                return (byte) 0x8A;
            case 0x2580:
                return (byte) 0x8B;
            case 0x2584:
                return (byte) 0x8C;
            case 0x2588:
                return (byte) 0x8D;
            case 0x258C:
                return (byte) 0x8E;
            case 0x2590:
                return (byte) 0x8F;
            case 0x2591:
                return (byte) 0x90;
            case 0x2592:
                return (byte) 0x91;
            case 0x2593:
                return (byte) 0x92;
            case 0x2320:
                return (byte) 0x93;
            case 0x25A0:
                return (byte) 0x94;
            case 0x2219:
                return (byte) 0x95;
            case 0x221A:
                return (byte) 0x96;
            case 0x2248:
                return (byte) 0x97;
            case 0x2264:
                return (byte) 0x98;
            case 0x2265:
                return (byte) 0x99;
            case 0x00A0:
                return (byte) 0x9A;
            case 0x2321:
                return (byte) 0x9B;
            case 0x00B0:
                return (byte) 0x9C;
            case 0x00B2:
                return (byte) 0x9D;
            case 0x00B7:
                return (byte) 0x9E;
            case 0x00F7:
                return (byte) 0x9F;
            case 0x2550:
                return (byte) 0xA0;
            case 0x2551:
                return (byte) 0xA1;
            case 0x2552:
                return (byte) 0xA2;
            case 0x0451:
                return (byte) 0xA3;
            case 0x2553:
                return (byte) 0xA4;
            case 0x2554:
                return (byte) 0xA5;
            case 0x2555:
                return (byte) 0xA6;
            case 0x2556:
                return (byte) 0xA7;
            case 0x2557:
                return (byte) 0xA8;
            case 0x2558:
                return (byte) 0xA9;
            case 0x2559:
                return (byte) 0xAA;
            case 0x255A:
                return (byte) 0xAB;
            case 0x255B:
                return (byte) 0xAC;
            case 0x255C:
                return (byte) 0xAD;
            case 0x255D:
                return (byte) 0xAE;
            case 0x255E:
                return (byte) 0xAF;
            case 0x255F:
                return (byte) 0xB0;
            case 0x2560:
                return (byte) 0xB1;
            case 0x2561:
                return (byte) 0xB2;
            case 0x0401:
                return (byte) 0xB3;
            case 0x2562:
                return (byte) 0xB4;
            case 0x2563:
                return (byte) 0xB5;
            case 0x2564:
                return (byte) 0xB6;
            case 0x2565:
                return (byte) 0xB7;
            case 0x2566:
                return (byte) 0xB8;
            case 0x2567:
                return (byte) 0xB9;
            case 0x2568:
                return (byte) 0xBA;
            case 0x2569:
                return (byte) 0xBB;
            case 0x256A:
                return (byte) 0xBC;
            case 0x256B:
                return (byte) 0xBD;
            case 0x256C:
                return (byte) 0xBE;
            case 0x00A9:
                return (byte) 0xBF;
            case 0x044E:
                return (byte) 0xC0;
            case 0x0430:
                return (byte) 0xC1;
            case 0x0431:
                return (byte) 0xC2;
            case 0x0446:
                return (byte) 0xC3;
            case 0x0434:
                return (byte) 0xC4;
            case 0x0435:
                return (byte) 0xC5;
            case 0x0444:
                return (byte) 0xC6;
            case 0x0433:
                return (byte) 0xC7;
            case 0x0445:
                return (byte) 0xC8;
            case 0x0438:
                return (byte) 0xC9;
            case 0x0439:
                return (byte) 0xCA;
            case 0x043A:
                return (byte) 0xCB;
            case 0x043B:
                return (byte) 0xCC;
            case 0x043C:
                return (byte) 0xCD;
            case 0x043D:
                return (byte) 0xCE;
            case 0x043E:
                return (byte) 0xCF;
            case 0x043F:
                return (byte) 0xD0;
            case 0x044F:
                return (byte) 0xD1;
            case 0x0440:
                return (byte) 0xD2;
            case 0x0441:
                return (byte) 0xD3;
            case 0x0442:
                return (byte) 0xD4;
            case 0x0443:
                return (byte) 0xD5;
            case 0x0436:
                return (byte) 0xD6;
            case 0x0432:
                return (byte) 0xD7;
            case 0x044C:
                return (byte) 0xD8;
            case 0x044B:
                return (byte) 0xD9;
            case 0x0437:
                return (byte) 0xDA;
            case 0x0448:
                return (byte) 0xDB;
            case 0x044D:
                return (byte) 0xDC;
            case 0x0449:
                return (byte) 0xDD;
            case 0x0447:
                return (byte) 0xDE;
            case 0x044A:
                return (byte) 0xDF;
            case 0x042E:
                return (byte) 0xE0;
            case 0x0410:
                return (byte) 0xE1;
            case 0x0411:
                return (byte) 0xE2;
            case 0x0426:
                return (byte) 0xE3;
            case 0x0414:
                return (byte) 0xE4;
            case 0x0415:
                return (byte) 0xE5;
            case 0x0424:
                return (byte) 0xE6;
            case 0x0413:
                return (byte) 0xE7;
            case 0x0425:
                return (byte) 0xE8;
            case 0x0418:
                return (byte) 0xE9;
            case 0x0419:
                return (byte) 0xEA;
            case 0x041A:
                return (byte) 0xEB;
            case 0x041B:
                return (byte) 0xEC;
            case 0x041C:
                return (byte) 0xED;
            case 0x041D:
                return (byte) 0xEE;
            case 0x041E:
                return (byte) 0xEF;
            case 0x041F:
                return (byte) 0xF0;
            case 0x042F:
                return (byte) 0xF1;
            case 0x0420:
                return (byte) 0xF2;
            case 0x0421:
                return (byte) 0xF3;
            case 0x0422:
                return (byte) 0xF4;
            case 0x0423:
                return (byte) 0xF5;
            case 0x0416:
                return (byte) 0xF6;
            case 0x0412:
                return (byte) 0xF7;
            case 0x042C:
                return (byte) 0xF8;
            case 0x042B:
                return (byte) 0xF9;
            case 0x0417:
                return (byte) 0xFA;
            case 0x0428:
                return (byte) 0xFB;
            case 0x042D:
                return (byte) 0xFC;
            case 0x0429:
                return (byte) 0xFD;
            case 0x0427:
                return (byte) 0xFE;
            case 0x042A:
                return (byte) 0xFF;
        }

        // Unlisted chars yield byte 0, so writeKoi8r keeps exactly one output byte per char.
        return 0;
    }

    /**
     * Maps one char to one byte for writeMac, with the same pass-through below 0x7F and the same 0
     * for unlisted chars as the other encoders.
     */
    public static final byte encodeMac (char c)
    {
        // Chars 0x00 to 0x7E keep their own value as the byte.
        if (c < 0x7F)
        {
            return (byte) c;
        }

        // Each case returns one byte from 0x80 to 0xFF. For example, 0x0410 returns (byte) 0x80,
        // which is -128 as a signed byte.
        switch (c)
        {
            case 0x0410:
                return (byte) 0x80;
            case 0x0411:
                return (byte) 0x81;
            case 0x0412:
                return (byte) 0x82;
            case 0x0413:
                return (byte) 0x83;
            case 0x0414:
                return (byte) 0x84;
            case 0x0415:
                return (byte) 0x85;
            case 0x0416:
                return (byte) 0x86;
            case 0x0417:
                return (byte) 0x87;
            case 0x0418:
                return (byte) 0x88;
            case 0x0419:
                return (byte) 0x89;
            case 0x041A:
                return (byte) 0x8A;
            case 0x041B:
                return (byte) 0x8B;
            case 0x041C:
                return (byte) 0x8C;
            case 0x041D:
                return (byte) 0x8D;
            case 0x041E:
                return (byte) 0x8E;
            case 0x041F:
                return (byte) 0x8F;
            case 0x0420:
                return (byte) 0x90;
            case 0x0421:
                return (byte) 0x91;
            case 0x0422:
                return (byte) 0x92;
            case 0x0423:
                return (byte) 0x93;
            case 0x0424:
                return (byte) 0x94;
            case 0x0425:
                return (byte) 0x95;
            case 0x0426:
                return (byte) 0x96;
            case 0x0427:
                return (byte) 0x97;
            case 0x0428:
                return (byte) 0x98;
            case 0x0429:
                return (byte) 0x99;
            case 0x042A:
                return (byte) 0x9A;
            case 0x042B:
                return (byte) 0x9B;
            case 0x042C:
                return (byte) 0x9C;
            case 0x042D:
                return (byte) 0x9D;
            case 0x042E:
                return (byte) 0x9E;
            case 0x042F:
                return (byte) 0x9F;
            case 0x2020:
                return (byte) 0xA0;
            case 0x00B0:
                return (byte) 0xA1;
            case 0x0490:
                return (byte) 0xA2;
            case 0x00A3:
                return (byte) 0xA3;
            case 0x00A7:
                return (byte) 0xA4;
            case 0x2022:
                return (byte) 0xA5;
            case 0x00B6:
                return (byte) 0xA6;
            case 0x0406:
                return (byte) 0xA7;
            case 0x00AE:
                return (byte) 0xA8;
            case 0x00A9:
                return (byte) 0xA9;
            case 0x2122:
                return (byte) 0xAA;
            case 0x0402:
                return (byte) 0xAB;
            case 0x0452:
                return (byte) 0xAC;
            case 0x2260:
                return (byte) 0xAD;
            case 0x0403:
                return (byte) 0xAE;
            case 0x0453:
                return (byte) 0xAF;
            case 0x221E:
                return (byte) 0xB0;
            case 0x00B1:
                return (byte) 0xB1;
            case 0x2264:
                return (byte) 0xB2;
            case 0x2265:
                return (byte) 0xB3;
            case 0x0456:
                return (byte) 0xB4;
            case 0x00B5:
                return (byte) 0xB5;
            case 0x0491:
                return (byte) 0xB6;
            case 0x0408:
                return (byte) 0xB7;
            case 0x0404:
                return (byte) 0xB8;
            case 0x0454:
                return (byte) 0xB9;
            case 0x0407:
                return (byte) 0xBA;
            case 0x0457:
                return (byte) 0xBB;
            case 0x0409:
                return (byte) 0xBC;
            case 0x0459:
                return (byte) 0xBD;
            case 0x040A:
                return (byte) 0xBE;
            case 0x045A:
                return (byte) 0xBF;
            case 0x0458:
                return (byte) 0xC0;
            case 0x0405:
                return (byte) 0xC1;
            case 0x00AC:
                return (byte) 0xC2;
            case 0x221A:
                return (byte) 0xC3;
            case 0x0192:
                return (byte) 0xC4;
            case 0x2248:
                return (byte) 0xC5;
            case 0x2206:
                return (byte) 0xC6;
            case 0x00AB:
                return (byte) 0xC7;
            case 0x00BB:
                return (byte) 0xC8;
            case 0x2026:
                return (byte) 0xC9;
            case 0x00A0:
                return (byte) 0xCA;
            case 0x040B:
                return (byte) 0xCB;
            case 0x045B:
                return (byte) 0xCC;
            case 0x040C:
                return (byte) 0xCD;
            case 0x045C:
                return (byte) 0xCE;
            case 0x0455:
                return (byte) 0xCF;
            case 0x2013:
                return (byte) 0xD0;
            case 0x2014:
                return (byte) 0xD1;
            case 0x201C:
                return (byte) 0xD2;
            case 0x201D:
                return (byte) 0xD3;
            case 0x2018:
                return (byte) 0xD4;
            case 0x2019:
                return (byte) 0xD5;
            case 0x00F7:
                return (byte) 0xD6;
            case 0x201E:
                return (byte) 0xD7;
            case 0x040E:
                return (byte) 0xD8;
            case 0x045E:
                return (byte) 0xD9;
            case 0x040F:
                return (byte) 0xDA;
            case 0x045F:
                return (byte) 0xDB;
            case 0x2116:
                return (byte) 0xDC;
            case 0x0401:
                return (byte) 0xDD;
            case 0x0451:
                return (byte) 0xDE;
            case 0x044F:
                return (byte) 0xDF;
            case 0x0430:
                return (byte) 0xE0;
            case 0x0431:
                return (byte) 0xE1;
            case 0x0432:
                return (byte) 0xE2;
            case 0x0433:
                return (byte) 0xE3;
            case 0x0434:
                return (byte) 0xE4;
            case 0x0435:
                return (byte) 0xE5;
            case 0x0436:
                return (byte) 0xE6;
            case 0x0437:
                return (byte) 0xE7;
            case 0x0438:
                return (byte) 0xE8;
            case 0x0439:
                return (byte) 0xE9;
            case 0x043A:
                return (byte) 0xEA;
            case 0x043B:
                return (byte) 0xEB;
            case 0x043C:
                return (byte) 0xEC;
            case 0x043D:
                return (byte) 0xED;
            case 0x043E:
                return (byte) 0xEE;
            case 0x043F:
                return (byte) 0xEF;
            case 0x0440:
                return (byte) 0xF0;
            case 0x0441:
                return (byte) 0xF1;
            case 0x0442:
                return (byte) 0xF2;
            case 0x0443:
                return (byte) 0xF3;
            case 0x0444:
                return (byte) 0xF4;
            case 0x0445:
                return (byte) 0xF5;
            case 0x0446:
                return (byte) 0xF6;
            case 0x0447:
                return (byte) 0xF7;
            case 0x0448:
                return (byte) 0xF8;
            case 0x0449:
                return (byte) 0xF9;
            case 0x044A:
                return (byte) 0xFA;
            case 0x044B:
                return (byte) 0xFB;
            case 0x044C:
                return (byte) 0xFC;
            case 0x044D:
                return (byte) 0xFD;
            case 0x044E:
                return (byte) 0xFE;
            case 0x20AC:
                return (byte) 0xFF;
        }

        // Unlisted chars yield byte 0, so writeMac keeps exactly one output byte per char.
        return 0;
    }

    /**
     * Maps one char to one byte for writeIso88595, with the same pass-through below 0x7F and the
     * same 0 for unlisted chars as the other encoders.
     */
    public static final byte encodeIso88595 (char c)
    {
        // Chars 0x00 to 0x7E keep their own value as the byte.
        if (c < 0x7F)
        {
            return (byte) c;
        }

        // Chars 0x0080 to 0x00A0 each map to the byte of the same value, as do 0x00AD and the fast
        // path. Other cases differ; for example, 0x0410 returns (byte) 0xB0, which is -80.
        switch (c)
        {
            case 0x0080:
                return (byte) 0x80;
            case 0x0081:
                return (byte) 0x81;
            case 0x0082:
                return (byte) 0x82;
            case 0x0083:
                return (byte) 0x83;
            case 0x0084:
                return (byte) 0x84;
            case 0x0085:
                return (byte) 0x85;
            case 0x0086:
                return (byte) 0x86;
            case 0x0087:
                return (byte) 0x87;
            case 0x0088:
                return (byte) 0x88;
            case 0x0089:
                return (byte) 0x89;
            case 0x008A:
                return (byte) 0x8A;
            case 0x008B:
                return (byte) 0x8B;
            case 0x008C:
                return (byte) 0x8C;
            case 0x008D:
                return (byte) 0x8D;
            case 0x008E:
                return (byte) 0x8E;
            case 0x008F:
                return (byte) 0x8F;
            case 0x0090:
                return (byte) 0x90;
            case 0x0091:
                return (byte) 0x91;
            case 0x0092:
                return (byte) 0x92;
            case 0x0093:
                return (byte) 0x93;
            case 0x0094:
                return (byte) 0x94;
            case 0x0095:
                return (byte) 0x95;
            case 0x0096:
                return (byte) 0x96;
            case 0x0097:
                return (byte) 0x97;
            case 0x0098:
                return (byte) 0x98;
            case 0x0099:
                return (byte) 0x99;
            case 0x009A:
                return (byte) 0x9A;
            case 0x009B:
                return (byte) 0x9B;
            case 0x009C:
                return (byte) 0x9C;
            case 0x009D:
                return (byte) 0x9D;
            case 0x009E:
                return (byte) 0x9E;
            case 0x009F:
                return (byte) 0x9F;
            case 0x00A0:
                return (byte) 0xA0;
            case 0x0401:
                return (byte) 0xA1;
            case 0x0402:
                return (byte) 0xA2;
            case 0x0403:
                return (byte) 0xA3;
            case 0x0404:
                return (byte) 0xA4;
            case 0x0405:
                return (byte) 0xA5;
            case 0x0406:
                return (byte) 0xA6;
            case 0x0407:
                return (byte) 0xA7;
            case 0x0408:
                return (byte) 0xA8;
            case 0x0409:
                return (byte) 0xA9;
            case 0x040A:
                return (byte) 0xAA;
            case 0x040B:
                return (byte) 0xAB;
            case 0x040C:
                return (byte) 0xAC;
            case 0x00AD:
                return (byte) 0xAD;
            case 0x040E:
                return (byte) 0xAE;
            case 0x040F:
                return (byte) 0xAF;
            case 0x0410:
                return (byte) 0xB0;
            case 0x0411:
                return (byte) 0xB1;
            case 0x0412:
                return (byte) 0xB2;
            case 0x0413:
                return (byte) 0xB3;
            case 0x0414:
                return (byte) 0xB4;
            case 0x0415:
                return (byte) 0xB5;
            case 0x0416:
                return (byte) 0xB6;
            case 0x0417:
                return (byte) 0xB7;
            case 0x0418:
                return (byte) 0xB8;
            case 0x0419:
                return (byte) 0xB9;
            case 0x041A:
                return (byte) 0xBA;
            case 0x041B:
                return (byte) 0xBB;
            case 0x041C:
                return (byte) 0xBC;
            case 0x041D:
                return (byte) 0xBD;
            case 0x041E:
                return (byte) 0xBE;
            case 0x041F:
                return (byte) 0xBF;
            case 0x0420:
                return (byte) 0xC0;
            case 0x0421:
                return (byte) 0xC1;
            case 0x0422:
                return (byte) 0xC2;
            case 0x0423:
                return (byte) 0xC3;
            case 0x0424:
                return (byte) 0xC4;
            case 0x0425:
                return (byte) 0xC5;
            case 0x0426:
                return (byte) 0xC6;
            case 0x0427:
                return (byte) 0xC7;
            case 0x0428:
                return (byte) 0xC8;
            case 0x0429:
                return (byte) 0xC9;
            case 0x042A:
                return (byte) 0xCA;
            case 0x042B:
                return (byte) 0xCB;
            case 0x042C:
                return (byte) 0xCC;
            case 0x042D:
                return (byte) 0xCD;
            case 0x042E:
                return (byte) 0xCE;
            case 0x042F:
                return (byte) 0xCF;
            case 0x0430:
                return (byte) 0xD0;
            case 0x0431:
                return (byte) 0xD1;
            case 0x0432:
                return (byte) 0xD2;
            case 0x0433:
                return (byte) 0xD3;
            case 0x0434:
                return (byte) 0xD4;
            case 0x0435:
                return (byte) 0xD5;
            case 0x0436:
                return (byte) 0xD6;
            case 0x0437:
                return (byte) 0xD7;
            case 0x0438:
                return (byte) 0xD8;
            case 0x0439:
                return (byte) 0xD9;
            case 0x043A:
                return (byte) 0xDA;
            case 0x043B:
                return (byte) 0xDB;
            case 0x043C:
                return (byte) 0xDC;
            case 0x043D:
                return (byte) 0xDD;
            case 0x043E:
                return (byte) 0xDE;
            case 0x043F:
                return (byte) 0xDF;
            case 0x0440:
                return (byte) 0xE0;
            case 0x0441:
                return (byte) 0xE1;
            case 0x0442:
                return (byte) 0xE2;
            case 0x0443:
                return (byte) 0xE3;
            case 0x0444:
                return (byte) 0xE4;
            case 0x0445:
                return (byte) 0xE5;
            case 0x0446:
                return (byte) 0xE6;
            case 0x0447:
                return (byte) 0xE7;
            case 0x0448:
                return (byte) 0xE8;
            case 0x0449:
                return (byte) 0xE9;
            case 0x044A:
                return (byte) 0xEA;
            case 0x044B:
                return (byte) 0xEB;
            case 0x044C:
                return (byte) 0xEC;
            case 0x044D:
                return (byte) 0xED;
            case 0x044E:
                return (byte) 0xEE;
            case 0x044F:
                return (byte) 0xEF;
            case 0x2116:
                return (byte) 0xF0;
            case 0x0451:
                return (byte) 0xF1;
            case 0x0452:
                return (byte) 0xF2;
            case 0x0453:
                return (byte) 0xF3;
            case 0x0454:
                return (byte) 0xF4;
            case 0x0455:
                return (byte) 0xF5;
            case 0x0456:
                return (byte) 0xF6;
            case 0x0457:
                return (byte) 0xF7;
            case 0x0458:
                return (byte) 0xF8;
            case 0x0459:
                return (byte) 0xF9;
            case 0x045A:
                return (byte) 0xFA;
            case 0x045B:
                return (byte) 0xFB;
            case 0x045C:
                return (byte) 0xFC;
            case 0x00A7:
                return (byte) 0xFD;
            case 0x045E:
                return (byte) 0xFE;
            case 0x045F:
                return (byte) 0xFF;
        }

        // Unlisted chars yield byte 0, so writeIso88595 keeps exactly one output byte per char.
        return 0;
    }

    /**
     * Maps one char to one byte for writeCp866, with the same pass-through below 0x7F and the same
     * 0 for unlisted chars as the other encoders.
     */
    public static final byte encodeCp866 (char c)
    {
        // Chars 0x00 to 0x7E keep their own value as the byte.
        if (c < 0x7F)
        {
            return (byte) c;
        }

        // Each case returns one byte from 0x80 to 0xFF. For example, 0x0410 returns (byte) 0x80,
        // and 0x0430 returns (byte) 0xA0, which is -96.
        switch (c)
        {
            case 0x0410:
                return (byte) 0x80;
            case 0x0411:
                return (byte) 0x81;
            case 0x0412:
                return (byte) 0x82;
            case 0x0413:
                return (byte) 0x83;
            case 0x0414:
                return (byte) 0x84;
            case 0x0415:
                return (byte) 0x85;
            case 0x0416:
                return (byte) 0x86;
            case 0x0417:
                return (byte) 0x87;
            case 0x0418:
                return (byte) 0x88;
            case 0x0419:
                return (byte) 0x89;
            case 0x041A:
                return (byte) 0x8A;
            case 0x041B:
                return (byte) 0x8B;
            case 0x041C:
                return (byte) 0x8C;
            case 0x041D:
                return (byte) 0x8D;
            case 0x041E:
                return (byte) 0x8E;
            case 0x041F:
                return (byte) 0x8F;
            case 0x0420:
                return (byte) 0x90;
            case 0x0421:
                return (byte) 0x91;
            case 0x0422:
                return (byte) 0x92;
            case 0x0423:
                return (byte) 0x93;
            case 0x0424:
                return (byte) 0x94;
            case 0x0425:
                return (byte) 0x95;
            case 0x0426:
                return (byte) 0x96;
            case 0x0427:
                return (byte) 0x97;
            case 0x0428:
                return (byte) 0x98;
            case 0x0429:
                return (byte) 0x99;
            case 0x042A:
                return (byte) 0x9A;
            case 0x042B:
                return (byte) 0x9B;
            case 0x042C:
                return (byte) 0x9C;
            case 0x042D:
                return (byte) 0x9D;
            case 0x042E:
                return (byte) 0x9E;
            case 0x042F:
                return (byte) 0x9F;
            case 0x0430:
                return (byte) 0xA0;
            case 0x0431:
                return (byte) 0xA1;
            case 0x0432:
                return (byte) 0xA2;
            case 0x0433:
                return (byte) 0xA3;
            case 0x0434:
                return (byte) 0xA4;
            case 0x0435:
                return (byte) 0xA5;
            case 0x0436:
                return (byte) 0xA6;
            case 0x0437:
                return (byte) 0xA7;
            case 0x0438:
                return (byte) 0xA8;
            case 0x0439:
                return (byte) 0xA9;
            case 0x043A:
                return (byte) 0xAA;
            case 0x043B:
                return (byte) 0xAB;
            case 0x043C:
                return (byte) 0xAC;
            case 0x043D:
                return (byte) 0xAD;
            case 0x043E:
                return (byte) 0xAE;
            case 0x043F:
                return (byte) 0xAF;
            case 0x2591:
                return (byte) 0xB0;
            case 0x2592:
                return (byte) 0xB1;
            case 0x2593:
                return (byte) 0xB2;
            case 0x2502:
                return (byte) 0xB3;
            case 0x2524:
                return (byte) 0xB4;
            case 0x2561:
                return (byte) 0xB5;
            case 0x2562:
                return (byte) 0xB6;
            case 0x2556:
                return (byte) 0xB7;
            case 0x2555:
                return (byte) 0xB8;
            case 0x2563:
                return (byte) 0xB9;
            case 0x2551:
                return (byte) 0xBA;
            case 0x2557:
                return (byte) 0xBB;
            case 0x255D:
                return (byte) 0xBC;
            case 0x255C:
                return (byte) 0xBD;
            case 0x255B:
                return (byte) 0xBE;
            case 0x2510:
                return (byte) 0xBF;
            case 0x2514:
                return (byte) 0xC0;
            case 0x2534:
                return (byte) 0xC1;
            case 0x252C:
                return (byte) 0xC2;
            case 0x251C:
                return (byte) 0xC3;
            case 0x2500:
                return (byte) 0xC4;
            case 0x253C:
                return (byte) 0xC5;
            case 0x255E:
                return (byte) 0xC6;
            case 0x255F:
                return (byte) 0xC7;
            case 0x255A:
                return (byte) 0xC8;
            case 0x2554:
                return (byte) 0xC9;
            case 0x2569:
                return (byte) 0xCA;
            case 0x2566:
                return (byte) 0xCB;
            case 0x2560:
                return (byte) 0xCC;
            case 0x2550:
                return (byte) 0xCD;
            case 0x256C:
                return (byte) 0xCE;
            case 0x2567:
                return (byte) 0xCF;
            case 0x2568:
                return (byte) 0xD0;
            case 0x2564:
                return (byte) 0xD1;
            case 0x2565:
                return (byte) 0xD2;
            case 0x2559:
                return (byte) 0xD3;
            case 0x2558:
                return (byte) 0xD4;
            case 0x2552:
                return (byte) 0xD5;
            case 0x2553:
                return (byte) 0xD6;
            case 0x256B:
                return (byte) 0xD7;
            case 0x256A:
                return (byte) 0xD8;
            case 0x2518:
                return (byte) 0xD9;
            case 0x250C:
                return (byte) 0xDA;
            case 0x2588:
                return (byte) 0xDB;
            case 0x2584:
                return (byte) 0xDC;
            case 0x258C:
                return (byte) 0xDD;
            case 0x2590:
                return (byte) 0xDE;
            case 0x2580:
                return (byte) 0xDF;
            case 0x0440:
                return (byte) 0xE0;
            case 0x0441:
                return (byte) 0xE1;
            case 0x0442:
                return (byte) 0xE2;
            case 0x0443:
                return (byte) 0xE3;
            case 0x0444:
                return (byte) 0xE4;
            case 0x0445:
                return (byte) 0xE5;
            case 0x0446:
                return (byte) 0xE6;
            case 0x0447:
                return (byte) 0xE7;
            case 0x0448:
                return (byte) 0xE8;
            case 0x0449:
                return (byte) 0xE9;
            case 0x044A:
                return (byte) 0xEA;
            case 0x044B:
                return (byte) 0xEB;
            case 0x044C:
                return (byte) 0xEC;
            case 0x044D:
                return (byte) 0xED;
            case 0x044E:
                return (byte) 0xEE;
            case 0x044F:
                return (byte) 0xEF;
            case 0x0401:
                return (byte) 0xF0;
            case 0x0451:
                return (byte) 0xF1;
            case 0x0404:
                return (byte) 0xF2;
            case 0x0454:
                return (byte) 0xF3;
            case 0x0407:
                return (byte) 0xF4;
            case 0x0457:
                return (byte) 0xF5;
            case 0x040E:
                return (byte) 0xF6;
            case 0x045E:
                return (byte) 0xF7;
            case 0x00B0:
                return (byte) 0xF8;
            case 0x2022:
                return (byte) 0xF9;
            case 0x00B7:
                return (byte) 0xFA;
            case 0x221A:
                return (byte) 0xFB;
            case 0x2116:
                return (byte) 0xFC;
            case 0x00A4:
                return (byte) 0xFD;
            case 0x25A0:
                return (byte) 0xFE;
            case 0x00A0:
                return (byte) 0xFF;
        }

        // Unlisted chars yield byte 0, so writeCp866 keeps exactly one output byte per char.
        return 0;
    }

    /**
     * Returns chars up to and including 0x7F as they are, and anything higher as "&#x" + lowercase
     * hex + ";" with no leading zeros. For example, 0x0416 becomes "&#x416;". Each half of a
     * surrogate pair is turned into its own reference.
     */
    public final String toHtmlEntity (char c)
    {
        // A new buffer is built for each call, and writeUnicodeEntities calls this once per char.
        StringBuffer sb = new StringBuffer ();
        // Chars up to 0x7F pass through unchanged, so markup characters such as '<' and '&' stay
        // as typed.
        if (c <= 0x7F)
        {
            sb.append (c);
        }
        else
        {
            sb.append ("&#x");
            // A char is at most 0xFFFF, so this gives one to four hex digits. For example, 0x00E9
            // becomes "e9", giving "&#xe9;".
            sb.append (Integer.toHexString (c));
            sb.append (";");
        }

        return sb.toString ();
    }
}
