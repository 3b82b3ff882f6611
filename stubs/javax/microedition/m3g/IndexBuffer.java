// Stand-in for JSR 184 (M3G), which no registry serves: the triangles of a mesh.
package javax.microedition.m3g;

public abstract class IndexBuffer extends Object3D {
    public abstract int getIndexCount();
}
