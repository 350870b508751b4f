/*
 * Tests the skill bag and the three skill slots on battlefield 11: learning with points,
 * equipping, cycling the slot with 0, casting with 9, the ultimate, herbs with 3, and MP costs.
 * The bag cursor's column x and row y pick skill x * 4 + y in ProSkil, so (1, 1) is skill 5 and
 * (1, 3) is skill 7. Equipping writes the row into bloodbarsel at the column's slot. The tests
 * share one game with no fixed order, so each one sets the values it relies on.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class SkillsTest extends GameHarness {
    @BeforeClass
    public static void inPlay() {
        toFirstBattlefield();
        canvas.heroMHP = canvas.heroHP = 30000;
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
        // One point is supplied so that SELECT can learn the skill if it is not yet known.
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
        // This cast costs 60 MP, taking 500 to 440, and removes 10 HP once its effect ends.
        assertEquals(440, canvas.heroMP);
        playUntil(() -> canvas.showsuper == 0, 2000);
        assertEquals(hp - 10, canvas.enemies[e][4]);

        equip(2, 0);
        press(SOFT_RIGHT);
        press(DOWN);
        press(DOWN);
        press(SOFT_RIGHT);
        // Only the left soft key equips, so moving the cursor and closing the bag leaves slot 2 on
        // row 0.
        assertEquals(0, canvas.bloodbarsel[2]);
        hp = canvas.enemies[e][4];
        press('9');
        assertEquals(400, canvas.heroMP);
        playUntil(() -> canvas.showsuper == 0, 4000);
        assertEquals(hp - 23, canvas.enemies[e][4]);
    }

    /** Casts slot 1's skill of the given row, from a standing hero. */
    static void cast(int row) {
        awaitStanding();
        canvas.bloodbarsel[1] = (short) row;
        press('9');
    }

    @Test
    public void zeroCyclesTheSlotsNineCastsSlotOneAndThreeUsesAHerb() {
        playUntil(() -> canvas.GameSubState == 0, 3000);
        canvas.bloodbarset = 0;
        press('0');
        // From 0 the key goes to 1, and two more presses wrap back to 0, so the slot cycles
        // through 0, 1 and 2.
        assertEquals(1, canvas.bloodbarset);
        press('0');
        press('0');
        assertEquals(0, canvas.bloodbarset);
        press('0');

        canvas.heroMMP = canvas.heroMP = 500;
        cast(0);
        // Row 0 costs 15 MP and sets attack type 6; row 1 costs 20 MP and sets attack type 5.
        assertEquals(485, canvas.heroMP);
        assertEquals(6, canvas.attacktype);
        cast(1);
        assertEquals(465, canvas.heroMP);
        assertEquals(5, canvas.attacktype);

        // Slot 0's choice works by itself: row 3 turns MP into HP.
        canvas.heroHP = 50;
        canvas.bloodbarsel[0] = 3;
        int mp = canvas.heroMP;
        frames(5);
        canvas.bloodbarsel[0] = 0;
        assertTrue(canvas.heroHP > 50);
        // The MP spent equals the HP gained, one for one.
        assertEquals(mp - canvas.heroMP, canvas.heroHP - 50);

        cast(2);
        // Row 2 puts out 8 live bullets with 8 in the life column and keeps drawing MP over the
        // following frames.
        assertEquals(8, bullets(2, 8));
        mp = canvas.heroMP;
        frames(12);
        assertTrue(canvas.heroMP < mp);

        playUntil(() -> enemySlot(22) >= 0, 3000);
        int e = enemySlot(22);
        int hp = canvas.enemies[e][4];
        cast(3);
        // Row 3 holds the game in substate 5 until its effect ends, after which the enemy is 10 HP
        // lower.
        assertEquals(5, canvas.GameSubState);
        waitFor(() -> canvas.GameSubState != 5, 2000);
        assertEquals(hp - 10, canvas.enemies[e][4]);

        playUntil(() -> canvas.GameSubState == 0, 3000);
        canvas.herbnum = 1;
        canvas.heroHP = 80;
        press('3');
        // One herb heals 15, so 80 becomes 95.
        assertEquals(95, canvas.heroHP);
        assertEquals(0, canvas.herbnum);
    }

    @Test
    public void spellsNeedOnlySomeMpHerbsNeedAHerbAndTheBagNeedsLearningAndPoints() {
        // The ring from another test ends once MP runs out.
        canvas.heroMP = 0;
        waitFor(() -> bullets(2, 8) == 0, 3000);
        canvas.heroMP = 5;
        cast(0);
        // A cast needs only some MP: 5 minus the cost of 15 leaves -10.
        assertEquals(-10, canvas.heroMP);

        playUntil(() -> canvas.GameSubState == 0, 3000);
        canvas.herbnum = 0;
        canvas.heroHP = 50;
        press('3');
        assertEquals(50, canvas.heroHP);

        press(SOFT_RIGHT);
        while (canvas.bagsetx != 1 || canvas.bagsety != 3) {
            press(canvas.bagsetx != 1 ? RIGHT : DOWN);
        }
        short chosen = canvas.bloodbarsel[1];
        press(SOFT_LEFT);
        // Row 3 of column 1 is skill 7, which is not learned, so equipping leaves slot 1 alone,
        // and with no points SELECT does not learn it.
        assertEquals(chosen, canvas.bloodbarsel[1]);
        canvas.heroPO = 0;
        press(SELECT);
        assertEquals(0, canvas.ProSkil[7][0]);
        press(SOFT_RIGHT);
    }

    @Test
    public void theBagCursorWrapsAndSelectLearnsAndLeftSoftKeyEquips() {
        playUntil(() -> canvas.GameSubState == 0, 3000);
        press(SOFT_RIGHT);
        assertEquals(2, canvas.GameSubState);
        canvas.bagsetx = 0;
        canvas.bagsety = 0;
        press(LEFT);
        // x runs from 0 to 2 and y from 0 to 3, both wrapping: LEFT from 0 gives 2, and UP from 0
        // gives 3.
        assertEquals(2, canvas.bagsetx);
        press(UP);
        assertEquals(3, canvas.bagsety);
        press(RIGHT);
        press(RIGHT);
        press(DOWN);
        press(DOWN);
        assertEquals(1, canvas.bagsetx);
        assertEquals(1, canvas.bagsety);
        canvas.heroPO = 1;
        press(SELECT);
        assertEquals(1, canvas.ProSkil[5][0]);
        assertEquals(0, canvas.heroPO);
        press(SOFT_LEFT);
        assertEquals(1, canvas.bloodbarsel[1]);
        press(SOFT_RIGHT);
        assertEquals(0, canvas.GameSubState);
    }
}
