// Stand-in for JSR 184 (M3G), which no registry serves: holds the blending and depth settings.
package javax.microedition.m3g;

public class CompositingMode extends Object3D {
    private int blending = 68;
    private float alphaThreshold;
    private boolean colorWrite = true;
    private boolean alphaWrite = true;
    private boolean depthTest = true;
    private boolean depthWrite = true;
    private float depthOffsetFactor;
    private float depthOffsetUnits;

    /**
     * Any value is stored here, while M3G's setBlending and setAlphaThreshold throw
     * IllegalArgumentException for an unknown mode or a threshold outside 0 to 1.
     */
    public void setBlending(int mode) {
        blending = mode;
    }

    public void setAlphaThreshold(float threshold) {
        alphaThreshold = threshold;
    }

    public float getAlphaThreshold() {
        return alphaThreshold;
    }

    public void setColorWriteEnable(boolean enable) {
        colorWrite = enable;
    }

    public void setAlphaWriteEnable(boolean enable) {
        alphaWrite = enable;
    }

    public void setDepthTestEnable(boolean enable) {
        depthTest = enable;
    }

    public void setDepthWriteEnable(boolean enable) {
        depthWrite = enable;
    }

    public boolean isDepthWriteEnabled() {
        return depthWrite;
    }

    public void setDepthOffset(float factor, float units) {
        depthOffsetFactor = factor;
        depthOffsetUnits = units;
    }
}
