package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Constructor;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Host.class)
public class SpriteDrawTest {

	private static final int BACK = 0x000000, BELOW = 0x00FF00;

	// The colour of the part's column c.
	private static int column(int c) {
		// For example, column 0 is 0x1C00FF and column 7 is 0xE000FF. Every column has blue 0xFF,
		// which BACK and BELOW lack.
		return 0x1C0000 * (c + 1) | 0x0000FF;
	}

	// A sprite with one part, 8 wide and 4 high at the sheet's corner; its columns have colours of
	// their own, and the sheet goes on below it in another colour.
	private static Sprite sprite() throws Exception {
		byte[] header = { 0, 0, 1, 0, 0, 0, 0, 8, 4, 1 };
		Constructor make = Sprite.class.getDeclaredConstructor(new Class[] { InputStream.class, int.class, int[].class });
		make.setAccessible(true);
		// Made through the private constructor by reflection, with null as the int array.
		Sprite sprite = (Sprite) make.newInstance(new Object[] { new ByteArrayInputStream(header), new Integer(0), null });
		Image sheet = Image.createImage(8, 8);
		Graphics g = sheet.getGraphics();
		g.setColor(BELOW);
		// The whole sheet is BELOW first; the top 4 rows are then painted over column by column.
		g.fillRect(0, 0, 8, 8);
		for (int c = 0; c < 8; c++) {
			g.setColor(column(c));
			g.fillRect(c, 0, 1, 4);
		}
		((Image[]) User.get(sprite, "images"))[0] = sheet;
		return sprite;
	}

	private static Image screen() {
		Image screen = Image.createImage(120, 20);
		Graphics g = screen.getGraphics();
		g.setColor(BACK);
		g.fillRect(0, 0, 120, 20);
		return screen;
	}

	private static int pixel(Image image, int x, int y) {
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		// The alpha is masked off so colours compare by RGB alone.
		return rgb[0] & 0xFFFFFF;
	}

	// A quarter turn shows the 8 by 4 part 4 wide and 8 high, with none of the sheet below it.
	@Test
	public void aQuarterTurnedPartIsTakenFromItsOwnRegion() throws Exception {
		Sprite sprite = sprite();
		Image screen = screen();
		// 4096 asks for the quarter turn.
		sprite.draw(screen.getGraphics(), 0, 0, 4096, 0, 0);
		Image clipped = screen();
		// The clip is larger than the drawn part, so the clipped result must match the unclipped
		// one.
		sprite.drawClipped(clipped.getGraphics(), 0, 0, 4096, 0, 0, 0, 100, 20);
		for (int i = 0; i < 2; i++) {
			Image image = i == 0 ? screen : clipped;
			// (6, 1) lies outside the turned part, which is 4 wide, and must stay background
			// rather than show BELOW.
			assertEquals(BACK, pixel(image, 6, 1));
			// A blue value of 0xFF marks a pixel of the part.
			assertEquals(0xFF, pixel(image, 1, 6) & 0xFF);
			assertEquals(0xFF, pixel(image, 3, 1) & 0xFF);
		}
	}

	// Bit 31 anchors the part's right edge at the x given, and mirrors it.
	@Test
	public void aRightAnchoredPartEndsAtTheGivenX() throws Exception {
		Image screen = screen();
		// Integer.MIN_VALUE is bit 31 alone. With x 50 and width 8 the part covers 42 to 49,
		// mirrored, so column 7 falls at 42.
		sprite().draw(screen.getGraphics(), 50, 0, Integer.MIN_VALUE, 0, 0);
		assertEquals(BACK, pixel(screen, 41, 1));
		assertEquals(column(7), pixel(screen, 42, 1));
		assertEquals(column(0), pixel(screen, 49, 1));
		assertEquals(BACK, pixel(screen, 50, 1));
	}

	// Bits 31 and 15 together anchor the part at the right but do not mirror it, so the clip's
	// left edge trims the part's first columns.
	@Test
	public void anUnmirroredAnchoredPartIsTrimmedOnItsLeft() throws Exception {
		Image screen = screen();
		// Unmirrored and ending at 12, the part covers 4 to 11. The clip from 8 drops columns 0 to
		// 3, so column 4 appears at 8 and column 7 at 11.
		sprite().drawClipped(screen.getGraphics(), 12, 0, Integer.MIN_VALUE | 32768, 0, 8, 0, 100, 20);
		assertEquals(BACK, pixel(screen, 7, 1));
		assertEquals(column(4), pixel(screen, 8, 1));
		assertEquals(column(7), pixel(screen, 11, 1));
	}
}
