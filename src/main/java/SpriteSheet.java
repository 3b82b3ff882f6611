/*
 * Wraps an MIDP Image, or a rectangular sub-region of one, with an optional drawing transform, and
 * draws it through Graphics. Images come from raw bytes or from Game.loadBytes, while derived
 * sheets share the source Image and only record a source offset, size and transform. draw uses
 * drawImage when there is neither a region nor a transform, and drawRegion otherwise. Static
 * helpers copy PNG data, rewrite the colors in the palette chunk and recompute that chunk's
 * CRC-32.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Represents a sprite sheet with support for region splitting and transformations

public final class SpriteSheet {
  public Image image;
  public int transform;
  public int srcX;
  public int srcY;
  public short width;
  public short height;
  /**
   * Set only when a sub-region differs from its source in offset or size; the transform copy
   * constructor inherits it.
   */
  private boolean needsRegion;

  public static boolean verbose = false;

  public SpriteSheet(byte[] data) {
    transform = 0;
    loadImage(data, false);
  }

  public SpriteSheet(int id) {
    transform = 0;
    byte[] data = Game.loadBytes(id);
    loadImage(data, false);
  }

  public SpriteSheet(int id, boolean flag) {
    transform = 0;
    byte[] data = Game.loadBytes(id);
    loadImage(data, false);
  }

  /**
   * Transform codes below 4 keep the source width and height and codes 4 and up swap them, so
   * width and height describe the drawn, transformed size.
   */
  public SpriteSheet(SpriteSheet source, int t) {
    this.image = source.image;
    transform = t;
    srcX = source.srcX;
    srcY = source.srcY;
    needsRegion = source.needsRegion;
    if (t < 4) {
      width = source.width;
      height = source.height;
    } else {
      width = source.height;
      height = source.width;
    }
  }

  /**
   * Any exception during decoding is caught, leaving image and the size fields as they were. Every
   * caller in this class passes false for grayscale.
   */
  private void loadImage(byte[] data, boolean grayscale) {
    if (verbose) {
      GameUtils.debugTrace();
    }
    try {
      if (grayscale) {
        byte[] gray = toGrayscalePng(data);
        image = Image.createImage(gray, 0, gray.length);
      } else {
        image = Image.createImage(data, 0, data.length);
      }
      width = (short) image.getWidth();
      height = (short) image.getHeight();
    } catch (Exception e) {
    }
  }

  // Recolors a PNG by remapping palette colors, returns modified PNG data
  public static byte[] remapPngPalette(byte[] source, int[] colorMap) {
    try {
      byte[] out = new byte[source.length];
      System.arraycopy(source, 0, out, 0, source.length);
      // 33 is the fallback when the marker search finds nothing; the four bytes before the
      // three-byte marker hold the big-endian chunk length.
      int plteIdx = 33;
      for (int k = 0; k < out.length - 3; k++) {
        if (out[k] == 0x50 && out[k + 1] == 0x4C && out[k + 2] == 0x54) {
          plteIdx = k - 4;
          break;
        }
      }
      int pos = plteIdx;
      int chunkLen = ((out[pos] & 0xFF) << 24) | ((out[pos + 1] & 0xFF) << 16) | ((out[pos + 2] & 0xFF) << 8)
          | (out[pos + 3] & 0xFF);
      pos += 4;
      // The CRC starts at all ones, covers the four chunk-type bytes and then every palette byte
      // after remapping, and is inverted at the end before being written big-endian directly after
      // the chunk data.
      int crc = 0xFFFFFFFF;
      for (int k = 0; k < 4; k++) {
        crc = updateCrc(out[pos + k], crc);
      }
      pos += 4;
      // Entries are 3-byte RGB triples, and colorMap holds (from, to) pairs packed as 0xRRGGBB;
      // e.g. colorMap {0xFF0000, 0x00FF00} turns every pure red entry green. Only the first
      // matching pair applies, and a negative replacement leaves the matched entry unchanged but
      // still stops the search.
      for (int k = pos; k < pos + chunkLen; k += 3) {
        int col = ((out[k] & 0xFF) << 16) | ((out[k + 1] & 0xFF) << 8) | (out[k + 2] & 0xFF);
        for (int m = 0; m < colorMap.length >> 1; m++) {
          if (col != colorMap[m << 1])
            continue;
          int repl = colorMap[(m << 1) + 1];
          if (repl >= 0) {
            int red = (repl >> 16) & 0xFF, green = (repl >> 8) & 0xFF, blue = repl & 0xFF;
            out[k] = (byte) red;
            out[k + 1] = (byte) green;
            out[k + 2] = (byte) blue;
          }
          break;
        }
        crc = updateCrc(out[k], crc);
        crc = updateCrc(out[k + 1], crc);
        crc = updateCrc(out[k + 2], crc);
      }
      crc = ~crc;
      int crcPos = plteIdx + 8 + chunkLen;
      out[crcPos] = (byte) (crc >> 24);
      out[crcPos + 1] = (byte) (crc >> 16);
      out[crcPos + 2] = (byte) (crc >> 8);
      out[crcPos + 3] = (byte) crc;
      return out;
    } catch (Exception e) {
      return null;
    }
  }

  // Converts the PNG palette to grayscale, returns modified PNG data
  private static byte[] toGrayscalePng(byte[] source) {
    try {
      byte[] out = new byte[source.length];
      System.arraycopy(source, 0, out, 0, source.length);
      int plteIdx = 33;
      for (int k = 0; k < out.length - 3; k++) {
        if (out[k] == 0x50 && out[k + 1] == 0x4C && out[k + 2] == 0x54) {
          plteIdx = k - 4;
          break;
        }
      }
      int pos = plteIdx;
      int chunkLen = ((out[pos] & 0xFF) << 24) | ((out[pos + 1] & 0xFF) << 16) | ((out[pos + 2] & 0xFF) << 8)
          | (source[pos + 3] & 0xFF);
      pos += 4;
      int crc = 0xFFFFFFFF;
      for (int k = 0; k < 4; k++) {
        crc = updateCrc(out[pos + k], crc);
      }
      pos += 4;
      for (int k = pos; k < pos + chunkLen; k += 3) {
        // The weights 77 + 151 + 28 sum to 256, so the shift by 8 keeps the result within 0..255;
        // e.g. (255, 255, 255) gives 65280 >> 8 = 255.
        int gray = ((out[k] & 0xFF) * 77 + (out[k + 1] & 0xFF) * 151 + (out[k + 2] & 0xFF) * 28) >> 8;
        out[k] = (byte) gray;
        out[k + 1] = (byte) gray;
        out[k + 2] = (byte) gray;
        crc = updateCrc(out[k], crc);
        crc = updateCrc(out[k + 1], crc);
        crc = updateCrc(out[k + 2], crc);
      }
      crc = ~crc;
      int crcPos = plteIdx + 8 + chunkLen;
      out[crcPos] = (byte) (crc >> 24);
      out[crcPos + 1] = (byte) (crc >> 16);
      out[crcPos + 2] = (byte) (crc >> 8);
      out[crcPos + 3] = (byte) crc;
      return out;
    } catch (Exception e) {
      return null;
    }
  }

  // Feeds a single byte into a running CRC-32 value
  private static int updateCrc(byte b, int crc32) {
    crc32 ^= b & 0xFF;
    for (int k = 0; k < 8; k++) {
      if ((crc32 & 1) != 0) {
        // The byte is consumed one bit at a time, lowest bit first, over eight shifts.
        crc32 = (crc32 >>> 1) ^ 0xEDB88320;
      } else {
        crc32 = crc32 >>> 1;
      }
    }
    return crc32;
  }

  /**
   * Shares the source Image and ignores the source's transform; needsRegion turns on only when the
   * rectangle is not the whole source, so a full-size region still draws with drawImage.
   */
  public SpriteSheet(SpriteSheet source, int x, int y, int w, int h) {
    transform = 0;
    width = (short) w;
    height = (short) h;
    this.image = source.image;
    srcX = x;
    srcY = y;
    if (srcX != 0 || srcY != 0 || width != source.width || height != source.height) {
      needsRegion = true;
    }
  }

  /**
   * frameWidth is width / 12 and the column count is width / frameWidth, so a 240-wide sheet gives
   * 12 frames of 20 at x = 0, 20, ..., 220, while a 30-wide sheet gives 15 frames of 2. Frame
   * offsets count from the image origin, not from this sheet's srcX and srcY.
   */
  public final SpriteSheet[] splitIntoFrames(int l) {
    int frameWidth = width / 12;
    int frameHeight = height;
    int columns = width / frameWidth;
    int rows = height / frameHeight;
    SpriteSheet frames[] = new SpriteSheet[columns * rows];
    int n = 0;
    for (int row = 0; row < rows; row++) {
      for (int column = 0; column < columns; column++) {
        frames[n++] = new SpriteSheet(this, column * frameWidth, row * frameHeight, frameWidth, frameHeight);
      }
    }
    return frames;
  }

  public final void draw(Graphics g, int x, int y, int anchor) {
    if (!needsRegion && transform == 0) {
      g.drawImage(image, x, y, anchor);
      return;
    }
    // For transforms 4 and up, width and height already hold the swapped size, so the source
    // rectangle is passed back as height by width to read the untransformed pixels.
    if (transform < 4) {
      g.drawRegion(image, srcX, srcY, width, height, transform, x, y, anchor);
    } else {
      g.drawRegion(image, srcX, srcY, height, width, transform, x, y, anchor);
    }
  }

  public final void draw(Graphics g, int x, int y) {
    if (!needsRegion && transform == 0) {
      // MIDP treats an anchor of 0 as TOP | LEFT, matching the anchor of the region branch below.
      g.drawImage(image, x, y, 0);
      return;
    }
    if (transform < 4) {
      g.drawRegion(image, srcX, srcY, width, height, transform, x, y, Graphics.TOP | Graphics.LEFT);
    } else {
      g.drawRegion(image, srcX, srcY, height, width, transform, x, y, Graphics.TOP | Graphics.LEFT);
    }
  }

  /**
   * Draws the whole image shifted so the region's corner lands at (x, y); pixels outside the
   * region are drawn too unless the clip removes them, and transform is not applied.
   */
  public final void drawAtOrigin(Graphics g, int x, int y) {
    g.drawImage(image, x - srcX, y - srcY, Graphics.TOP | Graphics.LEFT);
  }

}
