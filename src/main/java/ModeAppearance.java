/*
 * Builds M3G Appearance objects whose compositing settings come from six shared CompositingMode
 * instances created once in the static block. fromTexture sets texture unit 0 and picks one of
 * those instances by a small integer code through setMode, while fromMode always picks the alpha
 * entry. Because the instances are static and shared, changing one at run time changes every
 * appearance that uses it.
 */
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Texture2D;

// Wrapper for appearance in different modes suitable for 3D rendering, caches
// compositing modes

public final class ModeAppearance {
  /**
   * Depth test and depth write are both off, so geometry drawn with this mode is never hidden by
   * depth and never hides anything drawn later.
   */
  private static CompositingMode replaceMode;
  /**
   * Package visible, unlike the others, so other classes in the package can reach this same shared
   * instance.
   */
  static CompositingMode alphaMode;
  private static CompositingMode alphaTestMode;
  private static CompositingMode modulateMode;
  private static CompositingMode decalMode;
  private static CompositingMode noDepthMode;
  Appearance appearance = new Appearance();

  static {
    replaceMode = new CompositingMode();
    replaceMode.setBlending(68);
    replaceMode.setColorWriteEnable(true);
    replaceMode.setAlphaWriteEnable(false);
    replaceMode.setDepthTestEnable(false);
    replaceMode.setDepthWriteEnable(false);
    alphaMode = new CompositingMode();
    alphaMode.setBlending(64);
    alphaMode.setColorWriteEnable(true);
    alphaMode.setAlphaWriteEnable(false);
    alphaMode.setDepthTestEnable(false);
    alphaMode.setDepthWriteEnable(false);
    alphaTestMode = new CompositingMode();
    alphaTestMode.setBlending(65);
    // Fragments with alpha below 0.5 are discarded, and depth is both tested and written, so
    // cut-out texels leave no depth behind.
    alphaTestMode.setAlphaThreshold(0.5F);
    alphaTestMode.setColorWriteEnable(true);
    alphaTestMode.setAlphaWriteEnable(false);
    alphaTestMode.setDepthTestEnable(true);
    alphaTestMode.setDepthWriteEnable(true);
    modulateMode = new CompositingMode();
    modulateMode.setBlending(66);
    modulateMode.setColorWriteEnable(true);
    modulateMode.setAlphaWriteEnable(false);
    modulateMode.setDepthTestEnable(true);
    modulateMode.setDepthWriteEnable(true);
    decalMode = new CompositingMode();
    decalMode.setBlending(64);
    // A threshold of 1.0 lets only fully opaque fragments through; the depth offset of factor 1
    // and 5 units shifts this layer's depth values relative to geometry drawn without an offset.
    decalMode.setAlphaThreshold(1.0F);
    decalMode.setColorWriteEnable(true);
    decalMode.setAlphaWriteEnable(false);
    decalMode.setDepthTestEnable(true);
    decalMode.setDepthWriteEnable(true);
    decalMode.setDepthOffset(1.0F, 5F);
    // Only the depth settings are changed here; blending and the other settings keep the
    // CompositingMode defaults.
    noDepthMode = new CompositingMode();
    noDepthMode.setDepthTestEnable(false);
    noDepthMode.setDepthWriteEnable(false);
  }

  /**
   * Codes run 0 to 5 and do not follow field order, e.g. 2 selects decalMode and 4 selects
   * modulateMode; any other code prints to stderr and leaves the appearance's compositing mode as
   * it was.
   */
  private void setMode(int i) {
    switch (i) {
      case 0:
        appearance.setCompositingMode(replaceMode);
        return;
      case 1:
        appearance.setCompositingMode(alphaMode);
        return;
      case 5:
        appearance.setCompositingMode(alphaTestMode);
        return;
      case 4:
        appearance.setCompositingMode(modulateMode);
        return;
      case 2:
        appearance.setCompositingMode(decalMode);
        return;
      case 3:
        appearance.setCompositingMode(noDepthMode);
        return;
    }
    System.err.println((new StringBuffer())
        .append("ModeAppearance.setMode has unknown mode '")
        .append(i).append("'").toString());
  }

  public static ModeAppearance fromTexture(Model texture, int i) {
    ModeAppearance modeAppearance = new ModeAppearance();
    // When the model has no texture, null is set on unit 0 so the appearance draws untextured;
    // otherwise parts[0] must hold a Texture2D or the cast throws.
    modeAppearance.appearance.setTexture(0, texture.hasTexture() ? (Texture2D) texture.parts[0] : null);
    modeAppearance.setMode(i);
    return modeAppearance;
  }

  // Always uses the alpha blending mode, whatever the argument
  public static ModeAppearance fromMode(int i) {
    ModeAppearance modeAppearance = new ModeAppearance();
    modeAppearance.setMode(1);
    return modeAppearance;
  }
}
