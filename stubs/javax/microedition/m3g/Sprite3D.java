// Stand-in for JSR 184 (M3G), which no registry serves: a textured screen-aligned sprite.
package javax.microedition.m3g;

public class Sprite3D extends Node {
    private final Image2D image;
    private final Appearance appearance;

    public Sprite3D(boolean scaled, Image2D image, Appearance appearance) {
        this.image = image;
        this.appearance = appearance;
    }
}
