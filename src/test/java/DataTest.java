/*
 * Checks the tables the game has loaded by reading its static fields through Phone: the seven wave
 * groups, the font's glyph map with its spacings against every loaded text, and the key map. It
 * also presses the same keys in a menu and in play to see one key drive both the choice and the
 * row. Each test starts from the main menu, as FromMainMenu arranges.
 */
import org.junit.Assert;
import org.junit.Test;

/**
 * The shipped data files, as the game's loaders read them.
 */
public class DataTest extends FromMainMenu {
    /**
     * Seven groups, each with seven rows as wide as its size line, spawning on sheets that
     * loading registers, each with an enemy that carries a weapon.
     */
    @Test
    public void everyLevelHasACompleteWaveGroup() throws Exception {
        final byte[] sizes = (byte[]) Phone.get("GameCanvas", "waveGroupSizes");
        final String[] rows = { "waveStartTimes", "waveEnemyTypes", "waveSpawnColumns", "waveSpawnRows", "waveSpawnSpeeds", "waveSpriteIds", "waveHitPoints" };
        final byte[] sheets = (byte[]) Phone.get("Sprite", "ids");
        for (int g = 0; g < 7; ++g) {
            Assert.assertTrue(sizes[g] > 0);
            for (int r = 0; r < rows.length; ++r) {
                // Row g of each per-entry table must hold exactly sizes[g] values, since tickWave
                // reads all seven tables with the same index below the group size.
                Assert.assertEquals(rows[r] + " of group " + g, sizes[g], java.lang.reflect.Array.getLength(((Object[]) Phone.get("GameCanvas", rows[r]))[g]));
            }
            final int[] ids = ((int[][]) Phone.get("GameCanvas", "waveSpriteIds"))[g];
            final byte[] types = ((byte[][]) Phone.get("GameCanvas", "waveEnemyTypes"))[g];
            boolean carrier = false;
            for (int i = 0; i < ids.length; ++i) {
                boolean registered = false;
                for (int s = 0; s < sheets.length; ++s) {
                    // Each spawn sheet must be among Sprite.ids, the sheets that loading
                    // registers.
                    registered |= sheets[s] == ids[i];
                }
                Assert.assertTrue("sheet " + ids[i], registered);
                // Type 1 is the enemy whose death in GameWorld.advance unlocks another weapon, so
                // each group must offer at least one.
                carrier |= types[i] == 1;
            }
            Assert.assertTrue("no weapon carrier in group " + g, carrier);
        }
    }

    @Test
    public void everyGlyphOfTheFontIsMeasured() throws Exception {
        final String fontMap = (String) Phone.get("GameCanvas", "fontMap");
        final byte[] spacings = (byte[]) Phone.get("GameCanvas", "fontSpacings");
        // One spacing per character of fontMap, and each must be above zero.
        Assert.assertEquals(fontMap.length(), spacings.length);
        for (int i = 0; i < spacings.length; ++i) {
            Assert.assertTrue("glyph " + fontMap.charAt(i), spacings[i] > 0);
        }
        Assert.assertNotNull(Phone.get("GameCanvas", "fontImage"));
        Assert.assertNotNull(Phone.get("GameCanvas", "goldFont"));
        final String[] texts = (String[]) Phone.get("GameCanvas", "texts");
        for (int i = 0; i < texts.length; ++i) {
            for (int c = 0; c < texts[i].length(); ++c) {
                // Every character of every loaded text must be in the font map; '~' is the only
                // exception allowed.
                Assert.assertTrue(texts[i], fontMap.indexOf(texts[i].charAt(c)) >= 0 || texts[i].charAt(c) == '~');
            }
        }
    }

    /**
     * The same key moves the menu's choice in a menu and the player in play.
     */
    @Test
    public void oneKeyMapsToAMenuActionAndAGameAction() throws Exception {
        final byte[] keyMap = (byte[]) Phone.get("GameCanvas", "keyMap");
        for (int action = 1; action <= 17; ++action) {
            boolean found = false;
            // keyMap holds pairs with the action in each odd slot, and every action from 1 to 17
            // needs at least one key.
            for (int i = 1; i < keyMap.length; i += 2) {
                found |= keyMap[i] == action;
            }
            Assert.assertTrue("no key for action " + action, found);
        }
        // '8' moves the menu choice from 0 to 1 and '2' moves it back; FIRE on the first main menu
        // line starts a fresh game, where the same keys move the player from row 1 to row 2 and
        // back.
        Phone.key('8');
        Assert.assertEquals(1, Phone.num("Screen", "choice"));
        Phone.key('2');
        Assert.assertEquals(0, Phone.num("Screen", "choice"));
        Phone.key(Phone.FIRE);
        Phone.waitForPlay();
        Phone.key('8');
        Assert.assertEquals(2, Phone.num("GameWorld", "row"));
        Phone.key('2');
        Assert.assertEquals(1, Phone.num("GameWorld", "row"));
    }
}
