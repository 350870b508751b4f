/*
 * Checks walking, running on a quick second press, walls, view scrolling, and the key mapping of
 * digits and action keys. Some steps call canvas.keyPressed directly on the test thread, so the
 * key flags can be read at once without waiting a frame. The tests share one game on level 0.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class WalkTest extends GameHarness {
    @BeforeClass
    public static void inPlay() {
        skipLogos();
        newGame();
    }

    @Test
    public void directionKeysWalkAndASecondQuickPressRunsOnStamina() {
        int y = canvas.playerY;
        hold(DOWN, 300);
        assertTrue(canvas.playerY > y);
        press(UP);
        // Sent straight after press(UP) ends, this second press falls inside the run window.
        // Running sets offstep to 6 and spends stamina, and letting go of the key stops it.
        canvas.keyPressed(UP);
        frames(5);
        assertTrue(canvas.supmov);
        assertEquals(6, canvas.offstep);
        assertTrue(canvas.heroPH < 50);
        canvas.keyReleased(UP);
        assertFalse(canvas.supmov);
        int stamina = canvas.heroPH;
        // Stamina grows back over the four frames after running stops.
        frames(4);
        assertTrue(canvas.heroPH > stamina);
    }

    @Test
    public void wallsStopTheHeroAndTheViewScrollsNearTheEdge() {
        hold(UP, 1500);
        int y = canvas.playerY;
        // 1.5 s of UP reaches the wall, and holding UP 300 ms more leaves y unchanged.
        assertTrue(y > 0);
        hold(UP, 300);
        assertEquals(y, canvas.playerY);
        hold(RIGHT, 600);
        // Walking right far enough makes the view scroll.
        assertTrue(canvas.offsetX > 0);
        hold(LEFT, 3000);
        int x = canvas.playerX;
        // Stopped by the border wall, 14 px or more in, not by the screen's edge.
        assertTrue(x + canvas.offsetX >= 14);
        hold(LEFT, 300);
        assertEquals(x, canvas.playerX);
    }

    @Test
    public void digitsMoveLikeTheArrowsAndFiveNineZeroThreeSetTheirActions() {
        int[][] keys = {{'2', UP, SSCanvas.keyUP}, {'8', DOWN, SSCanvas.keyDOWN}, {'4', LEFT, SSCanvas.keyLEFT},
            {'6', RIGHT, SSCanvas.keyRIGHT}};
        for (int[] k : keys) {
            canvas.keyPressed(k[0]);
            assertEquals(k[2], SSCanvas.key_Statuse);
            canvas.keyReleased(k[0]);
            // Six frames let the run window lapse, so the next press walks instead of running.
            frames(6);
            canvas.keyPressed(k[1]);
            assertEquals(k[2], SSCanvas.key_Statuse);
            // The press is the first in the run window, so it walks.
            assertFalse(canvas.supmov);
            canvas.keyReleased(k[1]);
            assertEquals(0, SSCanvas.key_Statuse);
            // A second press within the window runs.
            canvas.keyPressed(k[0]);
            assertTrue(canvas.supmov);
            canvas.keyReleased(k[0]);
            frames(6);
        }
        press(SOFT_LEFT);
        assertEquals(1, canvas.GameSubState);
        press(DOWN);
        press(DOWN);
        press('5');
        // The action keys are tried while the help page, substate 4, is open.
        assertEquals(4, canvas.GameSubState);
        int[][] actions = {{'5', SSCanvas.KEYNUM5, 0}, {'9', SSCanvas.KEYNUM9, 0}, {'0', 0, SSCanvas.KEYNUM0},
            {'3', 0, SSCanvas.KEYNUM3}};
        for (int[] a : actions) {
            canvas.keyPressed(a[0]);
            // 5 and 9 set key_Action, 0 and 3 set key_Prop, and release clears both.
            assertEquals(a[1], SSCanvas.key_Action);
            assertEquals(a[2], SSCanvas.key_Prop);
            canvas.keyReleased(a[0]);
            assertEquals(0, SSCanvas.key_Action | SSCanvas.key_Prop);
        }
        press(SOFT_RIGHT);
        assertEquals(1, canvas.GameSubState);
        press(UP);
        press(UP);
        press(SOFT_LEFT);
        // Back on item 0, the left soft key returns to play; the right soft key then opens the bag
        // and closes it again.
        assertEquals(0, canvas.GameSubState);
        press(SOFT_RIGHT);
        assertEquals(2, canvas.GameSubState);
        press(SOFT_RIGHT);
        assertEquals(0, canvas.GameSubState);
    }
}
