/*
 * Runs the MIDlet inside the headless emulator and gives tests blocking helpers that send keys,
 * wait on frames or conditions, and move the hero by writing canvas fields. Everything is paced by
 * the game loop: frames watches lastTime change, and press and hold keep a key down across whole
 * frames. The waits poll every 20 ms until a deadline and fail with an AssertionError. Canvas
 * fields are written by the test thread and read by the game loop.
 */
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.microemu.MIDletBridge;

/**
 * Starts the real MIDlet in MicroEmulator's headless mode, once per test class (each class runs in
 * its own JVM), and presses keys on its canvas as a player would.
 */
public abstract class GameHarness {
    /**
     * These are the negative codes the emulated device sends for the arrows, select and the two
     * soft keys; digit keys are sent as their characters, so '5' is 53.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    static SSCanvas canvas;

    @BeforeClass
    public static void startMidlet() throws Exception {
        // Set before the emulator starts, so AWT never opens a window.
        System.setProperty("java.awt.headless", "true");
        // Record stores live in memory, so each run begins with no save. The system class loader
        // makes SSCanvas and SangoSun here the same classes the game runs.
        org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "SangoSun"});
        waitFor(() -> SangoSun.instance != null
                && Display.getDisplay(SangoSun.instance).getCurrent() instanceof SSCanvas, 10000);
        canvas = (SSCanvas) Display.getDisplay(SangoSun.instance).getCurrent();
    }

    /** Ends both splash screens now, for tests of what comes after them. */
    static void skipLogos() {
        // Backdating the start by 6000 ms makes both splash timers look expired.
        canvas.beginNeedTime = System.currentTimeMillis() - 6000;
    }

    /** Waits until the game loop has run n more frames. */
    static void frames(int n) {
        for (int i = 0; i < n; i++) {
            // Each frame writes a new lastTime, so n changes mean n frames; each change gets up to
            // 5 s.
            long last = canvas.lastTime;
            waitFor(() -> canvas.lastTime != last, 5000);
        }
    }

    /** Holds the key across a whole frame, then lets it go and waits a frame more. */
    static void press(int key) {
        keyPressed(key);
        // Two frames make sure at least one frame starts and ends with the key down.
        frames(2);
        keyReleased(key);
        frames(1);
    }

    /**
     * Sends the key through MicroEmulator's event queue, which also runs paint, as its window
     * does, so that a press never lands in the middle of a frame.
     */
    static void keyPressed(int key) {
        MIDletBridge.getMIDletAccess(SangoSun.instance).getDisplayAccess().keyPressed(key);
    }

    static void keyReleased(int key) {
        MIDletBridge.getMIDletAccess(SangoSun.instance).getDisplayAccess().keyReleased(key);
    }

    /** Another screen takes the display during play (the system menu opens), then gives it back. */
    static void loseScreen() {
        Display display = Display.getDisplay(SangoSun.instance);
        // A blank Form hides the canvas; substate 1 shows the game has reacted before the canvas
        // is shown again.
        display.setCurrent(new Form(""));
        waitFor(() -> canvas.GameSubState == 1, 2000);
        display.setCurrent(canvas);
        waitFor(() -> display.getCurrent() == canvas, 2000);
    }

    /** Opens the system menu in play and picks 保存退出, which saves and goes to the main menu. */
    static void saveAndExit() {
        // The left soft key opens the menu on its first item, DOWN moves to the second, and 5
        // picks it.
        press(SOFT_LEFT);
        press(DOWN);
        press('5');
        waitFor(() -> canvas.GameState == SSCanvas.StateShowMainMenu, 2000);
    }

    static void hold(int key, long ms) {
        keyPressed(key);
        sleep(ms);
        frames(2);
        keyReleased(key);
        frames(1);
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    static void waitFor(BooleanSupplier condition, long ms) {
        long end = System.currentTimeMillis() + ms;
        // The condition is checked before the deadline is, so a condition that already holds
        // returns at once, even with a short limit.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            sleep(20);
        }
    }

    /** From the title screen, or anywhere in the main menu, to the menu itself. */
    static void toMainMenu() {
        waitFor(() -> canvas.GameState == SSCanvas.StateShowMainMenu, 10000);
        // Substate -1 is the title screen, and a digit key leaves it for the menu.
        if (canvas.GameSubState == -1) {
            press('1');
        }
        waitFor(() -> canvas.GameSubState == 0, 2000);
    }

    /** A new game, walked through levels 0 and 1 to battlefield 11. */
    static void toFirstBattlefield() {
        skipLogos();
        newGame();
        takeExit(60, RIGHT);
        takeExit(62, RIGHT);
    }

    /** Picks a main menu item with the select key, the cursor moved there with the down key. */
    static void chooseMenuItem(int item) {
        toMainMenu();
        // The cursor wraps past item 4 to 0, so walking down reaches any item.
        while (canvas.menuMainItem != item) {
            press(DOWN);
        }
        press(SELECT);
    }

    /** A new game from the menu, the prelude skipped, up to level 0 in play. */
    static void newGame() {
        chooseMenuItem(0);
        waitFor(() -> canvas.GameState == SSCanvas.StateChangeLevel, 2000);
        // The right soft key skips the scrolling prelude shown in StateChangeLevel.
        press(SOFT_RIGHT);
        waitFor(() -> canvas.GameState == SSCanvas.StatePlaying, 3000);
        // The first frame of play places what the view shows.
        frames(2);
    }

    /** Waits while the game plays on, closing the messages that a kill may open (herb, level). */
    static void playUntil(BooleanSupplier condition, long ms) {
        waitFor(() -> {
            // Substate 3 is an open message; select closes it while the wait keeps polling.
            if (canvas.GameState == SSCanvas.StatePlaying && canvas.GameSubState == 3) {
                press(SELECT);
            }
            return condition.getAsBoolean();
        }, ms);
    }

    /** Waits for the hero to stand in play, with no message open and no attack running. */
    static void awaitStanding() {
        playUntil(() -> canvas.GameSubState == 0 && canvas.playerState == 0, 3000);
    }

    /**
     * Once the hero stands, places it left of the enemy, facing it, so that its bullet flies
     * through it.
     */
    static void faceEnemy(int slot) {
        awaitStanding();
        // Facing 2 is right; the hero stands 10 px left of the enemy and 6 px below its position.
        canvas.facedir = 2;
        canvas.playerX = canvas.enemies[slot][2] - 10;
        canvas.playerY = canvas.enemies[slot][3] + 6;
    }

    /** Holds the key until the condition holds, then lets it go. */
    static void holdUntil(int key, BooleanSupplier condition, long ms) {
        keyPressed(key);
        try {
            waitFor(condition, ms);
        } finally {
            keyReleased(key);
            frames(1);
        }
    }

    static int enemySlot(int kind) {
        for (int i = 0; i < 10; i++) {
            if (canvas.enemies[i][0] == 1 && canvas.enemies[i][1] == kind) {
                return i;
            }
        }
        return -1;
    }

    /** Counts the live bullets whose given column (1 owner, 2 life) holds the value. */
    static int bullets(int column, int value) {
        int n = 0;
        for (short[] b : canvas.bullet) {
            if (b[0] == 1 && b[column] == value) {
                n++;
            }
        }
        return n;
    }

    static int landformSlot(int kind) {
        for (int i = 0; i < 50; i++) {
            if (canvas.landform[i][0] == 1 && canvas.landform[i][1] == kind) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Walks with the key held along the open lane at the top of every map until the exit marker
     * comes into view, places the hero just above it and walks down into it.
     */
    static void takeExit(int kind, int key) {
        int level = canvas.currentLevel;
        if (landformSlot(kind) < 0) {
            canvas.playerY = 40 - canvas.offsetY;
            holdUntil(key, () -> landformSlot(kind) >= 0, 6000);
        }
        int i = landformSlot(kind);
        canvas.playerX = canvas.landform[i][2];
        // Placed 34 px above the marker at the marker's x, the hero walks down into it, and the
        // walk stops on any change of level.
        canvas.playerY = canvas.landform[i][3] - 34;
        holdUntil(DOWN, () -> canvas.currentLevel != level, 3000);
        waitFor(() -> canvas.GameState == SSCanvas.StatePlaying, 3000);
        frames(2);
    }
}
