// Stand-in for JSR 184 (M3G), which no registry serves: holds the position and texture coordinate arrays.
package javax.microedition.m3g;

public class VertexBuffer extends Object3D {
    private VertexArray positions;
    private final VertexArray[] texCoords = new VertexArray[2];
    private final float[] positionScaleBias = new float[4];

    public void setPositions(VertexArray positions, float scale, float[] bias) {
        this.positions = positions;
        positionScaleBias[0] = scale;
        for (int i = 0; bias != null && i < 3; i++) {
            positionScaleBias[i + 1] = bias[i];
        }
    }

    public VertexArray getPositions(float[] scaleBias) {
        if (scaleBias != null) {
            System.arraycopy(positionScaleBias, 0, scaleBias, 0, 4);
        }
        return positions;
    }

    /**
     * The scale and bias are dropped, and getTexCoords leaves scaleBias unfilled; M3G keeps and
     * returns them.
     */
    public void setTexCoords(int index, VertexArray texCoords, float scale, float[] bias) {
        this.texCoords[index] = texCoords;
    }

    public VertexArray getTexCoords(int index, float[] scaleBias) {
        return texCoords[index];
    }
}
