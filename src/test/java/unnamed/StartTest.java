package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {
    @Test
    public void startShowsTheMainMenu() throws Exception {
        Host.start();
        MainMenu menu = (MainMenu) Host.waitFor(MainMenu.class);
        assertEquals(Strings.get(0), menu.getTitle());
        assertEquals(Strings.get(47), menu.getString(0));
    }
}
