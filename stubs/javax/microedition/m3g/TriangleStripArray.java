// Stand-in for JSR 184 (M3G), which no registry serves: triangle strips over consecutive vertices.
package javax.microedition.m3g;

public class TriangleStripArray extends IndexBuffer {
    private final int firstIndex;
    private final int[] stripLengths;

    public TriangleStripArray(int firstIndex, int[] stripLengths) {
        this.firstIndex = firstIndex;
        this.stripLengths = stripLengths;
    }

    // The number of triangle indices: each strip of n vertices makes n - 2 triangles
    public int getIndexCount() {
        int count = 0;
        for (int i = 0; i < stripLengths.length; i++) {
            count += (stripLengths[i] - 2) * 3;
        }
        return count;
    }
}
