import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class SkillsTest extends GameHarness {
    @BeforeClass
    public static void toBattlefield() {
        skipLogos();
        newGame();
        takeExit(60, RIGHT);
        takeExit(62, RIGHT);
        assertEquals(11, canvas.currentLevel);
    }

    /** Opens the bag, learns and equips the skill of slot x, row y, and returns to play. */
    static void equip(int x, int y) {
        press(SOFT_RIGHT);
        waitFor(() -> canvas.GameSubState == 2, 1000);
        while (canvas.bagsetx != x) {
            press(RIGHT);
        }
        while (canvas.bagsety != y) {
            press(DOWN);
        }
        canvas.heroPO = 1;
        press(SELECT);
        press(SOFT_LEFT);
        press(SOFT_RIGHT);
        waitFor(() -> canvas.GameSubState == 0, 1000);
    }

    @Test
    public void ultimateCastsTheSkillThatSlotTwoHolds() {
        waitFor(() -> enemySlot(22) >= 0, 3000);
        int e = enemySlot(22);
        canvas.heroMMP = canvas.heroMP = 500;
        equip(1, 2);
        equip(2, 1);
        assertEquals(2, canvas.bloodbarsel[1]);
        press('0');
        assertEquals(2, canvas.bloodbarset);
        int hp = canvas.enemies[e][4];
        press('9');
        assertEquals(440, canvas.heroMP);
        playUntil(() -> canvas.showsuper == 0, 2000);
        assertEquals(hp - 10, canvas.enemies[e][4]);

        equip(2, 0);
        press(SOFT_RIGHT);
        press(DOWN);
        press(DOWN);
        press(SOFT_RIGHT);
        assertEquals(0, canvas.bloodbarsel[2]);
        hp = canvas.enemies[e][4];
        press('9');
        assertEquals(400, canvas.heroMP);
        playUntil(() -> canvas.showsuper == 0, 4000);
        assertEquals(hp - 23, canvas.enemies[e][4]);
    }
}
