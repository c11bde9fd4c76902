package unnamed;

/**
 * Interface texts by index. The table comes from the chosen locale; today there is one, Russian.
 */
public final class Strings {
    private static final String[] LOCALES = { "Русский" };

    /**
     * Null until init(); get before init throws NullPointerException.
     */
    private static String[] table = null;

    public static final void init() {
        table = UiStrings.getStrings();
    }

    public static final String get(int n) {
        return table[n];
    }

    public static final String[] getLocales() {
        return LOCALES;
    }

    /**
     * The index follows getLocales(); an unknown index keeps the current table.
     */
    public static final void setLocale(byte locale) {
        // Index 0 is the only entry in LOCALES, so only it reloads the table.
        if (locale == 0) {
            table = UiStrings.getStrings();
        }
    }
}
