/*
 * Starts the program through Host, waits until a MainMenu turns up, then checks its title and six
 * rows against entries taken from Strings.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {
    @Test
    public void startShowsTheMainMenu() throws Exception {
        Host.start();
        MainMenu menu = (MainMenu) Host.await(d -> d instanceof MainMenu);
        assertEquals(Strings.get(0), menu.getTitle());
        // Expected rows go in the order 47, 48, 46, 39, 50, 51, not in index order.
        String[] rows = { Strings.get(47), Strings.get(48), Strings.get(46), Strings.get(39), Strings.get(50), Strings.get(51) };
        for (int i = 0; i < rows.length; i++) {
            assertEquals(rows[i], menu.getString(i));
        }
    }
}
