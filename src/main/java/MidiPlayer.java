/*
 * Loads each MIDI resource listed in trackPaths into a byte array once, then plays them through
 * one shared MMAPI Player. loadTracks must succeed before playTrack can make sound: until
 * trackData exists, playTrack throws inside its try block and returns silently. playTrack maps a
 * sound request to a track index using GameCanvas state, and builds a new Player only when that
 * index differs from currentTrack; otherwise it restarts the existing one. stopPlayback, halt and
 * unload stop the player but keep it for reuse. Every public method except readResource returns at
 * once when GameCanvas.soundPresent is false.
 */
import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class MidiPlayer
{
    // track names
    public static final String[] trackPaths =
    {
        "/theme.mid", // 0
        "/explosion.mid", // 1
        "/pickup.mid" // 2
    };
    /**
     * Byte counts of the buffers readResource allocates, matched by index with trackPaths; a
     * longer file is cut off at this size, and a shorter one leaves trailing zero bytes.
     */
    public static int[] trackSizes =
    {
        1118, 227, 163
    };

    // data arrays
    public static byte[][] trackData;
    public static String[] trackNames;

    // player
    public static Player player = null;
    public static ByteArrayInputStream trackStream = null;

    /**
     * -1 means no prepared player holds a known track; playTrack compares against this to decide
     * whether to rebuild the player.
     */
    public static int currentTrack = -1;
    /**
     * Prevents rereading the resources; unload clears it so the next loadTracks reads them again.
     */
    public static boolean loaded = false;


    public static final void loadTracks()
    {
        if (!GameCanvas.soundPresent)
            return;

        if (loaded)
            return;

        trackNames = trackPaths;
        trackData = new byte[trackNames.length][];

        try
        {
            int i = 0;
            while (i < trackData.length)
            {
                trackData[i] = MidiPlayer.readResource(trackNames[i], trackSizes[i]);
                i++;
            }
            // Set only after every read succeeds; on an exception the partly filled arrays stay
            // but loaded stays false, so the next call retries.
            loaded = true;
        }
        catch (Exception e)
        {
            return;
        }
    }

    /**
     * plays a midi track
     *
     * @param trackNum sound request, mapped to a track depending on the game state
     */
    public static final void playTrack(int trackNum)
    {
        if (!GameCanvas.soundPresent)
            return;

        try
        {
            // Rewrites the request into a track index or -1; requests below 0 or above 12 keep
            // their value and fail the range check below while there are three tracks.
            switch (trackNum)
            {
                case 0:
                    // Example: request 0 with g_gameState 2 and musicEnabled true plays track 0;
                    // the same request with g_gameState 4 and soundMode 2 becomes -1, and nothing
                    // plays.
                    if ((GameCanvas.g_gameState == 4 && GameCanvas.soundMode == 1) ||
                        (GameCanvas.g_gameState == 2 && GameCanvas.musicEnabled))
                        trackNum = 0;
                    else
                        trackNum = -1;
                    break;

                case 1:
                    if (GameCanvas.g_gameState == 4 && GameCanvas.soundMode == 2)
                        trackNum = 1;
                    else
                        trackNum = -1;
                    break;

                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 10:
                    if (GameCanvas.g_gameState == 4 && GameCanvas.soundMode == 2)
                        trackNum = 2;
                    else
                        trackNum = -1;
                    break;

                case 8:
                case 9:
                case 11:
                case 12:
                    trackNum = -1;
                    break;
            }

            if (trackNum < 0 || trackNum >= trackData.length)
                return;

            if (trackNum != currentTrack)
            {
                if (player != null)
                {
                    // A failing stop is swallowed on its own so the deallocate and close steps
                    // still run.
                    if (player.getState() == Player.STARTED)
                    {
                        try
                        {
                            player.stop();
                        }
                        catch (Exception e)
                        {
                        }
                    }
                    if (player.getState() != Player.CLOSED)
                    {
                        player.deallocate();
                    }
                    player.close();
                    player = null;
                    currentTrack = -1;
                }

                // Each new Player gets a fresh stream over the cached bytes, so the resource is
                // never read again.
                trackStream = new ByteArrayInputStream(trackData[trackNum]);

                player = Manager.createPlayer(trackStream, "audio/midi");
            }
            player.start();
            trackStream = null;
            // Updated only after start returns; if createPlayer or start throws after a teardown,
            // currentTrack stays -1 and the next request rebuilds.
            currentTrack = trackNum;
        }
        catch (Exception e)
        {
            return;
        }
    }

    /**
     * stops any currently playing sound
     */
    public static final void stopPlayback()
    {
        if (!GameCanvas.soundPresent)
            return;

        try
        {
            if (null != player)
            {
                // Stops only a started player and does not close it, so a later playTrack with the
                // same track restarts it.
                if (Player.STARTED == player.getState())
                {
                    player.stop();
                }
            }
        }
        catch (Exception e)
        {
            return;
        }
    }

    /**
     * does nothing
     */
    public static final void release()
    {
        if (!GameCanvas.soundPresent)
            return;
    }

    /**
     * stops playback and marks the tracks as not loaded
     */
    public static final void unload()
    {
        if (!GameCanvas.soundPresent)
            return;

        // trackData is kept; clearing loaded only makes the next loadTracks reread it.
        halt();

        loaded = false;
    }

    /**
     * stop playback
     */
    public static final void halt()
    {
        if (!GameCanvas.soundPresent)
            return;

        stopPlayback();
        release();
    }

    /**
     * read a resource into an array of bytes
     */
    public static final byte[] readResource(String path, int size) throws Exception
    {
        // New arrays are zero-filled, which is what fills any bytes the stream does not supply.
        byte[] bytes = new byte[size];
        // The path is resolved through the class named msmiiplay; the leading slash in trackPaths
        // makes it relative to the root of the resources.
        InputStream is = Class.forName("msmiiplay").getResourceAsStream(path);

        try
        {
            // A stream may deliver the file in several chunks; reading stops at its end.
            int n = 0;
            int r;
            // Example for size 1118 with 512-byte chunks: n goes 512, 1024, then 1118 after asking
            // for the last 94; a read returning 0 or -1 also ends the loop.
            while (n < size && (r = is.read(bytes, n, size - n)) > 0)
                n += r;
        }
        finally
        {
            // Runs even when read throws, and the exception then reaches loadTracks.
            is.close();
        }
        return bytes;
    }
}
