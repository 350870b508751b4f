/*
 * Picks the last main menu item, 4, and checks that the game loop stops and the MIDlet instance is
 * cleared.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ExitTest extends GameHarness {
    @Test
    public void exitStopsTheLoopAndDestroysTheMidlet() {
        skipLogos();
        toMainMenu();
        while (canvas.menuMainItem != 4) {
            press(DOWN);
        }
        // No press(): its frames stop with the loop.
        keyPressed(SELECT);
        waitFor(() -> SangoSun.instance == null, 3000);
        assertFalse(SSCanvas.going);
        assertNull(SangoSun.instance);
    }
}
