// Screen size, float math that CLDC 1.1 lacks, and the save slot counts
public final class GameUtils {
    public static int screenWidth;
    public static int screenHeight;

    private static final float PI = 3.1415927F;
    private static final float HALF_PI = 1.5707964F;

    public static float sqrt(float f) {
        return (float) Math.sqrt(f);
    }

    /**
     * Divides each component by the length in place; a zero vector gives 0/0, so every component
     * becomes NaN.
     */
    public static void normalize(float[] v) {
        float len = sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]);
        v[0] /= len;
        v[1] /= len;
        v[2] /= len;
    }

    /**
     * All three components go to locals before any write, so out may be the same array as a or b.
     */
    public static void cross(float[] a, float[] b, float[] out) {
        float x = a[1] * b[2] - a[2] * b[1];
        float y = a[2] * b[0] - a[0] * b[2];
        float z = a[0] * b[1] - a[1] * b[0];
        out[0] = x;
        out[1] = y;
        out[2] = z;
    }

    // Angle of (x, y) in radians, -PI..PI; CLDC has no Math.atan2
    public static float atan2(float y, float x) {
        if (x == 0.0F) {
            return y > 0.0F ? HALF_PI : (y < 0.0F ? -HALF_PI : 0.0F);
        }
        float a = atan(y / x);
        // For negative x the result moves by PI into the left half-plane: y = 1, x = -1 gives
        // atan(-1) = -PI/4, then -PI/4 + PI = 3PI/4; y = 0 gives PI.
        if (x < 0.0F) {
            return y < 0.0F ? a - PI : a + PI;
        }
        return a;
    }

    private static float atan(float z) {
        // Keeps the series to |z| <= 1 by using atan(z) = ±PI/2 - atan(1/z); z = -2 gives -PI/2 -
        // atan(-0.5).
        if (z > 1.0F) {
            return HALF_PI - atan(1.0F / z);
        }
        if (z < -1.0F) {
            return -HALF_PI - atan(1.0F / z);
        }
        // Halve the angle so that the series converges fast: atan(z) = 2 atan(z / (1 + sqrt(1 + z^2)))
        z = z / (1.0F + sqrt(1.0F + z * z));
        float z2 = z * z;
        float term = z;
        float sum = 0.0F;
        // After halving, |z| is at most about 0.414, so twelve terms of z - z^3/3 + z^5/5 - ... go
        // well past float precision.
        for (int k = 0; k < 12; k++) {
            sum += term / (2 * k + 1);
            term = -term * z2;
        }
        return 2.0F * sum;
    }

    public static void debugTrace() {
        System.out.println(new StringBuffer().append("trace: free memory ").append(Runtime.getRuntime().freeMemory()).toString());
    }

    public static int getPrimarySlotCount() {
        return Game.units[0].length;
    }

    public static int getSecondarySlotCount() {
        return Game.units[1].length;
    }

    /**
     * A null Game.store turns saving off.
     */
    public static boolean isSaveDisabled() {
        return Game.store == null;
    }
}
