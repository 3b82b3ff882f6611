import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Transform;

// Controls camera position, orientation, and projection for 3D rendering

public final class CameraController {
  // Look-at target point in world coordinates
  private float[] lookAt;
  // World-space up vector of the camera
  private final float[] up;
  // Camera orientation and position as a 4x4 matrix
  public final float[] matrix;
  // Direction vector from camera to look-at point, normalized
  private final float[] viewDir;
  // Scratch matrix for frustum plane calculations
  private static final float[] tmpMatrix;
  // Frustum plane coefficients derived from the view-projection matrix
  private static float[] frustumPlanes;
  // Perspective projection transform cached from M3G camera
  private static Transform projectionTransform;
  // Scratch transform for matrix composition operations
  private static Transform scratchTransform;
  // Right vector used in view matrix construction
  private static final float[] rightAxis;
  // Up vector used in view matrix construction
  private static final float[] upAxis;
  // 4D vector used for vertex transformation calculations
  private static final float[] tmpVec;
  // True when camera parameters have changed and view matrix needs rebuild
  public boolean dirty;
  private Transform viewTransform;
  private Camera camera;
  private float fov;
  private float near;
  private float far;

  static {
    tmpMatrix = new float[16];
    frustumPlanes = new float[24];
    rightAxis = new float[3];
    upAxis = new float[3];
    tmpVec = new float[4];
  }

  /**
   * Each instance assigns the two static transforms, so the most recently constructed controller
   * sets the projection that every instance uses.
   */
  public CameraController() {
    camera = new Camera();
    viewTransform = new Transform();
    projectionTransform = new Transform();
    scratchTransform = new Transform();
    lookAt = new float[3];
    lookAt[0] = 0.0F;
    lookAt[1] = 0.0F;
    lookAt[2] = -1F;
    up = new float[3];
    up[0] = 0.0F;
    up[1] = 1.0F;
    up[2] = 0.0F;
    matrix = new float[16];
    // A new Transform is the identity, so the camera starts at the origin until setPosition is
    // called.
    viewTransform.get(matrix);
    dirty = true;
    fov = 30F;
    near = 223F;
    far = 900F;
    viewDir = new float[3];

    // Aspect ratio is width over height; for example 240x320 gives 0.75.
    float f3 = (1.0F * (float) GameUtils.screenWidth) / (float) GameUtils.screenHeight;
    camera.setPerspective(this.fov, f3, this.near, this.far);
    camera.getProjection(projectionTransform);
  }

  /**
   * Sets the camera on the given Graphics3D only when something has changed; calls with no change
   * do nothing.
   */
  public final void bindCamera(Graphics3D graphics3d) {
    if (dirty) {
      updateViewMatrix();
      viewTransform.set(matrix);
      graphics3d.setCamera(camera, viewTransform);
      dirty = false;
    }
  }

  /**
   * Works in place on x,y,z triples, so the length must be a multiple of 3. Only x and y are
   * replaced with screen pixels; z is left as it was. This does not clear dirty, so the next
   * bindCamera still rebinds.
   */
  public final void projectVertices(short s[]) {
    if (dirty) {
      updateViewMatrix();
    }
    int i = s.length;
    viewTransform.set(matrix);
    viewTransform.transpose();
    for (int j = 0; j < i; j += 3) {
      // Subtracts the camera position before rotating by the transposed basis.
      tmpVec[0] = s[j] - matrix[3];
      tmpVec[1] = s[j + 1] - matrix[7];
      tmpVec[2] = s[j + 2] - matrix[11];
      tmpVec[3] = 1.0F;
      viewTransform.transform(tmpVec);
      projectionTransform.transform(tmpVec);
      // A point whose w comes out zero divides by zero here.
      tmpVec[0] /= tmpVec[3];
      tmpVec[1] /= tmpVec[3];
      // Maps NDC -1..1 to 0..screenWidth, so 0 lands at the centre. The y mapping is flipped
      // because screen y grows downward.
      s[j] = (short) (((1.0F + tmpVec[0]) * (float) GameUtils.screenWidth) / 2.0F);
      s[j + 1] = (short) (((1.0F - tmpVec[1]) * (float) GameUtils.screenHeight) / 2.0F);
    }
  }

  /**
   * Row-major translation column; the rotation part is rebuilt lazily on the next update.
   */
  public final void setPosition(float x, float y, float z) {
    matrix[3] = x;
    matrix[7] = y;
    matrix[11] = z;
    dirty = true;
  }

  public final void setLookAt(float x, float y, float z) {
    lookAt[0] = x;
    lookAt[1] = y;
    lookAt[2] = z;
    dirty = true;
  }

  // Rebuilds view matrix from position, lookAt, and up vectors
  private void updateViewMatrix() {
    // If the position equals lookAt, or the view is parallel to up, the cross product below is
    // zero.
    viewDir[0] = lookAt[0] - matrix[3];
    viewDir[1] = lookAt[1] - matrix[7];
    viewDir[2] = lookAt[2] - matrix[11];
    GameUtils.normalize(viewDir);
    GameUtils.cross(viewDir, up, rightAxis);
    GameUtils.normalize(rightAxis);
    GameUtils.cross(rightAxis, viewDir, upAxis);
    // Right, up and backward vectors are stored as columns, which makes the matrix
    // camera-to-world. The inverse below is world-to-camera.
    matrix[0] = rightAxis[0];
    matrix[4] = rightAxis[1];
    matrix[8] = rightAxis[2];
    matrix[1] = upAxis[0];
    matrix[5] = upAxis[1];
    matrix[9] = upAxis[2];
    matrix[2] = -viewDir[0];
    matrix[6] = -viewDir[1];
    matrix[10] = -viewDir[2];
    viewTransform.set(matrix);
    viewTransform.invert();
    scratchTransform.set(projectionTransform);
    scratchTransform.postMultiply(viewTransform);
    scratchTransform.get(tmpMatrix);
    // Each plane takes four floats. Row 3 of the view-projection plus row 0, minus row 0, and plus
    // row 2 give the first three planes.
    frustumPlanes[0] = tmpMatrix[12] + tmpMatrix[0];
    frustumPlanes[2] = tmpMatrix[14] + tmpMatrix[2];
    frustumPlanes[3] = tmpMatrix[15] + tmpMatrix[3];
    frustumPlanes[4] = tmpMatrix[12] - tmpMatrix[0];
    frustumPlanes[6] = tmpMatrix[14] - tmpMatrix[2];
    frustumPlanes[7] = tmpMatrix[15] - tmpMatrix[3];
    frustumPlanes[8] = tmpMatrix[12] + tmpMatrix[8];
    frustumPlanes[10] = tmpMatrix[14] + tmpMatrix[10];
    frustumPlanes[11] = tmpMatrix[15] + tmpMatrix[11];
  }

  public final float getYawDegrees() {
    // Uses the camera-minus-target offset in the XZ plane; 57.29578 is 180/pi.
    return GameUtils.atan2(matrix[3] - lookAt[0], matrix[11] - lookAt[2]) * 57.29578F;
  }

  public final float getPitchDegrees() {
    float f2 = matrix[3] - lookAt[0];
    float f3 = matrix[7] - lookAt[1];
    float f4 = matrix[11] - lookAt[2];
    float f5 = GameUtils.sqrt((f2 * f2) + (f4 * f4));
    // Positive when the camera is above the target.
    return GameUtils.atan2(f3, f5) * 57.29578F;
  }

  /**
   * Ignores height, unlike the full eye-to-target distance.
   */
  public final float getHorizontalDistance() {
    float f2 = matrix[3] - lookAt[0];
    float f3 = matrix[11] - lookAt[2];
    return GameUtils.sqrt((f2 * f2) + (f3 * f3));
  }
}
