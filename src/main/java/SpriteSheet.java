import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Frames and animations cut out of one png. The layout comes from a .bin descriptor
 * (big-endian, every value a signed 16-bit number unless noted):
 *
 * <pre>
 * u16 moduleCount ; moduleCount x { srcX, srcY, width, height }        rectangles in the png
 * u16 frameCount  ; frameCount  x { u8 partCount ; partCount x { module, dx, dy } }
 * u16 animCount   ; animCount   x { u8 stepCount ; stepCount x { frame, dx, dy } }
 * </pre>
 *
 * A frame places one or more modules relative to the point it is drawn at. Its key rectangle
 * (frameRect) is the rectangle of its first placement, its bounding box (getX .. getHeight) the
 * union of all placements. An animation is a list of steps, each a frame plus an offset; every
 * animation keeps its own current step.
 *
 * Ids outside the descriptor never throw: draws do nothing, rectangles are {0, 0, 0, 0}, sizes
 * are 0 and advance returns false. Without the png every draw does nothing while the geometry
 * still works.
 */
public class SpriteSheet
{
    private static final short[] NO_DATA = new short[0];

    private final String imageName;
    private final String binName;
    private boolean loaded;

    private Image image;

    /** Four values per module: srcX, srcY, width, height. */
    private short[] modules = NO_DATA;

    /** Per frame, three values per placement: module, dx, dy. */
    private short[][] frames = new short[0][];

    /** Per animation, three values per step: frame, dx, dy. */
    private short[][] anims = new short[0][];

    /** Current step of every animation. */
    private int[] currentStep = new int[0];

    /**
     * True while an animation started by setAnimation runs by itself: drawAnimated steps it
     * after drawing, until its last step.
     */
    private boolean[] selfRunning = new boolean[0];

    private final Random random = new Random();

    /**
     * Remembers the resources; nothing is read until load().
     *
     * @param imageName resource name of the png, e.g. "/menu.png"
     * @param binName   resource name of the descriptor, e.g. "/menu.bin"
     */
    public SpriteSheet(String imageName, String binName)
    {
        this.imageName = imageName;
        this.binName = binName;
    }

    /**
     * Reads the descriptor and the png. Calling it again on a loaded sheet does nothing.
     */
    public void load()
    {
        if (this.loaded)
        {
            return;
        }
        this.loaded = true;
        this.readDescriptor();
        this.image = GameUtil.loadImage(this.imageName);
    }

    /**
     * Frees the image and the layout; the sheet then behaves like an empty one until load() is
     * called again.
     */
    public void release()
    {
        this.loaded = false;
        this.image = null;
        this.modules = NO_DATA;
        this.frames = new short[0][];
        this.anims = new short[0][];
        this.currentStep = new int[0];
        this.selfRunning = new boolean[0];
    }

    private void readDescriptor()
    {
        InputStream in = "".getClass().getResourceAsStream(this.binName);
        if (in == null)
        {
            System.out.println("SpriteSheet: missing " + this.binName);
            return;
        }
        DataInputStream data = new DataInputStream(in);
        try
        {
            int count = data.readUnsignedShort();
            short[] readModules = new short[count * 4];
            for (int i = 0; i < readModules.length; i++)
            {
                readModules[i] = data.readShort();
            }
            short[][] readFrames = readLists(data);
            short[][] readAnims = readLists(data);
            // Only a complete descriptor replaces the empty layout.
            this.modules = readModules;
            this.frames = readFrames;
            this.anims = readAnims;
            this.currentStep = new int[readAnims.length];
            this.selfRunning = new boolean[readAnims.length];
        }
        catch (IOException exception)
        {
            System.out.println("SpriteSheet: bad " + this.binName + " " + exception);
        }
        finally
        {
            try
            {
                data.close();
            }
            catch (IOException exception)
            {
                // nothing left to free
            }
        }
    }

    /**
     * Reads a u16 count of lists, each a u8 entry count followed by three s16 values per entry.
     */
    private static short[][] readLists(DataInputStream data) throws IOException
    {
        short[][] lists = new short[data.readUnsignedShort()][];
        for (int i = 0; i < lists.length; i++)
        {
            short[] list = new short[data.readUnsignedByte() * 3];
            for (int j = 0; j < list.length; j++)
            {
                list[j] = data.readShort();
            }
            lists[i] = list;
        }
        return lists;
    }

    // ------------------------------------------------------------------ frames

    /**
     * Draws frame {@code frame} with its origin at x, y.
     */
    public void draw(Graphics g, int frame, int x, int y)
    {
        if (this.image == null || frame < 0 || frame >= this.frames.length)
        {
            return;
        }
        short[] parts = this.frames[frame];
        int imageWidth = this.image.getWidth();
        int imageHeight = this.image.getHeight();
        for (int j = 0; j < parts.length; j += 3)
        {
            int m = parts[j] * 4;
            if (m < 0 || m >= this.modules.length)
            {
                continue;
            }
            int sx = this.modules[m];
            int sy = this.modules[m + 1];
            // drawRegion throws when the source leaves the image, so the region is clipped.
            int w = Math.min(this.modules[m + 2], imageWidth - sx);
            int h = Math.min(this.modules[m + 3], imageHeight - sy);
            if (sx >= 0 && sy >= 0 && w > 0 && h > 0)
            {
                g.drawRegion(this.image, sx, sy, w, h, Sprite.TRANS_NONE, x + parts[j + 1],
                        y + parts[j + 2], Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /**
     * Key rectangle of a frame, relative to its draw origin: the rectangle of its first
     * placement. The array is new on every call, so callers may move or keep it.
     */
    public int[] frameRect(int frame)
    {
        int[] rect = new int[4];
        if (frame < 0 || frame >= this.frames.length || this.frames[frame].length == 0)
        {
            return rect;
        }
        short[] parts = this.frames[frame];
        int m = parts[0] * 4;
        if (m < 0 || m >= this.modules.length)
        {
            return rect;
        }
        rect[0] = parts[1];
        rect[1] = parts[2];
        rect[2] = this.modules[m + 2];
        rect[3] = this.modules[m + 3];
        return rect;
    }

    /**
     * Bounding box of all placements of a frame, relative to its draw origin; {0, 0, 0, 0} for
     * an empty or unknown frame.
     */
    private int[] boundingBox(int frame)
    {
        int[] box = new int[4];
        if (frame < 0 || frame >= this.frames.length)
        {
            return box;
        }
        short[] parts = this.frames[frame];
        boolean first = true;
        int left = 0;
        int top = 0;
        int right = 0;
        int bottom = 0;
        for (int j = 0; j < parts.length; j += 3)
        {
            int m = parts[j] * 4;
            if (m < 0 || m >= this.modules.length)
            {
                continue;
            }
            int x0 = parts[j + 1];
            int y0 = parts[j + 2];
            int x1 = x0 + this.modules[m + 2];
            int y1 = y0 + this.modules[m + 3];
            if (first || x0 < left)
            {
                left = x0;
            }
            if (first || y0 < top)
            {
                top = y0;
            }
            if (first || x1 > right)
            {
                right = x1;
            }
            if (first || y1 > bottom)
            {
                bottom = y1;
            }
            first = false;
        }
        box[0] = left;
        box[1] = top;
        box[2] = right - left;
        box[3] = bottom - top;
        return box;
    }

    /** Left edge of the frame's bounding box. */
    public int getX(int frame)
    {
        return boundingBox(frame)[0];
    }

    /** Top edge of the frame's bounding box. */
    public int getY(int frame)
    {
        return boundingBox(frame)[1];
    }

    /** Width of the frame's bounding box. */
    public int getWidth(int frame)
    {
        return boundingBox(frame)[2];
    }

    /** Height of the frame's bounding box. */
    public int getHeight(int frame)
    {
        return boundingBox(frame)[3];
    }

    // ----------------------------------------------------------------- modules

    /** Width of module {@code module} (a rectangle of the png), 0 if unknown. */
    public int frameWidth(int module)
    {
        int m = module * 4;
        return (m < 0 || m >= this.modules.length) ? 0 : this.modules[m + 2];
    }

    /** Height of module {@code module} (a rectangle of the png), 0 if unknown. */
    public int imageHeight(int module)
    {
        int m = module * 4;
        return (m < 0 || m >= this.modules.length) ? 0 : this.modules[m + 3];
    }

    // -------------------------------------------------------------- animations

    private boolean isAnim(int anim)
    {
        return anim >= 0 && anim < this.anims.length && this.anims[anim].length > 0;
    }

    /**
     * Draws the current step of an animation at x, y (step offset added). An animation started
     * with setAnimation then moves on one step, and stops running at its last step.
     */
    public void drawAnimated(Graphics g, int anim, int x, int y)
    {
        if (!isAnim(anim))
        {
            return;
        }
        int s = this.currentStep[anim] * 3;
        short[] steps = this.anims[anim];
        draw(g, steps[s], x + steps[s + 1], y + steps[s + 2]);
        if (this.selfRunning[anim] && !advance(anim))
        {
            this.selfRunning[anim] = false;
        }
    }

    /** Puts an animation back on its first step. */
    public void resetAnimation(int anim)
    {
        if (isAnim(anim))
        {
            this.currentStep[anim] = 0;
            this.selfRunning[anim] = false;
        }
    }

    /**
     * Restarts an animation as a one-shot that drawAnimated steps by itself; isAnimating tells
     * when it has ended.
     */
    public void setAnimation(int anim)
    {
        resetAnimation(anim);
        if (isAnim(anim))
        {
            this.selfRunning[anim] = true;
        }
    }

    /** True while an animation started by setAnimation has not reached its last step. */
    public boolean isAnimating(int anim)
    {
        return isAnim(anim) && this.selfRunning[anim];
    }

    /**
     * One-shot step: moves an animation to its next step. Returns false, and stays put, when it
     * already is on its last step (or the id is unknown).
     */
    public boolean advance(int anim)
    {
        if (isAnim(anim) && this.currentStep[anim] < this.anims[anim].length / 3 - 1)
        {
            this.currentStep[anim]++;
            return true;
        }
        return false;
    }

    /** Looping step: moves an animation to its next step, from the last back to the first. */
    public void updateAnimation(int anim)
    {
        if (isAnim(anim))
        {
            this.currentStep[anim] = (this.currentStep[anim] + 1) % (this.anims[anim].length / 3);
        }
    }

    /** Index of the current step of an animation, 0 if unknown. */
    public int getFrame(int anim)
    {
        return isAnim(anim) ? this.currentStep[anim] : 0;
    }

    /** Number of steps of an animation, 0 if unknown. */
    public int getFrameCount(int anim)
    {
        return isAnim(anim) ? this.anims[anim].length / 3 : 0;
    }

    /**
     * Frame id shown by a random one of the first {@code count} steps of an animation; 0 if the
     * animation is unknown or count is not positive.
     */
    public int randomFrame(int anim, int count)
    {
        int steps = getFrameCount(anim);
        if (steps == 0 || count <= 0)
        {
            return 0;
        }
        if (count > steps)
        {
            count = steps;
        }
        return getPartIndex(anim, this.random.nextInt(count));
    }

    /** Frame id of step {@code step} of an animation, -1 if unknown. */
    public int getPartIndex(int anim, int step)
    {
        if (!isAnim(anim) || step < 0 || step >= this.anims[anim].length / 3)
        {
            return -1;
        }
        return this.anims[anim][step * 3];
    }

    /** Horizontal offset of step {@code step} of an animation, 0 if unknown. */
    public int getPartX(int anim, int step)
    {
        if (getPartIndex(anim, step) < 0)
        {
            return 0;
        }
        return this.anims[anim][step * 3 + 1];
    }

    /** Vertical offset of step {@code step} of an animation, 0 if unknown. */
    public int getPartY(int anim, int step)
    {
        if (getPartIndex(anim, step) < 0)
        {
            return 0;
        }
        return this.anims[anim][step * 3 + 2];
    }

    /**
     * Key rectangle of an animation's current step: the frame's key rectangle moved by the step
     * offset. New on every call; {0, 0, 0, 0} for an unknown animation.
     */
    public int[] animRect(int anim)
    {
        int step = getFrame(anim);
        int[] rect = frameRect(getPartIndex(anim, step));
        rect[0] += getPartX(anim, step);
        rect[1] += getPartY(anim, step);
        return rect;
    }
}
