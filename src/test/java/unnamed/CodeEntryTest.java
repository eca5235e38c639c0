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
}
