/*
 * Plays levels of the running MIDlet through Phone. Each test picks a main-menu line by its text
 * index and waits for game state 4. It then presses keys, waits on frames or conditions, and reads
 * or overwrites the game's static fields by reflection. Setting lives to zero or entering cheat
 * 3589 forces an ending, then the test checks the screen id that follows and the saved level,
 * lives and high scores. The host keeps one in-memory record store for the JVM, so values saved
 * here are still there for later tests.
 */
import java.util.Vector;

import org.junit.Assert;
import org.junit.Test;

/**
 * Levels started from the main menu and played by keys.
 */
public class PlayTest extends FromMainMenu {
    private static void newGame() throws Exception {
        Phone.choose(3);
        Phone.waitForPlay();
    }

    /**
     * Read afresh on every call, so callers see the list as the game loop has left it at that
     * moment.
     */
    private static Vector enemies() throws Exception {
        return (Vector) Phone.get("GameWorld", "enemies");
    }

    /**
     * Phone.num on an object reads a public int field, so the player's x must be public.
     */
    private static int playerX() throws Exception {
        return Phone.num(Phone.get("GameWorld", "player"), "x");
    }

    @Test
    public void movingAndFiringKillsAnEnemyAndScores() throws Exception {
        // A two-frame RIGHT tap is enough to move the player; FIRE is then held rather than tapped
        // until the score turns positive. The exact score of 100 and the empty list tie one kill
        // to 100 points.
        newGame();
        Assert.assertEquals(1, enemies().size());
        final int x = playerX();
        Phone.key(Phone.RIGHT);
        Assert.assertTrue(playerX() > x);
        Phone.press(Phone.FIRE);
        Phone.waitFor(() -> Phone.num("GameWorld", "runScore") > 0, 5000);
        Phone.release(Phone.FIRE);
        Assert.assertEquals(100, Phone.num("GameWorld", "runScore"));
        Assert.assertEquals(0, enemies().size());
    }

    @Test
    public void contactCostsALife() throws Exception {
        // Holding RIGHT walks the player into the one enemy; state 4 afterwards shows that losing
        // a life with lives left keeps play going.
        newGame();
        final int lives = Phone.num("GameCanvas", "lives");
        Phone.press(Phone.RIGHT);
        Phone.waitFor(() -> Phone.num("GameCanvas", "lives") < lives, 8000);
        Phone.release(Phone.RIGHT);
        Assert.assertEquals(lives - 1, Phone.num("GameCanvas", "lives"));
        Assert.assertEquals(4, Phone.num("GameCanvas", "g_gameState"));
    }

    @Test
    public void enemyPassesUnderAJumpingPlayer() throws Exception {
        newGame();
        final int lives = Phone.num("GameCanvas", "lives");
        final Object enemy = enemies().elementAt(0);
        // The char '1' is passed as its key code, and this test treats it as the jump; it is
        // pressed once the enemy is within 26 of the player's x.
        Phone.waitFor(() -> Phone.num(enemy, "x") < playerX() + 26, 8000);
        Phone.key('1');
        // Passing means the enemy's x plus 20 lies left of the player; equal lives show no contact
        // was counted.
        Phone.waitFor(() -> Phone.num(enemy, "x") + 20 < playerX(), 8000);
        Assert.assertEquals(lives, Phone.num("GameCanvas", "lives"));
    }

    @Test
    public void bombHitsEveryEnemyOnScreenAndTheCarrierUnlocksAWeapon() throws Exception {
        newGame();
        // Waits until the newest enemy is on layer 1 and left of 240, the canvas width given to
        // the host.
        Phone.waitFor(() -> {
            final Vector v = enemies();
            return v.size() > 0 && Phone.num(v.lastElement(), "layer") == 1 && Phone.num(v.lastElement(), "x") < 240;
        }, 12000);
        final int score = Phone.num("GameWorld", "runScore");
        final int onScreen = enemies().size();
        Phone.key(Phone.SOFT_LEFT);
        Assert.assertEquals(2, Phone.num("GameWorld", "bombs"));
        // Every enemy counted before the bomb adds 100, so three enemies on screen raise the score
        // by 300.
        Assert.assertEquals(score + 100 * onScreen, Phone.num("GameWorld", "runScore"));
        Assert.assertEquals(2, Phone.num("GameWorld", "weaponsUnlocked"));
        // With two weapons unlocked, key '3' steps from weapon 0 to 1 and then wraps back to 0.
        Phone.key('3');
        Assert.assertEquals(1, Phone.num("GameWorld", "weapon"));
        Phone.key('3');
        Assert.assertEquals(0, Phone.num("GameWorld", "weapon"));
    }

    /**
     * The last life lost ends the run; a score above the lowest high score asks for a name, which
     * goes in at its place while the last entry drops out.
     */
    @Test
    public void lastLifeLostEndsTheRunAndAHighScoreTakesAName() throws Exception {
        newGame();
        // Cloned so the old table stays available for comparison after the name is entered.
        final int[] scores = ((int[]) Phone.get("GameCanvas", "highScores")).clone();
        // The midpoint of the second and third scores ranks third; for example 5000 and 3000 give
        // 4000, which lands at index 2.
        final int score = (scores[1] + scores[2]) / 2;
        // The field is a byte, so Field.set needs a Byte here; an Integer would be rejected.
        Phone.set("GameCanvas", "lives", (byte) 0);
        Phone.set("GameWorld", "runScore", score);
        Phone.press(Phone.RIGHT);
        Phone.waitFor(() -> Phone.num("GameCanvas", "g_gameState") == 2, 8000);
        Phone.release(Phone.RIGHT);
        // A lost run leaves savedLives at -1, while a completed game leaves -2.
        Assert.assertEquals(-1, Phone.num("GameCanvas", "savedLives"));
        Assert.assertEquals(9, Phone.num("Screen", "id"));
        // UP wraps the first letter from A to Z, RIGHT moves to the second letter, DOWN turns it
        // into B, and FIRE confirms, giving "ZBA" with the third letter left as A.
        Phone.keys(Phone.UP, Phone.RIGHT, Phone.DOWN, Phone.FIRE);
        Assert.assertEquals(5, Phone.num("Screen", "id"));
        final int[] now = (int[]) Phone.get("GameCanvas", "highScores");
        Assert.assertArrayEquals(new int[] { scores[0], scores[1], score, scores[2], scores[3] }, now);
        Assert.assertEquals("ZBA", ((String[]) Phone.get("GameCanvas", "highNames"))[2]);
    }

    @Test
    public void lostRunBelowTheTableGoesToTheMenuWithNoRunSaved() throws Exception {
        newGame();
        Phone.set("GameCanvas", "lives", (byte) 0);
        Phone.press(Phone.RIGHT);
        Phone.waitFor(() -> Phone.num("GameCanvas", "g_gameState") == 2, 8000);
        Phone.release(Phone.RIGHT);
        // The run's score was not raised, so no name is asked for; the six-line menu is the one
        // shown when no run is saved.
        Assert.assertEquals(3, Phone.num("Screen", "id"));
        Assert.assertEquals(6, ((byte[]) Phone.get("Screen", "items")).length);
    }

    @Test
    public void wonLevelLoadsTheNextAndContinueResumesThere() throws Exception {
        newGame();
        final int lives = Phone.num("GameCanvas", "lives");
        // Cheat 3589 wins the current level at once.
        Phone.cheat("3589");
        Phone.waitFor(() -> Phone.num("GameCanvas", "level") == 2, 5000);
        Phone.waitForPlay();
        Assert.assertEquals(2, Phone.num("GameCanvas", "savedLevel"));
        Assert.assertEquals(lives, Phone.num("GameCanvas", "savedLives"));
        Phone.home();
        Phone.choose(4);
        Phone.waitForPlay();
        Assert.assertEquals(2, Phone.num("GameCanvas", "level"));
        Assert.assertEquals(lives, Phone.num("GameCanvas", "lives"));
    }

    @Test
    public void levelSevenWonCompletesTheGame() throws Exception {
        newGame();
        // Each pass wins a level and waits for the next to start playing, ending with level 7 in
        // play.
        for (int level = 2; level <= 7; ++level) {
            final int next = level;
            Phone.cheat("3589");
            Phone.waitFor(() -> Phone.num("GameCanvas", "level") == next, 5000);
            Phone.waitForPlay();
        }
        Phone.cheat("3589");
        Phone.waitFor(() -> Phone.num("GameCanvas", "g_gameState") == 2, 5000);
        Assert.assertEquals(16, Phone.num("Screen", "id"));
        // Painted once as the host would; the wait below then expects the completion screen to
        // give way to the main menu by itself.
        Phone.paint();
        Assert.assertEquals(7, Phone.num("GameCanvas", "highestLevel"));
        Assert.assertEquals(-2, Phone.num("GameCanvas", "savedLives"));
        Phone.waitFor(() -> Phone.num("Screen", "id") == 3, 7000);
    }

    @Test
    public void endedSessionShowsItsMessageThenTheMainMenu() throws Exception {
        newGame();
        // A boolean field needs a Boolean for Field.set; with lives at zero, the next contact ends
        // the run on screen 17.
        Phone.set("GameCanvas", "sessionEnded", Boolean.TRUE);
        Phone.set("GameCanvas", "lives", (byte) 0);
        Phone.press(Phone.RIGHT);
        Phone.waitFor(() -> Phone.num("GameCanvas", "g_gameState") == 2, 8000);
        Phone.release(Phone.RIGHT);
        Assert.assertEquals(17, Phone.num("Screen", "id"));
        Phone.paint();
        Phone.waitFor(() -> Phone.num("Screen", "id") == 3, 7000);
    }

    @Test
    public void practiceLevelReturnsToTheMenuWithNothingSaved() throws Exception {
        // Read before playing, because a practice win must leave both saved values unchanged.
        final int level = Phone.num("GameCanvas", "savedLevel");
        final int lives = Phone.num("GameCanvas", "savedLives");
        Phone.choose(5);
        // FIRE takes the practice screen's current choice.
        Phone.key(Phone.FIRE);
        Phone.waitForPlay();
        Assert.assertEquals(1, Phone.num("GameCanvas", "practiceMode"));
        Phone.cheat("3589");
        Phone.waitFor(() -> Phone.num("GameCanvas", "g_gameState") == 2, 5000);
        Assert.assertEquals(3, Phone.num("Screen", "id"));
        Assert.assertEquals(level, Phone.num("GameCanvas", "savedLevel"));
        Assert.assertEquals(lives, Phone.num("GameCanvas", "savedLives"));
    }

    @Test
    public void pauseStopsPlayThenResumesOrQuits() throws Exception {
        newGame();
        Phone.key(Phone.SOFT_RIGHT);
        Assert.assertEquals(1, Phone.num("GameWorld", "pauseState"));
        // While paused, the enemy's x must stay the same across three frames.
        final int x = Phone.num(enemies().elementAt(0), "x");
        Phone.frames(3);
        Assert.assertEquals(x, Phone.num(enemies().elementAt(0), "x"));
        Phone.key(Phone.FIRE);
        Assert.assertEquals(0, Phone.num("GameWorld", "pauseState"));
        // The second pause choice quits, which drops the game object.
        Phone.keys(Phone.SOFT_RIGHT, Phone.DOWN, Phone.FIRE);
        Phone.waitFor(() -> Phone.num("GameCanvas", "g_gameState") == 2, 5000);
        Assert.assertEquals(3, Phone.num("Screen", "id"));
        Assert.assertNull(Phone.get("GameCanvas", "gGame"));
    }

    @Test
    public void cheatCodesInPlay() throws Exception {
        newGame();
        final int debug = Phone.num("GameCanvas", "debugMode");
        Phone.cheat("1415");
        // Phone.num maps a boolean to 1 or 0, so 1 minus the old value is the toggled one.
        Assert.assertEquals(1 - debug, Phone.num("GameCanvas", "debugMode"));
        final int fps = Phone.num("GameCanvas", "showFps");
        Phone.cheat("2005");
        Assert.assertEquals(1 - fps, Phone.num("GameCanvas", "showFps"));
        Phone.cheat("9265");
        Assert.assertEquals(3, Phone.num("GameWorld", "weaponsUnlocked"));
        // Lowered first so that cheat 7932 is seen to raise it to 7.
        Phone.set("GameCanvas", "highestLevel", (byte) 1);
        Phone.cheat("7932");
        Assert.assertEquals(7, Phone.num("GameCanvas", "highestLevel"));
    }
}
