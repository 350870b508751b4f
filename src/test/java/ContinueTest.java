/*
 * Checks the continue item of the main menu, first with no saved record and then with one written
 * by the system menu's save. The emulator keeps record stores in memory, so the JVM begins with
 * none. The two tests run in name order, and the second goes on from the game the first one
 * started.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ContinueTest extends GameHarness {
    @Test
    public void continueWithNoRecordGivesTheDefaultHeroAtLevelOne() {
        skipLogos();
        chooseMenuItem(1);
        waitFor(() -> canvas.GameState == SSCanvas.StatePlaying, 3000);
        assertEquals(1, canvas.currentLevel);
        assertEquals(0, canvas.Gut);
        assertEquals(1, canvas.heroLev);
        assertEquals(100, canvas.heroHP);
        assertEquals(50, canvas.heroMMP);
        assertEquals(5, canvas.heroPow);
        assertEquals(1, canvas.ProSkil[4][0]);
        assertEquals(0, canvas.ProSkil[5][0]);
    }

    @Test
    public void savedHeroComesBackFieldForFieldThroughContinue() {
        waitFor(() -> canvas.GameState == SSCanvas.StatePlaying, 3000);
        SSCanvas c = canvas;
        c.heroExp = 123;
        c.heroMHP = 150;
        c.heroMMP = 70;
        c.heroMPH = 60;
        c.heroHP = 77;
        c.heroMP = 33;
        c.heroPH = 60;
        c.heroPO = 2;
        c.heroLev = 4;
        c.heroPow = 11;
        c.heroDef = 4;
        c.herbnum = 3;
        c.Gut = 2;
        c.numStr[1] = 2;
        c.numStr[3] = 1;
        c.ProSkil[5][0] = 1;
        saveAndExit();

        // Level 3 is expected for a saved Gut of 2, one above it, the same way chapters begin in
        // ChapterTest.
        chooseMenuItem(1);
        waitFor(() -> c.GameState == SSCanvas.StatePlaying, 3000);
        assertEquals(3, c.currentLevel);
        // ProSkil[8][0] is not set here; its 1 comes from the starting hero and survives the save.
        assertArrayEquals(new int[] {123, 150, 70, 60, 77, 33, 60, 2, 4, 11, 4, 3, 2, 2, 1, 1, 1},
                new int[] {c.heroExp, c.heroMHP, c.heroMMP, c.heroMPH, c.heroHP, c.heroMP, c.heroPH, c.heroPO,
                    c.heroLev, c.heroPow, c.heroDef, c.herbnum, c.Gut, c.numStr[1], c.numStr[3],
                    c.ProSkil[5][0], c.ProSkil[8][0]});
    }
}
