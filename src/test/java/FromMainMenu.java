import org.junit.After;
import org.junit.BeforeClass;

/**
 * Tests that each begin at the main menu of a MIDlet started for their class.
 */
public abstract class FromMainMenu {
    /**
     * One MIDlet start for the whole class.
     */
    @BeforeClass
    public static void startGame() throws Exception {
        Phone.startToMenu();
    }

    @After
    public void backHome() throws Exception {
        // Each test starts back at the main menu.
        Phone.home();
    }
}
