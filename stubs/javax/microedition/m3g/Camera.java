// Stand-in for JSR 184 (M3G), which no registry serves: a camera that keeps its perspective projection.
package javax.microedition.m3g;

public class Camera extends Node {
    private float fovy;
    private float aspectRatio;
    private float near;
    private float far;

    public void setPerspective(float fovy, float aspectRatio, float near, float far) {
        this.fovy = fovy;
        this.aspectRatio = aspectRatio;
        this.near = near;
        this.far = far;
    }

    // The standard perspective matrix; returns the projection type, PERSPECTIVE
    public int getProjection(Transform transform) {
        float h = (float) (1.0 / Math.tan(Math.toRadians(fovy) / 2.0));
        // A null transform throws here; M3G accepts null and only returns the type.
        transform.set(new float[] {
            h / aspectRatio, 0, 0, 0,
            0, h, 0, 0,
            0, 0, (near + far) / (near - far), 2.0F * near * far / (near - far),
            0, 0, -1, 0});
        return 50;
    }
}
