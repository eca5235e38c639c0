package unnamed;

public final class ColorPalette {
	
	/**
	 * Not final, so any class may reassign this -1 marker.
	 */
	public static int unsetValue = -1;
	
	static {
		// Colors are 0xRRGGBB without alpha; indices 0 and 9 are both black.
		int[] colorsVar = {
				0x000000,  // 0 Black
				0x00ff00,  // 1 Green
				0xffff00,  // 2 Yellow
				0x00ffff,  // 3 Cyan
				0xff0000,  // 4 Red
				0x0000ff,  // 5 Blue
				0x008080,  // 6 Teal
				0x808000,  // 7 Olive
				0x800000,  // 8 Maroon
				0x000000,  // 9 Black
		};
	}
	
}
