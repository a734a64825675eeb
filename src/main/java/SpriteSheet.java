import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Frames and animations cut out of one png. The layout comes from a .bin descriptor, big-endian,
 * every value a signed 16-bit number unless noted: a u16 module count and per module srcX, srcY,
 * width and height (rectangles in the png); a u16 frame count and per frame a u8 part count and
 * per part module, dx, dy; a u16 animation count and per animation a u8 step count and per step
 * frame, dx, dy.
 *
 * A frame places one or more modules relative to the point it is drawn at. Its key rectangle
 * (frameRect) is the rectangle of its first placement, its bounding box (getX .. getHeight) the
 * union of all placements. An animation is a list of steps, each a frame plus an offset; every
 * animation keeps its own current step.
 */
public class SpriteSheet
{
    /**
     * The tables stay empty until load, so draw and the lookups find no frame or animation rather
     * than a null.
     */
    private static final short[] NO_DATA = new short[0];

    private final String imageName;
    private final String binName;

    private Image image;

    private short[] modules = NO_DATA;
    private short[][] frames = new short[0][];
    private short[][] anims = new short[0][];
    private int[] currentStep = new int[0];
    /** True while an animation started by setAnimation steps by itself in drawAnimated. */
    private boolean[] selfRunning = new boolean[0];

    private final Random random = new Random();

    /** Remembers the png and the descriptor; nothing is read until load(). */
    public SpriteSheet(String imageName, String binName)
    {
        this.imageName = imageName;
        this.binName = binName;
    }

    /** Reads the descriptor and the png. */
    public void load()
    {
        this.readDescriptor();
        this.image = GameUtil.loadImage(this.imageName);
    }

    /** Frees the image. */
    public void release()
    {
        this.image = null;
    }

    private void readDescriptor()
    {
        try
        {
            DataInputStream data = new DataInputStream("".getClass().getResourceAsStream(this.binName));
            // Four shorts per module: srcX, srcY, width, height. Module m starts at m * 4.
            this.modules = new short[data.readUnsignedShort() * 4];
            for (int i = 0; i < this.modules.length; i++)
            {
                this.modules[i] = data.readShort();
            }
            this.frames = readLists(data);
            this.anims = readLists(data);
            // One step counter and one running flag per animation, sized once the count is known.
            this.currentStep = new int[this.anims.length];
            this.selfRunning = new boolean[this.anims.length];
            data.close();
        }
        catch (Exception e)
        {
            System.out.println("Exception while reading sprite:" + e);
        }
    }

    private static short[][] readLists(DataInputStream data) throws IOException
    {
        short[][] lists = new short[data.readUnsignedShort()][];
        for (int i = 0; i < lists.length; i++)
        {
            // Three shorts per entry: module, dx, dy for a frame part; frame, dx, dy for an
            // animation step.
            short[] list = new short[data.readUnsignedByte() * 3];
            for (int j = 0; j < list.length; j++)
            {
                list[j] = data.readShort();
            }
            lists[i] = list;
        }
        return lists;
    }

    /** Draws a frame with its origin at x, y. */
    public void draw(Graphics g, int frame, int x, int y)
    {
        // Nothing is drawn before load, after release, or for a frame id out of range. Module ids
        // inside a frame are not checked.
        if (this.image == null || frame < 0 || frame >= this.frames.length)
        {
            return;
        }
        short[] parts = this.frames[frame];
        for (int j = 0; j < parts.length; j += 3)
        {
            int m = parts[j] * 4;
            g.drawRegion(this.image, this.modules[m], this.modules[m + 1], this.modules[m + 2], this.modules[m + 3],
                    Sprite.TRANS_NONE, x + parts[j + 1], y + parts[j + 2], Graphics.TOP | Graphics.LEFT);
        }
    }

    /** Key rectangle of a frame relative to its origin, new on every call. */
    public int[] frameRect(int frame)
    {
        int[] rect = new int[4];
        // Returns all zeros for an unknown frame or one with no parts.
        if (frame < 0 || frame >= this.frames.length || this.frames[frame].length == 0)
        {
            return rect;
        }
        short[] parts = this.frames[frame];
        int m = parts[0] * 4;
        rect[0] = parts[1];
        rect[1] = parts[2];
        rect[2] = this.modules[m + 2];
        rect[3] = this.modules[m + 3];
        return rect;
    }

    private int[] boundingBox(int frame)
    {
        int[] box = new int[4];
        if (frame < 0 || frame >= this.frames.length)
        {
            return box;
        }
        short[] parts = this.frames[frame];
        // The first placement seeds all four edges, so offsets of either sign work. For example,
        // parts at (-4, 0) sized 10 x 8 and (2, 5) sized 6 x 6 give left -4, top 0, right 8,
        // bottom 11, so the box is -4, 0, 12, 11.
        boolean first = true;
        int left = 0;
        int top = 0;
        int right = 0;
        int bottom = 0;
        for (int j = 0; j < parts.length; j += 3)
        {
            int m = parts[j] * 4;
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

    /**
     * Each getter walks the whole frame again.
     */
    public int getX(int frame)
    {
        return boundingBox(frame)[0];
    }

    public int getY(int frame)
    {
        return boundingBox(frame)[1];
    }

    public int getWidth(int frame)
    {
        return boundingBox(frame)[2];
    }

    public int getHeight(int frame)
    {
        return boundingBox(frame)[3];
    }

    /** Width of a module, a rectangle of the png. */
    public int frameWidth(int module)
    {
        return this.modules[module * 4 + 2];
    }

    /** Height of a module. */
    public int imageHeight(int module)
    {
        return this.modules[module * 4 + 3];
    }

    private boolean isAnim(int anim)
    {
        return anim >= 0 && anim < this.anims.length && this.anims[anim].length > 0;
    }

    /** Draws the current step of an animation at x, y, plus the step's offset. */
    public void drawAnimated(Graphics g, int anim, int x, int y)
    {
        if (!isAnim(anim))
        {
            return;
        }
        // Step s starts at s * 3 in the step list.
        int s = this.currentStep[anim] * 3;
        short[] steps = this.anims[anim];
        draw(g, steps[s], x + steps[s + 1], y + steps[s + 2]);
        // The step advances after drawing. The last step is therefore drawn, then the flag drops
        // and the animation rests on that step.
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

    /** Restarts an animation as a one-shot that drawAnimated steps by itself. */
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

    /** Moves an animation to its next step; false when it is on its last step. */
    public boolean advance(int anim)
    {
        // The last step index is length / 3 - 1. With 4 steps, step 3 is the last, and advance
        // returns false there.
        if (isAnim(anim) && this.currentStep[anim] < this.anims[anim].length / 3 - 1)
        {
            this.currentStep[anim]++;
            return true;
        }
        return false;
    }

    /** Moves an animation to its next step, from the last back to the first. */
    public void updateAnimation(int anim)
    {
        if (isAnim(anim))
        {
            // Wraps around: with 4 steps, step 3 goes back to 0.
            this.currentStep[anim] = (this.currentStep[anim] + 1) % (this.anims[anim].length / 3);
        }
    }

    public int getFrame(int anim)
    {
        // Returns the current step index, not a frame id, and 0 for an unknown animation.
        return isAnim(anim) ? this.currentStep[anim] : 0;
    }

    public int getFrameCount(int anim)
    {
        return isAnim(anim) ? this.anims[anim].length / 3 : 0;
    }

    /** Frame id shown by a random one of the first count steps of an animation. */
    public int randomFrame(int anim, int count)
    {
        // count must be at least 1 for nextInt. A count beyond the step count can yield -1.
        return getPartIndex(anim, this.random.nextInt(count));
    }

    /** Frame id of a step of an animation, -1 if unknown. */
    public int getPartIndex(int anim, int step)
    {
        if (!isAnim(anim) || step < 0 || step >= this.anims[anim].length / 3)
        {
            return -1;
        }
        return this.anims[anim][step * 3];
    }

    public int getPartX(int anim, int step)
    {
        // Unlike getPartIndex, there is no range check here: the animation and the step must
        // exist.
        return this.anims[anim][step * 3 + 1];
    }

    public int getPartY(int anim, int step)
    {
        return this.anims[anim][step * 3 + 2];
    }

    /** Key rectangle of an animation's current step, moved by the step offset. */
    public int[] animRect(int anim)
    {
        int step = getFrame(anim);
        // frameRect returns a new array, so adding the step offset leaves the stored data
        // untouched.
        int[] rect = frameRect(getPartIndex(anim, step));
        rect[0] += getPartX(anim, step);
        rect[1] += getPartY(anim, step);
        return rect;
    }
}
