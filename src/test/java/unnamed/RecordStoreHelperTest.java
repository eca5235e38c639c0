package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Host.class)
public class RecordStoreHelperTest {

	@Test
	public void aWrittenRecordIsReadBackAndCountsAsData() {
		RecordStoreHelper store = new RecordStoreHelper("rsh-test", 0);
		assertFalse(store.hasData(1));
		assertTrue(store.writeRecord(new byte[] { 4, 5, 6 }, 1));
		assertArrayEquals(new byte[] { 4, 5, 6 }, store.readRecord(1));
		assertTrue(new RecordStoreHelper("rsh-test", 0).hasData(1));
	}
}
