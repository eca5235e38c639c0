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
		// matchCode gives the index of the listed code typed, or -1 for none.
		assertEquals(0, CodeEntry.matchCode());
		for (int i = 0; i < FIRST_CODE.length; i++) {
			// The same keys in reverse order, 8 2 9 1 9 1, match no code.
			CodeEntry.pushKey(FIRST_CODE[FIRST_CODE.length - 1 - i]);
		}
		assertEquals(-1, CodeEntry.matchCode());
	}

	@Test
	public void aFireReleaseBeforeTheCodeTypesNoDigit() {
		// 16 is fire, whose release reaches the title; then the keys for 2 8 2 8 3 7,
		// the second listed code.
		int[] keys = { 16, 4, 8, 4, 8, 1024, 8192 };
		CodeEntry.begin();
		for (int i = 0; i < keys.length; i++) {
			CodeEntry.pushKey(keys[i]);
		}
		assertEquals(1, CodeEntry.matchCode());
	}
}
