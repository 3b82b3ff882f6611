/*
 * Builds up an M3G Transform by post-multiplying translate, rotate and scale in call order, so the
 * last call applies to vertices first; reset returns it to identity.
 */
import javax.microedition.m3g.Transform;

// Encapsulates an M3G Transform for 3D transformations
public final class TransformWrapper {
  public Transform transform = new Transform();

  public final void reset() {
    transform.setIdentity();
  }

  public final void translate(float f, float f1, float f2) {
    transform.postTranslate(f, f1, f2);
  }

  public final void rotate(float f, int i, int j, int l) {
    transform.postRotate(f, i, j, l);
  }

  public final void scale(float f, float f1, float f2) {
    transform.postScale(f, f1, f2);
  }
}
