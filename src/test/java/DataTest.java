/*
 * Draws a wrapped sentence with the white font onto a black image, then scans every lit pixel to
 * check that the text stays within the wrap width and forms a block of several lines centred on
 * the anchor point.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.junit.Test;
import org.junit.runner.RunWith;

/** What the help pages and hints rest on: the menu font wraps text within its width. */
@RunWith(MicroEmuRunner.class)
public class DataTest {
    @Test public void wrappedTextStaysInItsWidth() {
        BitmapFont font = new BitmapFont("/whitefont.png", "/whitefont.bin", (byte) 6, (byte) 2);
        Image img = Image.createImage(640, 360);
        Graphics g = img.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, 640, 360);
        // Anchor 3 is HCENTER | VCENTER, so each line is centred on x 320 and is at most 120
        // pixels wide, which keeps ink within x 260..379.
        font.drawWrapped(g, "SERVE THE BALL INTO THE BOX ACROSS THE NET", 320, 180, 3, 120);
        int[] px = new int[640 * 360];
        img.getRGB(px, 0, 640, 0, 0, 640, 360);
        int top = 360, bottom = 0;
        for (int y = 0; y < 360; y++)
            for (int x = 0; x < 640; x++)
                if ((px[y * 640 + x] & 0xFFFFFF) != 0) {
                    assertTrue("x " + x, x >= 260 && x < 380);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
        assertTrue("several lines", bottom - top > 2 * font.getHeight());
        // Holds only if VCENTER shifts the whole block of lines, not each line, onto y 180.
        assertTrue("centred on y", Math.abs((top + bottom) / 2 - 180) <= font.getHeight());
    }
}
