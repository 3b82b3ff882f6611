// Stand-in for JSR 184 (M3G), which no registry serves: holds a mesh's vertices, triangles and appearance.
package javax.microedition.m3g;

public class Mesh extends Node {
    private final VertexBuffer vertices;
    private final IndexBuffer triangles;
    private final Appearance appearance;

    public Mesh(VertexBuffer vertices, IndexBuffer triangles, Appearance appearance) {
        this.vertices = vertices;
        this.triangles = triangles;
        this.appearance = appearance;
    }

    public VertexBuffer getVertexBuffer() {
        return vertices;
    }

    public IndexBuffer getIndexBuffer() {
        return triangles;
    }

    public Appearance getAppearance(int index) {
        return appearance;
    }
}
