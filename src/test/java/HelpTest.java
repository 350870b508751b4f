/*
 * Walks the main menu into the help pages and the about screen and back, checking page turns and
 * where the cursor is left.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HelpTest extends GameHarness {
    @Test
    public void helpAndAboutPageOnAndBackAndReturnToTheMenu() {
        skipLogos();
        toMainMenu();
        press(DOWN);
        press(DOWN);
        press('5');
        assertEquals(3, canvas.GameSubState);
        press('5');
        press(DOWN);
        press(SOFT_LEFT);
        // From page 0, the three presses leave page 3, one page each, and UP turns back one page.
        assertEquals(3, canvas.fullTextPage);
        press(UP);
        assertEquals(2, canvas.fullTextPage);
        press(SOFT_RIGHT);
        assertEquals(0, canvas.GameSubState);
        assertEquals(0, canvas.fullTextPage);

        press(DOWN);
        press(SELECT);
        assertEquals(4, canvas.GameSubState);
        press(SOFT_RIGHT);
        assertEquals(0, canvas.GameSubState);
        assertEquals(3, canvas.menuMainItem);
    }
}
