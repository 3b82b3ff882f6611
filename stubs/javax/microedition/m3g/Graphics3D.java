// Stand-in for JSR 184 (M3G), which no registry serves: the renderer. It draws nothing; it
// counts the render calls it gets, so that the game's 3D pass can be seen to run.
package javax.microedition.m3g;

public class Graphics3D {
    private static Graphics3D instance;
    private Object target;
    private Camera camera;
    private Transform cameraTransform;
    public int renderCount;

    public static Graphics3D getInstance() {
        if (instance == null) {
            instance = new Graphics3D();
        }
        return instance;
    }

    public void bindTarget(Object target) {
        this.target = target;
    }

    public void releaseTarget() {
        target = null;
    }

    public void setCamera(Camera camera, Transform transform) {
        this.camera = camera;
        this.cameraTransform = transform;
    }

    public void render(Node node, Transform transform) {
        renderCount++;
    }

    public void render(VertexBuffer vertices, IndexBuffer triangles, Appearance appearance, Transform transform) {
        renderCount++;
    }
}
