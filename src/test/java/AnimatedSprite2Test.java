/*
 * Builds AnimatedSprite2 instances inside the running MIDlet and inspects the M3G mesh they get
 * through Game's buffer, strip and model members: the sheet's texture is shared, depth writes are
 * off and one quad is drawn. Frame steps shift the quad's positions and texture coordinates, a
 * sequence played from frame 1 to frame 0 ends finished on frame 0, and sprites on one sheet share
 * a texture.
 */
import static org.junit.Assert.*;

import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.VertexBuffer;

import org.junit.BeforeClass;
import org.junit.Test;

public class AnimatedSprite2Test {
    @BeforeClass
    public static void start() {
        // Boots the MIDlet once so Game's renderer and camera exist.
        Host.start();
    }

    @Test
    public void builtThroughGamesMeshMembersAndPlayedBothWays() throws Exception {
        AnimatedSprite2 sprite = new AnimatedSprite2(10, 20, 0);
        Mesh mesh = (Mesh) sprite.mesh.parts[0];
        assertSame(sprite.texture.parts[0], mesh.getAppearance(0).getTexture(0));
        assertFalse(mesh.getAppearance(0).getCompositingMode().isDepthWriteEnabled());
        assertEquals(6, mesh.getIndexBuffer().getIndexCount()); // one quad: a strip of 4, two triangles
        VertexBuffer buffer = mesh.getVertexBuffer();
        short[] vertices = new short[12];
        short[] texCoords = new short[8];
        sprite.play(0);
        buffer.getPositions(null).get(0, 4, vertices);
        // Frame 0: four vertices of x, y, z, with corners at x 0 and 8, y 0 and -8.
        assertArrayEquals(new short[] {0, 0, 0, 0, -8, 0, 8, 0, 0, 8, -8, 0}, vertices);
        sprite.update(60);
        // Two 60 ms updates advance one frame.
        sprite.update(60);
        assertEquals(1, sprite.getFrameIndex());
        buffer.getPositions(null).get(0, 4, vertices);
        assertArrayEquals(new short[] {2, 0, 0, 2, -8, 0, 10, 0, 0, 10, -8, 0}, vertices);
        buffer.getTexCoords(0, null).get(0, 4, texCoords);
        // With createBuffer's +128 bias, -120 and -112 sit 8 and 16 texels into the sheet.
        assertArrayEquals(new short[] {-120, -128, -120, -120, -112, -128, -112, -120}, texCoords);
        sprite.playSequence(0, 1, true);
        assertEquals(1, sprite.getFrameIndex());
        sprite.update(60);
        sprite.update(60);
        assertEquals(0, sprite.getFrameIndex());
        assertFalse(sprite.finished);
        sprite.update(60);
        sprite.update(60);
        // finished turns true only after the last frame's time has passed, and the sprite stays on
        // that frame.
        assertTrue(sprite.finished);
        assertEquals(0, sprite.getFrameIndex());
        int rendered = Game.renderer.renderCount;
        sprite.renderScene();
        // renderScene renders through Game.renderer exactly once.
        assertEquals(rendered + 1, Game.renderer.renderCount);
    }

    @Test
    public void aSharedSheetsTextureAndPartsFarOut() {
        AnimatedSprite2 first = new AnimatedSprite2(10, 20, 0);
        AnimatedSprite2 other = new AnimatedSprite2(33, 23, 0); // sheet 13, its second frame 124 pixels out
        AnimatedSprite2 shared = new AnimatedSprite2(3, 20, 0); // sheet 10 again, under an id that prefixes 33
        assertSame(first.texture, shared.texture);
        assertNotSame(other.texture, shared.texture);
        short[] vertices = new short[12];
        other.play(0);
        other.update(60);
        other.update(60);
        ((Mesh) other.mesh.parts[0]).getVertexBuffer().getPositions(null).get(0, 4, vertices);
        assertArrayEquals(new short[] {124, 0, 0, 124, -8, 0, 132, 0, 0, 132, -8, 0}, vertices);
    }
}
