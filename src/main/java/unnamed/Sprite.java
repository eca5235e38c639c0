/*
 * Loads a sprite's part rectangles and frame images, caches sprites by id, and draws single parts
 * flipped or turned in quarter turns. get opens the resource, builds the Sprite through load and
 * records a stamp for each id. Each draw method decodes a packed partData int into part index,
 * rotation, flips and anchoring, then calls Graphics.drawRegion. initCache must run before get or
 * touchCache, since both index its arrays.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An animated, frame-based sprite.
 */
public final class Sprite {

    private int frameCount;
    private short partCount;

    private short[] srcX;
    private short[] srcY;

    public short[] widths;

    public short[] heights;

    /**
     * Indexed by sprite id; cacheStamp holds the stamp given at load or at the last touch.
     */
    private static Sprite[] cache;
    private static int[] cacheStamp;

    /**
     * Entries are MIDP drawRegion transform codes. The row is picked by rotation bits 12 and 13,
     * and the column by the flip state (0 none, 1 across, 2 up and down, 3 both). Row 0 therefore
     * reads none, mirror, mirror plus half turn, half turn.
     */
    public static final int[][] FLIP_TABLE = {
        {0, 2, 1, 3}, {5, 4, 7, 6}, {3, 1, 2, 0}, {6, 7, 4, 5}
    };

    private Image[] images;

    /**
     * Both arrays have 90 entries, so ids 0 to 89 are usable.
     */
    public static void initCache(int capacity) {
        cache = new Sprite[90];
        cacheStamp = new int[90];
    }

    private Sprite(InputStream input, int resourceId, int[] indexMap) throws Exception {
        load(input, resourceId, indexMap);
    }

    public final int getPartWidth(int part) {
        return widths[part];
    }

    public final int getPartHeight(int part) {
        return heights[part];
    }

    /**
     * A stamp of 1 is never replaced, so an entry stamped 1 keeps that stamp through later
     * touches.
     */
    public static final void touchCache(int index, int stamp) {
        if (cacheStamp[index] != 1) {
            cacheStamp[index] = stamp;
        }
    }

    /**
     * Draws an affine-transformed region of a sheet cell.
     */
    public final void draw(Graphics g, int posX, int posY, int partData, int r, int tag) {
        // Any exception, such as a part index past the arrays or a frame image left null by load,
        // is printed, and nothing is drawn.
        try {
            int flip = 0;
            // Each flip is the XOR of two bits: 31 with 15 for across, and 30 with 14 for up and
            // down. Example: bits 31 and 15 both set give no mirror, yet bit 31 still anchors the
            // part at its right edge.
            if (((partData >> 31 & 1) ^ (partData >> 15 & 1)) != 0) {
                flip = 1;
            }
            if (((partData >> 30 & 1) ^ (partData >> 14 & 1)) != 0) {
                flip = flip > 0 ? 3 : 2;
            }
            // The low 12 bits select the part, so up to 4096 parts are addressable.
            int index = partData & 4095;
            short frameW = widths[index];
            short frameH = heights[index];
            int transform;
            // Bit 12 marks a quarter turn, so the on-screen width and height swap; a 10 by 30 part
            // drawn right-anchored therefore moves left by 30.
            switch (partData & 12288) {
            default:
                transform = FLIP_TABLE[0][flip];
                break;
            case 8192:
                transform = FLIP_TABLE[2][flip];
                break;
            case 4096:
                frameW = heights[index];
                frameH = widths[index];
                transform = FLIP_TABLE[3][flip];
                break;
            case 12288:
                frameW = heights[index];
                frameH = widths[index];
                transform = FLIP_TABLE[1][flip];
                break;
            }
            // Bit 31 anchors the part at its right edge, so the rotated width is subtracted.
            if ((partData & Integer.MIN_VALUE) != 0) {
                posX -= frameW;
            }
            // Bit 30 likewise anchors the part at its bottom edge.
            if ((partData & 1073741824) != 0) {
                posY -= frameH;
            }
            // Only frame 0 is drawn. The region is given unrotated, as it lies in the sheet.
            g.drawRegion(images[0], srcX[index], srcY[index], widths[index], heights[index], transform, posX, posY, 20);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Draws an affine-transformed region of a sheet cell.
     */
    public final void drawFrame(Graphics g, int posX, int posY, int partData, int frameIndex) {
        try {
            int flip = 0;
            if (((partData >> 31 & 1) ^ (partData >> 15 & 1)) != 0) {
                flip = 1;
            }
            if (((partData >> 30 & 1) ^ (partData >> 14 & 1)) != 0) {
                flip = flip > 0 ? 3 : 2;
            }
            int index = partData & 4095;
            short frameW = widths[index];
            short frameH = heights[index];
            int transform;
            switch (partData & 12288) {
            default:
                transform = FLIP_TABLE[0][flip];
                break;
            case 8192:
                transform = FLIP_TABLE[2][flip];
                break;
            case 4096:
                frameW = heights[index];
                frameH = widths[index];
                transform = FLIP_TABLE[3][flip];
                break;
            case 12288:
                frameW = heights[index];
                frameH = widths[index];
                transform = FLIP_TABLE[1][flip];
                break;
            }
            if ((partData & Integer.MIN_VALUE) != 0) {
                posX -= frameW;
            }
            if ((partData & 1073741824) != 0) {
                posY -= frameH;
            }
            // Same decoding as draw, but the frame image is chosen by frameIndex.
            g.drawRegion(images[frameIndex], srcX[index], srcY[index], widths[index], heights[index], transform, posX, posY, 20);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Draws an affine-transformed region of a sheet cell.
     */
    public final void drawClipped(Graphics g, int posX, int posY, int partData, int frameIndex, int clipLeft, int clipTop, int clipRight, int clipBottom) {
        try {
            int flip = 0;
            if (((partData >> 31 & 1) ^ (partData >> 15 & 1)) != 0) {
                flip = 1;
            }
            if (((partData >> 30 & 1) ^ (partData >> 14 & 1)) != 0) {
                flip = flip > 0 ? 3 : 2;
            }
            int index = partData & 4095;
            short frameW = widths[index];
            short frameH = heights[index];
            // Records a quarter turn; such parts are culled but drawn without trimming.
            boolean swapped = false;
            int transform;
            switch (partData & 12288) {
            default:
                transform = FLIP_TABLE[0][flip];
                break;
            case 8192:
                transform = FLIP_TABLE[2][flip];
                break;
            case 4096:
                frameW = heights[index];
                frameH = widths[index];
                swapped = true;
                transform = FLIP_TABLE[3][flip];
                break;
            case 12288:
                frameW = heights[index];
                frameH = widths[index];
                swapped = true;
                transform = FLIP_TABLE[1][flip];
                break;
            }
            if ((partData & Integer.MIN_VALUE) != 0) {
                posX -= frameW;
            }
            if ((partData & 1073741824) != 0) {
                posY -= frameH;
            }
            int screenX = posX;
            int screenY = posY;
            int srcRectX = srcX[index];
            int srcRectY = srcY[index];
            int srcRectW = widths[index];
            int srcRectH = heights[index];
            // This culls the part when it lies entirely outside the clip rectangle; it uses the
            // on-screen (rotated) width and height.
            if (screenX + frameW < clipLeft || screenX > clipRight || screenY + frameH < clipTop || screenY > clipBottom) {
                return;
            }
            if (swapped) {
                g.drawRegion(images[frameIndex], srcRectX, srcRectY, srcRectW, srcRectH, transform, screenX, screenY, 20);
                return;
            }
            // Transforms 2 and 3 (mirror, half turn) mirror the part across, 1 and 3 up and down.
            if (screenX < clipLeft) {
                // A left overhang of d pixels drops d source pixels from the left, or from the
                // right when the part is mirrored across. Example: screenX 5 left of clipLeft,
                // unmirrored, gives srcX + 5 and width - 5.
                if ((transform & 2) != 0) {
                    srcRectW -= clipLeft - screenX;
                } else {
                    srcRectX += clipLeft - screenX;
                    srcRectW -= clipLeft - screenX;
                }
                screenX = clipLeft;
            }
            if (screenY < clipTop) {
                if ((transform & 1) != 0) {
                    srcRectH -= clipTop - screenY;
                } else {
                    srcRectY += clipTop - screenY;
                    srcRectH -= clipTop - screenY;
                }
                screenY = clipTop;
            }
            // Checked after the left trim, with the updated screenX and width. Example: clipRight
            // 100, screenX 90 and width 20 leave 10 pixels, trimmed from the source's right, or
            // from its left when mirrored.
            if (screenX + srcRectW > clipRight) {
                if ((transform & 2) != 0) {
                    srcRectX += screenX + srcRectW - clipRight;
                    srcRectW -= screenX + srcRectW - clipRight;
                } else {
                    srcRectW = clipRight - screenX;
                }
            }
            // The bottom trim works like the right trim, along y.
            if (screenY + srcRectH > clipBottom) {
                if ((transform & 1) != 0) {
                    srcRectY += screenY + srcRectH - clipBottom;
                    srcRectH -= screenY + srcRectH - clipBottom;
                } else {
                    srcRectH = clipBottom - screenY;
                }
            }
            g.drawRegion(images[frameIndex], srcRectX, srcRectY, srcRectW, srcRectH, transform, screenX, screenY, 20);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void load(InputStream input, int resourceId, int[] indexMap) throws Exception {
        StreamUtil.readByte(input);
        // Each part is two signed shorts for its sheet position and two unsigned bytes for its
        // size; a byte read as -56 becomes 200.
        partCount = StreamUtil.readShort(input);
        srcX = new short[partCount];
        srcY = new short[partCount];
        widths = new short[partCount];
        heights = new short[partCount];
        for (int i = 0; i < partCount; ++i) {
            srcX[i] = StreamUtil.readShort(input);
            srcY[i] = StreamUtil.readShort(input);
            widths[i] = StreamUtil.readByte(input);
            if (widths[i] < 0) {
                widths[i] += 256;
            }
            heights[i] = StreamUtil.readByte(input);
            if (heights[i] < 0) {
                heights[i] += 256;
            }
        }
        frameCount = StreamUtil.readByte(input);
        int diffOffset = 0;
        int diffLength = 0;
        byte[] diffData = null;
        images = new Image[frameCount];
        // The patch offset and length are present only for multi-frame sprites.
        if (frameCount > 1) {
            diffOffset = StreamUtil.readShort(input);
            diffLength = StreamUtil.readShort(input);
        }
        // Image data comes from an archive chosen by id: id 37 reads entry 7 of /res/sptpng3.bin.
        byte[] imageData = ImageLoader.readResource("/res/sptpng" + (resourceId / 10) + ".bin", resourceId % 10);
        int lastFrame = 0;
        for (int i = 0; i < frameCount; ++i) {
            if (i > 0) {
                // each further frame patches a byte range of the base image data
                if (diffData == null) {
                    diffData = new byte[diffLength];
                }
                input.read(diffData);
                // Patches accumulate in imageData, so frame 2 is built on frame 1's bytes, not on
                // the base image.
                System.arraycopy(diffData, 0, imageData, diffOffset, diffLength);
            }
            // With indexMap, frame i gets an image only where indexMap[i] equals i; the other
            // frames stay null.
            if (indexMap != null) {
                if (indexMap[i] == i) {
                    images[i] = Image.createImage(imageData, 0, imageData.length);
                    lastFrame = i;
                }
            } else {
                images[i] = Image.createImage(imageData, 0, imageData.length);
                lastFrame = i;
            }
        }
        // load closes the stream that get opened.
        input.close();
        images[lastFrame].getWidth();
        images[lastFrame].getHeight();
    }

    public static Sprite get(int id, int stamp, int[] indexMap) {
        // On a hit the indexMap argument is not used; it matters only for the first load.
        if (cache[id] != null) {
            touchCache(id, stamp);
            return cache[id];
        }
        try {
            InputStream input = StreamUtil.openResource("/res/spt.bin", id);
            // The byte read here is dropped before load reads the header.
            input.read();
            cache[id] = new Sprite(input, id, indexMap);
            cacheStamp[id] = stamp;
        } catch (Exception ex) {
            // On failure the entry stays null and null is returned, so the next get tries again.
            ex.printStackTrace();
        }
        return cache[id];
    }
}
