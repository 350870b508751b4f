/*
 * Starts a new game and checks the prelude, the fresh hero and the level 0 map as loaded. It also
 * checks that skill points do not carry over from a saved game. The tests run in name order on one
 * game, so the map test reads the level the first test entered.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NewGameTest extends GameHarness {
    @Test
    public void preludeScrollsAndIsSkippedIntoLevelZeroWithAFreshHero() {
        skipLogos();
        chooseMenuItem(0);
        waitFor(() -> canvas.GameState == SSCanvas.StateChangeLevel, 2000);
        int top = canvas.levelloadtext;
        frames(3);
        // The prelude text scrolls up, so its position falls over three frames.
        assertTrue(canvas.levelloadtext < top);
        press(SOFT_RIGHT);
        waitFor(() -> canvas.GameState == SSCanvas.StatePlaying, 3000);
        assertEquals(0, canvas.currentLevel);
        assertEquals(1, canvas.heroLev);
        assertEquals(100, canvas.heroHP);
        assertEquals(100, canvas.heroMHP);
        assertEquals(50, canvas.heroMP);
        assertEquals(50, canvas.heroPH);
        assertEquals(5, canvas.heroPow);
        assertEquals(1, canvas.heroDef);
        // Only skills 0, 4 and 8, the first row of each bag column, start learned.
        for (int skill = 0; skill < 12; skill++) {
            assertEquals(skill == 0 || skill == 4 || skill == 8 ? 1 : 0, canvas.ProSkil[skill][0]);
        }
    }

    @Test
    public void theMapOfLevelZeroReadsBackAsMap00DatHoldsIt() {
        frames(2);
        // The level's map as map00.dat holds it: 24 x 24 cells, the border a wall stored as one
        // repeated cell (-2 marker) running down column 0 into column 1, open ground inside,
        // and the spawn codes of the cells still out of view.
        assertEquals(24, canvas.mapWidth);
        assertEquals(24, canvas.mapHeight);
        for (int y = 0; y < 24; y++) {
            assertEquals(9, canvas.mapPic[0][y]);
            assertEquals(1, canvas.mapPass[0][y]);
        }
        assertEquals(1, canvas.mapPass[1][0]);
        assertEquals(1, canvas.mapPic[1][1]);
        assertEquals(0, canvas.mapPass[1][1]);
        assertEquals(1, canvas.mapPass[10][14]);
        // Code 60 is the exit kind that takeExit looks for on level 0.
        assertEquals(60, canvas.mapNPC[16][11]);
        assertEquals(42, canvas.mapNPC[16][16]);
        assertEquals(0, canvas.mapNPC[16][12]);
        // The NPC in view has been placed, and its cell marked spent.
        assertEquals(-1, canvas.mapNPC[6][10]);
        assertTrue(enemySlot(30) >= 0);
    }

    @Test
    public void withNoSkillPointLeftByAnEarlierGame() {
        // The point goes into the save, and the new game must not pick it up.
        canvas.heroPO = 1;
        saveAndExit();
        newGame();
        assertEquals(0, canvas.heroPO);
    }
}
