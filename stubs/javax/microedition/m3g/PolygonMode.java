// Stand-in for JSR 184 (M3G), which no registry serves: holds the shading settings.
package javax.microedition.m3g;

public class PolygonMode extends Object3D {
    private boolean perspectiveCorrection;
    private int shading = 165;

    public void setPerspectiveCorrectionEnable(boolean enable) {
        perspectiveCorrection = enable;
    }

    public void setShading(int mode) {
        shading = mode;
    }
}
