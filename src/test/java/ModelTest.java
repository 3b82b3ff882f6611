/*
 * Exercises Model against the host: loading an image into a texture, loading M3G bytes into a
 * scene that keeps an animation clock, and RenderSlot's pool feeding the game view's drawing pass.
 * Host.start runs once before both tests because they use Game's renderer and view. Drawing is
 * measured through Graphics3D.renderCount, which goes up by one on each render call, so a test
 * compares the count before and after a step.
 */
import static org.junit.Assert.*;

import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Sprite3D;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.World;

import org.junit.BeforeClass;
import org.junit.Test;

public class ModelTest {
    @BeforeClass
    public static void start() {
        Host.start();
    }

    @Test
    public void texturesAndM3gLoading() throws Exception {
        Model textured = Model.acquire(false);
        textured.loadImage(10, 1, true);
        assertTrue(textured.hasTexture());
        assertEquals(16, textured.width);
        assertEquals(228, ((Texture2D) textured.parts[0]).getBlending());
        textured.setTexture((Image2D) textured.parts[2], 32);
        assertEquals(227, ((Texture2D) textured.parts[0]).getBlending());
        Model scene = Model.acquire(false);
        scene.loadFromBytes(30, 5);
        assertTrue(scene.parts[0] instanceof World);
        assertTrue(scene.parts[1] instanceof Mesh);
        // The clock is set to 100 and advanced by 60, so animTime reads 100 + 60 = 160.
        scene.setAnimation(100);
        scene.advanceAnimation(60);
        assertEquals(160, scene.animTime);
        try {
            Model.acquire(false).loadFromBytes(10, 0); // a PNG is no M3G file
            fail();
        } catch (IOException expected) {
        }
    }

    @Test
    public void slotsDrawInTheGamesPassByRenderFlags() throws Exception {
        Model scene = Model.acquire(false);
        scene.loadFromBytes(30, 5);
        Model sprite = Model.acquire(false);
        sprite.parts = new Object[] {new Sprite3D(true, null, null)};
        // Holds Game's class lock, as RulesTest does, while the shared render flags and slot pool
        // are changed and read.
        synchronized (Game.class) {
            int rendered = Game.renderer.renderCount;
            RenderSlot slot = RenderSlot.acquire();
            slot.model = scene;
            RenderSlot.acquire().model = sprite;
            Game.renderFlags = 2; // sprites only
            Game.view.paint(Image.createImage(176, 220).getGraphics());
            // Two slots are filled, but with flags at 2 only the sprite's slot is drawn, so one
            // paint adds exactly one render call.
            assertEquals(rendered + 1, Game.renderer.renderCount);
            Game.renderFlags = 7;
            assertNull(slot.model); // released after the pass
            // Once the pass has released its slots, 130 acquisitions succeed and the next gives
            // null.
            for (int i = 0; i < 130; i++) {
                assertNotNull(RenderSlot.acquire());
            }
            assertNull(RenderSlot.acquire());
            RenderSlot.releaseAll();
            // Rendering the scene model directly adds one more render call, making two since the
            // start.
            scene.render(null);
            assertEquals(rendered + 2, Game.renderer.renderCount);
        }
    }
}
