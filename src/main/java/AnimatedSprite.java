/*
 * Loads a layered frame animation from a binary layout resource and plays it onto an LCDUI
 * Graphics. Construction parses frames, composite parts, optional boxes and anchors, and timed
 * sequences into parallel arrays. Shared image sheets and whole parsed sprites are cached in
 * static tables, so later sprites with the same ids reuse the same arrays. At run time,
 * setSequence picks a sequence and resets playback, update moves through its steps, and paint
 * draws the pieces of the current step's part.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public final class AnimatedSprite {

    /**
     * Maps a "frameId/resId" key to the first sprite built for it; later constructors with the
     * same key copy that sprite's array references, so they share its parsed data.
     */
    private static Hashtable instances = new Hashtable();
    /**
     * Image sheets keyed by the decimal string of their frame id; getFrame fills it only when an
     * owner is given.
     */
    private static Hashtable frameCache = new Hashtable();
    /**
     * For each key in frameCache, every sprite that asked for that sheet, in request order; one
     * sprite can appear more than once if its layout names the same id twice.
     */
    private static Hashtable usersByKey = new Hashtable();

    /**
     * Set only on the sprite that did the parsing; sprites built from the cache leave it null.
     */
    private String key;

    private int[] frameIds;
    private SpriteSheet[] frames;

    /**
     * One entry per part; partFrames[k][p] indexes frames, and partDx[k][p] and partDy[k][p] give
     * that piece's offset from the paint origin.
     */
    private short[][] partFrames;
    private short[][] partDx;
    private short[][] partDy;

    /**
     * Parallel to frameTimes: sequences[s][i] is the part shown at step i and frameTimes[s][i] is
     * how long it stays, in milliseconds.
     */
    private byte[][] sequences;
    private short[][] frameTimes;

    private int sequenceIndex = 0;
    private byte[] currentSequence;
    private int frameIndex;

    private int offsetX;
    private int offsetY;

    /**
     * Above 1 the sequence restarts and the count drops; at 1 playback holds on the last step and
     * sets finished; at 0 or below it wraps forever.
     */
    private int loopCount = 1;

    private int elapsed;
    public boolean finished;

    private boolean visible = true;

    /**
     * Each box is x, y, width, height relative to the origin; parts without their own box share
     * the defaultBounds array itself.
     */
    private short[][] frameBounds;
    private short[] defaultBounds;
    private short[] bounds;

    private short[] anchorX;
    private short[] anchorY;

    /**
     * Parses the layout resource resId for image frameId and, when owner is non-null, fills all of
     * owner's animation arrays; the returned array is the final drawable frame list either way.
     */
    private static SpriteSheet[] loadFrames(int frameId, int resId, AnimatedSprite owner, boolean keepData) throws IOException {
        InputStream in = null;
        DataInputStream data = null;
        // Any failure to fetch the layout bytes is swallowed here, leaving in null and falling
        // back to the single-frame layout below.
        try {
            in = new ByteArrayInputStream(Game.loadBytes(resId));
            data = new DataInputStream(in);
        } catch (Exception e) {
        }
        if (in == null) {
            // No layout data: the whole image is a single frame
            SpriteSheet[] sheets = {new SpriteSheet(frameId, false)};
            if (owner != null) {
                owner.frames = sheets;
                owner.partFrames = new short[][]{{0}};
                owner.partDx = new short[][]{{0}};
                owner.partDy = new short[][]{{0}};
                owner.sequences = new byte[][]{{0}};
                owner.currentSequence = owner.sequences[0];
                owner.defaultBounds = new short[]{0, 0, sheets[0].width, sheets[0].height};
                owner.frameBounds = new short[][]{owner.defaultBounds};
                owner.bounds = owner.defaultBounds;
                owner.frameTimes = new short[][]{{100}};
            }
            return sheets;
        }
        // read() returns an unsigned byte (0 to 255), while readByte() returns a signed one (-128
        // to 127), so the choice of call throughout fixes each field's range.
        int format = data.read();
        // When true, offsets, boxes and anchors below are 16-bit shorts; otherwise they are single
        // signed bytes, except box sizes, which are unsigned bytes.
        boolean hasFrameMetadata = data.readBoolean();
        SpriteSheet[] frameSheets = new SpriteSheet[data.readShort()];
        if (format == 2) {
            // Regions cut from one shared image
            if (frameSheets.length > 0) {
                SpriteSheet parentSheet = getFrame(data.readInt(), owner);
                for (int j = 0; j < frameSheets.length; j++) {
                    // Each region is four unsigned bytes, so a region cannot start past 255 on the
                    // shared image.
                    int x = data.read();
                    int y = data.read();
                    int w = data.read();
                    int h = data.read();
                    frameSheets[j] = new SpriteSheet(parentSheet, x, y, w, h);
                }
            }
        } else if (format == 1) {
            // Regions of the own image, optionally mixed with whole shared images
            if (frameSheets.length > 0) {
                SpriteSheet sheet2 = new SpriteSheet(frameId, false);
                SpriteSheet[] subFrames = null;
                int subFrameCount;
                // A zero count means no index byte precedes each frame below, and every frame is a
                // region of the own image.
                if ((subFrameCount = data.read()) > 0) {
                    subFrames = new SpriteSheet[subFrameCount];
                    if (owner != null) {
                        owner.frameIds = new int[subFrameCount];
                    }
                    for (int j = 0; j < subFrameCount; j++) {
                        int subId = data.readInt();
                        if (owner != null) {
                            owner.frameIds[j] = subId;
                        }
                        subFrames[j] = getFrame(subId, owner);
                    }
                }
                for (int j = 0; j < frameSheets.length; j++) {
                    byte subIndex = -1;
                    if (subFrameCount > 0) {
                        subIndex = data.readByte();
                    }
                    if (subIndex == -1) {
                        int x;
                        int y;
                        int w;
                        int h;
                        // Coordinate width follows the own image's size: a 300x200 image fails the
                        // test, so each region field is read as a short.
                        if (sheet2.width <= 256 && sheet2.height <= 256) {
                            x = data.read();
                            y = data.read();
                            w = data.read();
                            h = data.read();
                        } else {
                            x = data.readShort();
                            y = data.readShort();
                            w = data.readShort();
                            h = data.readShort();
                        }
                        frameSheets[j] = new SpriteSheet(sheet2, x, y, w, h);
                    } else {
                        frameSheets[j] = subFrames[subIndex];
                    }
                }
            }
        } else {
            // Each frame is a whole shared image
            if (owner != null) {
                owner.frameIds = new int[frameSheets.length];
            }
            for (int j = 0; j < frameSheets.length; j++) {
                int parentId = data.readInt();
                if (owner != null) {
                    owner.frameIds[j] = parentId;
                }
                frameSheets[j] = getFrame(parentId, owner);
            }
        }
        // Each final frame is built from an entry of frameSheets plus a second unsigned byte, both
        // read per frame.
        SpriteSheet[] targetFrames = new SpriteSheet[data.readShort()];
        for (int j = 0; j < targetFrames.length; j++) {
            int parentIndex = data.read();
            int srcIndex = data.read();
            targetFrames[j] = new SpriteSheet(frameSheets[parentIndex], srcIndex);
        }
        if (owner != null) {
            owner.frames = targetFrames;
            short partCount = data.readShort();
            owner.partFrames = new short[partCount][];
            owner.partDx = new short[partCount][];
            owner.partDy = new short[partCount][];
            owner.frameBounds = new short[partCount][4];
            owner.defaultBounds = new short[4];
            int outMinX = Integer.MAX_VALUE;
            int outMaxX = Integer.MIN_VALUE;
            int outMinY = Integer.MAX_VALUE;
            int outMaxY = Integer.MIN_VALUE;
            // Every piece and non-empty box widens the running union; e.g. a piece at dx -4 on a
            // 10-wide frame gives minX -4 and maxX 6.
            for (int k = 0; k < partCount; k++) {
                // Reading through in and through data consumes the same byte sequence, because
                // DataInputStream reads straight from the ByteArrayInputStream it wraps.
                int pieceCount = in.read();
                owner.partFrames[k] = new short[pieceCount];
                owner.partDx[k] = new short[pieceCount];
                owner.partDy[k] = new short[pieceCount];
                for (int p = 0; p < pieceCount; p++) {
                    int frameIndex = in.read();
                    short dx;
                    short dy;
                    if (hasFrameMetadata) {
                        dx = data.readShort();
                        dy = data.readShort();
                    } else {
                        dx = (short) data.readByte();
                        dy = (short) data.readByte();
                    }
                    owner.partFrames[k][p] = (short) frameIndex;
                    owner.partDx[k][p] = dx;
                    owner.partDy[k][p] = dy;
                    if (dx < outMinX) {
                        outMinX = dx;
                    }
                    if (dx + owner.frames[frameIndex].width > outMaxX) {
                        outMaxX = dx + owner.frames[frameIndex].width;
                    }
                    if (dy < outMinY) {
                        outMinY = dy;
                    }
                    if (dy + owner.frames[frameIndex].height > outMaxY) {
                        outMaxY = dy + owner.frames[frameIndex].height;
                    }
                }
                if (data.readBoolean()) {
                    owner.frameBounds[k] = new short[4];
                    if (hasFrameMetadata) {
                        owner.frameBounds[k][0] = data.readShort();
                        owner.frameBounds[k][1] = data.readShort();
                        owner.frameBounds[k][2] = data.readShort();
                        owner.frameBounds[k][3] = data.readShort();
                    } else {
                        owner.frameBounds[k][0] = (short) data.readByte();
                        owner.frameBounds[k][1] = (short) data.readByte();
                        owner.frameBounds[k][2] = (short) data.read();
                        owner.frameBounds[k][3] = (short) data.read();
                    }
                    // A 1x1 box marks an empty box
                    if (owner.frameBounds[k][2] == 1 && owner.frameBounds[k][3] == 1) {
                        owner.frameBounds[k][2] = 0;
                        owner.frameBounds[k][3] = 0;
                    } else {
                        if (owner.frameBounds[k][0] < outMinX) {
                            outMinX = owner.frameBounds[k][0];
                        }
                        if (owner.frameBounds[k][0] + owner.frameBounds[k][2] > outMaxX) {
                            outMaxX = owner.frameBounds[k][0] + owner.frameBounds[k][2];
                        }
                        if (owner.frameBounds[k][1] < outMinY) {
                            outMinY = owner.frameBounds[k][1];
                        }
                        if (owner.frameBounds[k][1] + owner.frameBounds[k][3] > outMaxY) {
                            outMaxY = owner.frameBounds[k][1] + owner.frameBounds[k][3];
                        }
                    }
                } else {
                    // Shares the defaultBounds array rather than copying it, so these parts see
                    // the union written into it after the loop.
                    owner.frameBounds[k] = owner.defaultBounds;
                }
            }
            // Finished union of every piece and box across all parts; with the example above the
            // box is x -4, width 10.
            owner.defaultBounds[0] = (short) outMinX;
            owner.defaultBounds[1] = (short) outMinY;
            owner.defaultBounds[2] = (short) (outMaxX - outMinX);
            owner.defaultBounds[3] = (short) (outMaxY - outMinY);
            owner.bounds = owner.defaultBounds;
            int anchorCount = data.read();
            owner.anchorX = new short[anchorCount];
            owner.anchorY = new short[anchorCount];
            // Anchor points are stored here for each index but are not read elsewhere in this
            // class.
            for (int j = 0; j < anchorCount; j++) {
                if (hasFrameMetadata) {
                    owner.anchorX[j] = data.readShort();
                    owner.anchorY[j] = data.readShort();
                } else {
                    owner.anchorX[j] = (short) data.readByte();
                    owner.anchorY[j] = (short) data.readByte();
                }
            }
            int sequenceCount;
            if ((sequenceCount = data.read()) == 0) {
                // No sequences: play all parts in order, 100 ms each
                owner.sequences = new byte[1][partCount];
                owner.frameTimes = new short[1][partCount];
                for (int j = 0; j < partCount; j++) {
                    owner.sequences[0][j] = (byte) j;
                    owner.frameTimes[0][j] = 100;
                }
            } else {
                owner.sequences = new byte[sequenceCount][];
                owner.frameTimes = new short[sequenceCount][];
                for (int j = 0; j < sequenceCount; j++) {
                    // Each step is a signed part byte followed by a signed 16-bit duration.
                    int length = data.read();
                    owner.sequences[j] = new byte[length];
                    owner.frameTimes[j] = new short[length];
                    for (int k = 0; k < length; k++) {
                        byte part = data.readByte();
                        short timeMs = data.readShort();
                        owner.sequences[j][k] = part;
                        owner.frameTimes[j][k] = timeMs;
                    }
                }
            }
            // Playback starts on sequence 0; the constructor's sequenceIndex default of 0 matches
            // it.
            owner.currentSequence = owner.sequences[0];
        }
        in.close();
        return targetFrames;
    }

    /**
     * Returns the sheet for a frame id, loading it when absent; without an owner the loaded sheet
     * is neither cached nor tracked, so each such call loads again.
     */
    private static SpriteSheet getFrame(int frameId, AnimatedSprite owner) {
        String k = String.valueOf(frameId);
        SpriteSheet sheet;
        if ((sheet = (SpriteSheet) frameCache.get(k)) != null) {
            if (owner != null) {
                // frameCache and usersByKey are always filled together, so a cached sheet always
                // has a users array here.
                AnimatedSprite[] old = (AnimatedSprite[]) usersByKey.get(k);
                AnimatedSprite[] users = new AnimatedSprite[old.length + 1];
                System.arraycopy(old, 0, users, 0, old.length);
                users[old.length] = owner;
                usersByKey.put(k, users);
            }
        } else {
            sheet = new SpriteSheet(Game.loadBytes(Game.getResourceId(frameId)));
            if (owner != null) {
                frameCache.put(k, sheet);
                usersByKey.put(k, new AnimatedSprite[]{owner});
            }
        }
        return sheet;
    }

    private AnimatedSprite(int frameId, int resId, boolean singleFrame, boolean keepData) throws IOException {
        // Cache key combining both ids, e.g. frameId 12 with resId 7 gives "12/7".
        String k = new StringBuffer().append(frameId).append("/").append(resId).toString();
        AnimatedSprite copy = null;
        if ((copy = (AnimatedSprite) instances.get(k)) != null) {
            frames = copy.frames;
            partFrames = copy.partFrames;
            partDx = copy.partDx;
            partDy = copy.partDy;
            sequences = copy.sequences;
            frameTimes = copy.frameTimes;
            // Playback state is taken from the cached sprite as it is at this moment, not from a
            // fresh start.
            currentSequence = copy.currentSequence;
            sequenceIndex = copy.sequenceIndex;
            frameBounds = copy.frameBounds;
            defaultBounds = copy.defaultBounds;
            bounds = copy.bounds;
            frameIndex = copy.frameIndex;
            offsetX = copy.offsetX;
            offsetY = copy.offsetY;
            loopCount = copy.loopCount;
            visible = copy.visible;
            anchorX = copy.anchorX;
            anchorY = copy.anchorY;
        } else {
            // Parsing fills this sprite's fields directly through the owner argument, and the
            // sprite is cached only after parsing returns.
            loadFrames(frameId, resId, this, false);
            key = k;
            instances.put(key, this);
        }
    }

    public AnimatedSprite(int frameId, int resId) throws IOException {
        this(frameId, resId, false, false);
    }

    /**
     * Restarts playback from step 0 of the chosen sequence, playing it once; index must be below
     * the number of sequences.
     */
    public final void setSequence(int index, int dir) {
        sequenceIndex = index;
        currentSequence = sequences[sequenceIndex];
        loopCount = 1;
        frameIndex = 0;
        elapsed = 0;
        finished = false;
    }

    /**
     * Each call adds 60 to the clock and then advances one step per full step duration; e.g. with
     * a 100 ms step, the first call reaches 60 and stays, and the second reaches 120, moves on,
     * and keeps 20.
     */
    public final void update(int dt) {
        elapsed += 60;
        // The duration is fetched once before the loop, so every catch-up iteration within one
        // call subtracts the starting step's time.
        short ft = frameTimes[sequenceIndex][frameIndex];
        while (elapsed >= ft) {
            frameIndex++;
            if (frameIndex >= currentSequence.length) {
                if (loopCount > 1) {
                    frameIndex = 0;
                    loopCount--;
                } else if (loopCount > 0) {
                    // Holding on the last step still subtracts ft on each pass, so the loop ends
                    // once elapsed falls below ft.
                    frameIndex = currentSequence.length - 1;
                    finished = true;
                } else {
                    frameIndex = 0;
                }
            }
            elapsed -= ft;
        }
    }

    public final void paint(Graphics graphics, int x, int y) {
        // The step's part is read before the visibility test, so an invalid frameIndex fails even
        // for a hidden sprite.
        int part = currentSequence[frameIndex];
        if (visible) {
            x += offsetX;
            y += offsetY;
            // The culling box is bounds shifted by the paint origin plus offsetX/offsetY; b2 and
            // b3 are its right and bottom edges.
            int b0 = x + bounds[0];
            int b1 = y + bounds[1];
            int b2 = b0 + bounds[2];
            int b3 = b1 + bounds[3];

            // Skip drawing when the bounds lie fully outside the 176x220 screen
            if (!(b0 >= 176) && !(b2 <= 0) && !(b1 >= 220)) {
                if (b3 > 0) {

                    short[] frames = partFrames[part];
                    short[] dxs = partDx[part];
                    short[] dys = partDy[part];

                    // Pieces are drawn from last to first, so piece 0 of a part is painted on top.
                    for (int j1 = frames.length - 1; j1 >= 0; j1--) {
                        int k1 = frames[j1];
                        int l1 = dxs[j1];
                        int i2 = dys[j1];
                        SpriteSheet partFrame = this.frames[k1];
                        int px = x + l1;
                        int py = y + i2;
                        partFrame.draw(graphics, px, py);
                    }
                }
            }
        }
    }
}
