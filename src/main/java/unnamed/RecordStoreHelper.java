/*
 * Keeps a named RMS record store in which each record id is a fixed slot. The constructor fills an
 * empty store with one-byte placeholder records. Each read, write or check reopens the store,
 * walks its ids to find the requested one, and closes it again. A slot counts as holding data only
 * when its record is longer than that one-byte placeholder. Writes only replace records whose ids
 * already exist, so no new ids are added after construction.
 */
package unnamed;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class RecordStoreHelper
{
	
	private String storeName;
	
	/**
	 * Number of placeholder records added to a store found empty; the constructor sets it to 2.
	 */
	private int minRecords;

	public RecordStoreHelper(String storeName, int recordSize)
    {
		this.storeName = storeName;
		minRecords = 2;
		RecordStore recordStore = null;
		try
        {
			recordStore = RecordStore.openRecordStore(this.storeName, true);
			RecordEnumeration enumeration = recordStore.enumerateRecords(null, null, false);
			// Only an empty store gets placeholders, so a fresh store holds ids 1 and 2, since RMS
			// numbers records from 1. A store that already has any record is left as it is.
			if (!enumeration.hasNextElement())
            {
				byte[] placeholder = new byte[1];
				for(int i = 0; i < minRecords; i++)
                {
					recordStore.addRecord(placeholder, 0, placeholder.length);
				}
			}
			enumeration.destroy();
			recordStore.closeRecordStore();
		} catch (RecordStoreException e)
        {
			e.printStackTrace();
			try
            {
				recordStore.closeRecordStore();
			} catch (Exception ex)
            {
			}
		}
	}
	
	public final byte[] readRecord(int recordId)
    {
		// Stays null both when the id is not found and when opening or reading throws, so callers
		// cannot tell the two cases apart.
		byte[] record = null;
		try
        {
			RecordStore recordStore = RecordStore.openRecordStore(storeName, false);
			RecordEnumeration enumeration = recordStore.enumerateRecords(null, null, false);
			while(enumeration.hasNextElement())
            {
				int nextId = enumeration.nextRecordId();
				if(nextId == recordId)
                {
					record = recordStore.getRecord(nextId);
					break;
				}
			}
			enumeration.destroy();
			recordStore.closeRecordStore();
		} catch (Exception e)
        {
			e.printStackTrace();
		}
		return record;
	}
	
	public final boolean writeRecord(byte[] data, int recordId)
    {
		
			RecordStore recordStore = null;
			
			try
            {
				recordStore = RecordStore.openRecordStore(storeName, false);
				RecordEnumeration enumeration = recordStore.enumerateRecords(null, null, false);
				// When no record carries recordId, nothing is written, yet the method still
				// returns true; false comes only from a RecordStoreException.
				while(enumeration.hasNextElement())
                {
					int nextId = enumeration.nextRecordId();
					if(nextId == recordId)
                    {
						recordStore.setRecord(recordId, data, 0, data.length);
						break;
					}
				}
				enumeration.destroy();
				recordStore.closeRecordStore();
			} catch (RecordStoreException e)
            {
				e.printStackTrace();
				try
                {
					recordStore.closeRecordStore();
				} catch (Exception ex)
                {
				}
				return false;
			}
			return true;
	}
	
	public final boolean hasData(int recordId)
    {
		RecordStore recordStore = null;
		byte[] record = null;
		try
        {
			recordStore = RecordStore.openRecordStore(storeName, true);
			RecordEnumeration enumeration = recordStore.enumerateRecords(null, null, false);
			while(enumeration.hasNextElement())
            {
				int nextId = enumeration.nextRecordId();
				if(nextId == recordId)
                {
					// Closed before readRecord opens the store again.
					recordStore.closeRecordStore();
					record = readRecord(recordId);
					if(record == null)
					{
						return false;
					}
					// A one-byte record is the constructor's placeholder, so it reports no data.
					if(record.length == 1)
					{
						return false;
					}
					return true;
				}
			}
			recordStore.closeRecordStore();
		} catch (Exception e)
        {
			e.printStackTrace();
			return false;
		}
		return false;
	}

}
