import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class AnimatedSpriteTest {
    @BeforeClass
    public static void start() {
        Host.start();
    }

    // The colour at (x, y) of the sprite painted at (10, 10)
    private static int painted(AnimatedSprite sprite, int x, int y) {
        // A fresh mutable image is all white, so 0xFFFFFF means nothing was painted there.
        Image image = Image.createImage(40, 40);
        sprite.paint(image.getGraphics(), 10, 10);
        return Host.pixel(image, x, y);
    }

    @Test
    public void eachLayoutFormatPaintsItsFrames() throws Exception {
        // 20: regions of a shared image, 21: regions of the sprite's own image, 22: whole shared images
        int[][] colours = {{20, 0xFF0000, 0x0000FF}, {21, 0xFF0000, 0x0000FF}, {22, 0x00FF00, 0xFFFF00}};
        for (int[] c : colours) {
            AnimatedSprite sprite = new AnimatedSprite(10, c[0]);
            assertEquals(c[1], painted(sprite, 10, 10));
            // Two 60 ms updates reach the second frame.
            sprite.update(60);
            sprite.update(60);
            assertEquals(0xFFFFFF, painted(sprite, 10, 10)); // the second part stands 2 pixels right
            assertEquals(c[2], painted(sprite, 12, 10));
        }
        AnimatedSprite whole = new AnimatedSprite(11, 99); // no layout: the whole image
        assertEquals(0x00FF00, painted(whole, 17, 17));
        assertEquals(0xFFFFFF, painted(whole, 18, 17));
        // A sprite with no layout still updates.
        whole.update(60);
    }

    @Test
    public void aSequencePlaysOnceAtItsFrameTimes() throws Exception {
        AnimatedSprite sprite = new AnimatedSprite(12, 20);
        sprite.setSequence(0, 0);
        // The sequence lasts four updates and is finished only at the fourth.
        for (int i = 0; i < 3; i++) {
            sprite.update(60);
        }
        assertFalse(sprite.finished);
        sprite.update(60);
        assertTrue(sprite.finished);
        sprite.update(60);
        assertEquals(0x0000FF, painted(sprite, 12, 10)); // held on its last frame
    }
}
