/*
 * Talks to the NPCs of levels 0 and 1 and checks the message substate, page turning, which NPC's
 * line is shown and how numStr advances. numNPC is the NPC kind minus 30.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TalkTest extends GameHarness {
    /** Places the hero beside the NPC and presses 5. */
    static void talkTo(int kind) {
        int i = enemySlot(kind);
        // Standing 15 px left of the NPC and level with it is close enough for 5 to start a talk.
        canvas.playerX = canvas.enemies[i][2] - 15;
        canvas.playerY = canvas.enemies[i][3];
        frames(2);
        press('5');
        assertEquals(3, canvas.GameSubState);
        assertEquals(kind - 30, canvas.numNPC);
    }

    static void close() {
        while (canvas.GameSubState == 3) {
            press(SELECT);
        }
    }

    @Test
    public void fiveBesideAnNpcOpensItsLinePagedOnUntilItCloses() {
        skipLogos();
        newGame();
        talkTo(30);
        press(DOWN);
        assertEquals(1, canvas.dialogPage);
        press(SELECT);
        assertEquals(2, canvas.dialogPage);
        press('5');
        assertEquals(0, canvas.GameSubState);
        // The first talk with NPC 0 moves it to its next line.
        assertEquals(1, canvas.numStr[0]);
        talkTo(30);
        close();
        assertEquals(1, canvas.numStr[0]);

        takeExit(60, RIGHT);
        for (int kind = 31; kind <= 33; kind++) {
            // Each talk first waits for play to be back in substate 0.
            waitFor(() -> canvas.GameSubState == 0, 2000);
            talkTo(kind);
            close();
            // Talking to the NPCs of level 1 leaves their numStr entries at 0.
            assertEquals(0, canvas.numStr[kind - 30]);
        }

        // A line left on a later page by a lost screen; the next NPC's line opens on its first.
        talkTo(31);
        press(DOWN);
        press(DOWN);
        loseScreen();
        press(SOFT_RIGHT);
        talkTo(32);
        assertEquals(0, canvas.dialogPage);
    }
}
