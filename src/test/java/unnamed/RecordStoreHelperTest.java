/*
 * Writes records through RecordStoreHelper on the host's record store and checks what readRecord
 * and hasData report for them.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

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
		// A second helper opened on the same name sees the record, which shows the write reached
		// the store itself rather than staying in the first helper.
		assertTrue(new RecordStoreHelper("rsh-test", 0).hasData(1));
	}

	// hasData looks at the record asked for, and leaves the store closed: an open one cannot be
	// deleted.
	@Test
	public void hasDataAnswersForTheGivenRecordAndClosesTheStore() throws Exception {
		RecordStoreHelper store = new RecordStoreHelper("rsh-ids", 0);
		assertTrue(store.writeRecord(new byte[] { 7, 8 }, 2));
		assertTrue(store.hasData(2));
		assertFalse(store.hasData(1));
		// The record ids on both sides of the one written both answer false.
		assertFalse(store.hasData(3));
		RecordStore.deleteRecordStore("rsh-ids");
	}
}
