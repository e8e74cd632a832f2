/*
 * Open must come first: it fills a key-to-record-id table, which every read and write uses to find
 * the key's record. Until it has run, reads find no key and writes fail into their catch. Reads go
 * through getBytes, which strips the key prefix from the record. Writes go through putBytes, which
 * replaces the key's record or adds a new one. Failures are printed or return null, 0 or the
 * default; nothing is thrown.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;

import javax.microedition.rms.RecordStore;

/**
 * Named values in one record store. Each key has a record of its own: the key as UTF, then the
 * value's bytes. Strings are kept as UTF-8 and ints as four bytes.
 */
public final class RmsStore {
	private RecordStore store = null;
	private final Hashtable recordIds = new Hashtable();

	public final void open(String name) {
		try {
			store = RecordStore.openRecordStore(name, true);
			recordIds.clear();
			// Record ids start at 1, and getNextRecordID is one past the last id handed out. A
			// deleted id makes getRecord throw, and the inner catch skips it. When two records
			// share a key, the later id wins.
			for (int id = 1; id < store.getNextRecordID(); id++) {
				try {
					byte[] record = store.getRecord(id);
					recordIds.put(new DataInputStream(new ByteArrayInputStream(record)).readUTF(), new Integer(id));
				} catch (Exception e) {
					// a deleted record
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final byte[] getBytes(String key) {
		Integer id = (Integer) recordIds.get(key);
		if (id == null)
			return null;
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(id.intValue())));
			// writeUTF puts a two-byte length before the key's bytes. For key "hp" that gives skip
			// = 2 + 2 = 4, so an 8-byte record yields a 4-byte value.
			int skip = 2 + in.readUnsignedShort();
			byte[] record = store.getRecord(id.intValue());
			byte[] value = new byte[record.length - skip];
			System.arraycopy(record, skip, value, 0, value.length);
			return value;
		} catch (Exception e) {
			return null;
		}
	}

	/** len bytes of the value from off, or null when the value is shorter. */
	public final byte[] readBytes(String key, int off, int len) {
		byte[] value = getBytes(key);
		// For example, off 2 and len 3 on a 4-byte value gives 5 > 4, so the result is null.
		if (value == null || off < 0 || len < 0 || off + len > value.length)
			return null;
		byte[] part = new byte[len];
		System.arraycopy(value, off, part, 0, len);
		return part;
	}

	public final void putBytes(String key, byte[] value) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeUTF(key);
			out.write(value);
			byte[] record = bytes.toByteArray();
			Integer id = (Integer) recordIds.get(key);
			if (id != null)
				store.setRecord(id.intValue(), record, 0, record.length);
			else
				recordIds.put(key, new Integer(store.addRecord(record, 0, record.length)));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final String readString(String key) {
		byte[] value = getBytes(key);
		if (value == null)
			return null;
		try {
			return new String(value, "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	public final void writeString(String key, String value) {
		try {
			// A null value is stored as an empty string, so readString later returns "" and not
			// null.
			putBytes(key, (value == null ? "" : value).getBytes("UTF-8"));
		} catch (Exception e) {
		}
	}

	public final int readIntOrDefault(String key, int defaultValue) {
		byte[] value = getBytes(key);
		// A value shorter than four bytes, such as an empty string written under the same key,
		// gives the default.
		if (value == null || value.length < 4)
			return defaultValue;
		return ByteUtils.readInt(value, 0);
	}

	public final int getInt(String key) {
		return readIntOrDefault(key, 0);
	}

	public final void writeInt(String key, int value) {
		putBytes(key, ByteUtils.toIntBytes(value));
	}

	public final int getFreeSpace() {
		try {
			return store.getSizeAvailable();
		} catch (Exception e) {
			return 0;
		}
	}
}
