package unnamed;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;

/**
 * Keeps a block of bytes in a record store of its own. IntroScreen 1002 uses it for the kind-4
 * message (packet 607): the bytes go into the store named by field 135, at the record given by
 * field 136.
 */
public final class Storage {

	/**
	 * Writes data into record recordId of the record store storeName, creating the store when it
	 * does not exist. A record id that the store has not handed out yet (or a deleted one) makes the
	 * data a new record instead. Failures are thrown to the caller.
	 */
	public static final void save(byte[] data, String storeName, int recordId) throws Exception {
		RecordStore store = RecordStore.openRecordStore(storeName, true);
		try {
			if (recordId > 0) {
				try {
					store.setRecord(recordId, data, 0, data.length);
					return;
				} catch (InvalidRecordIDException e) {
					// not handed out yet, or deleted
				}
			}
			store.addRecord(data, 0, data.length);
		} finally {
			store.closeRecordStore();
		}
	}
}
