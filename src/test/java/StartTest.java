/*
 * Starts the MIDlet and follows its boot by polling g_gameState from 0 through 1 to 2, painting as
 * the host would, until the loading bar reaches 100 and the first menu opens with sprites and
 * seven wave group sizes loaded.
 */
import org.junit.Assert;
import org.junit.Test;

public class StartTest {
    /**
     * startApp shows both splash images, then the loading bar fills, then the first menu.
     */
    @Test
    public void startShowsSplashesLoadingAndFirstMenu() throws Exception {
        Phone.start();
        Phone.waitFor(() -> Phone.get("GameCanvas", "logoImage") != null, 5000);
        Assert.assertEquals(0, Phone.num("GameCanvas", "g_gameState"));
        Phone.paint();
        Phone.waitFor(() -> Phone.num("GameCanvas", "g_gameState") == 1, 5000);
        Assert.assertNotNull(Phone.get("GameCanvas", "logoImage"));
        Phone.waitFor(() -> Phone.num("GameCanvas", "g_gameState") == 2, 5000);
        Assert.assertEquals(0, Phone.num("Screen", "id"));
        Phone.paint();
        Phone.waitFor(() -> Phone.num("GameCanvas", "progressPosition") == 100, 5000);
        Phone.waitFor(() -> Phone.num("Screen", "mode") == 2, 5000);
        // Screen 2, the language screen, comes first only while appLanguage is -1; otherwise the
        // main menu, id 3, does.
        final int first = Phone.num("GameCanvas", "appLanguage") == -1 ? 2 : 3;
        Assert.assertEquals(first, Phone.num("Screen", "id"));
        Assert.assertNotNull(Phone.get("GameCanvas", "frontSprites"));
        Assert.assertEquals(7, ((byte[]) Phone.get("GameCanvas", "waveGroupSizes")).length);
    }
}
