import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A font drawn from glyph rectangles cut out of one png. The rectangles come from a .bin
 * descriptor (big-endian):
 *
 * <pre>
 * u8  lineHeight
 * u16 glyphCount
 * glyphCount x { u16 char, s16 srcX, s16 srcY, u8 width, u8 height }
 * </pre>
 *
 * Palette 0 is the png as it is. mapColors adds further palettes by recolouring the png's pixels,
 * and setStyle picks the palette that drawString and drawWrapped use. Characters without a glyph
 * (the space among them) advance by the space width and draw nothing; a missing lower-case letter
 * falls back to its upper-case glyph.
 */
public final class BitmapFont
{
    /** Colour components within this distance of a source colour count as that colour. */
    private static final int COLOR_TOLERANCE = 8;

    private static final int H_MASK = Graphics.LEFT | Graphics.HCENTER | Graphics.RIGHT;

    /** Glyph index per character code 0..255, -1 when the font has no glyph for it. */
    private final int[] glyphOf = new int[256];
    private short[] glyphX = new short[0];
    private short[] glyphY = new short[0];
    private short[] glyphW = new short[0];
    private short[] glyphH = new short[0];

    private int lineHeight;
    /** Advance of a space or of any character without a glyph, in pixels. */
    private final int spaceWidth;
    /** Gap between two glyphs of a line, and between two lines of wrapped text. */
    private final int charGap;

    private Image[] palettes = new Image[4];
    private int paletteCount;
    private int currentPalette;

    /**
     * Loads the glyph image and its descriptor.
     *
     * @param imageName  resource name of the glyph png, e.g. "/whitefont.png"
     * @param binName    resource name of the descriptor, e.g. "/whitefont.bin"
     * @param spaceWidth advance in pixels of a space (and of unknown characters)
     * @param charGap    pixels between glyphs, also the extra gap between wrapped lines
     */
    public BitmapFont(String imageName, String binName, byte spaceWidth, byte charGap)
    {
        this.spaceWidth = spaceWidth;
        this.charGap = charGap;
        for (int i = 0; i < this.glyphOf.length; i++)
        {
            this.glyphOf[i] = -1;
        }
        // Without a descriptor the layouts still get a sensible line height.
        this.lineHeight = Font.getDefaultFont().getHeight();
        this.readDescriptor(binName);

        this.palettes[0] = GameUtil.loadImage(imageName);
        this.paletteCount = 1;
        this.currentPalette = 0;
    }

    private void readDescriptor(String binName)
    {
        InputStream in = "".getClass().getResourceAsStream(binName);
        if (in == null)
        {
            System.out.println("BitmapFont: missing " + binName);
            return;
        }
        DataInputStream data = new DataInputStream(in);
        try
        {
            int height = data.readUnsignedByte();
            int count = data.readUnsignedShort();
            short[] xs = new short[count];
            short[] ys = new short[count];
            short[] ws = new short[count];
            short[] hs = new short[count];
            for (int i = 0; i < count; i++)
            {
                int c = data.readUnsignedShort();
                xs[i] = data.readShort();
                ys[i] = data.readShort();
                ws[i] = (short) data.readUnsignedByte();
                hs[i] = (short) data.readUnsignedByte();
                if (c < this.glyphOf.length)
                {
                    this.glyphOf[c] = i;
                }
            }
            this.lineHeight = height;
            this.glyphX = xs;
            this.glyphY = ys;
            this.glyphW = ws;
            this.glyphH = hs;
        }
        catch (IOException exception)
        {
            System.out.println("BitmapFont: bad descriptor " + binName + " " + exception);
            for (int i = 0; i < this.glyphOf.length; i++)
            {
                this.glyphOf[i] = -1;
            }
        }
        finally
        {
            try
            {
                data.close();
            }
            catch (IOException ignored)
            {
            }
        }
    }

    /**
     * Adds a palette: a copy of the glyph image in which every pixel near from[k] takes the RGB of
     * to[k] (its alpha is kept). Colours are ARGB; -2 (0xFFFFFFFE) also matches pure white.
     *
     * @return the new palette's index for setStyle, or -1 when there is no image to recolour
     */
    public int mapColors(int[] from, int[] to)
    {
        Image source = this.palettes[0];
        if (source == null || from == null || to == null)
        {
            return -1;
        }
        int w = source.getWidth();
        int h = source.getHeight();
        int[] pixels = new int[w * h];
        source.getRGB(pixels, 0, w, 0, 0, w, h);
        int pairs = Math.min(from.length, to.length);
        for (int p = 0; p < pixels.length; p++)
        {
            int argb = pixels[p];
            if ((argb >>> 24) == 0)
            {
                continue;
            }
            for (int k = 0; k < pairs; k++)
            {
                if (isNear(argb, from[k]))
                {
                    pixels[p] = (argb & 0xFF000000) | (to[k] & 0x00FFFFFF);
                    break;
                }
            }
        }
        if (this.paletteCount == this.palettes.length)
        {
            Image[] grown = new Image[this.paletteCount * 2];
            System.arraycopy(this.palettes, 0, grown, 0, this.paletteCount);
            this.palettes = grown;
        }
        this.palettes[this.paletteCount] = Image.createRGBImage(pixels, w, h, true);
        return this.paletteCount++;
    }

    private static boolean isNear(int a, int b)
    {
        for (int shift = 0; shift <= 16; shift += 8)
        {
            int d = ((a >> shift) & 0xFF) - ((b >> shift) & 0xFF);
            if (d > COLOR_TOLERANCE || d < -COLOR_TOLERANCE)
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Selects the palette for the following draws: 0 is the png's own colours, 1.. are those made
     * by mapColors. An index the font does not have selects palette 0.
     */
    public void setStyle(int palette)
    {
        if (palette > 0 && palette < this.paletteCount && this.palettes[palette] != null)
        {
            this.currentPalette = palette;
        }
        else
        {
            this.currentPalette = 0;
        }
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
            width += this.advance(this.glyphFor(text.charAt(i)));
        }
        return width + (length - 1) * this.charGap;
    }

    private int glyphFor(char c)
    {
        int glyph = c < this.glyphOf.length ? this.glyphOf[c] : -1;
        if (glyph < 0 && c >= 'a' && c <= 'z')
        {
            glyph = this.glyphOf[c - 'a' + 'A'];
        }
        return glyph;
    }

    private int advance(int glyph)
    {
        return glyph < 0 ? this.spaceWidth : this.glyphW[glyph];
    }

    /**
     * Draws one line of text with the current palette. The anchor is a Graphics anchor: LEFT,
     * HCENTER or RIGHT with TOP, VCENTER or BOTTOM (BASELINE counts as BOTTOM).
     */
    public void drawString(Graphics g, String text, int x, int y, int anchor)
    {
        if ((anchor & Graphics.HCENTER) != 0)
        {
            x -= this.getWidth(text) >> 1;
        }
        else if ((anchor & Graphics.RIGHT) != 0)
        {
            x -= this.getWidth(text);
        }
        if ((anchor & Graphics.VCENTER) != 0)
        {
            y -= this.lineHeight >> 1;
        }
        else if ((anchor & (Graphics.BOTTOM | Graphics.BASELINE)) != 0)
        {
            y -= this.lineHeight;
        }

        Image image = this.palettes[this.currentPalette];
        int imageW = image == null ? 0 : image.getWidth();
        int imageH = image == null ? 0 : image.getHeight();
        int length = text.length();
        for (int i = 0; i < length; i++)
        {
            int glyph = this.glyphFor(text.charAt(i));
            if (glyph >= 0 && image != null)
            {
                int sx = this.glyphX[glyph];
                int sy = this.glyphY[glyph];
                // drawRegion throws for a source outside the image, so clip the rect to it.
                int w = Math.min(this.glyphW[glyph], imageW - sx);
                int h = Math.min(this.glyphH[glyph], imageH - sy);
                if (sx >= 0 && sy >= 0 && w > 0 && h > 0)
                {
                    g.drawRegion(image, sx, sy, w, h, Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
                }
            }
            x += this.advance(glyph) + this.charGap;
        }
    }

    /**
     * Draws text broken into lines no wider than width: at spaces, at '\n', and inside a word
     * that alone is wider. Lines are lineHeight + gap apart. The anchor places the whole block
     * (VCENTER centres it on y, BOTTOM ends it at y); its horizontal part applies to each line.
     */
    public void drawWrapped(Graphics g, String text, int x, int y, int anchor, int width)
    {
        Vector lines = new Vector();
        int start = 0;
        int length = text.length();
        while (start <= length)
        {
            int end = text.indexOf('\n', start);
            if (end < 0)
            {
                end = length;
            }
            this.wrapParagraph(text.substring(start, end), width, lines);
            start = end + 1;
        }

        int count = lines.size();
        int pitch = this.lineHeight + this.charGap;
        int total = count * pitch - this.charGap;
        if ((anchor & Graphics.VCENTER) != 0)
        {
            y -= total >> 1;
        }
        else if ((anchor & (Graphics.BOTTOM | Graphics.BASELINE)) != 0)
        {
            y -= total;
        }
        int lineAnchor = anchor & H_MASK;
        if (lineAnchor == 0)
        {
            lineAnchor = Graphics.LEFT;
        }
        for (int i = 0; i < count; i++)
        {
            this.drawString(g, (String) lines.elementAt(i), x, y + i * pitch, lineAnchor | Graphics.TOP);
        }
    }

    /** Greedy word wrap of one paragraph (no '\n') into lines; adds at least one line. */
    private void wrapParagraph(String paragraph, int width, Vector lines)
    {
        int before = lines.size();
        String line = null;
        int length = paragraph.length();
        int pos = 0;
        while (pos < length)
        {
            int end = paragraph.indexOf(' ', pos);
            if (end < 0)
            {
                end = length;
            }
            String word = paragraph.substring(pos, end);
            if (line == null)
            {
                if (word.length() == 0)
                {
                    // Spaces at the start of a line are dropped.
                    pos = end + 1;
                    continue;
                }
                if (this.getWidth(word) <= width)
                {
                    line = word;
                    pos = end + 1;
                    continue;
                }
                // The word alone is too wide: cut the longest head that fits (at least one
                // character) and go on with the rest of it.
                int cut = 1;
                while (cut < word.length() && this.getWidth(word.substring(0, cut + 1)) <= width)
                {
                    cut++;
                }
                lines.addElement(word.substring(0, cut));
                pos += cut;
                continue;
            }
            String candidate = line + " " + word;
            if (this.getWidth(candidate) <= width)
            {
                line = candidate;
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
        if (lines.size() == before)
        {
            lines.addElement("");
        }
    }
}
