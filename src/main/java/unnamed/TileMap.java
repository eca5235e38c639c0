/*
 * Holds one map read from a binary stream: a grid of byte tile indices with optional two-bit flip
 * flags, plus an optional coarser collision grid stored per row as empty, raw or run-length data.
 * load must run before any drawing or lookup. getCell answers collision queries in pixel
 * coordinates. drawVisible and drawTilesWrapped step through pixel positions one tile at a time
 * and pass source rectangles to drawTile. The tile images and frame index are static, so loading
 * any map switches the sheet used by every instance.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap
{
	private static Image[] tileImages;

	public static int currentSet = -1;

	public int tileWidth;

	public int tileHeight;

	public int cellWidth;

	public int cellHeight;

	private int columns;

	private int rows;

	private byte[] tileIndices;

	private byte[] tileFlags;

	/**
	 * One array per collision row, where element 0 is its mode. Mode 0 means all cells are zero,
	 * mode 1 holds one raw byte per cell from element 1, and mode 2 holds (value, length) pairs
	 * from element 2.
	 */
	private byte[][] rowData;

	private int tilesPerRow;

	private boolean hasCollision;

	public static int setIndex;
	
	private static int frameIndex;

	public TileMap(boolean hasCollision)
    {
		

		this.hasCollision = hasCollision;
	}

	public final int getPixelWidth()
    {
		return tileWidth * columns;
	}

	public final int getPixelHeight()
    {
		return tileHeight * rows;
	}

	public final int getCell(int x, int y)
    {
		// Coordinates on or beyond any edge, including an x or y of 0, read as cell value 1.
		if (x <= 0 || y <= 0 || x >= getPixelWidth() || y >= getPixelHeight())
        {
			return 1;
		}
		int cx = x / cellWidth;
		int cy = y / cellHeight;
		if (cy >= rowData.length)
        {
			return 0;
		}
		if (rowData[cy][0] == 0)
        {
			return 0;
		}
		try
        {
			if (rowData[cy][0] == 1)
            {
				return rowData[cy][cx + 1];
			}
			// For example, with pairs (3, 4) then (0, 10), cx 5 needs 6 cells covered. The first
			// pair covers 4 and the second brings it to 14, so stepping back 2 returns value 0.
			int covered = 0;
			int i = 2;
			// run-length pairs: value, run length (unsigned)
			do
            {
				covered += rowData[cy][i + 1];
				if (rowData[cy][i + 1] < 0)
                {
					covered += 256;
				}
				i += 2;
			} while (covered < cx + 1);
			i -= 2;
			return rowData[cy][i];
		} catch (Exception e)
        {
			e.printStackTrace();
		}
		// Reached when the pairs end before covering cx, since the resulting index exception is
		// caught.
		return 1;
	}

	private int getTileIndex(int x, int y)
    {
		x %= tileWidth * columns;
		y %= tileHeight * rows;
		int idx = (y / tileHeight) * columns + (x / tileWidth);
		int tile = tileIndices[idx];
		// Bytes above 127 read as negative, and every one except -1 is raised by 256. So 0xFF
		// stays -1, the empty marker, and indices run from 0 to 254.
		if (tileIndices[idx] < -1)
        {
			tile += 256;
		}
		return tile;
	}

	private int getTileFlags(int x, int y)
    {
		if (tileFlags == null)
        {
			return 0;
		}
		x %= tileWidth * columns;
		y %= tileHeight * rows;
		int idx = (y / tileHeight) * columns + (x / tileWidth % columns);
		int flagByte = tileFlags[idx / 4];
		// The shift is 2*(idx % 4) + 8, which moves this tile's two bits, highest pair first, up
		// to bits 15 and 14. For example, byte 0x40 at idx % 4 of 0 gives 0x4000.
		return flagByte << (idx % 4 << 1) + 8;
	}

	protected final void drawTilesWrapped(Graphics g, int left, int top,
			int right, int bottom, int wrapWidth, int wrapHeight)
    {
		// destX and destY wrap the destination position inside wrapWidth by wrapHeight.
		int destY = top % wrapHeight;
		for (int y = top; y <= bottom; y += tileHeight)
        {
			int destX = left % wrapWidth;
			for (int x = left; x <= right; x += tileWidth)
            {
				int tile;
				try
                {
					tile = getTileIndex(x, y);
				} catch (Exception e)
                {
					e.printStackTrace();
					// A bad tile is skipped, but destX is not advanced for it.
					continue;
				}
				if (tile != -1)
                {
					int flags = getTileFlags(x, y);
					drawTile(g, tile % tilesPerRow * tileWidth, tile
							/ tilesPerRow * tileHeight, tileWidth, tileHeight,
							destX, destY, flags);
				}
				destX += tileWidth;
				if (destX >= wrapWidth)
                {
					destX = 0;
				}
			}
			destY += tileHeight;
			if (destY >= wrapHeight)
            {
				destY = 0;
			}
		}
	}

	protected final void drawVisible(Graphics g, int cameraX, int cameraY,
			int screenWidth, int screenHeight)
    {
		int left = Math.max(cameraX, 0);
		int right = Math.min(cameraX + screenWidth, columns * tileWidth);
		int top = Math.max(cameraY, 0);
		int bottom = Math.min(cameraY + screenHeight, rows * tileHeight);
		// Start is aligned down to a tile edge, and each px is pulled back by the camera's offset
		// inside that tile. With cameraX 37 and 16-pixel tiles, the first column is drawn at px
		// -5.
		int startX = left - left % tileWidth;
		int startY = top - top % tileHeight;
		int y;
		int py;
		for (y = startY; y < bottom; y += tileHeight)
        {
			py = y - startY - top % tileHeight;
			py += 49;
			int x;
			int px;
			for (x = startX; x < right; x += tileWidth)
            {
				px = x - startX - left % tileWidth;
				int tile;
				if ((tile = getTileIndex(x, y)) != -1)
                {
					int flags = getTileFlags(x, y);
					drawTile(g, tile % tilesPerRow * tileWidth, tile / tilesPerRow
							* tileHeight, tileWidth, tileHeight, px, py, flags);
				}
			}
		}
	}

	private void drawTile(Graphics g, int tx, int ty, int tw, int th, int x,
			int y, int flags)
    {
		Image image;
		// Source rows below the height of image 0 are taken from image frameIndex, with ty rebased
		// to that image's top.
		if (ty >= tileImages[0].getHeight())
        {
			ty -= tileImages[0].getHeight();
			image = tileImages[frameIndex];
		} else
        {
			image = tileImages[0];
		}
		int transformation = 0;
		// The flag bits map to Sprite transforms: 0x8000 alone gives TRANS_MIRROR (2), 0x4000
		// alone gives TRANS_MIRROR_ROT180 (1), and both give TRANS_ROT180 (3).
		if ((flags & 0x8000) != 0)
        {
			transformation = 2;
		}
		if ((flags & 0x4000) != 0)
        {
			if (transformation != 0)
            {
				transformation = 3;
			} else
            {
				transformation = 1;
			}
		}
		g.drawRegion(image, tx, ty, tw, th, transformation, x, y, Graphics.TOP | Graphics.LEFT);
	}

	public final void unload()
    {

		if(rowData != null)
        {
			for (int i = 0; i < rowData.length; i++)
            {
				rowData[i] = null;
			}

		}

		rowData = null;
		tileIndices = null;
		tileFlags = null;
		System.gc();
	}

	public final void load(String path, int entryIndex, Image[][] imageSets)
    {
		InputStream is = null;
		try
        {
			if (entryIndex < 0)
            {
				is = path.getClass().getResourceAsStream(path);
			} else
            {
				is = StreamUtil.openResource(path, entryIndex);
			}
			// A nonzero leading byte aborts loading, leaving fields partly unset.
			if (StreamUtil.readByte(is) != 0)
            {
				is.close();
				return;
			}
			int imageCode = StreamUtil.readByte(is);
			columns = StreamUtil.readShort(is);
			rows = StreamUtil.readShort(is);
			tileWidth = StreamUtil.readByte(is);
			tileHeight = StreamUtil.readByte(is);
			tileIndices = new byte[columns * rows];
			is.read(tileIndices);
			int flagMode;
			if ((flagMode = StreamUtil.readByte(is)) > 0)
            {
				// Four tiles per byte, rounded up, so a 10 by 7 map needs 18 bytes.
				tileFlags = new byte[columns * rows / 4 + (columns * rows % 4 > 0 ? 1 : 0)];
				is.read(tileFlags);
			}
			if (StreamUtil.readByte(is) != 0)
            {
				is.close();
				return;
			}
			// An image code of 23, for example, selects imageSets[2] and frame image 3.
			setIndex = imageCode / 10;
			frameIndex = imageCode % 10;
			tileImages = imageSets[setIndex];
			currentSet = setIndex;
			// With a 128-wide sheet and 16-pixel tiles, this gives 8 tiles per row, so tile 19 is
			// cut from (48, 32).
			tilesPerRow = tileImages[0].getWidth() / tileWidth;
			if (hasCollision)
            {
				cellWidth = StreamUtil.readByte(is);
				cellHeight = StreamUtil.readByte(is);
				int numCellX = tileWidth * columns / cellWidth;
				int numCellY = tileHeight * rows / cellHeight;
				rowData = new byte[numCellY][];
				for (int i = 0; i < numCellY; i++)
                {
					switch (StreamUtil.readByte(is))
                    {
						case 0:
							rowData[i] = new byte[1];
							rowData[i][0] = 0;
							break;
						case 1:
							rowData[i] = new byte[numCellX + 1];
							is.read(rowData[i], 1, numCellX);
							rowData[i][0] = 1;
							break;
						default:
							int pairCount = StreamUtil.readByte(is);
							if (pairCount < 0)
                            {
								pairCount += 256;
							}
							rowData[i] = new byte[2 + pairCount * 2];
							is.read(rowData[i], 2, pairCount * 2);
							rowData[i][0] = 2;
							break;
					}
				}
			}
			is.close();
		} catch (Exception e)
        {
			e.printStackTrace();
			try
            {
				is.close();
			} catch (Exception ex)
            {
			}
		}
	}
}
