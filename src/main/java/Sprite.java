/*
 * Keeps a static registry of sprite sheets in parallel arrays, all indexed by slot, and gives each
 * Sprite instance a slot through sheetIndex plus its own position and animation state. A sheet's
 * frame table packs six shorts per frame: x offset, y offset, source x, source y, width and
 * height. addImage must register a sheet before a Sprite is built with its id, since the
 * constructor only searches slots already filled. advanceFrame steps through a byte sequence to
 * choose the frame, and the paint methods draw that frame's region, mirrored when flipped. A frame
 * number of 99 or more draws nothing, and getX and getY return 0 for it.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite
{
    // sprite images

    public static byte[] ids;
    public static Image[] images;
    /**
     * Frame tables by slot, six shorts per frame, so frame n starts at index n*6.
     */
    public static short[][] frames;

    // collision info

    public static byte[] frameWidths;
    /**
     * With frameWidths, holds the first frame's size per slot, cast to byte.
     */
    public static byte[] frameHeights;
    public int sheetIndex;

    // animation

    public static int count = 0;
    public int frame;
    public int delay;
    public int counter;
    public byte[] sequence;
    public int sequenceLength;
    /**
     * Index of the next entry advanceFrame will read from sequence.
     */
    public int sequencePos;
    /**
     * -1 means no sequence is running and advanceFrame leaves frame unchanged.
     */
    public int sequenceId;

    public boolean loop;
    public boolean paused;
    public boolean lockedFrame;
    public boolean scaled; // position kept in hundredths

    // spatial

    public int x;
    public int y;
    public int screenX;
    public int screenY;
    public int offsetX;
    public int offsetY;

    // control
    public int priority;
    public int group;
    public int layer;

    // state
    public boolean active;
    public boolean finished;
    public boolean flipped;

    public boolean visible;

    // flow signals
    public int state;
    public int speed;
    public int startFrame;
    public int elapsed;
    public int repeatCount;
    public int alpha;
    public int anchor;


    // event
    public int lastEvent;

    /**
     * Registers a sprite sheet image together with its frame table.
     */
    public static final void addImage(int imageId, Image image, short[] spriteFrames, boolean imageFlipped)
    {
        int i;

        // A null ids array means no sheet was ever added; all five arrays are created together
        // with 15 slots.
        if (ids == null)
        {
            // create; we reach here only if it is the first sheet...

            ids = new byte[15];
            images = new Image[15];
            frameWidths = new byte[15];
            frameHeights = new byte[15];
            frames = new short[15][];
            count = 0;
        }

        // check for duplicates

        for (i = 0; i < count; i++)
        {
            // A repeated id keeps its existing image and frames; the new ones are ignored.
            if (imageId == ids[i])
            {
                return;
            }
        }

        // we reach here only if sheet is a new one...

        int cur = count; // (re)use the next available slot

        // The first freed slot is reused before the arrays are appended to.
        for (i = 0; i < count; i++)
        {
            if (ids[i] == -1)
            {
                cur = i;
                break;
            }
        }

        // Grows only when appending to full arrays: with 15 slots in use, the 16th sheet makes
        // every array 20 long.
        if ((cur == count) &&
            (count >= ids.length))
        {
            byte[] idsTmp = ids;
            ids = new byte[count + 5];
            System.arraycopy(idsTmp, 0, ids, 0, count);
            idsTmp = null;

            Image[] imagesTmp = images;
            images = new Image[count + 5];
            System.arraycopy(imagesTmp, 0, images, 0, count);
            imagesTmp = null;

            byte[] frameWidthsTmp = frameWidths;
            frameWidths = new byte[count + 5];
            System.arraycopy(frameWidthsTmp, 0, frameWidths, 0, count);
            frameWidthsTmp = null;

            byte[] frameHeightsTmp = frameHeights;
            frameHeights = new byte[count + 5];
            System.arraycopy(frameHeightsTmp, 0, frameHeights, 0, count);
            frameHeightsTmp = null;

            short[][] framesTmp = frames;
            frames = new short[count + 5][];

            for (i = 0; i < count; i++)
            {
                frames[i] = new short[framesTmp[i].length];
                System.arraycopy(framesTmp[i], 0, frames[i], 0, framesTmp[i].length);
            }
            framesTmp = null;
        }

        ids[cur] = (byte) imageId;

        images[cur] = image;

        //(offset markers) 0:x 1:y 2,3:offset in sheet 4:width 5:height

        frames[cur] = spriteFrames;

        // Index 4 of the table is the first frame's width, because frame 0 occupies indices 0 to
        // 5.
        frameWidths[cur] = (byte) frames[cur][4]; // width of the first frame
        frameHeights[cur] = (byte) frames[cur][5]; // height of the first frame

        // count grows only on append, not when a freed slot is reused.
        if (cur == count)
        {
            count++;
        }
    }

    /**
     * Remove the related frame of sprites from sprite's sprites array variable.
     */
    public static final void removeImage(int imageId)
    {
        int imageIndex = -1;

        try
        {
            int i;

            for (i = 0; i < count; i++)
            {
                if (imageId == ids[i])
                {
                    imageIndex = i;
                    break;
                }
            }
            // The slot is marked free but count stays the same, so addImage can refill it; the
            // catch absorbs the failure when no sheet was ever added.
            if (imageIndex != -1)
            {
                ids[imageIndex] = -1;
                images[imageIndex] = null;

                frameWidths[imageIndex] = 0;
                frameHeights[imageIndex] = 0;
                frames[imageIndex] = null;
            }
        }
        catch (Exception e)
        {
        }
    }

    /**
     * If no slot has this id, reset is skipped and every field keeps its Java default, including
     * active false and sheetIndex 0.
     */
    public Sprite(int imageId)
    {
        int i;

        for (i = 0; i < count; i++)
        {
            if (imageId == ids[i])
            {
                sheetIndex = i;
                reset();
                return;
            }
        }
    }

    /**
     * Switches sheets without touching animation or position; an unknown id leaves sheetIndex as
     * it was.
     */
    public final void selectSheet(int imageId)
    {
        int i;

        for (i = 0; i < count; i++)
        {
            if (imageId == ids[i])
            {
                sheetIndex = i;
                break;
            }
        }
    }

    private final void reset()
    {
        frame = 0;
        delay = 0;

        x = 0;
        y = 0;

        lockedFrame = false;
        counter = 0;
        paused = false;

        sequenceId = -1;
        sequencePos = 0;
        loop = false;

        sequenceLength = 0;
        speed = 0;
        active = true;
        finished = false;
        visible = true;
        startFrame = 0;

        elapsed = 0;
        offsetX = 0;
        state = 0;

        repeatCount = 0;
        anchor = 0;
        offsetY = 0;
        priority = 0;
        group = 0;
        alpha = 0;
        lastEvent = -1;
        scaled = false;
    }

    public final int getX()
    {
        if (frame < 99)
        {
            int xx = x;
            // The position is divided before the frame offset is added, as in getY.
            if (scaled)
                xx /= 100;

            // Example: x 50, first frame width 20, current width 16, x offset 3; unflipped gives
            // 53, flipped gives 50 + (20 - 16) - 3 = 51, so the offset is mirrored against the
            // first frame's width.
            int i = frame * 6;

            // view position added
            if (flipped)
                return xx + (frames[sheetIndex][4] - frames[sheetIndex][i + 4]) - frames[sheetIndex][i + 0];
            else
                return xx + frames[sheetIndex][i + 0];

        }
        else
        {
            return 0;
        }
    }

    public final int getY()
    {
        if (frame < 99)
        {
            int yy = y;

            if (scaled)
                yy /= 100;

            // Example: scaled with y 1234 gives 12, plus the frame's y offset; flipping does not
            // change the vertical offset.
            return yy + frames[sheetIndex][(frame * 6) + 1];
        }
        else
            return 0;
    }


    /**
     * Treats x and y as the frame's top-left corner and adds none of the table's offsets, unlike
     * paint.
     */
    public final void draw(Graphics g)
    {
        if (active)
        {
            if (frame < 99)
            {
                int xByFrame = x;
                int yByFrame = y;
                int i = (frame * 6);
                // The clip limits drawing to the frame rectangle and remains set on g after the
                // method returns.
                g.setClip(xByFrame, yByFrame, frames[sheetIndex][i + 4], frames[sheetIndex][i + 5]);
                int transform = javax.microedition.lcdui.game.Sprite.TRANS_NONE;
                if (flipped)
                {
                    transform = javax.microedition.lcdui.game.Sprite.TRANS_MIRROR;
                }
                // TRANS_MIRROR flips the source region horizontally, and with the TOP and LEFT
                // anchor it fills the same rectangle as the clip.
                g.drawRegion(images[sheetIndex],
                    frames[sheetIndex][i + 2],
                    frames[sheetIndex][i + 3],
                    frames[sheetIndex][i + 4],
                    frames[sheetIndex][i + 5],
                    transform,
                    xByFrame,
                    yByFrame,
                    Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /**
     * Draw the current frame data of sprites to screen.
     */
    public final void paint(Graphics g)
    {
        if (active)
        {
            if (frame < 99)
            {
                int xByFrame = x;
                int yByFrame = y;
                int i = (frame * 6);
                // The same offset rule as getX, applied to the unscaled x field.
                if (flipped)
                {
                    xByFrame = xByFrame + (frames[sheetIndex][4] - frames[sheetIndex][i + 4]) - frames[sheetIndex][i + 0];
                }
                else
                {
                    xByFrame = xByFrame + frames[sheetIndex][i + 0]; // view position added
                }
                yByFrame = yByFrame + frames[sheetIndex][i + 1]; // view position added
                g.setClip(xByFrame, yByFrame, frames[sheetIndex][i + 4], frames[sheetIndex][i + 5]);
                int transform = javax.microedition.lcdui.game.Sprite.TRANS_NONE;
                if (flipped)
                {
                    transform = javax.microedition.lcdui.game.Sprite.TRANS_MIRROR;
                }
                g.drawRegion(images[sheetIndex],
                    frames[sheetIndex][i + 2],
                    frames[sheetIndex][i + 3],
                    frames[sheetIndex][i + 4],
                    frames[sheetIndex][i + 5],
                    transform,
                    xByFrame,
                    yByFrame,
                    Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /**
     * The parameters hide the fields, so the sprite's stored x and y are not used or changed.
     */
    public final void paintAt(Graphics g, int x, int y)
    {
        if (active)
        {
            if (frame < 99)
            {

                int i = (frame * 6);
                if (flipped)
                {
                    x = x + (frames[sheetIndex][4] - frames[sheetIndex][i + 4]) - frames[sheetIndex][i + 0];
                }
                else
                {
                    x = x + frames[sheetIndex][i + 0]; // view position added
                }
                y = y + frames[sheetIndex][(frame * 6) + 1]; // view position added
                g.setClip(x, y, frames[sheetIndex][i + 4], frames[sheetIndex][i + 5]);
                int transform = javax.microedition.lcdui.game.Sprite.TRANS_NONE;
                if (flipped)
                {
                    transform = javax.microedition.lcdui.game.Sprite.TRANS_MIRROR;
                }
                g.drawRegion(images[sheetIndex],
                    frames[sheetIndex][i + 2],
                    frames[sheetIndex][i + 3],
                    frames[sheetIndex][i + 4],
                    frames[sheetIndex][i + 5],
                    transform,
                    x,
                    y,
                    Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /**
     * Set a new frame sequence. If the same sequence id is already set,
     * nothing changes. Without looping the sequence plays once.
     */
    public final void setSequence(int sequenceInfo, byte[] newSequence, int sequenceSize, boolean doesLoop)
    {
        // Passing the id already running returns early, so calling this on every update does not
        // restart the animation.
        if (sequenceInfo == sequenceId)
        {
            return;
        }
        loop = doesLoop;
        sequenceId = sequenceInfo;
        sequencePos = 0;
        sequence = newSequence;
        sequenceLength = (byte) sequenceSize;
    }

    public final void advanceFrame()
    {
        // Example with sequence {4,5,6}: calls set frame 4, 5, 6; with looping the fourth call
        // sets 4 again, and without looping it clears sequenceId and frame stays 6.
        if ((sequenceId != -1) && (sequencePos >= sequenceLength))
        {
            if (loop)
            {
                sequencePos = 0;
            }
            else
            {
                sequenceId = -1;
            }
        }
        if (sequenceId != -1)
        {
            frame = sequence[sequencePos];
            sequencePos++;
        }
    }

    public final int getFrameWidth()
    {
        int tmpFrame = frame;

        // A frame of 99 or more reports the size of frame 0 instead.
        if (frame >= 99)
        {
            tmpFrame = 0; // fall back to the first frame
        }

        return frames[sheetIndex][(tmpFrame * 6) + 4];
    }

    public final int getFrameHeight()
    {
        int tmpFrame = frame;

        if (frame >= 99)
        {
            tmpFrame = 0; // fall back to the first frame
        }

        return frames[sheetIndex][(tmpFrame * 6) + 5];
    }

    public final int getBottom()
    {
        // Uses the first frame's height, not the current frame's, so the bottom edge stays fixed
        // while the animation changes.
        return frameHeights[sheetIndex] + y; // bottom edge using the sheet's base height
    }

    public final int getScreenBottom()
    {
        return frameHeights[sheetIndex] + screenY; // bottom edge in screen coordinates


    }

    public final int getBaseHeight()
    {
        return frameHeights[sheetIndex]; // height of the sheet's first frame
    }

    /**
     * The screen and world setters keep x equal to screenX minus GameCanvas.viewX, so the two always
     * differ by the view offset.
     */
    public final void setScreenX(int xx)
    {
        // Example: with GameCanvas.viewX 30, setScreenX(100) stores screenX 100 and x 70.
        screenX = xx;
        x = screenX - GameCanvas.viewX;
    }

    public final void setScreenY(int yy)
    {
        screenY = yy;
        y = screenY - GameCanvas.viewY;
    }

    public final void setX(int xx)
    {
        x = xx;
        screenX = x + GameCanvas.viewX;
    }

    public final void setY(int yy)
    {
        y = yy;
        screenY = y + GameCanvas.viewY;
    }

    public final int getBaseWidth()
    {
        return frameWidths[sheetIndex]; // width of the sheet's first frame
    }

    /**
     * Only the array reference is dropped; sequenceId and sequencePos keep their values.
     */
    public final void releaseSequence()
    {
        sequence = null;
    }
}
