/*
 * Browses the device file system through one FileStore and reports the chosen path to a static
 * PathListener. The store is picked in the constructor from whichever file API class can be
 * loaded. navigateTo starts a worker thread whose run reads the names from the store and installs
 * the listing, either behind the Loading screen or directly. Every screen sends its commands back
 * to commandAction. List picks go to performFolderAction or performFileAction, menu picks go to
 * the show methods or to store operations, and form confirmations go to store calls; most of these
 * end in another navigateTo. Cut and copy state stays in pendingPath, pendingName and moveMode
 * across listings, and the handle-based I/O methods at the end pass straight to the store.
 */
package unnamed;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * Single-threaded screen state machine: state 0 is the directory list, 1 the action menu, 2 new
 * file, 3 new folder, 4 rename, 5 properties; commandAction dispatches on it, so each show method
 * must set it before the screen appears.
 */
public final class FileBrowser implements CommandListener, Runnable {
    /**
     * Static, so it is shared by all instances and is set by the most recent constructor. It stays
     * null when none of the four probes finds its class.
     */
    public static FileStore implementation= null;
    /**
     * Static, so the last setListener call on any instance wins. While it is null, notifyListener
     * drops every selection.
     */
    private static PathListener callback = null;
    private Display display = null;
    /**
     * Title given to every rebuilt listing, so each return to the directory view reuses it.
     */
    private String title = null;
    /**
     * Full path of the entry marked by cut or copy. While it is non-null, both menus offer the
     * paste row (icon 18).
     */
    private String pendingPath = null;
    /**
     * Bare name of the marked entry, added to the current directory as the paste target.
     */
    private String pendingName = null;
    /**
     * Entry the open menu acts on. It is set by showItemMenu and showDirectoryMenu and read by
     * open, rename, properties and delete.
     */
    private String selectedName = null;
    /**
     * True after cut and false after copy. While it is true and pendingPath is set, run marks the
     * cut entry with icon 17.
     */
    private boolean moveMode = false;
    /**
     * OK has type BACK with priority 1. Handlers tell it from backCommand by identity, not by
     * type.
     */
    private Command okCommand = new Command(Strings.get(11), Command.BACK, 1);
    private Command backCommand = new Command(Strings.get(14), Command.BACK, 10);
    private Command menuCommand = new Command(Strings.get(15), Command.SCREEN, 5);
    private char state = 0;
    /**
     * Built by showFileProperties and read back in state 5. Flag 0 is read-only and flag 1 is
     * hidden, matching the order the flags were filled.
     */
    private ChoiceGroup attributeChoices = null;
    /**
     * Row to select again when the listing is rebuilt. It is reset to 0 on directory changes, so a
     * new folder opens at its top.
     */
    private int selectedIndex=0;
    
    /**
     * The store probes run in a fixed order and the first class that loads wins, so a device with
     * several APIs gets the earliest one.
     */
    public FileBrowser(Display display) {

            this.display = display;
            // The Loading screen is created here. navigateTo later shows it through Loading.show,
            // and run hands the finished list to it through Loading.setNext.
            new Loading(this.display);

            if (this.isSiemensFileConnectionAvailable())
                implementation= new SiemensConnectionFileSystem();
            else if (this.isMotorolaFileConnectionAvailable())
                implementation= new MotorolaFileSystem();
            else if (this.isJsr75FileConnectionAvailable())
                implementation= new Jsr75FileSystem();
            else if (this.isSiemensFileAvailable())
                implementation = new SiemensFileSystem();
    }

    /**
     * The listing is built on a new thread, so state only becomes 0 when run finishes, which can
     * be after this method returns.
     */
    public final void navigateTo(String title) {
        Loading.show(false);
        this.title = title;
        new Thread(this).start();
    }

    /**
     * This and the three probes below return true only if Class.forName finds the named class; any
     * Exception counts as absent.
     */
    public static final boolean isSiemensFileConnectionAvailable() {
        try {
            Class.forName("com.siemens.mp.io.file.FileConnection");
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static final boolean isSiemensFileAvailable() {
        try {
            Class.forName("com.siemens.mp.io.File");
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static final boolean isMotorolaFileConnectionAvailable() {
        try {
            Class.forName("com.motorola.io.FileConnection");
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static final boolean isJsr75FileConnectionAvailable() {
        try {
            Class.forName("javax.microedition.io.file.FileConnection");
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public final Image iconFor(String path, String name) {
        if (!OptionsScreen.skipWait) {
            // An empty current directory means the listing shows roots, which all get icon 0.
            if (path == "")
                return Icons.icons[0];

            if (name == "..")
                return Icons.icons[3];

            if (implementation.isDirectory((path + name))) {
                if (implementation.isHidden(path + name))
                    return Icons.icons[2];
                else
                    return Icons.icons[1];
            } else {
                // A file with no dot, or with its only dot at index 0, gets the generic icon 4;
                // for example "readme" and ".profile" both land here.
                int extIdx = name.lastIndexOf('.');
                if (extIdx <= 0)
                    return Icons.icons[4];

                // The extension keeps its dot and is lower-cased, so "A.JPG" gives ".jpg" and icon
                // 9. A name like "a." leaves just ".", whose length of 1 falls back to icon 4.
                String ext = name.substring(extIdx).toLowerCase();
                if (ext.length() <= 1)
                    return Icons.icons[4];
                if (ext.equals(".jpg") || ext.equals(".png") || ext.equals(".gif") || ext.equals(".bmx") || ext.equals(".bmp"))
                    return Icons.icons[9];
                else if (ext.equals(".stc") || ext.equals(".sdt") || ext.equals(".scs"))
                    return Icons.icons[5];
                else if (ext.equals(".pdb") || ext.equals(".prc") || ext.equals(".txt") || ext.equals(".log") || ext.equals(".jad"))
                    return Icons.icons[6];
                else if (ext.equals(".wml") || ext.equals(".htm") || ext.equals(".html")) {
                    return Icons.icons[7];
                } else if (ext.equals(".mid") || ext.equals(".amr") || ext.equals(".wav") || ext.equals(".mp3") || ext.equals(".imy") || ext.equals(".ogg")) {
                    return Icons.icons[8];
                } else if (ext.equals(".zip") || ext.equals(".jar") || ext.equals(".rar") || ext.equals(".tgz") || ext.equals(".gz") || ext.equals(".bzip")) {
                    return Icons.icons[10];
                } else if (ext.equals(".3gp") || ext.equals(".mp4")) {
                    return Icons.icons[11];
                } else if (ext.equals(".spb") || ext.equals(".der")) {
                    return Icons.icons[21];
                } else if (ext.equals(".smi") || ext.equals(".smo")) {
                    return Icons.icons[22];
                } else if (ext.equals(".db") || ext.equals(".cache")) {
                    return Icons.icons[23];
                } else {
                    return Icons.icons[4];
                }
            }
        } else {
            // In the short scheme the parent entry shares icon 1 with folders, and isFolderIcon
            // relies on that.
            if (path == "")
                return Icons.icons[0];

            if (name == "..")
                return Icons.icons[1];
            if (implementation.isDirectory((path + name)))
                return Icons.icons[1];
            else
                return Icons.icons[2];
        }
    }

    /**
     * Removes one trailing slash or backslash for display, so "docs/" becomes "docs". The path
     * must not be empty, because charAt at index -1 throws.
     */
    public final String stripTrailingSeparator(String path) {
        if (path.charAt(path.length() - 1) == '/')
            return path.substring(0, path.length() - 1);
        if (path.charAt(path.length() - 1) == '\\')
            return path.substring(0, path.length() - 1);
        else
        return path;
    }

    public final void commandAction(Command cmd, Displayable screen) {

        switch (state)
        {
            case 0: {
                // Folder versus file is decided from the row's icon, so isFolderIcon has to agree
                // with the scheme iconFor used.
                List list = (List)screen;
                int index=list.getSelectedIndex();
                selectedIndex=index;
                String text=list.getString(index);
                Image icon=list.getImage(index);
                boolean dirSelected = isFolderIcon(icon);
                // Maps the command to the action code shared by performFolderAction and
                // performFileAction: 1 select, 2 go up, 3 menu. Any other command stays 0, which
                // neither method handles.
                int action = 0;
                if (cmd==List.SELECT_COMMAND) 
                    action = 1;
                if (cmd==backCommand) 
                    action = 2;
                if (cmd==menuCommand) 
                    action = 3;
                if (dirSelected) {
                    this.performFolderAction(text, action);
                } else {
                    this.performFileAction(text, action);
                }
            }
            break;
            // Back from the menu rebuilds the same directory listing.
            case 1: if (cmd==backCommand ){
                navigateTo(title);
                
            }
            else if (cmd==List.SELECT_COMMAND) {
                List list = (List)screen;
                int index = list.getSelectedIndex();
                String text = list.getString(index);
                Image icon = list.getImage(index);
                // Menu rows are told apart by their icon object, because row positions shift with
                // pendingPath and with the '..' entry.
                if (icon == Icons.icons[12]) {
                    // Icon 12 opens the menu's entry just like a select on the listing would. '..'
                    // is treated as a folder without asking the store.
                    selectedIndex = 0;
                    if (selectedName.equals("..")) {
                        this.performFolderAction(selectedName, 1);
                    } else if (implementation.isDirectory((implementation.getCurrentDir() + selectedName))) {
                        this.performFolderAction(selectedName, 1);
                    } else {
                        this.performFileAction(selectedName, 1);
                    }
                } else if (icon == Icons.icons[13]) {
                    this.showNewFileForm();
                } else if (icon == Icons.icons[14]) {
                    this.showNewFolderForm();
                } else if (icon == Icons.icons[15]) {
                    this.showRenameForm();
                } else if (icon == Icons.icons[18]) {
                    // A pending cut is moved and a pending copy copied; pendingName keeps the
                    // original file name for the target path.
                    if (moveMode) {
                        implementation.moveFile(pendingPath, implementation.getCurrentDir() + pendingName);
                    } else {
                        implementation.copyFile(pendingPath, implementation.getCurrentDir() + pendingName);
                    }
                    // Clearing pendingPath removes the paste row and, after a cut, the marked icon
                    // from the next listing.
                    pendingPath = null;
                    navigateTo(title);
                } else if (icon == Icons.icons[16]) {
                    // Copy only remembers the entry; nothing is written until paste.
                    pendingName = selectedName;
                    pendingPath = (implementation.getCurrentDir() + selectedName);
                    moveMode = false;
                    navigateTo(title);
                } else if (icon == Icons.icons[17]) {
                    // Cut also only remembers the entry, and the move happens at paste.
                    pendingName = selectedName;
                    pendingPath = (implementation.getCurrentDir() + selectedName);
                    moveMode = true;
                    navigateTo(title);
              
                }
                else if (icon == Icons.icons[20]) {
                    // showFileProperties sets state to 5 before any store call, so a failure
                    // partway through leaves the wrong state unless it is reset.
                    try{this.showFileProperties();}catch(Throwable ee){
                        System.out.println(ee.toString());
                        // The menu stays up, so its commands go to state 1 again.
                        state = 1;
                    }
                }
                else if (icon == Icons.icons[19]) {
                    // Deletes the entry at once, with no confirmation, and then relists.
                    String fullPath=implementation.getCurrentDir()+selectedName;
                    implementation.deleteFile(fullPath);
                    navigateTo(title);
                }
            }
            break;
            // A new file name goes to the listener as the chosen file; a name that exists, or
            // Back, returns to the listing.
            case 2: if (cmd==okCommand) {
                TextBox textbox = (TextBox)screen;
                String newName = textbox.getString();
                String selectedPath = implementation.getCurrentDir() + newName;
                if (!implementation.exists(selectedPath)) {
                    // Passes the bare name. notifyListener adds the current directory, so the
                    // listener gets the full path of a file that does not exist yet.
                    this.performFileAction(textbox.getString(), 1);
                } else {
                    navigateTo(title);
                }
            } else {
                navigateTo(title);
            }
            break;
            // Any command other than OK skips creation, and both paths relist.
            case 3: if (cmd==okCommand) {
                    TextBox newFolder = (TextBox)screen;
                    String currentDir = implementation.getCurrentDir();
                    implementation.makeDir(currentDir + newFolder.getString());
                }
                navigateTo(title);
            break;
            case 4: if (cmd==okCommand) {
                    TextBox renameForm = (TextBox)screen;
                    String currentDir = implementation.getCurrentDir();
                    // rename is given the full old path but only the new bare name.
                    implementation.rename(currentDir + selectedName, renameForm.getString());
                }
                navigateTo(title);
                break;

            case 5: if (cmd==okCommand) {
                    boolean[] attrArray = new boolean[2];
                    this.attributeChoices.getSelectedFlags(attrArray);
                    String selPath = implementation.getCurrentDir() + selectedName;

                    implementation.setReadOnly(selPath, attrArray[0]);
                    implementation.setHidden(selPath, attrArray[1]);
                }
                this.navigateTo(this.title);
                break;
        }

    }

    /**
     * Inverse of iconFor: icons 0–3 count as folders in the full scheme and icons 0–1 in the short
     * one. Changing iconFor's indices needs a matching change here.
     */
    public final boolean isFolderIcon(Image icon) {
        if (!OptionsScreen.skipWait) {
            if (icon == Icons.icons[0] || icon == Icons.icons[1] || icon == Icons.icons[2] || icon == Icons.icons[3]) {
                return true;
            }
        } else {
            if (icon == Icons.icons[0] || icon == Icons.icons[1]) {
                return true;
            }
        }
        return false;
    }

    public final void performFolderAction(String path, int action) {
        switch (action) {
            case 1:
                // The path here is the row text, with any trailing separator already removed by
                // run.
                implementation.changeDir(path);
                selectedIndex = 0;
                this.navigateTo(this.title);
                break;
            case 2:
                String dir = implementation.getCurrentDir();
                // A current directory shorter than three characters counts as the top; for example
                // "" has length 0. There, Back reports null to the listener instead of going up.
                if (dir.length() < 3) {
                    this.notifyListener(null);
                } else {
                    implementation.changeDir("..");

                    this.navigateTo(this.title);
                }
                selectedIndex=0;
                break;
            case 3:
                // Opens the directory menu, which leaves out rename, properties and delete for
                // '..'.
                this.showDirectoryMenu(path);

                break;
        }
    }

    /**
     * Back works as it does for folders. Select reports the file to the listener, and the menu
     * action opens the full item menu.
     */
    public final void performFileAction(String path, int action) {
        switch (action) {
            case 1:
                this.notifyListener(path);
                break;
            case 2:
                String dir = implementation.getCurrentDir();
                if (dir.length() < 3) {
                    this.notifyListener(null);
                } else {
                    implementation.changeDir("..");
                    this.navigateTo(this.title);
                }
                selectedIndex = 0;
                break;
            case 3:
                this.showItemMenu(path);
                break;
        }
    }

    /**
     * Sets state 1 before showing the menu. The paste row is present only while something is cut
     * or copied.
     */
    public final void showItemMenu(String name) {
        List itemMenu = new List(Strings.get(15), Choice.IMPLICIT);
        state = 1;
        itemMenu.append(Strings.get(16), Icons.icons[12]);
        itemMenu.append(Strings.get(17), Icons.icons[13]);
        itemMenu.append(Strings.get(18), Icons.icons[14]);
        itemMenu.append(Strings.get(19), Icons.icons[15]);
        if (pendingPath != null) {
            itemMenu.append(Strings.get(20), Icons.icons[18]);
        }
        itemMenu.append(Strings.get(21), Icons.icons[16]);
        itemMenu.append(Strings.get(22), Icons.icons[17]);
        itemMenu.append(Strings.get(23), Icons.icons[20]);
        itemMenu.append(Strings.get(24), Icons.icons[19]);
        selectedName = name;
        itemMenu.addCommand(this.backCommand);

        itemMenu.setCommandListener(this);
        this.display.setCurrent(itemMenu);

    }

    /**
     * Folder variant of the menu: for '..' it offers only open, new file, new folder and, if
     * something is pending, paste.
     */
    public final void showDirectoryMenu(String name) {
        List itemMenu = new List(Strings.get(15), Choice.IMPLICIT);
        state = 1;
        itemMenu.append(Strings.get(16), Icons.icons[12]);
        itemMenu.append(Strings.get(17), Icons.icons[13]);
        itemMenu.append(Strings.get(18), Icons.icons[14]);
        if (!name.equals("..")) {
            itemMenu.append(Strings.get(19), Icons.icons[15]);
        }
        if (pendingPath != null) {
            itemMenu.append(Strings.get(20), Icons.icons[18]);
        }
        if (!name.equals("..")) {
            itemMenu.append(Strings.get(23), Icons.icons[20]);
        }
        if (!name.equals("..")) {
            itemMenu.append(Strings.get(24), Icons.icons[19]);
        }
        selectedName = name;
        itemMenu.addCommand(this.backCommand);

        itemMenu.setCommandListener(this);
        this.display.setCurrent(itemMenu);
    }

    public final void showNewFileForm() {
        state = 2;
        // The new name is limited to 30 characters.
        TextBox fileCreate = new TextBox(Strings.get(25), "", 30, TextField.ANY);
        fileCreate.addCommand(okCommand);
        fileCreate.addCommand(backCommand);

        fileCreate.setCommandListener(this);
        this.display.setCurrent(fileCreate);
    }

    public final void showNewFolderForm() {
        state = 3;
        TextBox folderCreate = new TextBox(Strings.get(26), "", 30, TextField.ANY);
        folderCreate.addCommand(okCommand);
        folderCreate.addCommand(backCommand);

        folderCreate.setCommandListener(this);
        this.display.setCurrent(folderCreate);
    }

    public final void showRenameForm() {
        state = 4;
        // Prefilled with the current name. A name longer than 30 characters makes the TextBox
        // constructor throw IllegalArgumentException.
        TextBox renameForm = new TextBox(Strings.get(19), selectedName, 30, TextField.ANY);
        renameForm.addCommand(okCommand);
        renameForm.addCommand(backCommand);

        renameForm.setCommandListener(this);
        this.display.setCurrent(renameForm);
    }

    /**
     * Store queries here can throw. The state 1 caller catches the failure and sets state back to
     * 1.
     */
    public final void showFileProperties() {
        state = 5;
        String selectedPath = implementation.getCurrentDir() + selectedName;

        //Properties form
        Form form = new Form(Strings.get(23));
        System.out.println(selectedPath);
        if (implementation.isDirectory(selectedPath))
            form.append(Strings.get(27) + selectedName);
        else
            form.append(Strings.get(28) + selectedName);

        attributeChoices = new ChoiceGroup(Strings.get(23), Choice.MULTIPLE);
        attributeChoices.append(Strings.get(29), null);
        attributeChoices.append(Strings.get(30), null);
        boolean[] attrArray = new boolean[2];

        attrArray[0] = implementation.isReadOnly(selectedPath);
        attrArray[1] = implementation.isHidden(selectedPath);
        attributeChoices.setSelectedFlags(attrArray);

        //add to form
        form.append(this.attributeChoices);

        // Size, modification time and free space are read once and appended as text, so the form
        // shows values as of when it was opened.
        long size = implementation.size(selectedPath);
        form.append(Strings.get(30) + size + Strings.get(31));
        long lastModified = implementation.lastModified(selectedPath);
        form.append(Strings.get(32) + this.formatTimestamp(lastModified) + "\n");
        long freeSpace = implementation.freeSpace(selectedPath);
        form.append(Strings.get(33) + freeSpace + Strings.get(31));

        form.addCommand(okCommand);
        form.addCommand(this.backCommand);

        form.setCommandListener(this);
        this.display.setCurrent(form);
    }

    /**
     * Formats the time in the default time zone as "HH:MM:SS  DD.MM.YYYY" with two spaces between
     * the parts. Every field except the year is zero-padded to two digits; for example hour 9,
     * minute 5 and second 3 give "09:05:03".
     */
    private String formatTimestamp(long timestamp) {
        Calendar now = Calendar.getInstance();
        now.setTime(new Date(timestamp));
        String day = "" + now.get(Calendar.DATE);
        if (day.length() == 1) {
            day = "0" + day;
        }
        // Calendar.MONTH is zero-based
        String month = "" + (now.get(Calendar.MONTH) + 1);
        if (month.length() == 1) {
            month = "0" + month;
        }
        String year = "" + now.get(Calendar.YEAR);
        String hours = "" + now.get(Calendar.HOUR_OF_DAY);
        if (hours.length() == 1) {
            hours = "0" + hours;
        }
        String minutes = "" + now.get(Calendar.MINUTE);
        if (minutes.length() == 1) {
            minutes = "0" + minutes;
        }
        String seconds = "" + now.get(Calendar.SECOND);
        if (seconds.length() == 1) {
            seconds = "0" + seconds;
        }
        return hours + ":" + minutes + ":" + seconds + "  " + day + "." + month + "." + year;
    }

    /**
     * Runs on the thread started by navigateTo. It reads the names and the current directory once
     * and builds the whole list before showing it.
     */
    public final void run() {
        List listing = new List(this.title, Choice.IMPLICIT);
        String[] listArray = implementation.listNames();
        String currentDir = implementation.getCurrentDir();
        for (int i = 0; i < listArray.length; i++) {
            // During a cut, the entry whose full path equals pendingPath gets icon 17 instead of
            // its own. isFolderIcon then treats that row as a file.
            if (this.moveMode && this.pendingPath != null) {
                if (!this.pendingPath.equals(currentDir + listArray[i])) {
                    listing.append(stripTrailingSeparator(listArray[i]), iconFor(currentDir, listArray[i]));
                } else {
                    listing.append(stripTrailingSeparator(listArray[i]), Icons.icons[17]);
                }
            } else {
                listing.append(this.stripTrailingSeparator(listArray[i]), this.iconFor(currentDir, listArray[i]));
            }
        }
        // Selects the previous row again only if it still exists; for example, index 5 in a 3-row
        // list is skipped and the default selection stays.
        if(listing.size()>selectedIndex){
            listing.setSelectedIndex(selectedIndex,true);
        }
        // Back is offered below the top, and also at the top when a listener is set to receive the
        // null that Back reports there.
        if (currentDir != "" || callback != null) {
            listing.addCommand(this.backCommand);
        }
        // The menu is offered only inside a directory, since its actions build their paths from
        // getCurrentDir.
        if (!currentDir.equals("")) {
            listing.addCommand(this.menuCommand);
        }
        listing.setCommandListener(this);
        // state is set only once the list is complete, so commands from this listing go to case 0.
        state = 0;
        // If the Loading screen is still current, the list is handed to it to show next; otherwise
        // it is shown at once.
        if(display.getCurrent() instanceof Loading )
            Loading.setNext(listing);
        else
            display.setCurrent(listing);

    }

    /**
     * Adds the current directory in front of the bare name. A null, sent by Back at the top, is
     * passed on unchanged.
     */
    public final void notifyListener(String path) {
        if (callback != null) {
            if (path == null) {
                callback.onPathSelected(null);
            } else {
                callback.onPathSelected((implementation.getCurrentDir() + path));
            }
        }
    }

    public final void setListener(PathListener listener) {
        callback = listener;
    }
    
    /**
     * Opens a handle on the file, creating it; the handle is returned.
     */
    public final int openFile(String filename){
     
        return implementation.openFile(filename);
    } 
    /**
     * The I/O methods from here on take the integer handle returned by openFile and pass it to the
     * same store.
     */
    public final int readBytes(int descriptor, byte[] buffer, int offset, int length) throws IOException {
        return implementation.readInto(descriptor, buffer, offset, length);
    }

    public final void writeBytes(int descriptor, byte[] buffer, int offset, int length) throws IOException {
        implementation.writeFrom(descriptor, buffer, offset, length);
       
    }

    public final int closeFile(int descriptor) throws IOException {
        return implementation.closeFile(descriptor);
    }
    
    public final int fileSize(int descriptor) throws IOException {
            return implementation.fileSize(descriptor);
    }
}
