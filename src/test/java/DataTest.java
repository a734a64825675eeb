import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** What the screens rest on: the saved slots, and the font and sprite geometry of the layouts. */
@RunWith(MicroEmuRunner.class)
public class DataTest {
    @Before public void freshStore() throws Exception {
        String[] names = RecordStore.listRecordStores();
        for (int i = 0; names != null && i < names.length; i++) RecordStore.deleteRecordStore(names[i]);
    }

    @Test public void slotsDefaultToNoTournamentAndPersistWhenFlushed() {
        SaveData save = new SaveData();
        save.open();
        save.load();
        assertEquals(0, SaveData.read((byte) 2));
        for (int slot = 10; slot <= 17; slot++) assertEquals(-1, SaveData.read((byte) slot));
        SaveData.write((byte) 4, (byte) 1);
        SaveData.write((byte) 10, (byte) 7);
        save.close(); // not flushed: lost
        save.open();
        save.load();
        assertEquals(0, SaveData.read((byte) 4));
        SaveData.write((byte) 4, (byte) 1);
        SaveData.write((byte) 17, (byte) 3);
        save.flush();
        save.close();
        SaveData again = new SaveData();
        again.open();
        again.load();
        assertEquals(1, SaveData.read((byte) 4));
        assertEquals(3, SaveData.read((byte) 17));
        assertEquals(-1, SaveData.read((byte) 10));
        again.close();
    }

    @Test public void fontWidthsAddTheGlyphsAndWrappedTextStaysInItsWidth() {
        BitmapFont font = new BitmapFont("/whitefont.png", "/whitefont.bin", (byte) 6, (byte) 2);
        int a = font.getWidth("A");
        assertTrue(a > 0);
        assertEquals(2 * a + 2, font.getWidth("AA"));
        assertEquals(2 * a + 6 + 2 * 2, font.getWidth("A A"));
        Image img = Image.createImage(640, 360);
        Graphics g = img.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, 640, 360);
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
        assertTrue("centred on y", Math.abs((top + bottom) / 2 - 180) <= font.getHeight());
    }

    @Test public void menuFontPaletteOneIsTheMappedGreen() {
        BitmapFont font = new BitmapFont("/whitefont.png", "/whitefont.bin", (byte) 6, (byte) 2);
        assertEquals(1, font.mapColors(new int[] {-2}, new int[] {0xFFB4DA4F}));
        Image img = Image.createImage(40, 40);
        Graphics g = img.getGraphics();
        font.setStyle(1);
        font.drawString(g, "W", 0, 0, Graphics.TOP | Graphics.LEFT);
        int[] px = new int[1];
        img.getRGB(px, 0, 1, 2, 2, 1, 1);
        assertEquals(0xB4DA4F, px[0] & 0xFFFFFF);
    }

    @Test public void softKeysAndMenuArrowsLieOnScreenWhereTheyAreDrawn() {
        SpriteSheet keys = new SpriteSheet("/softkey.png", "/softkey.bin");
        keys.load();
        int[] left = keys.frameRect(3), right = keys.frameRect(0);
        // drawSoftKeys draws the left key at (3, 357) and the right one at (637, 357)
        assertTrue(left[0] + 3 >= 0 && left[1] + 357 >= 0 && left[1] + 357 + left[3] <= 360 && left[2] > 0);
        assertTrue(right[0] + 637 + right[2] <= 640 && right[0] + 637 > left[0] + 3 + left[2]);
        SpriteSheet menu = new SpriteSheet("/menu.png", "/menu.bin");
        menu.load();
        int rowsRight = 25 + menu.getWidth(2);
        int[] up = menu.frameRect(17), down = menu.frameRect(18);
        assertTrue("arrows beside the rows", up[0] >= rowsRight && down[0] >= rowsRight);
        assertTrue("arrows apart", up[1] + up[3] <= down[1]);
        assertTrue(down[0] + down[2] <= 640 && down[1] + down[3] <= 321); // above the soft keys
    }
}
