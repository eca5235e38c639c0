package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

/**
 * The animation set of one actor kind, entry "id" of /res/ani.bin. Its frames are made of the
 * parts of a Sprite (spt.bin), drawn through Sprite.drawFrame / Sprite.drawClipped.
 *
 * Entry layout (read with StreamUtil: s16 = readShort, big-endian; s8 = readByte, signed):
 *
 *   s16 spriteId                      Sprite (spt.bin id) whose parts and images are drawn
 *   s16 minX, minY, maxX, maxY        culling box, px from the actor origin (its feet)
 *   s16 A                             animation count, at least 1 (frameCount = A - 1)
 *   A x {
 *     s16 hitLeft, hitTop, hitRight, hitBottom    body box, px from the origin
 *     s16 altLeft, altTop, altRight, altBottom    attack box, all 0 for none
 *     s16 N                           frame count; must be at least 1, because callers take
 *                                     tick % frameCounts[a] and a count of 0 divides by zero
 *     N x {
 *       s8  left, top, right, bottom  frame box (getFrameBounds)
 *       s16 P                         part count
 *       P x { s16 part, s16 dx, s16 dy }
 *     }
 *   }
 *
 * "part" is a Sprite part word: bits 0-11 the part index, bits 12-13 the rotation, bit 15 a
 * horizontal and bit 14 a vertical flip. The part's top-left corner is drawn at (x + dx, y + dy).
 *
 * The animation word passed to the draw calls holds the animation in its low 16 bits; bit 31
 * mirrors and bit 30 flips the frame about the origin.
 */
public final class SpriteSheet {

    /**
     * Both arrays are indexed by entry id and must be allocated before load, which writes
     * loadModes[id] with no null check.
     */
    public static SpriteSheet[] sheets;
    public static int[] loadModes;

    // the highest animation index (Actor.setFrame accepts 0..frameCount)
    public int frameCount;

    public short[] hitLefts;
    public short[] hitTops;
    public short[] hitRights;
    public short[] hitBottoms;

    public short[] altLefts;
    public short[] altTops;
    public short[] altRights;
    public short[] altBottoms;

    public short[] frameCounts;

    public int minX;
    public int minY;
    public int maxX;
    public int maxY;

    private Sprite sprite;

    // frameBoxes[a][f] = {left, top, right, bottom}
    private byte[][][] frameBoxes;
    // frameParts[a][f] = {part, dx, dy, part, dx, dy, ...}
    private int[][][] frameParts;

    private SpriteSheet(InputStream input, int mode, int[] indexMap) throws Exception {
        sprite = Sprite.get(StreamUtil.readShort(input), mode, indexMap);
        minX = StreamUtil.readShort(input);
        minY = StreamUtil.readShort(input);
        maxX = StreamUtil.readShort(input);
        maxY = StreamUtil.readShort(input);
        int count = StreamUtil.readShort(input);
        // For example, a count of 3 gives animations 0 to 2 and a frameCount of 2.
        frameCount = count - 1;
        hitLefts = new short[count];
        hitTops = new short[count];
        hitRights = new short[count];
        hitBottoms = new short[count];
        altLefts = new short[count];
        altTops = new short[count];
        altRights = new short[count];
        altBottoms = new short[count];
        frameCounts = new short[count];
        frameBoxes = new byte[count][][];
        frameParts = new int[count][][];
        for (int a = 0; a < count; ++a) {
            hitLefts[a] = StreamUtil.readShort(input);
            hitTops[a] = StreamUtil.readShort(input);
            hitRights[a] = StreamUtil.readShort(input);
            hitBottoms[a] = StreamUtil.readShort(input);
            altLefts[a] = StreamUtil.readShort(input);
            altTops[a] = StreamUtil.readShort(input);
            altRights[a] = StreamUtil.readShort(input);
            altBottoms[a] = StreamUtil.readShort(input);
            frameCounts[a] = StreamUtil.readShort(input);
            // Four signed bytes per frame; a count below zero throws NegativeArraySizeException
            // here.
            frameBoxes[a] = new byte[frameCounts[a]][4];
            frameParts[a] = new int[frameCounts[a]][];
            for (int f = 0; f < frameCounts[a]; ++f) {
                for (int i = 0; i < 4; ++i) {
                    frameBoxes[a][f][i] = StreamUtil.readByte(input);
                }
                // Three ints per part, so a part count of 2 gives 6 entries.
                int[] parts = new int[StreamUtil.readShort(input) * 3];
                for (int i = 0; i < parts.length; i += 3) {
                    // the part word is unsigned 16 bits; bits 30 and 31 are left for mirroring
                    parts[i] = StreamUtil.readShort(input) & 0xFFFF;
                    parts[i + 1] = StreamUtil.readShort(input);
                    parts[i + 2] = StreamUtil.readShort(input);
                }
                frameParts[a][f] = parts;
            }
        }
        // The stream is closed once the entry is read; any bytes left in it are ignored.
        input.close();
    }

    /**
     * Loads entry id of the pack once; a later call only records the new mode. Mode 1 keeps the
     * actor pool of this sheet across scenes (GameScene.release).
     */
    public static void load(String path, int id, int mode, int[] indexMap) {
        loadModes[id] = mode;
        if (sheets[id] != null) {
            return;
        }
        // If loading fails, sheets[id] stays null, so the next load of the id reads it again.
        try {
            sheets[id] = new SpriteSheet(StreamUtil.openResource(path, id), mode, indexMap);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Draws frame "frame" of animation "anim & 0xFFFF" with its origin at (x, y), using the
     * sprite's image "palette". Mirroring negates each part's offset and sets bit 31 of the part
     * word, which makes Sprite flip the part and anchor it at its right edge (bit 30: bottom edge).
     */
    public final void drawFrame(Graphics g, int x, int y, int anim, int frame, int palette) {
        int[] parts = frameParts[anim & 0xFFFF][frame];
        // The part words hold only 16 bits, so this XOR just adds bits 30 and 31. For example,
        // anim 0x80000002 draws animation 2 mirrored, and a part at dx 5 lands at x - 5.
        int flags = anim & 0xC0000000;
        for (int i = 0; i < parts.length; i += 3) {
            int dx = (anim & Integer.MIN_VALUE) != 0 ? -parts[i + 1] : parts[i + 1];
            // 1073741824 is bit 30 (0x40000000), the vertical flip.
            int dy = (anim & 1073741824) != 0 ? -parts[i + 2] : parts[i + 2];
            sprite.drawFrame(g, x + dx, y + dy, parts[i] ^ flags, palette);
        }
    }

    /**
     * Same as drawFrame.
     */
    public final void draw(Graphics g, int x, int y, int anim, int frame, int palette) {
        drawFrame(g, x, y, anim, frame, palette);
    }

    /**
     * As drawFrame, but only the part of the frame inside the screen rectangle
     * (clipLeft, clipTop)-(clipRight, clipBottom) is drawn.
     */
    public final void drawClipped(Graphics g, int x, int y, int anim, int frame, int palette, int clipLeft, int clipTop, int clipRight, int clipBottom) {
        int[] parts = frameParts[anim & 0xFFFF][frame];
        int flags = anim & 0xC0000000;
        for (int i = 0; i < parts.length; i += 3) {
            int dx = (anim & Integer.MIN_VALUE) != 0 ? -parts[i + 1] : parts[i + 1];
            int dy = (anim & 1073741824) != 0 ? -parts[i + 2] : parts[i + 2];
            sprite.drawClipped(g, x + dx, y + dy, parts[i] ^ flags, palette, clipLeft, clipTop, clipRight, clipBottom);
        }
    }

    /**
     * Copies the unmirrored box of a frame into box as left, top, right, bottom; callers mirror it
     * themselves.
     */
    public final void getFrameBounds(int anim, int frame, byte[] box) {
        // box must have room for at least 4 entries.
        System.arraycopy(frameBoxes[anim & 0xFFFF][frame], 0, box, 0, 4);
    }
}
