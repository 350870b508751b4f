/*
 * Drives the game through its level exits and chapter ends, checking the level each exit reaches,
 * death on a battlefield, and the chapter state after each boss falls. The tests share one running
 * game and run in name order, so each starts where the last one stopped. The first test leaves the
 * hero on level 1, and the death test sends it back there. The boss test expects to begin on level
 * 1.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ChapterTest extends GameHarness {
    @Test
    public void exitsLeadToTheirLevels() {
        skipLogos();
        newGame();
        takeExit(60, RIGHT);
        assertEquals(1, canvas.currentLevel);
        takeExit(61, LEFT);
        assertEquals(0, canvas.currentLevel);
        takeExit(60, RIGHT);
        takeExit(62, RIGHT);
        assertEquals(11, canvas.currentLevel);
        takeExit(63, RIGHT);
        assertEquals(1, canvas.currentLevel);
    }

    @Test
    public void heroDyingOnABattlefieldLosesATenthOfItsExperienceAndRestartsAtHome() {
        takeExit(62, RIGHT);
        playUntil(() -> enemySlot(22) >= 0, 3000);
        int e = enemySlot(22);
        canvas.heroExp = 95;
        canvas.heroHP = 1;
        canvas.heroMP = 0;
        // Standing 5 px inside the enemy with 1 HP and no MP, the hero dies from contact.
        canvas.playerX = canvas.enemies[e][2] + 5;
        canvas.playerY = canvas.enemies[e][3] + 5;
        waitFor(() -> canvas.currentLevel == 1, 5000);
        waitFor(() -> canvas.GameState == SSCanvas.StatePlaying, 2000);
        // A tenth is taken with integer division: 95 / 10 = 9, so 95 becomes 86, and HP and MP are
        // refilled to their maxima.
        assertEquals(86, canvas.heroExp);
        assertEquals(canvas.heroMHP, canvas.heroHP);
        assertEquals(canvas.heroMMP, canvas.heroMP);
    }

    /** Kills the boss with one attack, walking right along the top lane until it is in view. */
    static void killBoss(int kind) {
        if (enemySlot(kind) < 0) {
            canvas.playerY = 40 - canvas.offsetY;
            holdUntil(RIGHT, () -> enemySlot(kind) >= 0, 6000);
        }
        // Power 2000 lets one hit finish any of the four bosses; the wait then accepts either
        // substate 6 or the mission state, which only the fourth boss leads to.
        canvas.heroPow = 2000;
        faceEnemy(enemySlot(kind));
        press('5');
        waitFor(() -> canvas.GameSubState == 6 || canvas.GameState == SSCanvas.StateMission, 2000);
    }

    @Test
    public void killingEachBossEndsItsChapterAndTheFourthEndsTheGame() {
        int[] exits = {62, 64, 65, 66};
        int[] bosses = {36, 37, 38, 39};
        // Chapter gut starts on level gut + 1, and its exit leads to battlefield gut * 10 + 11:
        // for gut 2, exit 65 goes from level 3 to level 31.
        for (int gut = 0; gut < 4; gut++) {
            assertEquals(gut + 1, canvas.currentLevel);
            takeExit(exits[gut], RIGHT);
            assertEquals(gut * 10 + 11, canvas.currentLevel);
            if (gut == 1) {
                // Kind 23 shoots at the hero.
                waitFor(() -> bullets(1, 1) > 0, 3000);
            }
            killBoss(bosses[gut]);
            if (gut < 3) {
                waitFor(() -> canvas.passtime > SSCanvas.ScreenHeight, 4000);
                press('1');
                assertEquals(gut + 1, canvas.Gut);
                assertEquals(gut + 1, canvas.numStr[1]);
                assertEquals(0, canvas.GameSubState);
            }
        }
        waitFor(() -> canvas.passtime > SSCanvas.ScreenHeight, 4000);
        press('1');
        assertEquals(SSCanvas.StateMission, canvas.GameState);
        press(SOFT_RIGHT);
        assertEquals(SSCanvas.StateShowMainMenu, canvas.GameState);
        assertEquals(0, canvas.GameSubState);
    }
}
