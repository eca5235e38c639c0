/*
 * Writes a small map file under the test classes directory and loads it into a TileMap with one
 * 16-pixel tile image. It then reads back each cell's collision value, checking that a raw row and
 * a run-length row both decode to the expected grid.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;

import java.io.File;
import java.io.FileOutputStream;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Host.class)
public class TileMapTest {

	@Test
	public void collisionIsReadFromRawAndRunLengthRows() throws Exception {
		// Set 0, 4 x 2 tiles and cells of 16 px, no flags; row 0 raw (0 1 0 2), row 1 run-length
		// (0 for 2 cells, 3 for 2 cells).
		byte[] map = { 0, 0, 0, 4, 0, 2, 16, 16, -1, -1, -1, -1, -1, -1, -1, -1, 0, 0, 16, 16,
				1, 0, 1, 0, 2, 2, 2, 0, 2, 3, 2 };
		File dir = new File(Host.testClasses, "res");
		dir.mkdirs();
		FileOutputStream file = new FileOutputStream(new File(dir, "tilemaptest.bin"));
		file.write(map);
		file.close();
		TileMap tiles = new TileMap(true);
		tiles.load("/res/tilemaptest.bin", -1, new Image[][] { { Image.createImage(16, 16) } });
		int[] cells = new int[8];
		for (int i = 0; i < 8; i++) {
			// Each cell is sampled at its centre. For example i = 6 gives x = 2 * 16 + 8 = 40 and
			// y = 24, which is row 1, column 2, whose run-length value is 3.
			cells[i] = tiles.getCell(i % 4 * 16 + 8, i / 4 * 16 + 8);
		}
		assertArrayEquals(new int[] { 0, 1, 0, 2, 0, 0, 3, 3 }, cells);
	}
}
