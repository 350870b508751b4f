/*
 * Opens the in-play system menu with the left soft key and by losing the screen, then walks its
 * items (return, save and exit, help). It also checks pause and resume. The tests run in name
 * order, so the pause test continues the game that the first test saved.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SystemMenuTest extends GameHarness {
    @BeforeClass
    public static void inPlay() {
        skipLogos();
        newGame();
    }

    @Test
    public void leftSoftKeyOpensTheMenuThatReturnsShowsHelpAndSavesToTheMainMenu() throws Exception {
        press(SOFT_LEFT);
        assertEquals(1, canvas.GameSubState);
        press('5');
        assertEquals(0, canvas.GameSubState);

        // Losing the screen during play opens it too.
        loseScreen();

        press(DOWN);
        press(DOWN);
        // Two DOWNs reach the help item; the left soft key opens it as substate 4, and the right
        // soft key returns to the menu.
        press(SOFT_LEFT);
        assertEquals(4, canvas.GameSubState);
        press(SOFT_RIGHT);
        assertEquals(1, canvas.GameSubState);

        press(UP);
        press('5');
        assertEquals(SSCanvas.StateShowMainMenu, canvas.GameState);
        RecordStore rs = RecordStore.openRecordStore("kwing_promise", false);
        // The save leaves exactly one record in the store.
        assertEquals(1, rs.getNumRecords());
        rs.closeRecordStore();
    }

    @Test
    public void pauseAndResumeComeBackOnTheSameScreen() {
        chooseMenuItem(1);
        waitFor(() -> canvas.GameState == SSCanvas.StatePlaying, 3000);
        press(SOFT_LEFT);
        int x = canvas.playerX, level = canvas.currentLevel;
        SangoSun.instance.pauseApp();
        SangoSun.instance.startApp();
        frames(3);
        assertSame(canvas, Display.getDisplay(SangoSun.instance).getCurrent());
        assertEquals(SSCanvas.StatePlaying, canvas.GameState);
        // The menu opened before pausing is still open after resuming.
        assertEquals(1, canvas.GameSubState);
        press('5');
        assertEquals(0, canvas.GameSubState);
        assertEquals(x, canvas.playerX);
        assertEquals(level, canvas.currentLevel);
    }
}
