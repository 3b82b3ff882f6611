/*
 * Pooled holder for one renderable M3G object, kept in the untyped parts array whose layout
 * depends on how it was filled. A texture model has Texture2D in parts[0], an optional
 * 8-bytes-per-cell bounds table in parts[1] and the Image2D in parts[2]. A loaded scene has its
 * root Node in parts[0] and its first Mesh in parts[1], and makeGroup leaves a bare Group.
 * initPool must run before acquire, and release empties parts and frees the slot. render picks an
 * immediate-mode call from the type of parts[0] and is gated by Game.renderFlags, while
 * renderModel and renderModelWith skip that gate.
 */
import java.io.IOException;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.IndexBuffer;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Sprite3D;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.VertexBuffer;
import javax.microedition.m3g.World;

public final class Model {
    public Object[] parts;
    private boolean inUse = false;
    /**
     * Set only by setTexture and read by buildQuads.
     */
    private int height;
    private static Model[] pool;
    /**
     * Index just past the slot last handed out, where the next search begins.
     */
    private static int poolCursor;
    /**
     * Image width for textures, or the caller-supplied value for loaded scenes.
     */
    public int width;
    /**
     * Absolute animation time passed to animate.
     */
    public int animTime;

    /**
     * Ignores n and creates 600 models; calling it again replaces the pool, including models still
     * in use.
     */
    public static final void initPool(int n) {
        pool = new Model[600];
        for (int i = 0; i < pool.length; ++i) {
            Model.pool[i] = new Model();
        }
        poolCursor = 0;
    }

    /**
     * Next-fit search from the cursor to the end, then from the start; returns null when all 600
     * are in use. For example, with the cursor at 5, slots 5 to 599 busy and slot 2 free, it
     * returns slot 2 and the cursor becomes 3.
     */
    public static final Model acquire(boolean bl) {
        Model model;
        for (int i = poolCursor; i < pool.length; ++i) {
            if (pool[i].inUse) continue;
            pool[i].inUse = true;
            poolCursor = i + 1;
            model = pool[i];
            return model;
        }
        for (int i = 0; i < poolCursor; ++i) {
            if (pool[i].inUse) continue;
            pool[i].inUse = true;
            poolCursor = i + 1;
            model = pool[i];
            return model;
        }
        return null;
    }

    /**
     * Callers pass 0, which returns the first Mesh met in a depth-first walk that descends only
     * into World and Group nodes, or null if none is found.
     */
    private static Mesh findMesh(Node node, int n) {
        int n2;
        if (node == null) {
            return null;
        }
        if (node instanceof Mesh) {
            if (n == 0) {
                return (Mesh)node;
            }
            --n;
        }
        if (node instanceof World || node instanceof Group) {
            Group group;
            for (n2 = 0; n2 < (group = (Group)node).getChildCount(); ++n2) {
                Node node2;
                Mesh mesh;
                if ((mesh = Model.findMesh(node2 = group.getChild(n2), n)) != null) {
                    return mesh;
                }
                if (!(node2 instanceof Mesh)) continue;
                --n;
            }
        }
        return null;
    }

    /**
     * Only parts and inUse are reset; width and animTime keep their old values until the next
     * load.
     */
    public final void release() {
        if (this.parts != null) {
            for (int i = 0; i < this.parts.length; ++i) {
                this.parts[i] = null;
            }
            this.parts = null;
        }
        this.inUse = false;
    }

    /**
     * Loads the texture with the alpha flag set, then stores a copy of the caller's bounds table.
     * It must come after loadImage because setTexture replaces parts.
     */
    public final void loadData(int n, byte[] byArray, int n2) {
        this.loadImage(n, n2, true);
        this.parts[1] = new byte[byArray.length];
        System.arraycopy(byArray, 0, this.parts[1], 0, byArray.length);
    }

    /**
     * Bit 512 wins over 256 for blending, and when neither is set blending is left unchanged. Bit
     * 2 wins over bit 4 for the level filter, and bit 16 alone changes the image filter. The
     * default 9 (bits 1 and 8) matches none of these, so both filters keep their initial values.
     */
    private static void applyTexFlags(Texture2D texture2D, int flags) {
        if ((flags & 512) != 0) {
            texture2D.setBlending(228);
        } else if ((flags & 256) != 0) {
            texture2D.setBlending(227);
        }
        int n = 208;
        int n2 = 210;
        if ((flags & 2) != 0) {
            n = 210;
        } else if ((flags & 4) != 0) {
            n = 209;
        }
        if ((flags & 16) != 0) {
            n2 = 209;
        }
        texture2D.setFiltering(n, n2);
    }

    /**
     * The first set bit in the order 1, 4, 8, 16, 2 picks the blending. Bit 32 counts only when
     * all of those are clear; it turns the applyTexFlags input from 9 into 265 (256 + 9), which
     * sets the same blending that bit 16 sets directly.
     */
    public final void setTexture(Image2D image2D, int flags) {
        this.parts = new Object[3];
        this.parts[2] = image2D;
        this.width = image2D.getWidth();
        this.height = image2D.getHeight();
        Texture2D texture2D = new Texture2D(image2D);
        this.parts[0] = texture2D;
        int texFlags = 9;
        if ((flags & 1) != 0) {
            texture2D.setBlending(228);
        } else if ((flags & 4) != 0) {
            texture2D.setBlending(224);
        } else if ((flags & 8) != 0) {
            texture2D.setBlending(225);
        } else if ((flags & 16) != 0) {
            texture2D.setBlending(227);
        } else if ((flags & 2) != 0) {
            texture2D.setBlending(226);
        } else if ((flags & 32) != 0) {
            texFlags = 265;
        }
        Model.applyTexFlags(texture2D, texFlags);
        texture2D.setWrapping(241, 241);
    }

    /**
     * The resource bytes are decoded by Image.createImage; bl chooses between two Image2D format
     * constants.
     */
    public final void loadImage(int n, int n2, boolean bl) {
        byte[] byArray = Game.loadBytes(n);
        this.setTexture(new Image2D(bl ? 100 : 99, Image.createImage(byArray, 0, byArray.length)), n2);
    }

    /**
     * Splits the texture into 32x32-pixel cells in row-major order and, for each cell, writes four
     * corner pairs mapped onto -128..127 and inset by one. For a 64x64 texture the cell step is
     * 8192/64 = 128, so cell 1 yields 1,-127,1,-2,126,-127,126,-2. A side under 32 pixels gives
     * zero cells and an empty table. setTexture must run first.
     */
    public final void buildQuads(int n, int n2) {
        int n3 = this.width / 32;
        int n4 = this.height / 32;
        byte[] byArray = new byte[(n3 * n4 << 1) * 4];
        this.parts[1] = byArray;
        int n5 = 0;
        int n6 = 8192 / this.width;
        int n7 = 8192 / this.height;
        for (int i = 0; i < n3 * n4; ++i) {
            byte by = (byte)((i % n3) * n6 - 128);
            byte by2 = (byte)(i / n3 * n7 - 128);
            byte by3 = (byte)(by + n6 - 1);
            byte by4 = (byte)(by2 + n7 - 1);
            byte by5 = (byte)(by + 1);
            byte by6 = (byte)(by2 + 1);
            byte by7 = (byte)(by3 - 1);
            byte by8 = (byte)(by4 - 1);
            byArray[n5++] = by5;
            byArray[n5++] = by6;
            byArray[n5++] = by5;
            byArray[n5++] = by8;
            byArray[n5++] = by7;
            byArray[n5++] = by6;
            byArray[n5++] = by7;
            byArray[n5++] = by8;
        }
    }

    /**
     * Copies cell n's eight bytes from offset n*8. Without a table it writes the full range: -128
     * at offsets 0, 1, 2 and 5 and 127 at 3, 4, 6 and 7, matching buildQuads' corner order. Models
     * without a texture leave byArray untouched.
     */
    public final void fillBounds(int n, byte[] byArray, int n2) {
        if (this.hasTexture()) {
            if (this.parts[1] == null) {
                byArray[n2 + 5] = -128;
                byArray[n2 + 2] = -128;
                byArray[n2 + 1] = -128;
                byArray[n2] = -128;
                byArray[n2 + 7] = 127;
                byArray[n2 + 6] = 127;
                byArray[n2 + 4] = 127;
                byArray[n2 + 3] = 127;
                return;
            }
            System.arraycopy(this.parts[1], n << 3, byArray, n2, 8);
        }
    }

    /**
     * Only the first root object from the loader is kept, and it must be a Node; n is the resource
     * id and n2 becomes width.
     */
    public final void loadFromBytes(int n, int n2) throws IOException {
        this.parts = new Object[2];
        byte[] byArray = Game.loadBytes(n);
        this.parts[0] = Loader.load(byArray, 0)[0];
        this.parts[1] = Model.findMesh((Node)this.parts[0], 0);
        this.width = n2;
    }

    /**
     * The first appearance's texture is refiltered only when there is a compositing mode whose
     * alpha threshold is not above zero.
     */
    public final void loadFromFile(String string, int n, int n2) throws IOException {
        this.parts = new Object[2];
        this.parts[0] = Loader.load(string)[0];
        this.parts[1] = Model.findMesh((Node)this.parts[0], 0);
        Appearance appearance = ((Mesh)this.parts[1]).getAppearance(0);
        Texture2D texture2D;
        if ((texture2D = appearance.getTexture(0)) != null && appearance.getCompositingMode() != null && !(appearance.getCompositingMode().getAlphaThreshold() > 0.0f)) {
            Model.applyTexFlags(texture2D, 9);
        }
        this.width = n;
    }

    /**
     * With a Group in parts[0], hasTexture is false and render takes the Node path.
     */
    public final void makeGroup() {
        this.parts = new Object[1];
        this.parts[0] = new Group();
    }

    /**
     * setAnimation sets an absolute time and advanceAnimation adds a delta. Both need parts[0] to
     * be a Node, otherwise the cast throws ClassCastException.
     */
    public final void setAnimation(int n) {
        this.animTime = n;
        ((Node)this.parts[0]).animate(this.animTime);
    }

    public final void advanceAnimation(int n) {
        this.animTime += n;
        ((Node)this.parts[0]).animate(this.animTime);
    }

    /**
     * Looks up by M3G user ID; the result is null when nothing matches.
     */
    public final Object findChild(int n) {
        return ((Node)this.parts[0]).find(n);
    }

    /**
     * Unlike render, neither static form checks Game.renderFlags or a null parts array.
     */
    public static final void renderModel(Model model) {
        Game.renderer.render((Node)model.parts[0], null);
    }

    public static final void renderModelWith(Model model, TransformWrapper transformWrapper) {
        Game.renderer.render((Node)model.parts[0], transformWrapper.transform);
    }

    /**
     * An IndexBuffer in parts[0] draws only with flag bit 4 and needs a VertexBuffer in parts[4]
     * and an Appearance in parts[5]. A Sprite3D needs bit 2, and anything else is drawn as a Node
     * under bit 1. A null wrapper passes a null transform.
     */
    public final void render(TransformWrapper transformWrapper) {
        if (this.parts == null) {
            return;
        }
        if (this.parts[0] instanceof IndexBuffer) {
            if ((Game.renderFlags & 4) == 0) {
                return;
            }
            Game.renderer.render((VertexBuffer)this.parts[4], (IndexBuffer)this.parts[0], (Appearance)this.parts[5], transformWrapper == null ? null : transformWrapper.transform);
            return;
        }
        if (this.parts[0] instanceof Sprite3D) {
            if ((Game.renderFlags & 2) == 0) {
                return;
            }
            Game.renderer.render((Sprite3D)this.parts[0], transformWrapper == null ? null : transformWrapper.transform);
            return;
        }
        if ((Game.renderFlags & 1) == 0) {
            return;
        }
        Game.renderer.render((Node)this.parts[0], transformWrapper == null ? null : transformWrapper.transform);
    }

    public final boolean hasTexture() {
        return this.parts[0] instanceof Texture2D;
    }
}
