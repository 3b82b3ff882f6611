// Stand-in for JSR 184 (M3G), which no registry serves: holds a texture's image and settings.
package javax.microedition.m3g;

public class Texture2D extends Object3D {
    private final Image2D image;
    private int blending = 227;
    private int levelFilter;
    private int imageFilter;
    private int wrapS;
    private int wrapT;

    /**
     * Any image is taken here; M3G throws IllegalArgumentException unless its sides are powers of
     * two.
     */
    public Texture2D(Image2D image) {
        this.image = image;
    }

    public void setBlending(int func) {
        blending = func;
    }

    public int getBlending() {
        return blending;
    }

    public void setFiltering(int levelFilter, int imageFilter) {
        this.levelFilter = levelFilter;
        this.imageFilter = imageFilter;
    }

    public void setWrapping(int wrapS, int wrapT) {
        this.wrapS = wrapS;
        this.wrapT = wrapT;
    }
}
