// Stand-in for JSR 184 (M3G), which no registry serves: keeps the components set into it.
package javax.microedition.m3g;

public class VertexArray extends Object3D {
    private final int components;
    private final short[] values;

    /**
     * componentSize is ignored, so either set overload works; M3G throws IllegalStateException for
     * the one not matching it.
     */
    public VertexArray(int numVertices, int numComponents, int componentSize) {
        components = numComponents;
        values = new short[numVertices * numComponents];
    }

    public void set(int firstVertex, int numVertices, short[] source) {
        System.arraycopy(source, 0, values, firstVertex * components, numVertices * components);
    }

    public void set(int firstVertex, int numVertices, byte[] source) {
        for (int i = 0; i < numVertices * components; i++) {
            values[firstVertex * components + i] = source[i];
        }
    }

    public void get(int firstVertex, int numVertices, short[] target) {
        System.arraycopy(values, firstVertex * components, target, 0, numVertices * components);
    }
}
