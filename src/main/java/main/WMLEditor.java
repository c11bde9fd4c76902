/*
 * Starts the application once: the first startApp loads strings, records this MIDlet and whether
 * the profile is MIDP-2.0, and gets the display. It then runs the startup steps in order: wait
 * screen, recent files, options, icons, file browser, main menu. Control passes to the main menu
 * after the last wait screen. Static fields give other classes the display, the browser and the
 * instance, and exit() calls destroyApp and then notifyDestroyed.
 */
package main;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.FileBrowser;
import unnamed.FileLoader;
import unnamed.Icons;
import unnamed.LoadingScreen;
import unnamed.MainMenu;
import unnamed.OptionsScreen;
import unnamed.Strings;

public final class WMLEditor extends MIDlet {
    public static Display DISPLAY = null;
    public static FileBrowser FILESYSTEM = null;
    public static WMLEditor INSTANCE = null;
    public static boolean ISMIDP2 = false;
    public final void startApp() {
        // The null check makes any later startApp call, such as a resume after pauseApp, skip all
        // of the setup.
        if (INSTANCE == null) {
            Strings.init();
            INSTANCE = this;
            ISMIDP2 = System.getProperty("microedition.profiles").equals("MIDP-2.0");
            // The display is only obtained when the descriptor is missing or matches the expected name and vendor
            if(getAppProperty("MIDlet-Name") == null || getAppProperty("MIDlet-Vendor")==null)
                DISPLAY = Display.getDisplay(this);
            else if(getAppProperty("MIDlet-Name").equals("TextEditor") && getAppProperty("MIDlet-Vendor").equals("m1dletdev"))
                DISPLAY = Display.getDisplay(this);
            new LoadingScreen(DISPLAY);
            FileLoader.loadRecent();
            LoadingScreen.showLoading(false);
            // Options load before the icons and the FileBrowser, because FileBrowser picks its
            // icon scheme from OptionsScreen.skipWait.
            OptionsScreen.loadOptions();
            Icons.loadAll();
            // The browser gets its own Display lookup instead of the DISPLAY field.
            FILESYSTEM = new FileBrowser(Display.getDisplay(this));
            new MainMenu();
            LoadingScreen.showLoading(MainMenu.shouldShowLoading());
            // The menu takes over once the last wait screen is running.
            LoadingScreen.setNextScreen(MainMenu.getInstance());


        }
    }

    public final void pauseApp() {
    }

    public final void destroyApp(boolean p1) {
    }

    /**
     * This needs startApp to have run first, since it calls through INSTANCE.
     */
    public static final void exit() {
        INSTANCE.destroyApp(false);
        INSTANCE.notifyDestroyed();
    }
}
