/**
 * Plain data record with no behaviour; values starts as two ints and done starts false.
 */
public final class StatBlock {
    public int id;
    public int count;
    public int total;
    public int[] values = new int[2];
    public byte tier;
    public int kind;
    public int minValue;
    public int maxValue;
    public boolean done = false;
}
