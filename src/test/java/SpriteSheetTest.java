/*
 * Draws sprite sheets from resource 10 into an off-screen image and reads back pixels: a
 * sub-region, a strip turned a quarter and a sheet drawn at a position. It also splits resource 13
 * into frames, and rewrites a PNG's palette, checking the rewritten chunk's CRC and the new
 * colours.
 */
import static org.junit.Assert.*;

import java.util.zip.CRC32;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class SpriteSheetTest {
    @BeforeClass
    public static void start() {
        Host.start();
    }

    @Test
    public void regionsTransformsAndFramesDraw() {
        SpriteSheet sheet = new SpriteSheet(10);
        assertEquals(16, sheet.width);
        SpriteSheet blue = new SpriteSheet(sheet, 8, 0, 8, 8);
        // Turning the 16 by 4 strip swaps its size to 4 by 16.
        SpriteSheet turned = new SpriteSheet(new SpriteSheet(sheet, 0, 0, 16, 4), 5); // rotated a quarter
        assertEquals(4, turned.width);
        assertEquals(16, turned.height);
        Image image = Image.createImage(40, 40);
        blue.draw(image.getGraphics(), 20, 20);
        turned.draw(image.getGraphics(), 0, 0);
        sheet.draw(image.getGraphics(), 0, 30, 20);
        assertEquals(0x0000FF, Host.pixel(image, 20, 20));
        assertEquals(0xFFFFFF, Host.pixel(image, 28, 20));
        assertEquals(0xFF0000, Host.pixel(image, 1, 2));
        assertEquals(0x0000FF, Host.pixel(image, 1, 12));
        assertEquals(0x0000FF, Host.pixel(image, 9, 30));
        // Frame 5 starting at x 10 with width 2 fits frames 2 pixels wide laid from x 0, since 5 *
        // 2 = 10.
        SpriteSheet[] frames = new SpriteSheet(13).splitIntoFrames(0);
        assertEquals(12, frames.length);
        assertEquals(10, frames[5].srcX);
        assertEquals(2, frames[5].width);
    }

    @Test
    public void paletteRemapRecolorsAndKeepsTheChunkCrc() {
        byte[] png = SpriteSheet.remapPngPalette(Game.loadBytes(10), new int[] {0xFF0000, 0x00FF00});
        CRC32 crc = new CRC32();
        // After the 8-byte signature and the 25-byte IHDR chunk, the PLTE length sits at 33 to 36
        // and its type starts at 37; the CRC covers the type and the 6 palette bytes, and is
        // stored at 47 to 50.
        crc.update(png, 37, 4 + 6); // PLTE: its type and two colours
        // The four stored bytes are joined big-endian; 0xFFL makes the top byte a long, so the
        // shift by 24 cannot go negative.
        long stored = ((png[47] & 0xFFL) << 24) | ((png[48] & 0xFF) << 16) | ((png[49] & 0xFF) << 8) | (png[50] & 0xFF);
        assertEquals(crc.getValue(), stored);
        Image image = new SpriteSheet(png).image;
        assertEquals(0x00FF00, Host.pixel(image, 0, 0));
        assertEquals(0x0000FF, Host.pixel(image, 8, 0));
    }
}
