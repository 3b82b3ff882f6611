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

  public SpriteSheet(SpriteSheet image, int t) {
    transform = 0;
    this.image = image.image;
    transform = t;
    srcX = image.srcX;
    srcY = image.srcY;
    needsRegion = image.needsRegion;
    if (t < 4) {
      width = image.width;
      height = image.height;
    } else {
      width = image.height;
      height = image.width;
    }
  }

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
      int crc = 0xFFFFFFFF;
      for (int k = 0; k < 4; k++) {
        crc = updateCrc(out[pos + k], crc);
      }
      pos += 4;
      for (int k = pos; k < pos + chunkLen; k += 3) {
        int col = ((out[k] & 0xFF) << 16) | ((out[k + 1] & 0xFF) << 8) | (out[k + 2] & 0xFF);
        for (int m = 0; m < colorMap.length >> 1; m++) {
          if (col != colorMap[m << 1])
            continue;
          int repl = colorMap[(m << 1) + 1];
          if (repl >= 0) {
            int blue = (repl >> 16) & 0xFF, green = (repl >> 8) & 0xFF, red = repl & 0xFF;
            out[k] = (byte) blue;
            out[k + 1] = (byte) green;
            out[k + 2] = (byte) red;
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
  private static int updateCrc(byte crc, int crc32) {
    crc32 ^= crc & 0xFF;
    for (int k = 0; k < 8; k++) {
      if ((crc32 & 1) != 0) {
        crc32 = (crc32 >>> 1) ^ 0xEDB88320;
      } else {
        crc32 = crc32 >>> 1;
      }
    }
    return crc32;
  }

  public SpriteSheet(SpriteSheet image, int x, int y, int w, int h) {
    transform = 0;
    width = (short) w;
    height = (short) h;
    this.image = image.image;
    srcX = x;
    srcY = y;
    if (srcX != 0 || srcY != 0 || width != image.width || height != image.height) {
      needsRegion = true;
    }
  }

  public final SpriteSheet[] splitIntoFrames(int l) {
    int i1 = width / 12;
    int j1 = height;
    int k1 = width / i1;
    int l1 = height / j1;
    SpriteSheet as1[] = new SpriteSheet[k1 * l1];
    int i2 = 0;
    for (int j2 = 0; j2 < l1; j2++) {
      for (int k2 = 0; k2 < k1; k2++) {
        as1[i2++] = new SpriteSheet(this, k2 * i1, j2 * j1, i1, j1);
      }
    }
    return as1;
  }

  public final void draw(Graphics g, int l, int i1, int j1) {
    if (!needsRegion && transform == 0) {
      g.drawImage(image, l, i1, j1);
      return;
    }
    if (transform < 4) {
      g.drawRegion(image, srcX, srcY, width, height, transform, l, i1, j1);
    } else {
      g.drawRegion(image, srcX, srcY, height, width, transform, l, i1, j1);
    }
  }

  public final void draw(Graphics g, int x, int y) {
    if (!needsRegion && transform == 0) {
      g.drawImage(image, x, y, 0);
      return;
    }
    if (transform < 4) {
      g.drawRegion(image, srcX, srcY, width, height, transform, x, y, 20);
    } else {
      g.drawRegion(image, srcX, srcY, height, width, transform, x, y, 20);
    }
  }

  public final void drawAtOrigin(Graphics g, int x, int y) {
    g.drawImage(image, x - srcX, y - srcY, 20);
  }

}
