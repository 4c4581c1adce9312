/*
 * Runs a Java ME game. GameCanvas is the Canvas whose run loop drives a state machine held in the
 * static g_gameState: two timed logo splashes, then menus (Screen), level loading, play
 * (GameWorld) and exit. Key events are mapped through keyMap to static action flags that Screen
 * and GameWorld read. The class also loads resources (line-based text files, palette-spliced
 * images, sprite blocks, the bitmap font and wave tables), draws text and progress bars, and keeps
 * settings, high scores and progress in one record-store record. The constructor must run first:
 * it reads the record and key map and makes the canvas current, and showNotify then starts the
 * loop thread through resumeGameLoop.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

public class GameCanvas extends Canvas implements Runnable {
    /**
     * Incremented once per loop pass in play state 4 only. elapsedFrames below counts every pass
     * and feeds the fps sample.
     */
    public static int gameTicks = 0;
    /**
     * True while a run loop is executing. run returns at once when it is set, so a second thread
     * started by resumeGameLoop cannot run a second loop.
     */
    public static boolean running;
    /**
     * Top-level state read by run, paint and the key handlers: 0 and 1 are the logo splashes, 2
     * menus, 3 level loading, 4 play, 5 menu teardown, 11 and 13 the paused views of 3 and 12, 12
     * the return to the menu, and 15 the exit splash.
     */
    public static byte g_gameState;
    /**
     * Set by hideNotify, by the exit splash, or when the canvas is no longer shown. The run loop
     * stops at the end of the pass that sees it.
     */
    public static boolean GAME_PAUSED;
    public static msmiiplay mid;
    public static Screen gMenu;
    public static GameWorld gGame;
    /**
     * Flat pairs: each even index holds a key code and the following odd index its action number.
     * loadKeyMap fills it and keyToAction searches it.
     */
    public static byte[] keyMap;
    public static boolean pdaDevices;
    /**
     * Action flags are set by pressKey and cleared by releaseKey or releaseAll. Their case numbers
     * there run 0 to 9 for play actions and 11 to 17 for menu actions.
     */
    public static boolean keyJump;
    public static boolean keyUp;
    public static boolean keyDown;
    public static boolean keyLeft;
    public static boolean keyRight;
    public static boolean keyFire;
    public static boolean keySpecial;
    public static boolean keyBomb;
    public static boolean keyPause;
    public static boolean menuUp;
    public static boolean menuDown;
    public static boolean menuLeft;
    public static boolean menuRight;
    public static boolean keyMenu;
    public static boolean keyExit;
    public static boolean keyConfirm = false;
    /**
     * pressedKey is the key code recorded by keyPressed during play, and lastKey is the one the
     * run loop last turned into an action. Both use -1 for none.
     */
    public static int pressedKey = -1;
    public static int lastKey = -1;
    /**
     * Time of the previous play pass, compared against the clock in run state 4.
     */
    public static long lastKeyTime = 0L;
    public static byte soundMode;
    public static boolean musicEnabled;
    public static boolean cheatEntry;
    /**
     * Selects the weight of the next cheat digit. It counts 3, 2, 1, 0 for weights 1000, 100, 10,
     * 1, and entry ends when it drops below 0.
     */
    public static int cheatCodeDigits = 3;
    public static int cheatCode;
    public static boolean debugMode;
    /**
     * Defaults kept only when the matching application property is absent. The constructor
     * overwrites them otherwise.
     */
    public static String appVersion = "0.0.0";
    public static String vendorName = "Unkown";
    public static String appName = "Unknown";
    public static boolean soundPresent;
    public static boolean soundDefault;
    public static boolean softkeySwap;
    public static String forcedLanguage;
    /**
     * elapsedFrames counts every loop pass. Once per second run copies the difference against
     * lastElapsedTick into fps.
     */
    public static int elapsedFrames;
    public static long lastTickTime;
    public static int lastElapsedTick;
    public static int fps;
    public static boolean showFps;
    public static int spareIndex;
    public static int spareLimit;
    public static byte level;
    public static boolean easyMode;
    public static boolean practiceMode;
    /**
     * Starts at -1 until startLevel, startFreshGame or restoreSavedGame sets a real count.
     */
    public static byte lives = -1;
    public static int score;
    /**
     * Percent shown by the loading bars; drawProgressBar caps it at 100.
     */
    public static byte progressPosition;
    /**
     * loadStep drives level loading (state 3) and the return to the menu (state 12), one step per
     * pass. loadingSequence drives start-up loading in advanceLoading.
     */
    public static byte loadStep;
    public static byte loadingSequence;
    public static int spareValue;
    public static int spareCount;
    public static Image logoImage;
    /**
     * Clock time when the current logo stops showing, checked in run states 0, 1 and 15.
     */
    public static long splashLogoDisplayEndTime;
    public static Image spriteSheet;
    public static byte spriteSheetWidth;
    public static byte spriteSheetHeight;
    public static Image midSheet;
    public static Image overlaySheet;
    public static Sprite frontSprites;
    public static Sprite backSprites;
    public static Sprite midSprites;
    public static Image fontImage;
    public static Image goldFont;
    public static boolean fontLoaded = false;
    public static short[] fontXOffsets;
    public static short[] fontYOffsets;
    public static byte[] fontSpacings;
    public static byte fontHeight;
    public static byte fontStride;
    public static byte fontGap;
    public static String[] texts;
    /**
     * -1 means no language chosen yet. Values 1 to 5 select the text file in loadTexts.
     */
    public static byte appLanguage = -1;
    /**
     * Set when the forced-language property is present, so loadRecord does not replace appLanguage
     * with the saved one.
     */
    public static boolean languageForced = false;
    public static int textCount;
    public static boolean textsLoaded = false;
    /**
     * Kept with the lowest score at the last index. restartGame compares the final score against
     * that entry, and the table is saved and loaded as name and score pairs.
     */
    public static int[] highScores = { 1000, 900, 800, 700, 600 };
    public static String[] highNames = { "A A", "B B", "C C", "D D", "E E" };
    /**
     * Resume slot. restartGame sets savedLives to -2 after completion and to -1 when lives run
     * out, and restoreSavedGame copies all three values back into the running game.
     */
    public static byte savedLives = -2;
    public static byte savedLevel = -1;
    public static int savedScore = -1;
    public static byte highestLevel = 1;
    /**
     * Wave tables for up to seven groups, parsed by loadWaves. Each inner array holds one value
     * per wave of that group, and a group whose size is 0 keeps null arrays.
     */
    public static byte[] waveGroupSizes;
    public static short[][] waveStartTimes;
    public static byte[][] waveEnemyTypes;
    public static byte[][] waveSpawnColumns;
    public static byte[][] waveSpawnRows;
    public static byte[][] waveSpawnSpeeds;
    public static int[][] waveSpriteIds;
    public static int[][] waveHitPoints;
    /**
     * Bookkeeping for loadSprites: the next unread block index in the current stream, and the
     * block count read from its header (-1 until read).
     */
    public static int spriteBlockIndex;
    public static int numSprites = 0;
    /**
     * Set to five seconds ahead when restartGame opens the completion or session-end screen.
     */
    public static long deadlineMillis;
    public static boolean gameCompleted;
    public static boolean sessionEnded;
    /**
     * The loop thread. It is null when no loop is recorded, and resumeGameLoop starts a new one
     * only then.
     */
    public static Thread main;
    public static boolean exiting = false;
    /**
     * While 0, resumeGameLoop stops music playback and moves an unpaused game (pauseState 0) into
     * pause.
     */
    public static byte resumeMode = 0;
    /**
     * Offset of the view that GameWorld scrolls; Sprite places the background layers by it.
     */
    public static int viewX;
    public static int viewY;

    // Glyph order of the bitmap font
    private static final String fontMap = "+0123456789 ABCDEFGHIJKLMNOPQRSTUVWXYZ\u00c7\u00ca\u00c2\u00db\u00d4\u00ce\u00c9\u00c1\u00da\u00d3\u00cd\u00c8\u00c0\u00d9\u00d2\u00cc\u00cb\u00c4\u00dc\u00d6\u00cf\u00d1\u00df!#%'()*,-.:?@\\\u00bf\u00a1$\u00a9/";
    /**
     * Record-store name. The whole save lives in record 1 of this store.
     */
    private static final String prefs = "MetalSlug2";

    public GameCanvas(final boolean fullScreen) {
        this.setFullScreenMode(fullScreen);
    }

    public static final void GAME_NOOP() {
    }

    public static final void GAME_NOOP_BOOL(final boolean b) {
    }

    /**
     * Parses waves.txt into the wave tables with a line-driven state machine. For each group, a
     * one-number line gives the group size. A size of 0 moves straight to the next group.
     * Otherwise seven comma-separated lines follow in fixed order: start times, enemy types, spawn
     * columns, spawn rows, spawn speeds, sprite ids and hit points. Each row's length comes from
     * its own field count, not from the size line.
     */
    private static final void loadWaves() {
        final String[] lines = readLines("/waves.txt");
        final int length = lines.length;
        int state = 0;
        byte group = 0;
        GameCanvas.waveGroupSizes = new byte[7];
        GameCanvas.waveStartTimes = new short[7][];
        GameCanvas.waveEnemyTypes = new byte[7][];
        GameCanvas.waveSpawnColumns = new byte[7][];
        GameCanvas.waveSpawnRows = new byte[7][];
        GameCanvas.waveSpawnSpeeds = new byte[7][];
        GameCanvas.waveSpriteIds = new int[7][];
        GameCanvas.waveHitPoints = new int[7][];

        for (int lineIndex = 0; lineIndex < length; ++lineIndex) {
            final Vector splitString = splitString(lines[lineIndex], ',');
            final int size = splitString.size();

            // Lines that split into nothing are skipped without advancing the state.
            if (size == 0) {
                continue;
            }

            switch (state) {
                case 0: {
                    if (size == 1)
                        GameCanvas.waveGroupSizes[group] = Byte.parseByte(((String) splitString.elementAt(0)).trim());
                    // If this line had more than one field, the size slot keeps its earlier value,
                    // so a group still at 0 counts as empty and is skipped.
                    if (GameCanvas.waveGroupSizes[group] == 0) {
                        ++group;
                        break;
                    }
                    state = 1;
                    break;
                }
                case 1: {
                    GameCanvas.waveStartTimes[group] = new short[size];

                    for (int i2 = 0; i2 < size; ++i2)
                        GameCanvas.waveStartTimes[group][i2] = Short.parseShort(((String) splitString.elementAt(i2)).trim());
                    state = 2;
                    break;
                }
                case 2: {
                    GameCanvas.waveEnemyTypes[group] = new byte[size];

                    for (int i2 = 0; i2 < size; ++i2)
                        GameCanvas.waveEnemyTypes[group][i2] = Byte.parseByte(((String) splitString.elementAt(i2)).trim());
                    state = 3;
                    break;
                }
                case 3: {
                    GameCanvas.waveSpawnColumns[group] = new byte[size];

                    for (int i2 = 0; i2 < size; ++i2)
                        GameCanvas.waveSpawnColumns[group][i2] = Byte.parseByte(((String) splitString.elementAt(i2)).trim());
                    state = 4;
                    break;
                }
                case 4: {
                    GameCanvas.waveSpawnRows[group] = new byte[size];

                    for (int i2 = 0; i2 < size; ++i2)
                        GameCanvas.waveSpawnRows[group][i2] = Byte.parseByte(((String) splitString.elementAt(i2)).trim());
                    state = 5;
                    break;
                }
                case 5: {
                    GameCanvas.waveSpawnSpeeds[group] = new byte[size];

                    for (int i2 = 0; i2 < size; ++i2)
                        GameCanvas.waveSpawnSpeeds[group][i2] = Byte.parseByte(((String) splitString.elementAt(i2)).trim());
                    state = 6;
                    break;
                }
                case 6: {
                    GameCanvas.waveSpriteIds[group] = new int[size];

                    for (int i2 = 0; i2 < size; ++i2)
                        GameCanvas.waveSpriteIds[group][i2] = Integer.parseInt(((String) splitString.elementAt(i2)).trim());
                    state = 7;
                    break;
                }
                case 7: {
                    GameCanvas.waveHitPoints[group] = new int[size];

                    for (int i2 = 0; i2 < size; ++i2)
                        GameCanvas.waveHitPoints[group][i2] = Integer.parseInt(((String) splitString.elementAt(i2)).trim());
                    // After the seventh row, the parser expects the next group's size line.
                    // Example: a size line of 3 followed by seven rows fills index 0 of every
                    // table, and the next size line starts index 1.
                    state = 0;
                    ++group;
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Builds an image from an image file stored without its palette plus a separate palette file.
     * When palettePath is null, the resource is decoded directly. Any IOException yields null.
     */
    public static final Image loadImageWithPalette(final String path, final String palettePath) {
        Image image = null;
        try {
            if (palettePath == null) {
                image = Image.createImage(path);
            }
            else {
                // The image file starts with two ints: the byte length of the image data and the
                // offset where the palette belongs, followed by the data. The palette file is an
                // int length followed by its bytes.
                DataInputStream stream = new DataInputStream(path.getClass().getResourceAsStream(path));
                try {
                    final byte[] imageData = new byte[stream.readInt()];
                    final int paletteOffset = stream.readInt();
                    stream.readFully(imageData);
                    stream.close();
                    stream = null;
                    // Each stream is closed and released, with a collection requested, before the
                    // next buffer is allocated. This keeps peak memory down while both arrays are
                    // alive.
                    System.gc();
                    stream = new DataInputStream(path.getClass().getResourceAsStream(palettePath));
                    final byte[] palette = new byte[stream.readInt()];
                    stream.readFully(palette);
                    stream.close();
                    stream = null;
                    System.gc();
                    // Splice the palette into the image data at the stored offset
                    final byte[] data = new byte[imageData.length + palette.length];
                    // Example: 100 bytes of image data, an offset of 40 and a 30-byte palette give
                    // 130 bytes. Bytes 0 to 39 come from the image, 40 to 69 from the palette, and
                    // 70 to 129 hold the remaining 60 image bytes.
                    System.arraycopy(imageData, 0, data, 0, paletteOffset);
                    System.arraycopy(palette, 0, data, paletteOffset, palette.length);
                    System.arraycopy(imageData, paletteOffset, data, paletteOffset + palette.length, imageData.length - paletteOffset);
                    image = Image.createImage(data, 0, data.length);
                }
                finally {
                    // The stream is still non-null here only when an exception interrupted the
                    // reads above.
                    if (stream != null) {
                        stream.close();
                        System.gc();
                    }
                }
            }
        }
        catch (IOException ex) {}
        return image;
    }

    /**
     * Reads a resource as bytes, with each byte becoming the char of the same code from 0 to 255.
     * The first line holds a count, and exactly that many following lines are returned; anything
     * after them is ignored. An IOException, including end of stream before the count is reached,
     * stops reading and returns the array as filled so far, or null if the count line was never
     * read. A count of 0 gives an empty array.
     */
    private static final String[] readLines(final String path) {
        String[] lines = null;
        int lineCount = -1;
        int count = 0;
        final StringBuffer sb = new StringBuffer();
        try {
            DataInputStream inputStream = new DataInputStream(path.getClass().getResourceAsStream(path));
            try {
                // First line holds the number of lines that follow
                while (count != lineCount) {
                    boolean lineEnded = false;
                    sb.setLength(0);
                    while (!lineEnded) {
                        final byte read = inputStream.readByte();
                        switch (read) {
                            // LF ends a line and CR is dropped, so LF and CRLF files both work.
                            // Example: "2\r\nHELLO\r\nBYE\n" returns HELLO and BYE.
                            case 10: {
                                lineEnded = true;
                                continue;
                            }
                            case 13: {
                                continue;
                            }
                            default: {
                                sb.append((char) (read & 0xFF));
                                continue;
                            }
                        }
                    }
                    if (lineCount == -1) {
                        lineCount = Integer.parseInt(sb.toString().trim());
                        lines = new String[lineCount];
                    }
                    else {
                        lines[count++] = sb.toString();
                    }
                }
            }
            finally {
                if (inputStream != null) {
                    inputStream.close();
                    System.gc();
                }
            }
        }
        catch (IOException ex) {}
        return lines;
    }

    /**
     * Reads the sprite entry at index from a stream of paired blocks (image data, then frame
     * data) and registers the image under imageId. The stream only moves forward, so calls on one
     * stream must use increasing indices. The caller resets spriteBlockIndex to 0 and numSprites
     * to -1 before the first call.
     */
    public static final void loadSprites(final int imageId, final int index, final boolean flipped, final DataInputStream dataInputStream) throws IOException {
        final int block = index * 2;
        // The block count is a short at the very start of the stream. It is read only on the first
        // call, signalled by index == 0 or numSprites == -1.
        if (block == 0 || numSprites == -1) {
            numSprites = dataInputStream.readShort();
        }
        // Entries beyond the header's block count are ignored. Example: numSprites 8 still accepts
        // index 4, whose block is 8.
        if (block > numSprites) {
            return;
        }
        // Skips whole unread blocks, each prefixed by its int byte length. Example: after entry 0,
        // spriteBlockIndex is 2, so asking for index 2 (block 4) skips blocks 2 and 3, which make
        // up entry 1. A block below spriteBlockIndex cannot be reached by rewinding.
        if (block > spriteBlockIndex) {
            for (int i = spriteBlockIndex; i < block; ++i) {
                dataInputStream.skip(dataInputStream.readInt());
            }
        }
        // Image block: an int length followed by that many encoded image bytes, decoded below by
        // Image.createImage.
        final int imageLength = dataInputStream.readInt();
        final byte[] imageData = new byte[imageLength];
        for (int i = 0; i < imageLength; ++i) {
            imageData[i] = dataInputStream.readByte();
        }
        int frameBytes = dataInputStream.readInt();
        dataInputStream.readShort();
        frameBytes--;
        // frameBytes is the byte length of the frame block, including the short just skipped.
        // Example: frameBytes = 10 gives (10 - 1) / 2 = 4 shorts, and 2 + 4 * 2 = 10 bytes.
        final int count = frameBytes / 2;
        final short[] frameData = new short[count];
        for (int i = 0; i < count; ++i) {
            frameData[i] = dataInputStream.readShort();
        }
        // A failed decode is swallowed. The id stays unregistered, but the stream has already
        // moved past the entry, so later calls stay aligned.
        try {
            Sprite.addImage(imageId, Image.createImage(imageData, 0, imageData.length), frameData, flipped);
        }
        catch (Exception ex) {}
        // Each entry spans two blocks, so the next unread block index is 2 * index + 2.
        spriteBlockIndex = block + 2;
    }

    /**
     * Loads the shared sheets and background sprites during the first start-up loading step.
     * m4.bin holds a short, ignored here, then three length-prefixed encoded images stored in
     * order as spriteSheet, midSheet and overlaySheet. static.bin then supplies entries 0 to 3,
     * registered under image ids 26, 14, 25 and 18, the same four ids releaseResources removes.
     * IOExceptions are swallowed, leaving the later fields unset.
     */
    private static final void loadStaticAssets() {
        try {
            DataInputStream o = new DataInputStream("/m4.bin".getClass().getResourceAsStream("/m4.bin"));
            try {
                o.readShort();
                final int length = o.readInt();
                final byte[] array = new byte[length];
                for (int i = 0; i < length; ++i) {
                    array[i] = o.readByte();
                }
                GameCanvas.spriteSheet = Image.createImage(array, 0, array.length);
                GameCanvas.spriteSheetWidth = (byte) GameCanvas.spriteSheet.getWidth();
                GameCanvas.spriteSheetHeight = (byte) GameCanvas.spriteSheet.getHeight();
                final int length2 = o.readInt();
                final byte[] array2 = new byte[length2];
                for (int j = 0; j < length2; ++j) {
                    array2[j] = o.readByte();
                }
                GameCanvas.midSheet = Image.createImage(array2, 0, array2.length);
                final int length3 = o.readInt();
                final byte[] array3 = new byte[length3];
                for (int k = 0; k < length3; ++k) {
                    array3[k] = o.readByte();
                }
                GameCanvas.overlaySheet = Image.createImage(array3, 0, array3.length);
                o.close();
                o = null;
                System.gc();
                // Resets the bookkeeping loadSprites relies on, since a new stream starts at block
                // 0 with its header still unread.
                GameCanvas.spriteBlockIndex = 0;
                GameCanvas.numSprites = -1;
                o = new DataInputStream("/static.bin".getClass().getResourceAsStream("/static.bin"));
                loadSprites(26, 0, false, o);
                loadSprites(14, 1, false, o);
                loadSprites(25, 2, false, o);
                loadSprites(18, 3, false, o);
                o.close();
                o = null;
                System.gc();
                // The Sprite objects are built only after their images are registered above, using
                // ids 26, 18 and 25. Id 14 gets an image but no Sprite here.
                GameCanvas.frontSprites = new Sprite(26);
                GameCanvas.midSprites = new Sprite(18);
                GameCanvas.backSprites = new Sprite(25);
            }
            finally {
                if (o != null) {
                    o.close();
                    System.gc();
                }
            }
        }
        catch (IOException ex) {}
    }

    /**
     * Writes all persistent state as one record, in this order: language byte, five name and score
     * pairs (UTF string then int), sound mode, music and easy flags, saved lives, level and score,
     * and highest level. loadRecord reads the same fields in the same order, so the two must
     * change together. Every exception is swallowed, so nothing reports a failed save.
     */
    public static final void saveRecord() {
        try {
            final RecordStore store = RecordStore.openRecordStore(GameCanvas.prefs, true);
            try {
                final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
                dataOutputStream.writeByte(GameCanvas.appLanguage);
                for (int i = 0; i < GameCanvas.highNames.length; ++i) {
                    dataOutputStream.writeUTF(GameCanvas.highNames[i]);
                    dataOutputStream.writeInt(GameCanvas.highScores[i]);
                }
                dataOutputStream.writeByte(GameCanvas.soundMode);
                dataOutputStream.writeBoolean(GameCanvas.musicEnabled);
                dataOutputStream.writeBoolean(GameCanvas.easyMode);
                dataOutputStream.writeByte(GameCanvas.savedLives);
                dataOutputStream.writeByte(GameCanvas.savedLevel);
                dataOutputStream.writeInt(GameCanvas.savedScore);
                dataOutputStream.writeByte(GameCanvas.highestLevel);
                dataOutputStream.flush();
                final byte[] record = byteArrayOutputStream.toByteArray();
                dataOutputStream.close();
                // An empty store gets its first record through addRecord. Otherwise record id 1 is
                // replaced in place.
                if (store.getNumRecords() == 0) {
                    store.addRecord(record, 0, record.length);
                }
                else {
                    store.setRecord(1, record, 0, record.length);
                }
            }
            finally {
                store.closeRecordStore();
            }
        }
        catch (Exception ex) {}
    }

    /**
     * Opens the store without creating it, so a first run gets RecordStoreNotFoundException and
     * returns false. Fields are assigned as they are read, so if the record is shorter than the
     * layout, the fields read before the failure keep their new values and false is returned.
     */
    public static final boolean loadRecord() {
        try {
            final RecordStore store = RecordStore.openRecordStore(GameCanvas.prefs, false);
            try {
                final DataInputStream inputStream = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                try {
                    final byte language = inputStream.readByte();
                    // A forced language wins over the saved one. The saved byte is still read so
                    // the stream stays aligned with the layout.
                    if (!GameCanvas.languageForced) {
                        GameCanvas.appLanguage = language;
                    }
                    for (int i = 0; i < GameCanvas.highNames.length; ++i) {
                        GameCanvas.highNames[i] = inputStream.readUTF();
                        GameCanvas.highScores[i] = inputStream.readInt();
                    }
                    GameCanvas.soundMode = inputStream.readByte();
                    GameCanvas.musicEnabled = inputStream.readBoolean();
                    GameCanvas.easyMode = inputStream.readBoolean();
                    GameCanvas.savedLives = inputStream.readByte();
                    GameCanvas.savedLevel = inputStream.readByte();
                    GameCanvas.savedScore = inputStream.readInt();
                    GameCanvas.highestLevel = inputStream.readByte();
                    return true;
                }
                finally {
                    if (inputStream != null) {
                        inputStream.close();
                        System.gc();
                    }
                }
            }
            finally {
                if (store != null) {
                    store.closeRecordStore();
                }
            }
        }
        catch (IOException ex) {}
        catch (RecordStoreFullException ex2) {}
        catch (RecordStoreNotFoundException ex3) {}
        catch (RecordStoreException ex4) {}
        return false;
    }

    /**
     * Clears the loaded strings. With keepFirst true, the first 33 strings are kept and the rest
     * dropped, which requires at least 33 loaded texts. Either way, textsLoaded becomes false so
     * the next loadTexts reads the file again.
     */
    public static final void resetTexts(final boolean keepFirst) {
        String[] kept = null;
        if (keepFirst) {
            kept = new String[33];
            // The copy is made before the loop below nulls every slot of the same array, which
            // would otherwise lose the kept strings too.
            System.arraycopy(GameCanvas.texts, 0, kept, 0, 33);
        }
        for (int i = 0; i < GameCanvas.textCount; ++i) {
            GameCanvas.texts[i] = null;
        }
        if (keepFirst) {
            GameCanvas.texts = kept;
            GameCanvas.textCount = 33;
        }
        else {
            GameCanvas.texts = null;
            GameCanvas.textCount = 0;
        }
        GameCanvas.textsLoaded = false;
    }

    /**
     * Loads the string table once per reset. Codes 1 to 5 select the EN, FR, IT, DE and ES files,
     * and any other code, including -1 before a language is chosen, reads the English file. If the
     * chosen file is absent, it falls back to English and sets appLanguage to 1, which the next
     * save then persists.
     */
    public static final void loadTexts() {
        if (GameCanvas.textsLoaded) {
            return;
        }
        String s;
        switch (GameCanvas.appLanguage) {
            case 1: {
                s = "/EN.txt";
                break;
            }
            case 2: {
                s = "/FR.txt";
                break;
            }
            case 3: {
                s = "/IT.txt";
                break;
            }
            case 4: {
                s = "/DE.txt";
                break;
            }
            case 5: {
                s = "/ES.txt";
                break;
            }
            default: {
                s = "/EN.txt";
                break;
            }
        }
        InputStream resourceAsStream = null;
        try {
            // This stream only checks that the resource exists. It is closed right away, and
            // readLines opens its own.
            resourceAsStream = "".getClass().getResourceAsStream(s);
            if (resourceAsStream == null) {
                s = "/EN.txt";
                GameCanvas.appLanguage = 1;
            }
        }
        catch (Throwable t) {
            s = "/EN.txt";
            GameCanvas.appLanguage = 1;
        }
        if (resourceAsStream != null) {
            try {
                resourceAsStream.close();
            }
            catch (Throwable t2) {}
            resourceAsStream = null;
        }
        GameCanvas.texts = readLines(s);
        GameCanvas.textCount = GameCanvas.texts.length;

        GameCanvas.textsLoaded = true;
    }

    /**
     * Draws one glyph with its top-left at (x, y). Its index in fontMap selects the offsets and
     * advance from font.dat. silver picks fontImage (silver palette), otherwise goldFont.
     * Characters missing from fontMap draw nothing and return 0.
     */
    public static final int drawChar(final Graphics graphics, final char c, final int x, final int y, final boolean silver) {
        final int index = GameCanvas.fontMap.indexOf(c);
        if (index == -1) {
            return 0;
        }
        final byte advance = GameCanvas.fontSpacings[index];
        // The clip limits drawing to one cell, advance wide and fontHeight tall, so only this
        // glyph from the whole font sheet appears.
        graphics.setClip(x, y, advance, GameCanvas.fontHeight);
        // Shifting the sheet by the glyph's offsets puts the glyph at (x, y). Example: a glyph
        // stored at (30, 12) and drawn at (100, 50) places the sheet's corner at (70, 38).
        final int imageX = x - GameCanvas.fontXOffsets[index];
        final int imageY = y - GameCanvas.fontYOffsets[index];
        Image image = GameCanvas.goldFont;
        if (silver) {
            image = GameCanvas.fontImage;
        }
        graphics.drawImage(image, imageX, imageY, Graphics.TOP | Graphics.LEFT);
        return advance;
    }

    /**
     * Draws s left to right from x, advancing by each glyph's width plus fontGap. Characters
     * missing from fontMap, such as lower-case letters, advance by fontGap only. The caller's clip
     * is saved and restored because drawChar replaces it for every glyph.
     */
    public static final void drawString(final Graphics graphics, final String s, final int x, final int y, final boolean silver) {
        final int clipX = graphics.getClipX();
        final int clipY = graphics.getClipY();
        final int clipWidth = graphics.getClipWidth();
        final int clipHeight = graphics.getClipHeight();
        int penX = x;
        for (int length = s.length(), i = 0; i < length; ++i) {
            penX += drawChar(graphics, s.charAt(i), penX, y, silver) + GameCanvas.fontGap;
        }
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * Centres s on a 240-pixel-wide screen. Starting the width at s.length() counts one pixel of
     * gap per character, matching the fontGap of 1 set by loadFont; each known glyph's advance is
     * then added. Example: advances 6 and 7 give 2 + 13 = 15, so x = (240 - 15) / 2 = 112.
     */
    public static final void drawCentered(final Graphics graphics, final String s, final int y, final boolean silver) {
        int width = s.length();
        for (int i = s.length() - 1; i >= 0; --i) {
            final int index = GameCanvas.fontMap.indexOf(s.charAt(i));
            if (index != -1) {
                width += GameCanvas.fontSpacings[index];
            }
        }
        drawString(graphics, s, (240 - width) / 2, y, silver);
    }

    /**
     * Splits s on c after trimming and returns the pieces in order. A missing trailing separator
     * is appended, so the last piece is kept and one trailing separator adds no empty piece.
     * Examples: "a,b" and "a,b," both give a and b, "a,,b" keeps an empty middle piece, and null
     * or "" gives an empty Vector. Positions are held in shorts, so the text must stay under 32768
     * characters.
     */
    private static final Vector splitString(final String s, final char c) {
        final Vector vector = new Vector();
        if (s == null || s.length() == 0) {
            return vector;
        }
        String text = s.trim();
        if (!text.endsWith(String.valueOf(c))) {
            text = new StringBuffer().append(text).append(c).toString();
        }
        short start = 0;
        short end = (short) text.indexOf(c, start);
        while (end >= 0) {
            vector.addElement(text.substring(start, end));
            start = (short) (end + 1);
            end = (short) text.indexOf(c, start);
        }
        return vector;
    }

    /**
     * Greedy word wrap to width pixels using measureText. Null text returns null when width is
     * positive. Blank text returns one empty line. A single word wider than width is placed on its
     * own line without being broken.
     */
    public static final String[] wrapText(final String s, final int width) {
        if (s == null && width > 0) {
            return null;
        }
        Vector lines = new Vector();
        if (s.trim().length() == 0) {
            lines.addElement("");
            final String[] blank = new String[lines.size()];
            lines.copyInto(blank);
            lines.setSize(0);
            return blank;
        }
        // '~' separates paragraphs, lines break at spaces
        final Vector paragraphs = splitString(s, '~');
        for (int i = 0; i < paragraphs.size(); ++i) {
            // An empty paragraph, as between two adjacent '~', becomes a blank line. Example:
            // "A~~B" yields A, an empty line, then B.
            if (((String) paragraphs.elementAt(i)).length() == 0) {
                lines.addElement("");
            }
            else {
                final Vector words = splitString((String) paragraphs.elementAt(i), ' ');
                final StringBuffer sb = new StringBuffer();
                // The first word of each line is placed without a width check, which is how an
                // over-long word ends up on a line of its own.
                sb.append((String) words.elementAt(0));
                for (short j = 1; j < words.size(); ++j) {
                    final String word = (String) words.elementAt(j);
                    // Measures the line with the next word added. When that exceeds width, the
                    // current line is emitted and the word starts a new one.
                    if (measureText(new StringBuffer().append(sb.toString()).append(" ").append(word).toString()) > width) {
                        lines.addElement(sb.toString());
                        sb.setLength(0);
                    }
                    else {
                        sb.append(" ");
                    }
                    sb.append(word);
                }
                lines.addElement(sb.toString());
                sb.setLength(0);
                words.setSize(0);
            }
            lines.trimToSize();
        }
        final String[] wrapped = new String[lines.size()];
        lines.copyInto(wrapped);
        lines.setSize(0);
        return wrapped;
    }

    /**
     * Width in pixels as drawString would advance, minus the trailing gap: fontGap for each pair
     * of adjacent characters plus each known glyph's advance. Example: "AB" with advances 6 and 7
     * and a gap of 1 gives 1 + 13 = 14. Unknown characters still count toward the gaps. wrapText
     * uses this to test each candidate line.
     */
    public static final int measureText(final String s) {
        int width = (s.length() - 1) * GameCanvas.fontGap;
        for (int i = s.length(); i-- > 0;) {
            final int index = GameCanvas.fontMap.indexOf(s.charAt(i));
            if (index != -1) {
                width += GameCanvas.fontSpacings[index];
            }
        }
        return width;
    }

    /**
     * Loads the bitmap font once. The same font.img spliced with two palettes gives the silver and
     * gold images that drawChar picks between. font.dat holds a glyph-count byte and a height
     * byte, then for each glyph, in fontMap order, a short x offset, a short y offset and a byte
     * advance. fontLoaded is set even if font.dat fails, so no retry follows.
     */
    private static final void loadFont() {
        if (GameCanvas.fontLoaded) {
            return;
        }
        GameCanvas.fontImage = loadImageWithPalette("/font.img", "/silver.plt");
        GameCanvas.goldFont = loadImageWithPalette("/font.img", "/gold.plt");
        try {
            DataInputStream inputStream = new DataInputStream("/font.dat".getClass().getResourceAsStream("/font.dat"));
            try {
                final byte glyphCount = inputStream.readByte();
                GameCanvas.fontXOffsets = new short[glyphCount];
                GameCanvas.fontYOffsets = new short[glyphCount];
                GameCanvas.fontSpacings = new byte[glyphCount];
                GameCanvas.fontHeight = inputStream.readByte();
                GameCanvas.fontStride = 0;
                for (int i = 0; i < glyphCount; ++i) {
                    GameCanvas.fontXOffsets[i] = inputStream.readShort();
                    GameCanvas.fontYOffsets[i] = inputStream.readShort();
                    GameCanvas.fontSpacings[i] = inputStream.readByte();
                    // fontStride ends as the largest advance of any glyph.
                    if (GameCanvas.fontSpacings[i] > GameCanvas.fontStride) {
                        GameCanvas.fontStride = GameCanvas.fontSpacings[i];
                    }
                }
                GameCanvas.fontGap = 1;
            }
            finally {
                if (inputStream != null) {
                    inputStream.close();
                    System.gc();
                }
            }
        }
        catch (IOException ex) {}
        GameCanvas.fontLoaded = true;
    }

    /**
     * Draws a beveled bar of the given size filled to percent, capped at 100. The clip is left
     * set to the bar.
     */
    public static final void drawProgressBar(final Graphics graphics, final int x, final int y, final int width, final int height, int percent) {
        if (percent > 100) {
            percent = 100;
        }
        graphics.setClip(x, y, width + 1, height + 1);
        graphics.setColor(0, 0, 0);
        graphics.fillRect(x, y, width, height);
        // n2 and n3 are the first and last inner rows, and n4 and n5 the first and last inner
        // columns, leaving a one-pixel black border. Rows are shaded from both edges inward; bars
        // too short for the inner rows skip those steps.
        final int n2 = y + 1;
        final int n3 = y + height - 1 - 1;
        final int n4 = x + 1;
        final int n5 = x + width - 1 - 1;
        graphics.setColor(153, 34, 0);
        graphics.drawLine(n4, n2, n5, n2);
        graphics.setColor(255, 204, 0);
        graphics.drawLine(n4, n3, n5, n3);
        int n6 = n2 + 1;
        int n7 = n3 - 1;
        if (n6 < n7) {
            graphics.setColor(204, 85, 0);
            graphics.drawLine(n4, n6, n5, n6);
            graphics.setColor(255, 153, 17);
            graphics.drawLine(n4, n7, n5, n7);
            ++n6;
            --n7;
        }
        if (n6 <= n7) {
            graphics.setColor(238, 119, 0);
            for (int i = n6; i <= n7; ++i) {
                graphics.drawLine(n4, i, n5, i);
            }
        }
        // The fill covers percent of the inner width, drawn over the shading. Example: width 144
        // at 50 percent fills 50 * 142 / 100 = 71 pixels. Zero or negative percent draws no fill.
        final int n8 = percent * (width - 2) / 100;
        if (n8 > 0) {
            graphics.setColor(255, 255, 187);
            graphics.fillRect(n4, y + 1, n8, height - 2);
        }
    }

    /**
     * Clears the 240 by 320 screen and draws three bands at the top, each mirrored at the bottom,
     * with gaps of 1 and 6 pixels between them. It returns the y just below the top bands: 51 + 1
     * + 9 + 6 + 6 = 73. The top bands therefore cover rows 0 to 72 and their mirrors rows 247 to
     * 319.
     */
    public static final int drawBackground(final Graphics graphics) {
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(5596757);
        graphics.fillRect(0, 0, 240, 320);
        graphics.setColor(2245666);
        int n = 0;
        final int n2 = 51;
        graphics.fillRect(0, n, 240, n2);
        graphics.fillRect(0, 320 - (n + n2), 240, n2);
        n += n2 + 1;
        final int n3 = 9;
        graphics.fillRect(0, n, 240, n3);
        graphics.fillRect(0, 320 - (n + n3), 240, n3);
        n += n3 + 6;
        final int n4 = 6;
        graphics.fillRect(0, n, 240, n4);
        graphics.fillRect(0, 320 - (n + n4), 240, n4);
        return n + n4;
    }

    // In game, actions below 11 win; in menus, actions from 11 up
    private static final byte keyToAction(final int key) {
        // -99 means the key is not in keyMap. When a key has several entries, play state 4 stops
        // at the first action below 11 and menu state 2 at the first from 11 up. In other states,
        // or when no entry is of the wanted kind, the last matching entry is returned.
        byte keyAction = -99;
        for (int i = 0; i < GameCanvas.keyMap.length; i += 2) {
            if (key == GameCanvas.keyMap[i]) {
                keyAction = GameCanvas.keyMap[i + 1];
                if (GameCanvas.g_gameState == 4 && keyAction < 11) {
                    break;
                }
                if (GameCanvas.g_gameState == 2 && keyAction >= 11) {
                    break;
                }
            }
        }
        return keyAction;
    }

    /**
     * Builds keyMap from keys.txt lines of the form code=action, both parsed as bytes, so codes
     * must lie between -128 and 127. The key handlers look up Math.abs of the key code, so entries
     * need the positive code. The array has two slots per line, and empty lines are skipped,
     * leaving their slots unused at the end.
     */
    private static final void loadKeyMap() {
        final String[] lines = readLines("/keys.txt");
        GameCanvas.keyMap = new byte[lines.length * 2];
        int n2 = 0;
        for (int lineIndex = 0; lineIndex < lines.length; ++lineIndex) {
            if (lines[lineIndex].length() > 0) {
                final int index = lines[lineIndex].indexOf('=');
                final String substring = lines[lineIndex].substring(0, index).trim();
                final String substring2 = lines[lineIndex].substring(index + 1).trim();
                GameCanvas.keyMap[n2++] = Byte.parseByte(substring);
                GameCanvas.keyMap[n2++] = Byte.parseByte(substring2);
                // With softkeySwap set, play actions 8 and 9 trade places, as do menu actions 16
                // and 17, so the two soft keys exchange roles. The constructor reads the property
                // before calling this method.
                if (GameCanvas.softkeySwap) {
                    switch (GameCanvas.keyMap[n2 - 1]) {
                        case 8: {
                            GameCanvas.keyMap[n2 - 1] = 9;
                            break;
                        }
                        case 9: {
                            GameCanvas.keyMap[n2 - 1] = 8;
                            break;
                        }
                        case 16: {
                            GameCanvas.keyMap[n2 - 1] = 17;
                            break;
                        }
                        case 17: {
                            GameCanvas.keyMap[n2 - 1] = 16;
                            break;
                        }
                        default:
                            break;
                    }
                }
            }
        }
    }

    public static final void restartGame() {
        // The score is captured before it is replaced by GameWorld.runScore. GameWorld.runScore
        // itself is read before GameWorld.clear.
        final int startScore = GameCanvas.score;
        GameCanvas.g_gameState = 2;
        GameCanvas.score = GameWorld.runScore;
        GameWorld.clear();
        GameCanvas.gGame = null;
        // Branch order matters. Practice runs return to the menu without touching saved progress.
        // A completed game clears the resume slot, unlocks level 7 and shows screen 16. A finished
        // session shows screen 17. Otherwise progress is saved according to the remaining lives.
        if (GameCanvas.practiceMode) {
            GameCanvas.gMenu = new Screen((byte) 3);
            if (GameCanvas.musicEnabled) {
                MidiPlayer.playTrack(0);
            }
        }
        else if (GameCanvas.gameCompleted) {
            GameCanvas.savedLives = -2;
            GameCanvas.savedLevel = GameCanvas.level;
            GameCanvas.savedScore = 0;
            GameCanvas.highestLevel = 7;
            saveRecord();
            GameCanvas.gMenu = new Screen((byte) 16);
            GameCanvas.deadlineMillis = System.currentTimeMillis() + 5000L;
        }
        else if (GameCanvas.sessionEnded) {
            GameCanvas.gMenu = new Screen((byte) 17);
            GameCanvas.deadlineMillis = System.currentTimeMillis() + 5000L;
        }
        else {
            // With no lives left, the resume slot is marked with savedLives -1 and a score of 0 at
            // the current level. Otherwise the score held before this run becomes the resume
            // score.
            if (GameCanvas.lives < 0) {
                GameCanvas.savedLives = -1;
                GameCanvas.savedLevel = GameCanvas.level;
                GameCanvas.savedScore = 0;
                saveRecord();
            }
            else {
                GameCanvas.savedScore = startScore;
                saveRecord();
            }
            // High-score entry (screen 9) opens only when the game is over, with lives at 0 or
            // below, and the score beats the last table entry. Example: with the default table,
            // 650 qualifies and 600 does not.
            if (GameCanvas.lives <= 0 && GameCanvas.score > GameCanvas.highScores[GameCanvas.highScores.length - 1]) {
                GameCanvas.gMenu = new Screen((byte) 9);
            }
            else {
                GameCanvas.gMenu = new Screen((byte) 3);
                if (GameCanvas.musicEnabled) {
                    MidiPlayer.playTrack(0);
                }
            }
        }
        GameCanvas.elapsedFrames = 0;
    }

    /**
     * Moves on after a cleared level. In practice mode the run ends and the menu returns.
     * Otherwise highestLevel is raised to the cleared level, the level advances, and lives, level
     * and score are stored as resume values. State 3 then reloads from step 0, and its step 1
     * saves the record.
     */
    public static final void nextLevel() {
        GameCanvas.score = GameWorld.runScore;
        if (GameCanvas.practiceMode) {
            GameWorld.clear();
            GameCanvas.gGame = null;
            GameCanvas.gMenu = new Screen((byte) 3);
            GameCanvas.g_gameState = 2;
        }
        else {
            if (GameCanvas.level > GameCanvas.highestLevel) {
                GameCanvas.highestLevel = GameCanvas.level;
            }
            ++GameCanvas.level;
            GameCanvas.savedLives = GameCanvas.lives;
            GameCanvas.savedLevel = GameCanvas.level;
            GameCanvas.savedScore = GameCanvas.score;
            GameCanvas.loadStep = 0;
            GameCanvas.progressPosition = 0;
            GameCanvas.g_gameState = 3;
        }
    }

    /**
     * Starts the state 12 sequence, which tears down the game and returns to the menu over four
     * run-loop passes with progress 25, 50, 75 and 100. Outside practice mode the score becomes
     * the resume score, and step 1 of that sequence saves it.
     */
    public static final void beginLevelTransition() {
        GameCanvas.loadStep = 0;
        GameCanvas.progressPosition = 0;
        if (!GameCanvas.practiceMode) {
            GameCanvas.savedScore = GameCanvas.score;
        }
        GameCanvas.g_gameState = 12;
    }

    /**
     * Starts a practice run at gameLevel with score 0 and five lives, or three in easy mode. Saved
     * progress is not touched here, and the practice branches in restartGame and nextLevel leave
     * it alone too.
     */
    public static final void startLevel(final byte gameLevel) {
        GameCanvas.practiceMode = true;
        GameCanvas.level = gameLevel;
        GameCanvas.score = 0;
        GameCanvas.lives = 5;
        if (GameCanvas.easyMode) {
            GameCanvas.lives = 3;
        }
        Screen.reset();
    }

    /**
     * Continues from the resume slot. If loadRecord fails, the saved fields already in memory are
     * used as they stand.
     */
    public static final void restoreSavedGame() {
        GameCanvas.practiceMode = false;
        loadRecord();
        GameCanvas.level = GameCanvas.savedLevel;
        GameCanvas.lives = GameCanvas.savedLives;
        GameCanvas.score = GameCanvas.savedScore;
        Screen.reset();
    }

    /**
     * Starts at level 1 and immediately saves it as the resume slot, overwriting any earlier saved
     * progress.
     */
    public static final void startFreshGame() {
        GameCanvas.practiceMode = false;
        GameCanvas.level = 1;
        GameCanvas.score = 0;
        GameCanvas.lives = 5;
        if (GameCanvas.easyMode) {
            GameCanvas.lives = 3;
        }
        GameCanvas.savedLevel = 1;
        GameCanvas.savedScore = 0;
        GameCanvas.savedLives = GameCanvas.lives;
        saveRecord();
        Screen.reset();
    }

    /**
     * Clears the flag for the action mapped to key. Unmapped keys do nothing.
     */
    private static final void releaseKey(final int key) {
        switch (keyToAction(key)) {
            case 0:
                GameCanvas.pdaDevices = false;
                break;
            case 1:
                GameCanvas.keyJump = false;
                break;
            case 2:
                GameCanvas.keyUp = false;
                break;
            case 3:
                GameCanvas.keyDown = false;
                break;
            case 4:
                GameCanvas.keyLeft = false;
                break;
            case 5:
                GameCanvas.keyRight = false;
                break;
            case 6:
                GameCanvas.keyFire = false;
                break;
            case 7:
                GameCanvas.keySpecial = false;
                break;
            case 8:
                GameCanvas.keyBomb = false;
                break;
            case 9:
                GameCanvas.keyPause = false;
                break;
            case 11:
                GameCanvas.menuUp = false;
                break;
            case 12:
                GameCanvas.menuDown = false;
                break;
            case 13:
                GameCanvas.menuLeft = false;
                break;
            case 14:
                GameCanvas.menuRight = false;
                break;
            case 15:
                GameCanvas.keyMenu = false;
                break;
            case 16:
                GameCanvas.keyExit = false;
                break;
            case 17:
                GameCanvas.keyConfirm = false;
                break;
            default:
                break;
        }
    }

    /**
     * During play only pressedKey is cleared; the run loop sees the change on its next pass and
     * calls releaseKey itself, so during play the action flags change only on the loop thread.
     * Elsewhere the flag is cleared at once.
     */
    public void keyReleased(final int keyCode) {
        if (GameCanvas.g_gameState == 4) {
            GameCanvas.pressedKey = -1;
        }
        else {
            releaseKey(Math.abs(keyCode));
        }
    }

    // Returns false for one-shot actions that must not auto-repeat
    private static final boolean pressKey(final int key) {
        final byte action = keyToAction(key);
        // In the loading states 3 and 12 and their paused views 11 and 13, every key is consumed
        // and no flag is set. The only effect is that action 16 toggles between the running view
        // and the paused view.
        if (GameCanvas.g_gameState == 3) {
            if (action == 16) {
                GameCanvas.g_gameState = 11;
            }
            return true;
        }
        if (GameCanvas.g_gameState == 11) {
            if (action == 16) {
                GameCanvas.g_gameState = 3;
            }
            return true;
        }
        if (GameCanvas.g_gameState == 12) {
            if (action == 16) {
                GameCanvas.g_gameState = 13;
            }
            return true;
        }
        if (GameCanvas.g_gameState == 13) {
            if (action == 16) {
                GameCanvas.g_gameState = 12;
            }
            return true;
        }
        // Four-digit cheat code, most significant digit first
        if (GameCanvas.cheatEntry) {
            int weight = 0;
            // The switch reads the counter before decrementing it, so 3, 2, 1 and 0 select weights
            // 1000, 100, 10 and 1. Example: keys 1, 4, 1, 5 give 1000 + 400 + 10 + 5 = 1415, which
            // toggles debugMode.
            switch (GameCanvas.cheatCodeDigits--) {
                case 0:
                    weight = 1;
                    break;
                case 1:
                    weight = 10;
                    break;
                case 2:
                    weight = 100;
                    break;
                case 3:
                    weight = 1000;
                    break;
                default:
                    break;
            }
            // Number keys report their character codes, so key - 48 is the digit. Other keys add
            // other amounts.
            GameCanvas.cheatCode += weight * (key - 48);
            // Entry ends after the fourth digit, whether or not the sum matches one of the cases
            // below.
            if (GameCanvas.cheatCodeDigits < 0) {
                switch (GameCanvas.cheatCode) {
                    case 1415: {
                        GameCanvas.debugMode = !GameCanvas.debugMode;
                        break;
                    }
                    case 2005: {
                        GameCanvas.showFps = !GameCanvas.showFps;
                        break;
                    }
                    case 3589: {
                        GameWorld.skipLevel();
                        break;
                    }
                    case 7932: {
                        GameCanvas.highestLevel = 7;
                        break;
                    }
                    case 9265: {
                        GameWorld.unlockWeapons();
                        break;
                    }
                    default:
                        break;
                }
                GameCanvas.cheatEntry = false;
            }
        }
        // Keys typed during cheat entry still reach this switch, so a digit key that is also
        // mapped sets its action as well.
        switch (action) {
            case -99:
                return true;
            case 0:
                GameCanvas.pdaDevices = true;
                return true;
            case 1:
                GameCanvas.keyJump = true;
                return true;
            case 2:
                GameCanvas.keyUp = true;
                return false;
            case 3:
                GameCanvas.keyDown = true;
                return false;
            case 4:
                GameCanvas.keyLeft = true;
                return true;
            case 5:
                GameCanvas.keyRight = true;
                return true;
            case 6:
                GameCanvas.keyFire = true;
                return true;
            case 7:
                GameCanvas.keySpecial = true;
                return false;
            case 8:
                GameCanvas.keyBomb = true;
                return false;
            case 9:
                GameCanvas.keyPause = true;
                return false;
            // Action 10 opens cheat entry. The key that opens it is not counted as a digit,
            // because cheatEntry was still false when it was checked above.
            case 10:
                GameCanvas.cheatEntry = true;
                GameCanvas.cheatCode = 0;
                GameCanvas.cheatCodeDigits = 3;
                return false;
            case 11:
                GameCanvas.menuUp = true;
                return true;
            case 12:
                GameCanvas.menuDown = true;
                return true;
            case 13:
                GameCanvas.menuLeft = true;
                return false;
            case 14:
                GameCanvas.menuRight = true;
                return false;
            case 15:
                GameCanvas.keyMenu = true;
                return false;
            case 16:
                GameCanvas.keyExit = true;
                return false;
            case 17:
                GameCanvas.keyConfirm = true;
                return false;
            default:
                return true;
        }
    }

    /**
     * During play the absolute code is only recorded in pressedKey. The run loop turns it into an
     * action once per pass, so at most one key is active and a newer press replaces the older one.
     */
    public void keyPressed(final int keyCode) {
        if (GameCanvas.g_gameState == 4) {
            GameCanvas.pressedKey = Math.abs(keyCode);
        }
        else {
            pressKey(Math.abs(keyCode));
        }
    }

    public void paint(final Graphics graphics) {
        switch (GameCanvas.g_gameState) {
            case 0:
            case 1:
            case 15: {
                graphics.setClip(0, 0, 240, 320);
                graphics.setColor(255, 255, 255);
                graphics.fillRect(0, 0, 240, 320);
                if (GameCanvas.logoImage != null) {
                    // Minus binds tighter than >>, so each coordinate is (screen size - image
                    // size) / 2, which centres the logo. Example: a 120-pixel-wide logo lands at x
                    // 60.
                    graphics.drawImage(GameCanvas.logoImage, 240 - GameCanvas.logoImage.getWidth() >> 1, 320 - GameCanvas.logoImage.getHeight() >> 1, Graphics.TOP | Graphics.LEFT);
                }
                break;
            }
            case 2: {
                GameCanvas.gMenu.paint(graphics);
                break;
            }
            case 3:
            case 11:
            case 12:
            case 13: {
                drawBackground(graphics);
                // Row 160 anchors this layout. texts[12] sits one font height plus one pixel above
                // it, and the bar or second line starts at 161. The 144-wide bar starts at x =
                // (240 - 144) / 2 = 48.
                int n = 160;
                drawCentered(graphics, GameCanvas.texts[12], n - (GameCanvas.fontHeight + 1), false);
                n++;
                final int n3 = 144;
                switch (GameCanvas.g_gameState) {
                    case 3: {
                        drawProgressBar(graphics, (240 - n3) / 2, n, n3, 7, GameCanvas.progressPosition);
                        n += 10;
                        drawCentered(graphics, new StringBuffer().append(GameCanvas.texts[13]).append(" ").append(GameCanvas.level).toString(), n, false);
                        Screen.softkeyMode = 0;
                        break;
                    }
                    case 11:
                    case 13: {
                        drawCentered(graphics, GameCanvas.texts[1], n, false);
                        // The paused views set Screen.softkeyMode to 2, and state 12 turns only
                        // that value back to 0.
                        Screen.softkeyMode = 2;
                        break;
                    }
                    case 12: {
                        drawProgressBar(graphics, (240 - n3) / 2, n, n3, 7, GameCanvas.progressPosition);
                        if (Screen.softkeyMode == 2) {
                            Screen.softkeyMode = 0;
                        }
                        break;
                    }
                    default:
                        break;
                }
                Screen.drawOverlay(graphics, true);
                break;
            }
            case 4: {
                GameWorld.draw(graphics);
                break;
            }
            default:
                break;
        }
        // The fps counter is drawn over every state, in the platform font, once cheat code 2005
        // has toggled it on.
        if (GameCanvas.showFps) {
            graphics.setClip(5, 20, 20, 20);
            graphics.setColor(255, 0, 255);
            graphics.drawString(Integer.toString(fps), 5, 20, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Performs one start-up loading step per call. run calls it once per pass while Screen.mode is
     * 1 and repaints between calls, so the bar shows 33, 66 and then 100. Step 4 opens screen 2
     * when appLanguage is still -1 and screen 3 otherwise, and it returns without advancing
     * loadingSequence.
     */
    public static final void advanceLoading() {
        switch (GameCanvas.loadingSequence) {
            case 0: {
                loadStaticAssets();
                GameCanvas.progressPosition = 33;
                break;
            }
            case 1: {
                loadWaves();
                GameCanvas.progressPosition = 66;
                break;
            }
            case 2:
            case 3: {
                GameCanvas.progressPosition = 100;
                break;
            }
            case 4: {
                byte screen = 3;
                if (GameCanvas.appLanguage == -1) {
                    screen = 2;
                }
                GameCanvas.elapsedFrames = 0;
                Screen.show(screen);
                if (GameCanvas.musicEnabled) {
                    MidiPlayer.playTrack(0);
                }
                return;
            }
            default:
                break;
        }
        ++GameCanvas.loadingSequence;
    }

    /**
     * Shows the logo for three seconds in state 15; run then ends the application once the time
     * passes.
     */
    public static final void showExitSplash() {
        GameCanvas.splashLogoDisplayEndTime = System.currentTimeMillis() + 3000L;
        GameCanvas.logoImage = loadImageWithPalette("/iplaylogo.png", null);
        GameCanvas.g_gameState = 15;
    }

    /**
     * Game loop, with one pass per roughly 120 ms. Each pass handles the current state, samples
     * fps and repaints synchronously. It then ends the app if msmiiplay.initialized was set,
     * sleeps for the rest of the frame, and pauses itself when the canvas is no longer shown.
     * Leaving the loop releases keys and music through releaseAll.
     */
    public void run() {
        if (GameCanvas.running) {
            return;
        }
        while (!GameCanvas.GAME_PAUSED) {
            GameCanvas.running = true;
            final long currentTimeMillis = System.currentTimeMillis();
            switch (GameCanvas.g_gameState) {
                case 0: {
                    // The first pass in state 0 loads the first logo and starts its three-second
                    // timer. While it shows, each pass calls loadFont and loadTexts, which do
                    // their work once and then return at once.
                    if (GameCanvas.logoImage == null) {
                        GameCanvas.logoImage = loadImageWithPalette("/iplaylogo.png", null);
                        GameCanvas.splashLogoDisplayEndTime = System.currentTimeMillis() + 3000L;
                    }
                    if (GameCanvas.splashLogoDisplayEndTime < System.currentTimeMillis()) {
                        GameCanvas.logoImage = null;
                        GameCanvas.logoImage = loadImageWithPalette("/snklogo.png", null);
                        GameCanvas.splashLogoDisplayEndTime = System.currentTimeMillis() + 3000L;
                        GameCanvas.g_gameState = 1;
                        break;
                    }
                    loadFont();
                    loadTexts();
                    break;
                }
                case 1: {
                    // Once the second logo times out, the menu takes over with screen 0.
                    if (GameCanvas.splashLogoDisplayEndTime < System.currentTimeMillis()) {
                        GameCanvas.logoImage = null;
                        GameCanvas.gMenu = new Screen((byte) 0);
                        GameCanvas.g_gameState = 2;
                        break;
                    }
                    MidiPlayer.loadTracks();
                    break;
                }
                case 2: {
                    switch (Screen.mode) {
                        case 0:
                            break;
                        case 1: {
                            advanceLoading();
                            this.repaint();
                            this.serviceRepaints();
                            break;
                        }
                        default: {
                            Screen.tick();
                            break;
                        }
                    }
                    break;
                }
                case 3: {
                    // Level loading advances one loadStep per pass and repaints in between, so the
                    // progress bar moves.
                    switch (GameCanvas.loadStep) {
                        case 0: {
                            if (GameCanvas.gGame != null) {
                                GameWorld.clear();
                            }
                            GameCanvas.progressPosition = 0;
                            break;
                        }
                        case 1: {
                            GameCanvas.elapsedFrames = 0;
                            GameCanvas.gGame = null;
                            saveRecord();
                            break;
                        }
                        case 2: {
                            GameCanvas.gGame = new GameWorld();
                            GameCanvas.progressPosition += 6;
                            break;
                        }
                        // Steps 3 to 15 call GameWorld.tickWave thirteen times, once per pass.
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                        case 9:
                        case 10:
                        case 11:
                        case 12:
                        case 13:
                        case 14:
                        case 15: {
                            GameWorld.tickWave();
                            break;
                        }
                        // Step 16 jumps to 99, and the increment below makes it 100, so the next
                        // pass starts play and steps 17 to 99 never run.
                        case 16: {
                            GameWorld.skipLevel();
                            GameCanvas.progressPosition = 100;
                            GameCanvas.loadStep = 99;
                            break;
                        }
                        case 100: {
                            GameCanvas.progressPosition = 100;
                            GameCanvas.g_gameState = 4;
                            GameCanvas.pressedKey = -1;
                            GameCanvas.lastKey = -1;
                            // Of the sound modes, only soundMode 1 starts music when play begins.
                            if (GameCanvas.soundMode == 1) {
                                MidiPlayer.playTrack(0);
                            }
                            break;
                        }
                        default:
                            break;
                    }
                    this.repaint();
                    this.serviceRepaints();
                    ++GameCanvas.loadStep;
                    break;
                }
                case 4: {
                    // A key held without events for over a second is treated as released
                    if (1000L < System.currentTimeMillis() - GameCanvas.lastKeyTime) {
                        GameCanvas.pressedKey = -1;
                        Screen.repaintNeeded = true;
                    }
                    // lastKeyTime is refreshed on every pass, so the check above measures the time
                    // since the previous pass, not since the last key event.
                    GameCanvas.lastKeyTime = System.currentTimeMillis();
                    // A change of pressedKey releases the old key's action and presses the new
                    // one. When pressKey reports a one-shot action, pressedKey is reset, so on the
                    // next pass it differs from lastKey again and the key is released. One-shot
                    // actions therefore stay active for exactly one pass, even while held.
                    if (GameCanvas.pressedKey != GameCanvas.lastKey) {
                        if (-1 != GameCanvas.lastKey) {
                            releaseKey(GameCanvas.lastKey);
                        }
                        GameCanvas.lastKey = GameCanvas.pressedKey;
                        if (-1 != GameCanvas.lastKey && !pressKey(GameCanvas.lastKey)) {
                            GameCanvas.pressedKey = -1;
                        }
                    }
                    ++GameCanvas.gameTicks;
                    GameWorld.update();
                    GameWorld.advance();
                    break;
                }
                // Disposes the menu and starts level loading from step 0 on the next pass.
                case 5: {
                    Screen.dispose();
                    GameCanvas.gMenu = null;
                    GameCanvas.g_gameState = 3;
                    GameCanvas.progressPosition = 0;
                    GameCanvas.loadStep = 0;
                    break;
                }
                case 12: {
                    // Return-to-menu sequence, one step per pass: clear the world, drop it and
                    // save, build menu screen 3, then switch to state 2 and restart menu music.
                    switch (GameCanvas.loadStep) {
                        case 0: {
                            GameWorld.clear();
                            GameCanvas.progressPosition = 25;
                            break;
                        }
                        case 1: {
                            GameCanvas.gGame = null;
                            saveRecord();
                            GameCanvas.progressPosition = 50;
                            break;
                        }
                        case 2: {
                            GameCanvas.gMenu = new Screen((byte) 3);
                            GameCanvas.progressPosition = 75;
                            break;
                        }
                        case 3: {
                            GameCanvas.progressPosition = 100;
                            GameCanvas.g_gameState = 2;
                            GameCanvas.elapsedFrames = 0;
                            if (GameCanvas.musicEnabled) {
                                MidiPlayer.playTrack(0);
                            }
                            break;
                        }
                        case 4: {
                            GameCanvas.progressPosition = 100;
                            GameCanvas.g_gameState = 2;
                            break;
                        }
                        default:
                            break;
                    }
                    this.repaint();
                    this.serviceRepaints();
                    ++GameCanvas.loadStep;
                    break;
                }
                case 15: {
                    // Once the exit splash times out, initialized is set so that this same pass
                    // ends the app below, and GAME_PAUSED stops the loop from continuing.
                    if (GameCanvas.splashLogoDisplayEndTime < System.currentTimeMillis()) {
                        msmiiplay.initialized = true;
                        GameCanvas.GAME_PAUSED = true;
                    }
                    break;
                }
                default:
                    break;
            }
            final long currentTimeMillis2 = System.currentTimeMillis();
            // fps is the number of passes counted over the last sampled second. Example: passes of
            // 120 ms give about 8.
            if (currentTimeMillis2 - GameCanvas.lastTickTime >= 1000L) {
                GameCanvas.fps = GameCanvas.elapsedFrames - GameCanvas.lastElapsedTick;
                GameCanvas.lastTickTime = currentTimeMillis2;
                GameCanvas.lastElapsedTick = GameCanvas.elapsedFrames;
            }
            this.repaint();
            this.serviceRepaints();
            ++GameCanvas.elapsedFrames;
            if (msmiiplay.initialized) {
                GameCanvas.exiting = true;
                mid.destroyApp(true);
                return;
            }
            // Sleeps to fill a 120 ms frame. Example: a 45 ms pass sleeps 75 ms, and a pass of 120
            // ms or more still sleeps 5 ms.
            final int n = (int) (System.currentTimeMillis() - currentTimeMillis);
            if (n < 120) {
                try {
                    Thread.sleep(120 - n);
                }
                catch (Exception ex) {}
            }
            else {
                try {
                    Thread.sleep(5L);
                }
                catch (Exception ex2) {}
            }
            if (!this.isShown()) {
                GameCanvas.GAME_PAUSED = true;
            }
        }
        GameCanvas.running = false;
        releaseAll();
        // A resume that came after the loop stopped but before releaseAll cleared main started no
        // thread; it is started here.
        if (!GameCanvas.GAME_PAUSED && GameCanvas.main == null) {
            resumeGameLoop();
        }
    }

    /**
     * The platform calls this when the canvas becomes visible, including the first time after the
     * constructor's setCurrent.
     */
    public void showNotify() {
        resumeGameLoop();
    }

    /**
     * Restarts after a pause. It reloads the music tracks, clears the pending key, moves loading
     * state 3 to its paused view 11, and starts a new loop thread only when main is null.
     */
    public final void resumeGameLoop() {
        MidiPlayer.unload();
        MidiPlayer.loadTracks();
        GameCanvas.GAME_PAUSED = false;
        GameCanvas.pressedKey = -1;
        switch (GameCanvas.g_gameState) {
            case 3: {
                GameCanvas.g_gameState = 11;
                break;
            }
            case 4: {
                // With resumeMode 0, GameWorld.pauseState is moved from 0 to 1 when play resumes.
                if (0 == GameCanvas.resumeMode && GameWorld.pauseState == 0) {
                    GameWorld.pauseState = 1;
                }
                break;
            }
            default:
                break;
        }
        if (0 == GameCanvas.resumeMode) {
            MidiPlayer.stopPlayback();
        }
        if (GameCanvas.main == null) {
            GameCanvas.main = new Thread(this);
            GameCanvas.main.start();
        }
        Screen.repaintNeeded = true;
        this.repaint();
        // The first showNotify comes before the canvas is current, and the host cannot service
        // repaints for a display that has none.
        if (this.isShown()) {
            this.serviceRepaints();
        }
    }

    /**
     * Clearing main lets the next resumeGameLoop start a fresh thread. Every action flag is reset
     * so no key stays held across a pause, and the active state is put into its paused form: 3
     * becomes 11, 12 becomes 13, and during play pauseState 0 becomes 1.
     */
    public static final void releaseAll() {
        GameCanvas.main = null;
        MidiPlayer.halt();
        GameCanvas.pdaDevices = false;
        GameCanvas.keyJump = false;
        GameCanvas.keyUp = false;
        GameCanvas.keyDown = false;
        GameCanvas.keyLeft = false;
        GameCanvas.keyRight = false;
        GameCanvas.keyFire = false;
        GameCanvas.keySpecial = false;
        GameCanvas.keyBomb = false;
        GameCanvas.keyPause = false;
        GameCanvas.menuUp = false;
        GameCanvas.menuDown = false;
        GameCanvas.menuLeft = false;
        GameCanvas.menuRight = false;
        GameCanvas.keyMenu = false;
        GameCanvas.keyExit = false;
        GameCanvas.keyConfirm = false;
        switch (GameCanvas.g_gameState) {
            case 3: {
                if (GameCanvas.loadStep == 2) {
                    GameCanvas.gGame = null;
                }
                GameCanvas.g_gameState = 11;
                break;
            }
            case 4: {
                if (GameWorld.pauseState == 0) {
                    GameWorld.pauseState = 1;
                }
                break;
            }
            case 12: {
                GameCanvas.g_gameState = 13;
                break;
            }
            default:
                break;
        }
    }

    /**
     * Only raises the flag. The loop finishes its current pass, leaves, and calls releaseAll on
     * its own thread.
     */
    public void hideNotify() {
        GameCanvas.GAME_PAUSED = true;
    }

    /**
     * Frees the fonts, texts, sheets, screens, game world and background sprites, but only after
     * the run loop has set exiting, so a call during normal play does nothing.
     */
    public static final void releaseResources() {
        if (!GameCanvas.exiting) {
            return;
        }
        GameCanvas.overlaySheet = null;
        GameCanvas.midSheet = null;
        GameCanvas.spriteSheet = null;
        GameCanvas.fontImage = null;
        GameCanvas.goldFont = null;
        GameCanvas.fontXOffsets = null;
        GameCanvas.fontYOffsets = null;
        GameCanvas.fontSpacings = null;
        GameCanvas.fontLoaded = false;
        resetTexts(false);
        if (GameCanvas.gMenu != null) {
            Screen.dispose();
            GameCanvas.gMenu = null;
        }
        if (GameCanvas.gGame != null) {
            GameWorld.clear();
            GameCanvas.gGame = null;
        }
        if (GameCanvas.frontSprites != null) {
            GameCanvas.frontSprites.releaseSequence();
            GameCanvas.frontSprites = null;
        }
        if (GameCanvas.backSprites != null) {
            GameCanvas.backSprites.releaseSequence();
            GameCanvas.backSprites = null;
        }
        if (GameCanvas.midSprites != null) {
            GameCanvas.midSprites.releaseSequence();
            GameCanvas.midSprites = null;
        }
        Sprite.removeImage(26);
        Sprite.removeImage(25);
        Sprite.removeImage(18);
        Sprite.removeImage(14);
    }

    /**
     * Reads the application properties, then the saved record, then the key map, and finally makes
     * the canvas current, which leads to showNotify starting the loop. Order matters: the sound
     * defaults are set before loadRecord so saved settings override them, and softkeySwap is read
     * before loadKeyMap, which applies it.
     */
    public GameCanvas(final msmiiplay midlet) {
        this(true);
        mid = midlet;
        GameCanvas.running = false;
        appLanguage = -1;
        final String appProperty = mid.getAppProperty("MIDlet-Version");
        if (appProperty != null) {
            GameCanvas.appVersion = appProperty.trim();
        }
        final String appProperty2 = mid.getAppProperty("MIDlet-Vendor");
        if (appProperty2 != null) {
            GameCanvas.vendorName = appProperty2.trim().toUpperCase();
        }
        final String appProperty3 = mid.getAppProperty("MIDlet-Name");
        if (appProperty3 != null) {
            GameCanvas.appName = appProperty3.trim().toUpperCase();
        }
        final String appProperty4 = mid.getAppProperty("Network-Support");
        if (appProperty4 != null) {
            final String trim = appProperty4.trim();
            if (!trim.equals("Y") && !trim.equals("y")) {
            }
        }
        // A forced language of EN, FR, IT, DE or ES, in upper or lower case, sets appLanguage to 1
        // to 5 and marks the language as forced so loadRecord keeps it. Any other value still
        // marks it as forced but leaves appLanguage at -1.
        final String appProperty5 = mid.getAppProperty("UNITYFORCELANGUAGE");
        if (appProperty5 != null) {
            GameCanvas.forcedLanguage = appProperty5.trim();
            GameCanvas.languageForced = true;
            if (!GameCanvas.forcedLanguage.equals("EN") && !GameCanvas.forcedLanguage.equals("en")) {
                if (!GameCanvas.forcedLanguage.equals("FR") && !GameCanvas.forcedLanguage.equals("fr")) {
                    if (!GameCanvas.forcedLanguage.equals("IT") && !GameCanvas.forcedLanguage.equals("it")) {
                        if (!GameCanvas.forcedLanguage.equals("DE") && !GameCanvas.forcedLanguage.equals("de")) {
                            if (GameCanvas.forcedLanguage.equals("ES") || GameCanvas.forcedLanguage.equals("es")) {
                                GameCanvas.appLanguage = 5;
                            }
                        }
                        else {
                            GameCanvas.appLanguage = 4;
                        }
                    }
                    else {
                        GameCanvas.appLanguage = 3;
                    }
                }
                else {
                    GameCanvas.appLanguage = 2;
                }
            }
            else {
                GameCanvas.appLanguage = 1;
            }
        }
        soundPresent = false;
        final String appProperty6 = mid.getAppProperty("Sound-Present");
        if (appProperty6 != null) {
            final String trim2 = appProperty6.trim();
            if (trim2.equals("Y") || trim2.equals("y")) {
                soundPresent = true;
            }
        }
        soundDefault = false;
        final String appProperty7 = mid.getAppProperty("Sound-Default");
        if (appProperty7 != null) {
            final String trim3 = appProperty7.trim();
            if (trim3.equals("Y") || trim3.equals("y")) {
                soundDefault = true;
            }
        }
        GameCanvas.softkeySwap = false;
        final String appProperty8 = mid.getAppProperty("SOFTKEY_SWAP");
        if (appProperty8 != null) {
            final String trim4 = appProperty8.trim();
            if (trim4.equals("Y") || trim4.equals("y")) {
                GameCanvas.softkeySwap = true;
            }
        }
        // Sound-Default Y gives music on with soundMode 2, otherwise soundMode 0. A readable saved
        // record replaces both.
        GameCanvas.musicEnabled = soundDefault;
        if (soundDefault) {
            GameCanvas.soundMode = 2;
        }
        else {
            GameCanvas.soundMode = 0;
        }
        GameCanvas.easyMode = false;
        // Without a readable record, the defaults are saved at once, so later loads find a
        // complete record.
        if (!loadRecord()) {
            if (!GameCanvas.languageForced && GameCanvas.appLanguage == 0) {
                GameCanvas.appLanguage = 1;
            }
            saveRecord();
        }
        loadKeyMap();
        GameCanvas.loadingSequence = 0;
        fps = 0;
        GameCanvas.elapsedFrames = 0;
        lastTickTime = 0L;
        lastElapsedTick = 0;
        GameCanvas.spareIndex = 0;
        GameCanvas.spareLimit = 0;
        GameCanvas.level = 0;
        GameCanvas.progressPosition = 0;
        g_gameState = 0;
        msmiiplay.display.setCurrent(this);
    }
}
