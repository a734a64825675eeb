import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A font drawn from glyph rectangles cut out of one png. The .bin descriptor (big-endian) holds
 * a u8 line height, a u16 glyph count and per glyph u16 char, s16 srcX, s16 srcY, u8 width and
 * u8 height. Palette 0 is the png as it is; mapColors adds palette 1 by recolouring it, and
 * setStyle picks the palette that drawString and drawWrapped use. Characters without a glyph
 * (the space among them) advance by the space width and draw nothing.
 */
public final class BitmapFont
{
    /** Colour components within this distance of a source colour count as that colour. */
    private static final int COLOR_TOLERANCE = 8;

    /** Glyph index per character code 0..255, -1 when the font has no glyph for it. */
    private final int[] glyphOf = new int[256];
    private short[] glyphX;
    private short[] glyphY;
    private short[] glyphW;
    private short[] glyphH;

    private int lineHeight;
    /** Advance of a space or of any character without a glyph, in pixels. */
    private final int spaceWidth;
    /** Gap between two glyphs of a line, and between two lines of wrapped text. */
    private final int charGap;

    private Image[] palettes = new Image[2];
    private int currentPalette;

    public BitmapFont(String imageName, String binName, byte spaceWidth, byte charGap)
    {
        this.spaceWidth = spaceWidth;
        this.charGap = charGap;
        // Every code starts as "no glyph", so codes the descriptor leaves out advance by
        // spaceWidth. This has to run before readDescriptor fills in the listed codes.
        for (int i = 0; i < this.glyphOf.length; i++)
        {
            this.glyphOf[i] = -1;
        }
        this.readDescriptor(binName);
        this.palettes[0] = GameUtil.loadImage(imageName);
    }

    private void readDescriptor(String binName)
    {
        try
        {
            // Resource names resolve from the root of the class path, so they begin with "/", as
            // in "/whitefont.bin".
            DataInputStream data = new DataInputStream("".getClass().getResourceAsStream(binName));
            this.lineHeight = data.readUnsignedByte();
            int count = data.readUnsignedShort();
            this.glyphX = new short[count];
            this.glyphY = new short[count];
            this.glyphW = new short[count];
            this.glyphH = new short[count];
            for (int i = 0; i < count; i++)
            {
                // Character codes must be below 256. A code listed twice ends up on its later
                // glyph.
                this.glyphOf[data.readUnsignedShort()] = i;
                this.glyphX[i] = data.readShort();
                this.glyphY[i] = data.readShort();
                // Sizes are read unsigned (0..255) and fit a short without turning negative.
                this.glyphW[i] = (short) data.readUnsignedByte();
                this.glyphH[i] = (short) data.readUnsignedByte();
            }
            data.close();
        }
        catch (Exception e)
        {
            System.out.println("Exception while reading font:" + e);
        }
    }

    /**
     * Makes palette 1: a copy of the glyph image in which every pixel near from[k] takes the RGB
     * of to[k] (its alpha is kept). Colours are ARGB; -2 (0xFFFFFFFE) also matches pure white.
     *
     * @return the new palette's index for setStyle
     */
    public int mapColors(int[] from, int[] to)
    {
        Image source = this.palettes[0];
        int w = source.getWidth();
        int h = source.getHeight();
        int[] pixels = new int[w * h];
        source.getRGB(pixels, 0, w, 0, 0, w, h);
        for (int p = 0; p < pixels.length; p++)
        {
            int argb = pixels[p];
            // Fully transparent pixels stay as they are, whatever RGB they hold.
            if ((argb >>> 24) == 0)
            {
                continue;
            }
            // The first from entry within tolerance wins. to needs at least as many entries as
            // from.
            for (int k = 0; k < from.length; k++)
            {
                if (isNear(argb, from[k]))
                {
                    pixels[p] = (argb & 0xFF000000) | (to[k] & 0x00FFFFFF);
                    break;
                }
            }
        }
        // A second call replaces palette 1, so there is never more than one recoloured palette.
        this.palettes[1] = Image.createRGBImage(pixels, w, h, true);
        return 1;
    }

    private static boolean isNear(int a, int b)
    {
        // Checks blue, green and red (shifts 0, 8, 16) and ignores alpha. 0xFFFFFFFE against
        // 0xFFFFFFFF differs by 1 in blue only, so the two match.
        for (int shift = 0; shift <= 16; shift += 8)
        {
            // For example, 0x80 against 0x88 differs by 8 and still counts as near; 0x80 against
            // 0x89 does not.
            int d = ((a >> shift) & 0xFF) - ((b >> shift) & 0xFF);
            if (d > COLOR_TOLERANCE || d < -COLOR_TOLERANCE)
            {
                return false;
            }
        }
        return true;
    }

    /** Selects the palette for the following draws: 0 is the png's own colours, 1 mapColors'. */
    public void setStyle(int palette)
    {
        this.currentPalette = palette;
    }

    /** Line height in pixels, without any gap. */
    public int getHeight()
    {
        return this.lineHeight;
    }

    /** Width in pixels of text drawn on one line: glyph advances plus the gaps between them. */
    public int getWidth(String text)
    {
        int length = text.length();
        if (length == 0)
        {
            return 0;
        }
        int width = 0;
        for (int i = 0; i < length; i++)
        {
            // Every character must be below 256 to index glyphOf.
            width += this.advance(this.glyphOf[text.charAt(i)]);
        }
        // The gap comes only between glyphs. "AB" with widths 5 and 6 and a gap of 2 is 5 + 6 + 2
        // = 13 pixels wide.
        return width + (length - 1) * this.charGap;
    }

    private int advance(int glyph)
    {
        return glyph < 0 ? this.spaceWidth : this.glyphW[glyph];
    }

    /**
     * Draws one line of text with the current palette. The anchor is a Graphics anchor: LEFT or
     * HCENTER with TOP, VCENTER or BOTTOM.
     */
    public void drawString(Graphics g, String text, int x, int y, int anchor)
    {
        if ((anchor & Graphics.HCENTER) != 0)
        {
            // Half the width, rounded down for an odd width.
            x -= this.getWidth(text) >> 1;
        }
        if ((anchor & Graphics.VCENTER) != 0)
        {
            y -= this.lineHeight >> 1;
        }
        else if ((anchor & Graphics.BOTTOM) != 0)
        {
            y -= this.lineHeight;
        }

        // Palette 1 exists only after mapColors, so setStyle(1) must follow it.
        Image image = this.palettes[this.currentPalette];
        int length = text.length();
        for (int i = 0; i < length; i++)
        {
            int glyph = this.glyphOf[text.charAt(i)];
            if (glyph >= 0)
            {
                g.drawRegion(image, this.glyphX[glyph], this.glyphY[glyph], this.glyphW[glyph], this.glyphH[glyph],
                        Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
            }
            // Characters without a glyph still move x, which is how spaces separate words.
            x += this.advance(glyph) + this.charGap;
        }
    }

    /**
     * Draws text broken at spaces into lines no wider than width, lineHeight + gap apart. The
     * anchor places the whole block (VCENTER centres it on y); its horizontal part applies to
     * each line.
     */
    public void drawWrapped(Graphics g, String text, int x, int y, int anchor, int width)
    {
        Vector lines = new Vector();
        String line = null;
        int length = text.length();
        int pos = 0;
        // A word that does not fit ends the current line without moving pos, so the same word is
        // tried again on an empty line. An empty line takes any word, so a word wider than width
        // still gets a line of its own and the loop always moves on. Two spaces in a row give an
        // empty word.
        while (pos < length)
        {
            int end = text.indexOf(' ', pos);
            if (end < 0)
            {
                end = length;
            }
            String word = text.substring(pos, end);
            String candidate = line == null ? word : line + " " + word;
            if (line == null || this.getWidth(candidate) <= width)
            {
                line = candidate;
                // Skips the space. For the last word, end + 1 goes past length and ends the loop.
                pos = end + 1;
            }
            else
            {
                lines.addElement(line);
                line = null;
            }
        }
        if (line != null)
        {
            lines.addElement(line);
        }

        // Empty text gives no lines and draws nothing.
        int count = lines.size();
        int pitch = this.lineHeight + this.charGap;
        if ((anchor & Graphics.VCENTER) != 0)
        {
            // The block is count lines tall minus the trailing gap. 3 lines of height 10 with gap
            // 2 are 3 * 12 - 2 = 34 tall, so y moves up 17. Any other vertical anchor puts the
            // first line's top at y.
            y -= (count * pitch - this.charGap) >> 1;
        }
        for (int i = 0; i < count; i++)
        {
            // Only the horizontal part of the anchor is passed on, with TOP, so each line is
            // placed by its own top.
            this.drawString(g, (String) lines.elementAt(i), x, y + i * pitch, (anchor & Graphics.HCENTER) | Graphics.TOP);
        }
    }
}
