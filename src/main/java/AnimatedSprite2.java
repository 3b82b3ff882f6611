/*
 * Loads a multi-part animated sprite from an image resource and a binary layout resource, then
 * plays it either as a textured 3D quad mesh or by drawing each part with Graphics. loadParts
 * parses the layout into parts, per-frame part lists with offsets, optional per-frame boxes,
 * overall bounds, anchors and timed frame sequences. loadPart shares decoded sheets between
 * sprites through static tables keyed by resource id. playSequence and update move the current
 * frame, and each frame change rebuilds vertex and texture coordinates in updateVertices before
 * renderScene draws the mesh at the transform set by setPosition; paint draws any frame in 2D,
 * aligned by the computed bounds.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.PolygonMode;
import javax.microedition.m3g.Texture2D;

public final class AnimatedSprite2 {

    /**
     * Position within currentSequence, not a frame (chunk) number; updateVertices maps it through
     * the sequence to the chunk it draws.
     */
    private int frameIndex;

    public int posX;

    /**
     * Loops left to play: above 1 wraps and counts down, exactly 1 stops on the end frame and sets
     * finished, and 0 or below loops forever going forward.
     */
    private int loopCount;
    public boolean autoUpdate;
    private boolean reverse;
    public int posY;
    /**
     * Drawable parts after their transform is applied; partIndices entries index into this array.
     */
    private SpriteSheet[] parts;
    /**
     * Per frame (chunk): which parts it draws, with offsetX and offsetY holding the matching
     * offsets at the same positions.
     */
    private short[][] partIndices;
    private short[][] offsetX;
    private short[][] offsetY;
    /**
     * Per frame box as x, y, width, height; frames without their own box share the bounds array
     * itself.
     */
    private short[][] boxes;
    /**
     * Union of every part rectangle and every non-empty box over all frames, as x, y, width,
     * height.
     */
    private short[] bounds;
    /**
     * Per sequence, the duration of each step, in the same units as the 60 added by each update
     * call.
     */
    private short[][] frameDurations;
    /**
     * Per sequence, the chunk numbers it steps through; updateVertices reads them as unsigned
     * bytes.
     */
    public byte[][] frameSequences;
    public boolean finished;
    private int sequenceIndex;
    private byte[] currentSequence;
    private short[] anchorX;
    private short[] anchorY;
    /**
     * Largest number of parts in any single frame; each part becomes one four-vertex quad, so this
     * sizes the vertex arrays.
     */
    private int maxVertices;
    private int vertexBuffer;
    /**
     * Twelve shorts per part: x, y and z for four vertices, with z left at zero.
     */
    private short[] vertexCoords;
    /**
     * Eight bytes per part: u and v for four vertices.
     */
    private byte[] texCoords;
    public Model mesh;
    public Model texture;
    private int frameTimer;
    /**
     * Ids of the separately loaded sheets this sprite used, in the order they were read.
     */
    private int[] partIds;
    private String key;
    /**
     * Every constructed sprite by its "imageId/dataId" key; a later sprite with the same key
     * replaces the earlier one.
     */
    private static Hashtable instancesByKey = new Hashtable();
    /**
     * Decoded sheets by decimal resource id; entries are only added when a sprite asks for them.
     */
    private static Hashtable sheetsByKey = new Hashtable();
    /**
     * For each key in sheetsByKey, every sprite that requested that sheet, including repeats.
     */
    private static Hashtable usersByKey = new Hashtable();
    private TransformWrapper transform;

    /**
     * Parses the layout stream in a fixed order: header, parts, transformed base parts, and then,
     * only for an owner, frames, boxes, texture and mesh, anchors and sequences. With a null owner
     * the parse stops after the base parts, which are returned either way.
     */
    private static SpriteSheet[] loadParts(int id, int resId, AnimatedSprite2 owner, int unused1, int unused2) {
        InputStream stream = null;
        DataInputStream in = null;
        try {
            stream = new ByteArrayInputStream(Game.loadBytes(resId));
            in = new DataInputStream(stream);
        } catch (Exception ignored) {
        }
        // The stream stays null only when loading or wrapping the resource bytes threw, because
        // the catch above swallows the failure.
        if (stream == null) {
            // Without a data resource the whole image is used as a single part.
            SpriteSheet[] parts = new SpriteSheet[1];
            parts[0] = new SpriteSheet(id);
            if (owner != null) {
                owner.parts = parts;
                owner.partIndices = new short[][]{{0}};
                owner.offsetX = new short[][]{{0}};
                owner.offsetY = new short[][]{{0}};
                owner.frameSequences = new byte[][]{{0}};
                owner.currentSequence = owner.frameSequences[0];
                // Bounds span the whole image, for example a 32 by 24 image gives {0, 0, 32, 24},
                // and the single frame box shares this array.
                owner.bounds = new short[]{0, 0, parts[0].width, parts[0].height};
                owner.boxes = new short[][]{owner.bounds};
            }
            return parts;
        } else {
            try {
                // Header: one layout type byte, a flag choosing short instead of byte coordinates,
                // then the part count as a short.
                int type = in.read();
                boolean useWideCoords = in.readBoolean();
                SpriteSheet[] parts = new SpriteSheet[in.readShort()];
                boolean shared = false;
                SpriteSheet base;
                // Type 2 cuts every part out of one sheet loaded by id, with unsigned byte
                // rectangles. shared records whether that sheet was already cached before this
                // load.
                if (type == 2) {
                    if (parts.length > 0) {
                        int firstId = in.readInt();
                        shared = sheetsByKey.containsKey(String.valueOf(firstId));
                        base = loadPart(firstId, owner);

                        for (int i = 0; i < parts.length; i++) {
                            int x = in.read();
                            int y = in.read();
                            int width = in.read();
                            int height = in.read();
                            parts[i] = new SpriteSheet(base, x, y, width, height);
                        }
                    }
                } else if (type == 1) {
                    // Type 1 cuts parts from the sprite's own image, optionally mixed with a pool
                    // of separately loaded sheets.
                    if (parts.length > 0) {
                        base = new SpriteSheet(id);
                        SpriteSheet[] texturePool = null;
                        int poolCount;
                        if ((poolCount = in.read()) > 0) {
                            texturePool = new SpriteSheet[poolCount];
                            if (owner != null) {
                                owner.partIds = new int[poolCount];
                            }

                            for (int i = 0; i < poolCount; i++) {
                                int poolId = in.readInt();
                                if (owner != null) {
                                    owner.partIds[i] = poolId;
                                }

                                texturePool[i] = loadPart(poolId, owner);
                            }
                        }

                        for (int i = 0; i < parts.length; i++) {
                            byte poolIndex = -1;
                            // With a pool each part starts with a signed index byte, -1 meaning a
                            // rectangle follows; with no pool every part is a rectangle.
                            if (poolCount > 0) {
                                poolIndex = in.readByte();
                            }

                            if (poolIndex == -1) {
                                int px;
                                int py;
                                int pw;
                                int ph;
                                // Rectangles on images wider or taller than 256 pixels use shorts;
                                // smaller images use unsigned bytes from 0 to 255.
                                if (base.width > 256 || base.height > 256) {
                                    px = in.readShort();
                                    py = in.readShort();
                                    pw = in.readShort();
                                    ph = in.readShort();
                                } else {
                                    px = in.read();
                                    py = in.read();
                                    pw = in.read();
                                    ph = in.read();
                                }

                                parts[i] = new SpriteSheet(base, px, py, pw, ph);
                            } else {
                                // Pool parts are reused whole, so no rectangle is read for them.
                                parts[i] = texturePool[poolIndex];
                            }
                        }
                    }
                } else {
                    // Any other type loads each part as its own sheet by id.
                    if (owner != null) {
                        owner.partIds = new int[parts.length];
                    }

                    for (int i = 0; i < parts.length; i++) {
                        int sheetId = in.readInt();
                        if (owner != null) {
                            owner.partIds[i] = sheetId;
                        }

                        parts[i] = loadPart(sheetId, owner);
                    }
                }

                // Base parts pair an unsigned part index with a transform byte, and these, not the
                // raw parts, are what frames refer to and what is returned.
                SpriteSheet[] baseParts = new SpriteSheet[in.readShort()];

                for (int i = 0; i < baseParts.length; i++) {
                    int sheetIdx = in.read();
                    int transform = in.read();
                    baseParts[i] = new SpriteSheet(parts[sheetIdx], transform);
                }

                if (owner != null) {
                    owner.parts = baseParts;
                    short numChunks = in.readShort();
                    owner.partIndices = new short[numChunks][];
                    owner.offsetX = new short[numChunks][];
                    owner.offsetY = new short[numChunks][];
                    // Starts the running bounds at the extreme int values so the first part or box
                    // sets them.
                    owner.boxes = new short[numChunks][4];
                    owner.bounds = new short[4];
                    int minX = Integer.MAX_VALUE;
                    int maxX = Integer.MIN_VALUE;
                    int minY = Integer.MAX_VALUE;
                    int maxY = Integer.MIN_VALUE;
                    owner.maxVertices = Integer.MIN_VALUE;

                    for (int i = 0; i < numChunks; i++) {
                        // Part count of this frame, an unsigned byte; frames are read back to back
                        // with no separators.
                        int num = in.read();
                        owner.maxVertices = Math.max(owner.maxVertices, num);
                        owner.partIndices[i] = new short[num];
                        owner.offsetX[i] = new short[num];
                        owner.offsetY[i] = new short[num];

                        for (int j = 0; j < num; j++) {
                            int index = in.read();
                            short x;
                            short y;
                            if (useWideCoords) {
                                x = in.readShort();
                                y = in.readShort();
                            } else {
                                // Narrow offsets are signed bytes, so they range from -128 to 127.
                                x = (short) in.readByte();
                                y = (short) in.readByte();
                            }

                            owner.partIndices[i][j] = (short) index;
                            owner.offsetX[i][j] = x;
                            owner.offsetY[i][j] = y;
                            if (x < minX) {
                                minX = x;
                            }

                            // Extends the bounds by this part's rectangle, for example offset (-8,
                            // -16) with a 16 by 16 part stretches them to include x -8..8 and y
                            // -16..0.
                            int right = x + owner.parts[index].width;
                            if (right > maxX) {
                                maxX = right;
                            }

                            if (y < minY) {
                                minY = y;
                            }

                            int bottom = y + owner.parts[index].height;
                            if (bottom > maxY) {
                                maxY = bottom;
                            }
                        }

                        // A flag byte says whether this frame has its own box.
                        if (in.readBoolean()) {
                            owner.boxes[i] = new short[4];
                            if (useWideCoords) {
                                owner.boxes[i][0] = in.readShort();
                                owner.boxes[i][1] = in.readShort();
                                owner.boxes[i][2] = in.readShort();
                                owner.boxes[i][3] = in.readShort();
                            } else {
                                // Narrow boxes use a signed x and y but an unsigned width and
                                // height.
                                owner.boxes[i][0] = (short) in.readByte();
                                owner.boxes[i][1] = (short) in.readByte();
                                owner.boxes[i][2] = (short) in.read();
                                owner.boxes[i][3] = (short) in.read();
                            }

                            // A 1 by 1 box marks "no box": it is shrunk to 0 by 0 and left out of
                            // the bounds.
                            if (owner.boxes[i][2] == 1 && owner.boxes[i][3] == 1) {
                                owner.boxes[i][2] = 0;
                                owner.boxes[i][3] = 0;
                            } else {
                                if (owner.boxes[i][0] < minX) {
                                    minX = owner.boxes[i][0];
                                }

                                int right = owner.boxes[i][0] + owner.boxes[i][2];
                                if (right > maxX) {
                                    maxX = right;
                                }

                                if (owner.boxes[i][1] < minY) {
                                    minY = owner.boxes[i][1];
                                }

                                int bottom = owner.boxes[i][1] + owner.boxes[i][3];
                                if (bottom > maxY) {
                                    maxY = bottom;
                                }
                            }
                        } else {
                            // Shares the bounds array itself, so this frame sees the final bounds
                            // once they are written below.
                            owner.boxes[i] = owner.bounds;
                        }
                    }

                    // The search compares image objects of the first base part; this sprite is not
                    // in instancesByKey yet, so only earlier sprites can match.
                    if (shared) {
                        // Reuse the texture of an already loaded sprite built on the same image.
                        Enumeration keys = instancesByKey.keys();

                        do {
                            if (!keys.hasMoreElements()) {
                                break;
                            }

                            String key = (String) keys.nextElement();
                            AnimatedSprite2 sprite = (AnimatedSprite2) instancesByKey.get(key);
                            if (sprite.parts[0].image == baseParts[0].image) {
                                owner.texture = sprite.texture;
                                break;
                            }
                        } while (true);
                    } else {
                        // Only the image of the first base part is uploaded, so every part's
                        // texture coordinates address that one image.
                        owner.texture = Model.acquire(false);
                        owner.texture.setTexture(new Image2D(100, baseParts[0].image), 32);
                    }

                    PolygonMode polygonMode = new PolygonMode();
                    polygonMode.setPerspectiveCorrectionEnable(false);
                    polygonMode.setShading(164);
                    ModeAppearance appearance = ModeAppearance.fromTexture(owner.texture, 1);
                    appearance.appearance.setPolygonMode(polygonMode);
                    // The vertex buffer is sized for the largest frame, so every frame fits
                    // without reallocating.
                    owner.vertexBuffer = Game.createBuffer(owner.texture, owner.maxVertices);
                    // Four vertices per part times three coordinates, for example maxVertices 5
                    // gives 60 shorts and 40 texture bytes.
                    owner.vertexCoords = new short[(owner.maxVertices << 2) * 3];
                    owner.texCoords = new byte[(owner.maxVertices << 2) * 2];
                    Game.configureCamera(0, 1, 0, 0, 0, 0);
                    int[] indices = new int[]{0};
                    Game.buildMesh(indices, owner.maxVertices, owner.maxVertices, 1, 1, 1, 1, 0, 1, 0, 0);
                    Game.setDepthWrite(false);
                    owner.mesh = Game.createModel(appearance);
                    owner.transform = new TransformWrapper();
                    // Bounds are written last so every frame box that shares the array picks up
                    // the final values.
                    owner.bounds[0] = (short) minX;
                    owner.bounds[1] = (short) minY;
                    owner.bounds[2] = (short) (maxX - minX);
                    owner.bounds[3] = (short) (maxY - minY);

                    // Anchor points, read with the same wide or narrow coordinate rule as the
                    // offsets.
                    int numAnchors = in.read();
                    owner.anchorX = new short[numAnchors];
                    owner.anchorY = new short[numAnchors];

                    for (int i = 0; i < numAnchors; i++) {
                        if (useWideCoords) {
                            owner.anchorX[i] = in.readShort();
                            owner.anchorY[i] = in.readShort();
                        } else {
                            owner.anchorX[i] = (short) in.readByte();
                            owner.anchorY[i] = (short) in.readByte();
                        }
                    }

                    int numSequences = in.read();
                    // Sequence count 0 builds one sequence stepping through every frame in order,
                    // each lasting 100.
                    if (numSequences == 0) {
                        // Without sequences every chunk is played in order.
                        owner.frameSequences = new byte[1][numChunks];
                        owner.frameDurations = new short[1][numChunks];

                        for (int i = 0; i < numChunks; i++) {
                            owner.frameSequences[0][i] = (byte) i;
                            owner.frameDurations[0][i] = 100;
                        }
                    } else {
                        owner.frameSequences = new byte[numSequences][];
                        owner.frameDurations = new short[numSequences][];

                        for (int i = 0; i < numSequences; i++) {
                            int num = in.read();
                            owner.frameSequences[i] = new byte[num];
                            owner.frameDurations[i] = new short[num];

                            for (int j = 0; j < num; j++) {
                                // Each step is a frame number byte followed by a short duration.
                                int frame = in.readByte();
                                int duration = in.readShort();
                                owner.frameSequences[i][j] = (byte) frame;
                                owner.frameDurations[i][j] = (short) duration;
                            }
                        }
                    }

                    // Playback starts on sequence 0 at step 0.
                    owner.currentSequence = owner.frameSequences[0];
                }

                stream.close();

                return baseParts;
            } catch (Throwable t) {
                // Any read error, including a truncated stream, leaves as an unchecked throwable.
                throw rethrowUnchecked(t);
            }
        }
    }

    /**
     * Returns the cached sheet for this id or decodes it from its resource. Caching and user
     * tracking happen only with a non-null user, so user-less calls decode a fresh sheet each time
     * they miss the cache.
     */
    private static SpriteSheet loadPart(int id, AnimatedSprite2 user) {
        String key = String.valueOf(id);
        SpriteSheet part;
        if ((part = (SpriteSheet) sheetsByKey.get(key)) != null) {
            if (user != null) {
                AnimatedSprite2[] users;
                AnimatedSprite2[] newUsers;
                // Grows the user list by copying into an array one longer, so the same sprite can
                // appear more than once.
                System.arraycopy(users = (AnimatedSprite2[]) usersByKey.get(key), 0, newUsers = new AnimatedSprite2[users.length + 1], 0, users.length);
                newUsers[users.length] = user;
                usersByKey.put(key, newUsers);
            }
        } else {
            part = new SpriteSheet(Game.loadBytes(Game.getResourceId(id)));
            if (user != null) {
                sheetsByKey.put(key, part);
                usersByKey.put(key, new AnimatedSprite2[]{user});
            }
        }

        return part;
    }

    /**
     * Loads before registering, so the shared-texture search in loadParts cannot find this sprite
     * itself. The key joins both ids, for example 5 and 12 give "5/12".
     */
    public AnimatedSprite2(int imageId, int dataId, int unused) {
        this.loopCount = 1;
        this.autoUpdate = true;
        this.sequenceIndex = 0;
        String cacheKey = new StringBuffer().append(imageId).append("/").append(dataId).toString();
        loadParts(imageId, dataId, this, 1, 1);
        this.key = cacheKey;
        instancesByKey.put(this.key, this);
    }

    public final int getFrameIndex() {
        return this.frameIndex;
    }

    public final int getSequenceIndex() {
        return this.sequenceIndex;
    }

    /**
     * Rewinds to step 0 only for a non-empty sequence; the frame timer and the uploaded vertices
     * are left as they were.
     */
    public final void reset() {
        if (0 < this.currentSequence.length) {
            this.frameIndex = 0;
        }

    }

    /**
     * Maps screen-style x and y onto the X and Z axes at height zero, then rotates by z about the
     * X axis. The transform is reset first so repeated calls do not stack.
     */
    public final void setPosition(int x, int y, int z) {
        this.posX = x;
        this.posY = y;
        this.transform.reset();
        this.transform.translate(this.posX, 0.0F, this.posY);
        this.transform.rotate(z, 1, 0, 0);
    }

    /**
     * Builds one quad per part of the current frame and uploads it. Parts are walked from last to
     * first, so part 0 fills the final quad.
     */
    private void updateVertices() {
        int frame = this.currentSequence[this.frameIndex] & 255;
        short[] partIndices = this.partIndices[frame];
        short[] offsetsX = this.offsetX[frame];
        short[] offsetsY = this.offsetY[frame];
        int vertexIndex = 0;
        int texIndex = 0;

        int index;
        // The loop header's increment skips the fourth z slot, so each part uses exactly twelve
        // shorts.
        for (index = partIndices.length; --index >= 0; ++vertexIndex) {
            short partIndex = partIndices[index];
            int width = this.parts[partIndex].width;
            short height = this.parts[partIndex].height;
            short offsetX = offsetsX[index];
            short offsetY = offsetsY[index];
            // Y is negated so screen-down offsets become negative model y, for example offset (2,
            // 3) with a 16 by 8 part gives corners (2, -3), (2, -11), (18, -3) and (18, -11).
            this.vertexCoords[vertexIndex++] = offsetX;
            this.vertexCoords[vertexIndex++] = (short) (-offsetY);
            ++vertexIndex;
            this.vertexCoords[vertexIndex++] = offsetX;
            this.vertexCoords[vertexIndex++] = (short) (-height - offsetY);
            ++vertexIndex;
            this.vertexCoords[vertexIndex++] = (short) (offsetX + width);
            this.vertexCoords[vertexIndex++] = (short) (-offsetY);
            ++vertexIndex;
            this.vertexCoords[vertexIndex++] = (short) (offsetX + width);
            this.vertexCoords[vertexIndex++] = (short) (-height - offsetY);
            // Source x and y are cast to byte and shifted down by 128, for example srcX 10 gives u
            // -118.
            int uOffset = (byte) this.parts[partIndex].srcX - 128;
            int vOffset = (byte) this.parts[partIndex].srcY - 128;
            // Transform 2 mirrors the quad horizontally by starting u at the right edge and
            // stepping back by the width.
            if (this.parts[partIndex].transform == 2) {
                uOffset += width;
                width = -width;
            }

            // With bit 4 set, width and height swap roles in texture space and the corners are
            // reassigned, turning the image within the quad.
            if ((this.parts[partIndex].transform & 4) == 0) {
                this.texCoords[texIndex++] = (byte) uOffset;
                this.texCoords[texIndex++] = (byte) vOffset;
                this.texCoords[texIndex++] = (byte) uOffset;
                this.texCoords[texIndex++] = (byte) (vOffset + height);
                this.texCoords[texIndex++] = (byte) (uOffset + width);
                this.texCoords[texIndex++] = (byte) vOffset;
                this.texCoords[texIndex++] = (byte) (uOffset + width);
                this.texCoords[texIndex++] = (byte) (vOffset + height);
            } else {
                this.texCoords[texIndex++] = (byte) uOffset;
                this.texCoords[texIndex++] = (byte) (vOffset + width);
                this.texCoords[texIndex++] = (byte) (uOffset + height);
                this.texCoords[texIndex++] = (byte) (vOffset + width);
                this.texCoords[texIndex++] = (byte) uOffset;
                this.texCoords[texIndex++] = (byte) vOffset;
                this.texCoords[texIndex++] = (byte) (uOffset + height);
                this.texCoords[texIndex++] = (byte) vOffset;
            }
        }

        // Clear the unused remainder of the vertex buffer.
        int vertexEnd = this.maxVertices * 12;
        // vertexEnd equals the vertexCoords length; zeroing the tail puts quads left over from a
        // larger earlier frame at the origin with zero size.
        for (; vertexIndex < vertexEnd; ++vertexIndex) {
            this.vertexCoords[vertexIndex] = 0;
        }

        // The whole vertex array is uploaded so the cleared tail replaces stale quads, while
        // texture coordinates are sent only for the parts in use.
        Game.uploadVertices(this.vertexBuffer, 0, this.maxVertices << 2, this.vertexCoords);
        Game.uploadTexCoords(this.vertexBuffer, 0, partIndices.length << 2, this.texCoords);
    }

    /**
     * Swaps the texture in slot 0 of the mesh's first appearance and rebuilds the current frame's
     * vertices; autoUpdate is held false during the swap and then restored to its previous value.
     */
    public final void setTexture(Model texture) {
        boolean wasAutoUpdate = this.autoUpdate;
        this.autoUpdate = false;
        ((Mesh) this.mesh.parts[0]).getAppearance(0).setTexture(0, (Texture2D) texture.parts[0]);
        this.updateVertices();
        this.autoUpdate = wasAutoUpdate;
    }

    public final void play(int sequenceIndex) {
        // A loop count of -1 plays the sequence forward without end.
        this.playSequence(sequenceIndex, -1, false);
    }

    /**
     * Forward play starts at step 0 with an empty timer; reverse play starts at the last step with
     * the timer preloaded to that step's duration. Vertices are rebuilt at once so the first frame
     * shows before any update.
     */
    public final void playSequence(int sequenceIndex, int loops, boolean reverse) {
        this.sequenceIndex = sequenceIndex;
        this.currentSequence = this.frameSequences[this.sequenceIndex];
        this.loopCount = loops;
        this.reverse = reverse;
        if (!reverse) {
            this.frameIndex = 0;
            this.frameTimer = 0;
        } else {
            this.frameIndex = this.currentSequence.length - 1;
            this.frameTimer = this.frameDurations[this.sequenceIndex][this.frameIndex];
        }

        this.finished = false;
        this.updateVertices();
    }

    /**
     * The timer moves by a fixed 60 on each call; vertices are rebuilt only when the step changed.
     */
    public final void update(int deltaTime) {
        int oldFrameIndex = this.frameIndex;
        if (this.reverse) {
            // Counting down, each time the timer goes negative the step moves back and gains that
            // step's duration. Below step 0, a loop count above 1 wraps and counts down, 0 or 1
            // holds step 0 and sets finished, and a negative count wraps forever.
            for (this.frameTimer -= 60; this.frameTimer < 0; this.frameTimer += this.frameDurations[this.sequenceIndex][this.frameIndex]) {
                --this.frameIndex;
                if (this.frameIndex < 0) {
                    this.frameIndex = this.currentSequence.length - 1;
                    if (this.loopCount > 1) {
                        --this.loopCount;
                    } else if (this.loopCount >= 0) {
                        this.frameIndex = 0;
                        this.finished = true;
                    }
                }
            }
        } else {
            this.frameTimer += 60;

            // The duration is read once on entry, so each step taken in one call subtracts the
            // duration of the step current on entry. It must be positive, or the timer never drops
            // below it.
            for (short duration = this.frameDurations[this.sequenceIndex][this.frameIndex]; this.frameTimer >= duration; this.frameTimer -= duration) {
                ++this.frameIndex;
                if (this.frameIndex >= this.currentSequence.length) {
                    // For example a 3-step sequence with 2 loops wraps once, dropping the count to
                    // 1, then holds step 2 with finished set.
                    if (this.loopCount > 1) {
                        this.frameIndex = 0;
                        --this.loopCount;
                    } else if (this.loopCount <= 0) {
                        this.frameIndex = 0;
                    } else {
                        this.frameIndex = this.currentSequence.length - 1;
                        this.finished = true;
                    }
                }
            }
        }

        if (this.frameIndex != oldFrameIndex) {
            this.updateVertices();
        }

    }

    /**
     * Draws the mesh at the transform last set by setPosition.
     */
    public final void renderScene() {
        Model.renderModelWith(this.mesh, this.transform);
    }

    /**
     * frameIndex here is a frame (chunk) number, not a sequence step. The anchor moves x and y so
     * the chosen edge or centre of the bounds lands on the given point, and LEFT and TOP win if
     * several flags are set.
     */
    public final void paint(Graphics g, int frameIndex, int x, int y, int anchor) {
        if ((anchor & Graphics.LEFT) != 0) {
            x -= this.bounds[0];
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x = x - this.bounds[0] - this.bounds[2];
        } else if ((anchor & Graphics.HCENTER) != 0) {
            // For example bounds {-8, -16, 16, 16} with HCENTER at x 100 gives x 100, so the parts
            // span 92 to 108.
            x = x - this.bounds[0] - (this.bounds[2] >> 1);
        }

        if ((anchor & Graphics.TOP) != 0) {
            y -= this.bounds[1];
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            y = y - this.bounds[1] - this.bounds[3];
        } else if ((anchor & Graphics.VCENTER) != 0) {
            y = y - this.bounds[1] - (this.bounds[3] >> 1);
        }

        short[] partIndices = this.partIndices[frameIndex];
        short[] offsetsX = this.offsetX[frameIndex];
        short[] offsetsY = this.offsetY[frameIndex];
        int part = partIndices.length;

        // Parts are drawn from last to first, so part 0 ends up on top, matching the order
        // updateVertices uses.
        while (--part >= 0) {
            short partIndex = partIndices[part];
            this.parts[partIndex].draw(g, x + offsetsX[part], y + offsetsY[part]);
        }

    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast is unchecked after erasure, so the original throwable propagates unchanged; the
        // declared return type lets callers write throw before the call so the compiler sees the
        // method end.
        throw (T) thrown;
    }
}
