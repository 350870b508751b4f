/*
 * Follows start-up from the first splash through the second splash and the title to the main menu,
 * whose cursor runs from 0 to 4 and wraps both ways.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MainMenuTest extends GameHarness {
    @Test
    public void startShowsLogosTitleAndMenuWhoseCursorWraps() {
        // There is no skipLogos call here, because the test must start while the first splash
        // shows.
        assertEquals(SSCanvas.StateShowLogo, canvas.GameState);
        waitFor(() -> canvas.GameSubState == 1, 4000);
        assertEquals(SSCanvas.StateShowLogo, canvas.GameState);
        waitFor(() -> canvas.GameState == SSCanvas.StateShowMainMenu, 4000);
        assertEquals(-1, canvas.GameSubState);
        frames(2);
        assertTrue(canvas.imgTitle != null);
        press('7');
        assertEquals(0, canvas.GameSubState);
        assertEquals(0, canvas.menuMainItem);
        press(DOWN);
        assertEquals(1, canvas.menuMainItem);
        press(UP);
        press(UP);
        // From item 1, two UPs go to 0 and then wrap to 4, and '8' wraps 4 back to 0.
        assertEquals(4, canvas.menuMainItem);
        press('8');
        assertEquals(0, canvas.menuMainItem);
    }
}
