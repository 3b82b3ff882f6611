// Represents a selectable list of items with cursor, labels, and enabled states

public final class ItemList {
  public ItemList prev;
  public ItemList next;
  public String labels[];
  public String items[];
  public boolean enabled[];
  public int cursor;
  public int maxSize;

  /**
   * enabled is sized from data, not labels, and starts all true. vc is only stored.
   */
  public ItemList(String labels[], String data[], int vc) {
    this.labels = labels;
    this.items = data;
    maxSize = vc;
    enabled = new boolean[items.length];
    for (int i = 0; i < enabled.length; i++) {
      enabled[i] = true;
    }
  }

  /**
   * cursor must index into items.
   */
  public final void setCurrent(String val) {
    items[cursor] = val;
  }

  // Returns the index of the first enabled item, or -1 if none is enabled
  public final int firstEnabled(int l) {
    for (int i = 0; i < items.length; i++) {
      if (enabled[i]) {
        return i;
      }
    }

    return -1;
  }

  /**
   * Returns 0 for an empty list.
   */
  public final int countEnabled() {
    int i = 0;
    for (int j = 0; j < items.length; j++) {
      if (enabled[j]) {
        i++;
      }
    }
    return i;
  }
}
