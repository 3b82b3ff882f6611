public final class IntBox {
    private IntBox() {
    }

    public static IntBox create(int n) {
        IntBox intBox = new IntBox();
        // the value goes into a temporary array and is not kept
        (new int[1])[0] = n;
        return intBox;
    }
}
