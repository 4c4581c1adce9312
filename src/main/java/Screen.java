/*
 * Runs the menu screens through shared static state. show switches to a screen, resets the choice
 * and builds its list of items. tick turns the menu key flags into one step of movement or one
 * action, and most actions end in another show. paint draws the current screen from the same
 * fields, so show must have run for a screen before tick or paint use its items and choice. The
 * options are saved whenever show leaves screen 4; the language and name screens save the record
 * themselves.
 */
import javax.microedition.lcdui.Graphics;

/**
 * The menu screens, with all state in static fields like GameCanvas. Screen ids: 0 loading, 2
 * language, 3 main menu, 4 options, 5 high scores, 6 about, 7 practice levels, 9 name entry, 16
 * game complete, 17 session ended. Lines come from GameCanvas.texts; the selected line is drawn
 * gold, the others silver.
 */
public class Screen {
    public static byte id;
    /**
     * Read by GameCanvas.run in state 2: 0 idle, 1 loading through advanceLoading, 2 a menu that
     * tick runs.
     */
    public static int mode;
    /**
     * Soft-key labels drawn by drawOverlay: 0 none, 1 select and back, 2 back, 3 select.
     */
    public static int softkeyMode;
    public static boolean repaintNeeded;
    /**
     * Index into items of the highlighted line; on screen 9 it is instead the cursor over the
     * three letters of name, 0 to 2.
     */
    public static int choice;
    /**
     * The lines of a list screen: text indices, language numbers or levels.
     */
    public static byte[] items;
    /**
     * The three letters being typed on screen 9; show creates it and dispose drops it.
     */
    public static StringBuffer name;

    // Shown in their own language, whatever texts are loaded
    private static final String[] languages = { "ENGLISH", "FRAN\u00c7AIS", "ITALIANO", "DEUTSCH", "ESPA\u00d1OL" };
    /**
     * The letters a name can cycle through; a letter's place in this string is what up and down
     * step, wrapping at 26.
     */
    private static final String letters = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    /**
     * A Screen instance holds no state of its own; constructing one just switches every shared
     * field to the given screen.
     */
    public Screen(final byte screenId) {
        show(screenId);
    }

    /**
     * Switches to screen screenId. Leaving the options saves them.
     */
    public static final void show(final byte screenId) {
        // The old id is tested before it is overwritten, so the save runs once on the way out of
        // the options, including when the language line leads from them to screen 2.
        if (Screen.id == 4 && screenId != 4) {
            GameCanvas.saveRecord();
        }
        Screen.id = screenId;
        Screen.choice = 0;
        // Only screen 0 is driven by loading; every other screen is a menu that tick steps.
        Screen.mode = screenId == 0 ? 1 : 2;
        Screen.items = null;
        // Select and back is the default; the cases below narrow it where a screen needs fewer
        // keys.
        Screen.softkeyMode = 1;
        switch (screenId) {
            case 0:
            case 16:
            case 17:
                Screen.softkeyMode = 0;
                break;
            case 2:
                // Indices into languages; choosing one stores the index plus one as the language
                // number.
                Screen.items = new byte[] { 0, 1, 2, 3, 4 };
                break;
            case 3:
                // Continue is offered only while a saved run exists.
                Screen.items = GameCanvas.savedLives >= 0 ? new byte[] { 3, 4, 5, 6, 7, 8, 9 } : new byte[] { 3, 5, 6, 7, 8, 9 };
                Screen.softkeyMode = 3;
                break;
            case 4:
                // Text indices of the sound, music, easy and language lines; tick and label branch
                // on these same numbers, so a change here must be made there too.
                Screen.items = new byte[] { 11, 17, 19, 10 };
                break;
            case 7:
                // One line per open level, holding the level number itself: highestLevel 3 gives
                // items 1, 2, 3.
                Screen.items = new byte[GameCanvas.highestLevel];
                for (int i = 0; i < Screen.items.length; ++i) {
                    Screen.items[i] = (byte) (i + 1);
                }
                break;
            case 9:
                // Every name starts as AAA, with choice 0 putting the cursor on the first letter.
                Screen.name = new StringBuffer("AAA");
                break;
            default:
                // Screens 5, 6 and any id not listed only offer back.
                Screen.softkeyMode = 2;
                break;
        }
    }

    /**
     * The last call of every run start: the theme stops and state 5 frees the menu and loads the
     * level.
     */
    public static final void reset() {
        MidiPlayer.stopPlayback();
        GameCanvas.gameCompleted = false;
        GameCanvas.sessionEnded = false;
        // Both end flags are cleared here, so a new run never starts with the last run's
        // completion or end still set.
        GameCanvas.g_gameState = 5;
    }

    public static final void dispose() {
        // Mode 0 stops GameCanvas.run from stepping the menu, and with items and name null paint
        // draws no list or letters.
        Screen.mode = 0;
        Screen.items = null;
        Screen.name = null;
    }

    /**
     * One menu step from the flags that pressKey sets. Every flag is cleared here, so a press acts
     * once.
     */
    public static final void tick() {
        // The end screens ignore all keys until the deadline passes, then return to the main menu
        // and restart the theme if music is on.
        if (Screen.id == 16 || Screen.id == 17) {
            if (System.currentTimeMillis() > GameCanvas.deadlineMillis) {
                show((byte) 3);
                if (GameCanvas.musicEnabled) {
                    MidiPlayer.playTrack(0);
                }
            }
            return;
        }
        // When both keys of a pair are set in one tick, up wins over down and left over right.
        final int move = GameCanvas.menuUp ? -1 : (GameCanvas.menuDown ? 1 : 0);
        final int side = GameCanvas.menuLeft ? -1 : (GameCanvas.menuRight ? 1 : 0);
        final boolean choose = GameCanvas.keyMenu || GameCanvas.keyConfirm;
        final boolean back = GameCanvas.keyExit;
        // Each flag is cleared before any branch returns, so one press acts once even if this tick
        // ends early.
        GameCanvas.menuUp = false;
        GameCanvas.menuDown = false;
        GameCanvas.menuLeft = false;
        GameCanvas.menuRight = false;
        GameCanvas.keyMenu = false;
        GameCanvas.keyConfirm = false;
        GameCanvas.keyExit = false;
        if (back) {
            // Back on the main menu itself does nothing; it is the only screen back cannot leave.
            if (Screen.id != 3) {
                show((byte) 3);
            }
            return;
        }
        if (Screen.id == 9) {
            // The name screen has no items list, so its keys are handled before the list step
            // below.
            enterName(move, side, choose);
            return;
        }
        if (Screen.items == null) {
            return;
        }
        final int n = Screen.items.length;
        // Adding n before the modulo keeps the index non-negative: with 6 items, choice 0 and move
        // -1 give (0 - 1 + 6) % 6 = 5, the last line.
        Screen.choice = (Screen.choice + move + n) % n;
        // The value of the line, not its position, so the cases below switch on text indices,
        // language indices or level numbers.
        final byte item = Screen.items[Screen.choice];
        switch (Screen.id) {
            case 2: {
                if (choose) {
                    // The texts are reset and reloaded for the new language before the save and
                    // the return, so the main menu is already drawn in it.
                    GameCanvas.appLanguage = (byte) (item + 1);
                    GameCanvas.resetTexts(false);
                    GameCanvas.loadTexts();
                    GameCanvas.saveRecord();
                    show((byte) 3);
                }
                break;
            }
            case 3: {
                if (choose) {
                    // The cases are the main menu's text indices; 9 and any value not listed show
                    // the exit splash.
                    switch (item) {
                        case 3:
                            GameCanvas.startFreshGame();
                            break;
                        case 4:
                            GameCanvas.restoreSavedGame();
                            break;
                        case 5:
                            show((byte) 7);
                            break;
                        case 6:
                            show((byte) 4);
                            break;
                        case 7:
                            show((byte) 5);
                            break;
                        case 8:
                            show((byte) 6);
                            break;
                        default:
                            GameCanvas.showExitSplash();
                            break;
                    }
                }
                break;
            }
            case 4: {
                // The language line only reacts to choose; left and right pass over it.
                if (item == 10) {
                    if (choose) {
                        show((byte) 2);
                    }
                    break;
                }
                // Choosing a setting steps it forward, as the right key does.
                final int step = choose ? 1 : side;
                // Up and down alone only move the highlight and leave the setting unchanged.
                if (step == 0) {
                    break;
                }
                if (item == 11) {
                    // Adding 3 keeps the result in 0 to 2 on a left press: from 0, (0 - 1 + 3) % 3
                    // = 2.
                    GameCanvas.soundMode = (byte) ((GameCanvas.soundMode + step + 3) % 3);
                }
                else if (item == 17) {
                    // Music starts or stops at once rather than when the menu is left; left, right
                    // and choose all toggle it.
                    GameCanvas.musicEnabled = !GameCanvas.musicEnabled;
                    if (GameCanvas.musicEnabled) {
                        MidiPlayer.playTrack(0);
                    }
                    else {
                        MidiPlayer.stopPlayback();
                    }
                }
                else {
                    // Item 19 is the only setting left here, and as a toggle it flips on either
                    // direction.
                    GameCanvas.easyMode = !GameCanvas.easyMode;
                }
                break;
            }
            case 7: {
                if (choose) {
                    // The item is the level number, counted from 1.
                    GameCanvas.startLevel(item);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Up and down change the letter at the cursor, left and right move the cursor. On confirm the
     * score goes into the table at its place and the last entry drops out.
     */
    private static final void enterName(final int move, final int side, final boolean choose) {
        // The cursor wraps over the three letters: from 0, a left press gives (0 - 1 + 3) % 3 = 2.
        Screen.choice = (Screen.choice + side + 3) % 3;
        final int letter = Screen.letters.indexOf(Screen.name.charAt(Screen.choice));
        // Up sends move -1, so A at place 0 becomes (0 - 1 + 26) % 26 = 25, Z; down steps forward
        // the same way.
        Screen.name.setCharAt(Screen.choice, Screen.letters.charAt((letter + move + 26) % 26));
        if (choose) {
            // Insertion from the bottom slot: every entry the score beats moves down one place,
            // pushing the last entry out. With scores 500, 300, 100 and a score of 400 the table
            // becomes 500, 400, 300. A tie stays below the equal score, and a score that beats
            // nothing replaces the last entry.
            int i = GameCanvas.highScores.length - 1;
            while (i > 0 && GameCanvas.score > GameCanvas.highScores[i - 1]) {
                GameCanvas.highScores[i] = GameCanvas.highScores[i - 1];
                GameCanvas.highNames[i] = GameCanvas.highNames[i - 1];
                --i;
            }
            GameCanvas.highScores[i] = GameCanvas.score;
            GameCanvas.highNames[i] = Screen.name.toString();
            GameCanvas.saveRecord();
            show((byte) 5);
        }
    }

    public final void paint(final Graphics graphics) {
        // List lines start 27 below the y that drawBackground returns and are spaced one font
        // height plus 10 apart.
        int y = GameCanvas.drawBackground(graphics) + 27;
        final int step = GameCanvas.fontHeight + 10;
        final String[] texts = GameCanvas.texts;
        final byte[] lines = Screen.items;
        switch (Screen.id) {
            case 0: {
                // The loading text sits one font height plus one above the progress bar at y 161.
                GameCanvas.drawCentered(graphics, texts[12], 160 - (GameCanvas.fontHeight + 1), false);
                GameCanvas.drawProgressBar(graphics, 48, 161, 144, 7, GameCanvas.progressPosition);
                break;
            }
            case 5: {
                drawTitle(graphics, texts[7]);
                for (int i = 0; i < GameCanvas.highNames.length; ++i) {
                    // Rank, name and score per row; i != 0 makes only the top row gold.
                    GameCanvas.drawCentered(graphics, new StringBuffer().append(i + 1).append("  ").append(GameCanvas.highNames[i]).append("  ").append(GameCanvas.highScores[i]).toString(), y, i != 0);
                    y += step;
                }
                break;
            }
            case 6: {
                drawTitle(graphics, texts[8]);
                GameCanvas.drawCentered(graphics, GameCanvas.appName, y, false);
                // Each y += inside the call moves the next line down before it is drawn.
                GameCanvas.drawCentered(graphics, new StringBuffer().append(texts[25]).append(" ").append(GameCanvas.appVersion).toString(), y += GameCanvas.fontHeight + 3, true);
                GameCanvas.drawCentered(graphics, GameCanvas.vendorName, y += GameCanvas.fontHeight + 3, true);
                y += 8;
                final String[] help = GameCanvas.wrapText(texts[24], 220);
                for (int i = 0; i < help.length; ++i) {
                    GameCanvas.drawCentered(graphics, help[i], y += GameCanvas.fontHeight + 2, true);
                }
                break;
            }
            case 9: {
                drawTitle(graphics, texts[20]);
                GameCanvas.drawCentered(graphics, texts[21], y, true);
                GameCanvas.drawCentered(graphics, String.valueOf(GameCanvas.score), y += step, true);
                final StringBuffer entry = Screen.name;
                if (entry != null) {
                    y += step;
                    for (int i = 0; i < 3; ++i) {
                        // The letters are spaced 12 pixels apart from x 102, with the one under
                        // the cursor in gold.
                        GameCanvas.drawChar(graphics, entry.charAt(i), 102 + i * 12, y, i != Screen.choice);
                    }
                }
                break;
            }
            case 16:
            case 17: {
                // Screen 16 shows text 22 and screen 17 text 23, wrapped to 220 pixels and stacked
                // down from y 140.
                final String[] message = GameCanvas.wrapText(texts[Screen.id == 16 ? 22 : 23], 220);
                for (int i = 0; i < message.length; ++i) {
                    GameCanvas.drawCentered(graphics, message[i], 140 + i * (GameCanvas.fontHeight + 3), false);
                }
                break;
            }
            default: {
                // Screens whose show set no items reach here with nothing to list.
                if (lines == null) {
                    break;
                }
                // The main menu takes the application name as its title; language uses text 10,
                // options text 6, and practice and any other list text 5.
                drawTitle(graphics, Screen.id == 3 ? GameCanvas.appName : texts[Screen.id == 2 ? 10 : (Screen.id == 4 ? 6 : 5)]);
                for (int i = 0; i < lines.length; ++i) {
                    GameCanvas.drawCentered(graphics, label(lines[i]), y, i != Screen.choice);
                    y += step;
                }
                break;
            }
        }
        // Soft-key labels go on last, over every screen, in silver.
        drawOverlay(graphics, true);
    }

    private static final void drawTitle(final Graphics graphics, final String s) {
        GameCanvas.drawCentered(graphics, s, 21, false);
    }

    /**
     * The text of one list line, with the value of an option after its name.
     */
    private static final String label(final byte item) {
        final String[] texts = GameCanvas.texts;
        switch (Screen.id) {
            case 2:
                return Screen.languages[item];
            case 4: {
                String value;
                // Sound modes 0 to 2 pick texts 14 to 16; music and easy show text 18 when enabled
                // and text 14 when not.
                if (item == 11) {
                    value = texts[14 + GameCanvas.soundMode];
                }
                else if (item == 17) {
                    value = texts[GameCanvas.musicEnabled ? 18 : 14];
                }
                else if (item == 19) {
                    value = texts[GameCanvas.easyMode ? 18 : 14];
                }
                else {
                    // The language line, 10, has no value and shows its name alone.
                    return texts[item];
                }
                return new StringBuffer().append(texts[item]).append(": ").append(value).toString();
            }
            case 7:
                // Practice lines read text 13 followed by the level number.
                return new StringBuffer().append(texts[13]).append(" ").append(item).toString();
            default:
                return texts[item];
        }
    }

    /**
     * Draws the soft-key labels of softkeyMode at the foot of the screen; silver picks the font as
     * in drawString. With softkeySwap the two keys trade places, as their actions do.
     */
    public static final void drawOverlay(final Graphics graphics, final boolean silver) {
        // The labels sit one font height plus 4 above the bottom of the 320-pixel screen.
        final int y = 320 - GameCanvas.fontHeight - 4;
        final String select = GameCanvas.texts[0];
        final String back = GameCanvas.texts[2];
        // Modes 1 and 3 draw select and modes 1 and 2 draw back, so mode 0 draws neither.
        if (Screen.softkeyMode == 1 || Screen.softkeyMode == 3) {
            // A right-hand label ends 4 pixels from the right edge of the 240-wide screen, so its
            // x is 236 minus its measured width.
            GameCanvas.drawString(graphics, select, GameCanvas.softkeySwap ? 236 - GameCanvas.measureText(select) : 4, y, silver);
        }
        if (Screen.softkeyMode == 1 || Screen.softkeyMode == 2) {
            GameCanvas.drawString(graphics, back, GameCanvas.softkeySwap ? 4 : 236 - GameCanvas.measureText(back), y, silver);
        }
    }
}
