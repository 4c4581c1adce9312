/*
 * Drives the menus by key presses through Phone and checks the Screen and GameCanvas fields that
 * result. It covers a language choice reloading the texts, back returning to the main menu, each
 * option changing, the practice list, when Continue is offered, and exit with the settings kept
 * across a restart. The numbers passed to Phone.choose match the item values that show puts in
 * Screen.items.
 */
import org.junit.Assert;
import org.junit.Test;

/**
 * The menu screens, each reached by keys from the game's start.
 */
public class MenuTest extends FromMainMenu {
    private static String text(final int i) throws Exception {
        // The text table is read again on each call, so it reflects a language reload.
        return ((String[]) Phone.get("GameCanvas", "texts"))[i];
    }

    @Test
    public void languageScreenLoadsTheChosenLanguage() throws Exception {
        // Options, then its language line; DOWN and FIRE pick the second language, number 2, after
        // which text 3 must have changed with it.
        Phone.choose(6);
        Phone.choose(10);
        Assert.assertEquals(2, Phone.num("Screen", "id"));
        Phone.keys(Phone.DOWN, Phone.FIRE);
        Assert.assertEquals(3, Phone.num("Screen", "id"));
        Assert.assertEquals(2, Phone.num("GameCanvas", "appLanguage"));
        Assert.assertEquals("NOUVELLE PARTIE", text(3));
        Phone.choose(6);
        Phone.choose(10);
        // With the choice back on the first line, SOFT_LEFT chooses it, bringing language 1 and
        // its texts back.
        Phone.key(Phone.SOFT_LEFT);
        Assert.assertEquals(1, Phone.num("GameCanvas", "appLanguage"));
        Assert.assertEquals("NEW GAME", text(3));
    }

    @Test
    public void backFromEveryScreenLeadsToTheMainMenu() throws Exception {
        // Pairs of a main menu item and the screen it opens: practice 7, options 4, high scores 5,
        // about 6.
        final int[] lines = { 5, 6, 7, 8 };
        final int[] screens = { 7, 4, 5, 6 };
        for (int i = 0; i < lines.length; ++i) {
            Phone.choose(lines[i]);
            Assert.assertEquals(screens[i], Phone.num("Screen", "id"));
            Phone.key(Phone.SOFT_RIGHT);
            Assert.assertEquals(3, Phone.num("Screen", "id"));
        }
        // Back on the main menu itself leaves screen 3 in place.
        Phone.key(Phone.SOFT_RIGHT);
        Assert.assertEquals(3, Phone.num("Screen", "id"));
    }

    @Test
    public void optionsChangeEachSetting() throws Exception {
        Phone.choose(6);
        final int sound = Phone.num("GameCanvas", "soundMode");
        // Sound cycles over three values: one right adds 1, and two lefts from there end at the
        // start plus 2 mod 3, so 0 becomes 1, then 0, then 2.
        Phone.key(Phone.RIGHT);
        Assert.assertEquals((sound + 1) % 3, Phone.num("GameCanvas", "soundMode"));
        Phone.key(Phone.LEFT);
        Phone.key(Phone.LEFT);
        Assert.assertEquals((sound + 2) % 3, Phone.num("GameCanvas", "soundMode"));
        final int music = Phone.num("GameCanvas", "musicEnabled");
        // On the music line, FIRE steps the setting as the right key would, which toggles it.
        Phone.keys(Phone.DOWN, Phone.FIRE);
        Assert.assertEquals(1 - music, Phone.num("GameCanvas", "musicEnabled"));
        final int easy = Phone.num("GameCanvas", "easyMode");
        // RIGHT on the easy line toggles it just as FIRE would.
        Phone.keys(Phone.DOWN, Phone.RIGHT);
        Assert.assertEquals(1 - easy, Phone.num("GameCanvas", "easyMode"));
        // The fourth line is language, which FIRE opens as screen 2.
        Phone.keys(Phone.DOWN, Phone.FIRE);
        Assert.assertEquals(2, Phone.num("Screen", "id"));
    }

    @Test
    public void practiceListsTheOpenLevels() throws Exception {
        Phone.set("GameCanvas", "highestLevel", (byte) 3);
        Phone.choose(5);
        Assert.assertEquals(3, ((byte[]) Phone.get("Screen", "items")).length);
        // UP from the first of the three lines wraps to the last, level 3.
        Phone.keys(Phone.UP, Phone.FIRE);
        Phone.waitForPlay();
        Assert.assertEquals(3, Phone.num("GameCanvas", "level"));
        Assert.assertEquals(1, Phone.num("GameCanvas", "practiceMode"));
    }

    @Test
    public void continueShownOnlyWhileARunIsSaved() throws Exception {
        // show builds the main menu's items, so after each change to savedLives the test opens the
        // about screen and backs out to rebuild them; savedLives 0 counts as a saved run because
        // show tests for zero or more.
        Phone.set("GameCanvas", "savedLives", (byte) -1);
        Phone.choose(8);
        Phone.key(Phone.SOFT_RIGHT);
        Assert.assertArrayEquals(new byte[] { 3, 5, 6, 7, 8, 9 }, (byte[]) Phone.get("Screen", "items"));
        Phone.set("GameCanvas", "savedLives", (byte) 0);
        Phone.choose(8);
        Phone.key(Phone.SOFT_RIGHT);
        Assert.assertArrayEquals(new byte[] { 3, 4, 5, 6, 7, 8, 9 }, (byte[]) Phone.get("Screen", "items"));
    }

    /**
     * Exit shows the splash and ends the MIDlet; the next start reads the options it saved.
     */
    @Test
    public void exitEndsTheMidletAndSettingsSurviveARestart() throws Exception {
        Phone.choose(6);
        // Down twice and FIRE toggle easy mode, and backing out of the options saves it, so the
        // restart has a changed value to read.
        Phone.keys(Phone.DOWN, Phone.DOWN, Phone.FIRE);
        final int easy = Phone.num("GameCanvas", "easyMode");
        final int sound = Phone.num("GameCanvas", "soundMode");
        Phone.key(Phone.SOFT_RIGHT);
        // Item 9 calls showExitSplash, and the test then waits up to 6000 ms for the MIDlet to
        // stop before starting a new one.
        Phone.choose(9);
        Assert.assertEquals(15, Phone.num("GameCanvas", "g_gameState"));
        Phone.waitFor(() -> !Phone.running(), 6000);
        Phone.startToMenu();
        Assert.assertEquals(easy, Phone.num("GameCanvas", "easyMode"));
        Assert.assertEquals(sound, Phone.num("GameCanvas", "soundMode"));
        Assert.assertEquals(1, Phone.num("GameCanvas", "appLanguage"));
    }
}
