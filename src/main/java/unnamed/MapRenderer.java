/*
 * Draws a tile map of one or two TileMap layers at a camera position. load reads the layers and
 * chooses the drawing mode, and setCamera stores the position. paint then either draws layer 0
 * straight to the screen or keeps a shared off-screen buffer as a wrap-around cache: it redraws
 * only the tile columns and rows that scrolled in and copies the buffer out in up to four pieces.
 * invalidateCache makes the next paint redraw the whole buffer.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Renders a multi-layer, camera-scrolling tile map.
 */
public final class MapRenderer {

    private int viewWidth = 240;
    private int viewHeight = 320;

    private int cameraX;
    private int cameraY;

    private int offsetX = 0;
    private int offsetY = 49;

    private int layerCount;

    private TileMap[] layers;

    /**
     * Tile-aligned world range last drawn into the buffer; cachedX below 0 means the buffer holds
     * nothing usable.
     */
    private int cachedX;
    private int cachedY;
    private int cachedRight;
    private int cachedBottom;

    /**
     * Static, so one buffer is shared by all renderers and kept across loads; its size is fixed by
     * the tile size of the first load.
     */
    private static Image buffer;

    private static Graphics bufferGraphics;

    /**
     * Chosen in load from TileMap.setIndex: values 0, 1 and 2 select direct drawing, and any other
     * value selects the cached path.
     */
    private boolean tiled;

    public final void load(int backgroundId, int foregroundId, int layerCount, Image[][] images) {
        layers = new TileMap[layerCount];
        this.layerCount = layerCount;
        // With two layers, layer 1 comes from mapb.bin and the case falls through to load layer 0.
        // Background ids from 100 up read mapf2.bin with 100 subtracted, so 103 reads entry 3.
        switch (layerCount) {
        case 2:
            layers[1] = new TileMap(false);
            layers[1].load("/res/mapb.bin", foregroundId, images);
            // falls through
        case 1:
            layers[0] = new TileMap(true);
            if (backgroundId < 100) {
                layers[0].load("/res/mapf.bin", backgroundId, images);
            } else {
                layers[0].load("/res/mapf2.bin", backgroundId - 100, images);
            }
            if (TileMap.setIndex == 0 || TileMap.setIndex == 1 || TileMap.setIndex == 2) {
                tiled = false;
            } else {
                tiled = true;
            }
            break;
        }
        if (buffer == null) {
            int tileW = layers[0].tileWidth;
            int tileH = layers[0].tileHeight;
            int width;
            int height;
            // The buffer holds the view rounded down to whole tiles plus two tiles, or plus one
            // tile when the view divides exactly; height 320 with 24-pixel tiles gives 360.
            if (viewWidth % tileW == 0) {
                width = viewWidth + tileW;
            } else {
                width = viewWidth - viewWidth % tileW + tileW * 2;
            }
            if (viewHeight % tileH == 0) {
                height = viewHeight + tileH;
            } else {
                height = viewHeight - viewHeight % tileH + tileH * 2;
            }
            buffer = Image.createImage(width, height);
            bufferGraphics = buffer.getGraphics();
            invalidateCache();
        }
    }

    public final void release() {
        for (int i = 0; i < layers.length; i++) {
            layers[i].unload();
            layers[i] = null;
        }
        layers = null;
    }

    public final void setCamera(int x, int y) {
        cameraX = x;
        cameraY = y;
    }

    public final void invalidateCache() {
        cachedX = -1;
        cachedY = -1;
    }

    public final int getPixelWidth() {
        return layers[0].getPixelWidth();
    }

    public final int getPixelHeight() {
        return layers[0].getPixelHeight();
    }

    public final int getTileWidth() {
        return layers[0].tileWidth;
    }

    public final int getTileHeight() {
        return layers[0].tileHeight;
    }

    public final int getOffsetX() {
        return layers[0].cellWidth;
    }

    public final int getOffsetY() {
        return layers[0].cellHeight;
    }

    public final int getTileAt(int x, int y) {
        return layers[0].getCell(x, y);
    }

    private void drawBuffer(Graphics g, int srcX, int srcY, int w, int h, int destX, int destY) {
        // The clip limits the draw to the destination rectangle, and the whole buffer is placed so
        // that buffer point (srcX, srcY) lands there.
        g.setClip(destX + offsetX, destY + offsetY, w, h);
        g.drawImage(buffer, destX - srcX + offsetX, destY - srcY + offsetY, 20);
    }

    private void drawLayers(Graphics g, int left, int top, int right, int bottom, int wrapWidth, int wrapHeight) {
        // Higher layers are drawn first, so layer 0 ends up on top.
        for (int i = layerCount - 1; i >= 0; --i) {
            layers[i].drawTilesWrapped(g, left, top, right, bottom, wrapWidth, wrapHeight);
        }
    }

    public final void paint(Graphics g) {
        if (tiled) {
            int camX = cameraX;
            int camY = cameraY;
            int viewW = viewWidth;
            int viewH = viewHeight;
            int width = buffer.getWidth();
            int height = buffer.getHeight();
            bufferGraphics.setColor(16777215);
            bufferGraphics.setClip(0, 0, width, height);
            int tileW = layers[0].tileWidth;
            int tileH = layers[0].tileHeight;
            // Example with 16-pixel tiles and a 256-wide buffer: camX 37 gives startX 32 and endX
            // 272, sixteen columns that fill the buffer exactly.
            int startX = camX - camX % tileW;
            int startY = camY - camY % tileH;
            int endX = camX + width - tileW - (camX + width - tileW) % tileW;
            int endY = camY + height - tileH - (camY + height - tileH) % tileH;
            // the buffer wraps around; only newly exposed tile rows and columns are redrawn
            if (cachedX < 0) {
                drawLayers(bufferGraphics, startX, startY, endX, endY, width, height);
                cachedX = startX;
                cachedY = startY;
                cachedRight = endX;
                cachedBottom = endY;
            } else {
                int from;
                int to;
                // If camX then moves to 50, startX becomes 48 and endX 288, so only the column at
                // cachedRight + 16 = 288 is drawn; new columns span the new startY..endY.
                if (cachedX != startX) {
                    if (cachedX < startX) {
                        from = cachedRight + tileW;
                        to = endX;
                    } else {
                        from = startX;
                        to = cachedX - tileW;
                    }
                    drawLayers(bufferGraphics, from, startY, to, endY, width, height);
                    cachedX = startX;
                    cachedRight = endX;
                }
                // Rows are drawn after columns and across the new startX..endX, so a diagonal move
                // also covers its corner.
                if (cachedY != startY) {
                    if (cachedY < startY) {
                        from = cachedBottom + tileH;
                        to = endY;
                    } else {
                        from = startY;
                        to = cachedY - tileH;
                    }
                    drawLayers(bufferGraphics, startX, from, endX, to, width, height);
                    cachedY = startY;
                    cachedBottom = endY;
                }
            }
            // wrapX greater than srcX means the view does not cross the buffer's right edge.
            // Example: width 256, view 240 and camX 50 give srcX 50 and wrapX 34, so the view
            // crosses: 206 pixels come from x 50 and 34 from x 0.
            int srcX = camX % width;
            int srcY = camY % height;
            int wrapX = (camX + viewW) % width;
            int wrapY = (camY + viewH) % height;
            if (wrapX > srcX) {
                if (wrapY > srcY) {
                    drawBuffer(g, srcX, srcY, viewW, viewH, 0, 0);
                } else {
                    drawBuffer(g, srcX, srcY, viewW, viewH - wrapY, 0, 0);
                    drawBuffer(g, srcX, 0, viewW, wrapY, 0, viewH - wrapY);
                }
            } else if (wrapY > srcY) {
                drawBuffer(g, srcX, srcY, viewW - wrapX, viewH, 0, 0);
                drawBuffer(g, 0, srcY, wrapX, viewH, viewW - wrapX, 0);
            } else {
                drawBuffer(g, srcX, srcY, viewW - wrapX, viewH - wrapY, 0, 0);
                drawBuffer(g, srcX, 0, viewW - wrapX, wrapY, 0, viewH - wrapY);
                drawBuffer(g, 0, srcY, wrapX, viewH - wrapY, viewW - wrapX, 0);
                drawBuffer(g, 0, 0, wrapX, wrapY, viewW - wrapX, viewH - wrapY);
            }
            // Resets the clip, which drawBuffer left on its last piece, to 240 by 320.
            g.setClip(0, 0, 240, 320);
            return;
        }
        // Only layer 0 is drawn on this path, straight to the screen.
        layers[0].drawVisible(g, cameraX, cameraY, viewWidth, viewHeight);
    }

    public MapRenderer(int x, int y, int w, int h) {
    }
}
