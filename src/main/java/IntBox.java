/**
 * Holds no state; create ignores its argument and returns a new empty instance, the only way to
 * obtain one.
 */
public final class IntBox {
    private IntBox() {
    }

    public static IntBox create(int n) {
        return new IntBox();
    }
}
