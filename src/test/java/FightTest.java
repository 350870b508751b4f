/*
 * Tests combat on battlefield 11: attack chaining, damage and MP from hits, experience and levels
 * from kills, and damage from touching an enemy. The methods run in name order on one game, so the
 * contact test runs first and the others inherit the defence and HP it leaves. Enemy rows hold the
 * alive flag, kind, x, y and HP in columns 0 to 4. loneEnemy and findLoneEnemy pick a target that
 * no neighbour stands close to.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FightTest extends GameHarness {
    @BeforeClass
    public static void inPlay() {
        toFirstBattlefield();
        // Strong enough that the boss, roaming the same screen, kills no one mid-test.
        canvas.heroMHP = canvas.heroHP = 30000;
        waitFor(() -> enemySlot(21) >= 0 && enemySlot(22) >= 0, 3000);
    }

    /** A live enemy of one of the kinds with no other enemy within 40 px, to hit or touch alone. */
    static int loneEnemy(int... kinds) {
        for (int i = 0; i < 10; i++) {
            short[] e = canvas.enemies[i];
            boolean alone = false;
            for (int kind : kinds) {
                alone |= e[0] == 1 && e[1] == kind;
            }
            for (int j = 0; j < 10 && alone; j++) {
                short[] o = canvas.enemies[j];
                // Closeness is the sum of the x and y gaps. A live neighbour at gaps 20 and 15
                // (35) spoils the pick, and one at gaps 30 and 15 (45) does not; the slot itself
                // and dead slots never spoil it.
                alone = j == i || o[0] == 0 || Math.abs(o[2] - e[2]) + Math.abs(o[3] - e[3]) > 40;
            }
            if (alone) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void fiveAttacksChainsAndHitsAndAKillGivesExperience() {
        awaitStanding();
        // Pressed again while an attack runs, 5 chains it: kind 1 to 2 to 4.
        keyPressed('5');
        frames(2);
        keyReleased('5');
        assertEquals(1, canvas.attacktype);
        holdUntil('5', () -> canvas.attacktype == 2, 1000);
        holdUntil('5', () -> canvas.attacktype == 4, 1000);

        int e = enemySlot(22);
        canvas.heroMP = 10;
        faceEnemy(e);
        int hp = canvas.enemies[e][4];
        press('5');
        assertTrue(canvas.enemies[e][4] < hp);
        assertTrue(canvas.heroMP > 10);

        // A freed slot keeps its kind, here an NPC's from an earlier level; it shields no enemy in
        // a later slot.
        canvas.enemies[9] = canvas.enemies[e].clone();
        canvas.enemies[e][0] = 0;
        canvas.enemies[e][1] = 31;
        faceEnemy(9);
        hp = canvas.enemies[9][4];
        press('5');
        assertTrue(canvas.enemies[9][4] < hp);

        e = enemySlot(21);
        int exp = canvas.heroExp;
        // Power 100 kills kind 21 in one hit, and the kill is worth 1 experience.
        canvas.heroPow = 100;
        faceEnemy(e);
        press('5');
        int slot = e;
        playUntil(() -> canvas.enemies[slot][0] == 0, 1000);
        assertEquals(exp + 1, canvas.heroExp);
    }

    @Test
    public void hitsTakePowerAndGiveMpAndLevelsComeAtTheThreshold() {
        awaitStanding();
        canvas.heroPow = 3;
        canvas.heroMP = 0;
        int e = findLoneEnemy(22);
        faceEnemy(e);
        int hp = canvas.enemies[e][4];
        press('5');
        frames(3);
        assertTrue(canvas.heroMP > 0);
        // Damage is checked against the MP gained, at 3 HP per MP point: MP 2 would mean 6 HP
        // lost.
        assertEquals(hp - 3 * canvas.heroMP, canvas.enemies[e][4]);

        // Level 1 needs 20 experience: a kill that brings 19 is short of it, one that brings 20
        // reaches it.
        canvas.heroPow = 100;
        canvas.heroLev = 1;
        canvas.heroMHP = 100;
        canvas.heroMMP = 50;
        canvas.heroMPH = 50;
        int[] levelAfter = {1, 2};
        for (int k = 0; k < 2; k++) {
            int slot = findLoneEnemy(21, 22);
            // EnemyType column 4 is what a kill of that kind adds, so the kill lands the hero on
            // 19 + k experience: for a kind worth 1, exp starts at 18 and then at 19.
            canvas.heroExp = 19 + k - SSCanvas.EnemyType[canvas.enemies[slot][1] - 21][4];
            int pow = canvas.heroPow, def = canvas.heroDef, points = canvas.heroPO;
            faceEnemy(slot);
            press('5');
            waitFor(() -> canvas.enemies[slot][0] == 0, 1000);
            assertEquals(levelAfter[k], canvas.heroLev);
            if (k == 1) {
                // Reaching level 2 sets numNPC to 6. It raises max HP by 5, max MP and heroMPH by
                // 2, power by 2, and defence and skill points by 1 each.
                assertEquals(6, canvas.numNPC);
                assertEquals(105, canvas.heroMHP);
                assertEquals(52, canvas.heroMMP);
                assertEquals(52, canvas.heroMPH);
                assertEquals(pow + 2, canvas.heroPow);
                assertEquals(def + 1, canvas.heroDef);
                assertEquals(points + 1, canvas.heroPO);
            }
            // Waiting for substate 0 closes the level message before the next enemy is picked.
            playUntil(() -> canvas.GameSubState == 0, 2000);
        }
    }

    /** A lone enemy of the kinds, walking left along the top lane to bring more into view. */
    static int findLoneEnemy(int... kinds) {
        if (loneEnemy(kinds) < 0) {
            // Placing the hero at x 60 on the top lane gives the leftward walk open ground.
            canvas.playerX = 60;
            canvas.playerY = 40 - canvas.offsetY;
            holdUntil(LEFT, () -> loneEnemy(kinds) >= 0, 5000);
        }
        return loneEnemy(kinds);
    }

    @Test
    public void contactHurtsByAttackLessDefenceAndNotAtAllWhenDefenceIsHigher() {
        int e = findLoneEnemy(22);
        canvas.heroDef = 1;
        canvas.heroHP = 30000;
        canvas.playerX = canvas.enemies[e][2] + 5;
        canvas.playerY = canvas.enemies[e][3] + 5;
        // Left overlapping the enemy for 1.5 s, the hero takes contact damage over many frames.
        sleep(1500);
        int lost = 30000 - canvas.heroHP;
        assertTrue(lost > 0);
        // Kind 22 attacks with 3: 2 a frame against defence 1.
        assertEquals(0, lost % 2);
        // Defence 4 is above kind 22's attack of 3, so HP must stay unchanged and must not rise
        // either.
        canvas.heroDef = 4;
        int hp = canvas.heroHP;
        sleep(1500);
        assertEquals(hp, canvas.heroHP);
    }
}
