/*
 * Holds run flags, counters, audio switches and two groups of integer slots, and moves them to and
 * from binary streams. reset gives every slot -1 and sizes group 0 and group 1 from GameUtils
 * counts. load fills the existing arrays in the exact field order that save writes, so the two
 * must stay in step, and the slot counts at load time must equal those used at save time. When
 * GameUtils reports saving disabled, both directions do nothing.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

// Game state that can be written to and read back from a data stream
public final class SaveState {
  public boolean running = true;
  public boolean paused = false;
  public boolean locked = false;
  public int currentIndex = 0;
  public int frameCount = 0;
  private boolean modified = false;

  public boolean soundEnabled = true;
  public boolean musicEnabled = true;

  public int[][] slotKeys = new int[2][];
  public int[][] slotValues = new int[2][];
  public int[][] slotFlags = new int[2][];

  /**
   * reset sets running to false, so it is set back to true afterwards; a freshly built state is
   * running, while a reset one is not.
   */
  public SaveState() {
    reset();
    running = true;
  }

  public final void reset() {
    running = false;
    paused = false;
    locked = false;
    currentIndex = 0;
    frameCount = 0;
    modified = false;
    soundEnabled = true;
    musicEnabled = true;
    // Each group's three arrays share one length, which the load and save loops rely on by
    // iterating slotKeys[i].length for all three.
    slotKeys[0] = new int[GameUtils.getPrimarySlotCount()];
    slotValues[0] = new int[GameUtils.getPrimarySlotCount()];
    slotFlags[0] = new int[GameUtils.getPrimarySlotCount()];
    slotKeys[1] = new int[GameUtils.getSecondarySlotCount()];
    slotValues[1] = new int[GameUtils.getSecondarySlotCount()];
    slotFlags[1] = new int[GameUtils.getSecondarySlotCount()];
    for (int i = 0; i < 2; i++) {
      for (int j = 0; j < slotKeys[i].length; j++) {
        slotKeys[i][j] = -1;
        slotValues[i][j] = -1;
        slotFlags[i][j] = -1;
      }
    }
  }

  // Deserializes saved game state from a data input stream
  public final void load(DataInputStream datainputstream) throws IOException {
    if (GameUtils.isSaveDisabled()) {
      return;
    }
    // Layout is three booleans, two ints and three booleans (14 bytes), then 12 bytes per slot as
    // key, value, flag; with 4 primary and 2 secondary slots the record is 14 + 6 * 12 = 86 bytes.
    // An early end of stream throws EOFException and leaves the fields partly overwritten.
    running = datainputstream.readBoolean();
    paused = datainputstream.readBoolean();
    locked = datainputstream.readBoolean();
    currentIndex = datainputstream.readInt();
    frameCount = datainputstream.readInt();
    modified = datainputstream.readBoolean();
    soundEnabled = datainputstream.readBoolean();
    musicEnabled = datainputstream.readBoolean();
    for (int i = 0; i < 2; i++) {
      for (int j = 0; j < slotKeys[i].length; j++) {
        slotKeys[i][j] = datainputstream.readInt();
        slotValues[i][j] = datainputstream.readInt();
        slotFlags[i][j] = datainputstream.readInt();
      }
    }
  }

  // Serializes current game state to a data output stream
  public final void save(DataOutputStream dataoutputstream) throws IOException {
    if (GameUtils.isSaveDisabled()) {
      return;
    }
    // Write order must mirror load exactly; moving any line here without the same change there
    // shifts every later field.
    dataoutputstream.writeBoolean(running);
    dataoutputstream.writeBoolean(paused);
    dataoutputstream.writeBoolean(locked);
    dataoutputstream.writeInt(currentIndex);
    dataoutputstream.writeInt(frameCount);
    dataoutputstream.writeBoolean(modified);
    dataoutputstream.writeBoolean(soundEnabled);
    dataoutputstream.writeBoolean(musicEnabled);
    for (int i = 0; i < 2; i++) {
      for (int j = 0; j < slotKeys[i].length; j++) {
        dataoutputstream.writeInt(slotKeys[i][j]);
        dataoutputstream.writeInt(slotValues[i][j]);
        dataoutputstream.writeInt(slotFlags[i][j]);
      }
    }
  }
}
