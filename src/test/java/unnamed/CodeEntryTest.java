package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Host.class)
public class CodeEntryTest {

	// Keys for the digits 1 9 1 9 2 8, the first listed code.
	private static final int[] FIRST_CODE = { 256, 32768, 256, 32768, 4, 8 };

	@Test
	public void aListedCodeTypedInItsWindowMatchesAndAWrongOneDoesNot() {
		CodeEntry.begin();
		for (int i = 0; i < FIRST_CODE.length; i++) {
			CodeEntry.pushKey(FIRST_CODE[i]);
		}
		assertEquals(0, CodeEntry.matchCode());
		for (int i = 0; i < FIRST_CODE.length; i++) {
			CodeEntry.pushKey(FIRST_CODE[FIRST_CODE.length - 1 - i]);
		}
		assertEquals(-1, CodeEntry.matchCode());
	}

	@Test
	public void theFiveKeyTypesTheDigitFive() {
		// Keys for the digits 4 6 4 6 5 5, the fourth listed code; 16 is the 5 key (fire).
		int[] keys = { 1, 2, 1, 2, 16, 16 };
		CodeEntry.begin();
		for (int i = 0; i < keys.length; i++) {
			CodeEntry.pushKey(keys[i]);
		}
		assertEquals(3, CodeEntry.matchCode());
	}
}
