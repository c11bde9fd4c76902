/*
 * Fills the static 24-slot icons array from bundled PNG resources in a fixed order, so callers
 * pick an icon by slot number. When OptionsScreen.skipWait is set, each slot gets a blank
 * immutable copy of a 1x1 image, and slots 0 to 2 are then reloaded from files.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class Icons {
    public static Image[] icons = new Image[24];

    public static final void loadAll() {
        int index = 0;

        loadIcon("/icons/disk.png", index++);               // 0
        loadIcon("/icons/folder.png", index++);             // 1
        loadIcon("/icons/folder_hidden.png", index++);      // 2
        loadIcon("/icons/folder_up.png", index++);          // 3

        loadIcon("/icons/file.png", index++);               // 4
        loadIcon("/icons/colorscm.png", index++);           // 5
        loadIcon("/icons/text.png", index++);               // 6
        loadIcon("/icons/web.png", index++);                // 7
        loadIcon("/icons/sound.png", index++);              // 8
        loadIcon("/icons/image.png", index++);              // 9
        loadIcon("/icons/archive.png", index++);            // 10
        loadIcon("/icons/video.png", index++);              // 11

        loadIcon("/actions/ok.png", index++);                // 12
        loadIcon("/actions/newfile.png", index++);           // 13
        loadIcon("/actions/newfolder.png", index++);         // 14
        loadIcon("/actions/rename.png", index++);            // 15
        loadIcon("/actions/copy.png", index++);              // 16
        loadIcon("/actions/cut.png", index++);               // 17
        loadIcon("/actions/paste.png", index++);             // 18
        loadIcon("/actions/delete.png", index++);            // 19
        loadIcon("/actions/info.png", index++);              // 20

        loadIcon("/icons/sertif.png", index++);             // 21
        loadIcon("/icons/message.png", index++);            // 22
        loadIcon("/icons/db.png", index++);                 // 23

        // In this mode slot 2 gets file.png, not folder_hidden.png; a failed load stops the rest,
        // which keep their blank images.
        if (OptionsScreen.skipWait) {
            try {
                icons[0] = Image.createImage("/icons/disk.png"); // only icons you need
                icons[1] = Image.createImage("/icons/folder.png");
                icons[2] = Image.createImage("/icons/file.png");
            } catch (Exception exc) { }
        }
    }

    /**
     * Exceptions are swallowed, so a missing resource leaves the slot null or with its earlier
     * image.
     */
    public static final void loadIcon(String path, int n) {
        try {
            if (OptionsScreen.skipWait) {
                icons[n] = Image.createImage(Image.createImage(1, 1)); // blank img
            } else {
                icons[n] = Image.createImage(path);
            }
        } catch (Exception exc) { }
    }
}
