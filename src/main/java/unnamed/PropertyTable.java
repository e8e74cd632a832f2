/*
 * Decodes a binary record of keyed values into a Hashtable at construction and offers typed
 * lookups by integer key. parse walks the entries once, handing each value to a reader chosen by
 * its type byte and advancing its position by the value's encoded size. Array readers report how
 * many bytes they consumed through the offset field, which parse reads right after each call.
 * Lookups return null, or a default for ints, when a key is missing or holds another type; dispose
 * empties the table and must be the last call, since the getters then dereference a null table.
 */
package unnamed;

import java.util.Hashtable;

public final class PropertyTable {

	private byte[] data = null;
	private Hashtable entries = new Hashtable();
	private int offset = 0;

	/**
	 * With null data nothing is parsed, so every getter returns null or its default.
	 */
	public PropertyTable(byte[] data) {
		if (data != null) {
			this.data = data;

			parse();
		}
	}

	/**
	 * Re-parses the same byte array into a new table; the array is shared, not copied, and after
	 * dispose this yields an empty table.
	 */
	public final Object copy() {
		return new PropertyTable(data);
	}

	// Entry count is at byte 7; each entry from byte 8 on is a 2-byte key, a 1-byte value type and the value.
	private void parse() {
		int unitCount = ByteUtils.unsignedByte(data[7]);
		int pos = 8;
		int unitType;
		int valueType;

		for (int i = 0; i < unitCount; i++) {
			unitType = ByteUtils.readUInt16(data, pos);
			pos += 2;
			valueType = ByteUtils.unsignedByte(data[pos]);
			pos++;
			switch (valueType) {
				// Types 0 to 5 are fixed-width integers of 1, 2, 4, 1, 2 and 4 bytes; an entry of
				// type 1 whose key starts at byte 8 has its type at 10, its value at 11 and 12,
				// and the next key at 13.
				case 0:
					store(new Integer(unitType), readInteger(valueType, pos));
					pos += 1;
					break;
				case 1:
					store(new Integer(unitType), readInteger(valueType, pos));
					pos += 2;
					break;
				case 2:
					store(new Integer(unitType), readInteger(valueType, pos));
					pos += 4;
					break;
				case 3:
					store(new Integer(unitType), readInteger(valueType, pos));
					pos += 1;
					break;
				case 4:
					store(new Integer(unitType), readInteger(valueType, pos));
					pos += 2;
					break;
				case 5:
					store(new Integer(unitType), readInteger(valueType, pos));
					pos += 4;
					break;
				case 6:
					store(new Integer(unitType), readBytes(valueType, pos));
					// Length-prefixed values skip the 2-byte length plus that many bytes.
					pos += ByteUtils.readUInt16(data, pos) + 2;
					break;
				case 7:
				case 8:
				case 9:
					store(new Integer(unitType), readString(valueType, pos));
					pos += ByteUtils.readUInt16(data, pos) + 2;
					break;
				case 10:
				case 11:
				case 12:
				case 13:
				case 14:
				case 15:
					store(new Integer(unitType), readIntArray(valueType, pos));
					// offset was set by readIntArray to 2 plus count times element width; three
					// type-14 values give 2 + 3*2 = 8.
					pos += offset;
					break;
				case 16:
					store(new Integer(unitType), readByteArrays(pos));
					pos += offset;
					break;
				case 17:
				case 18:
				case 19:
					store(new Integer(unitType), readStringArray(valueType, pos));
					pos += offset;
					break;
				default:
					break;
			}
		}
	}

	private void store(Integer key, Object value) {
		if (value != null) {
			// A repeated key replaces the earlier value, so the last entry with that key wins.
			entries.put(key, value);
		}
	}

	private String readString(int charset, int pos) {
		int size = ByteUtils.readUInt16(data, pos);

		switch (charset) {
			case 7:
				return ByteUtils.readText(data, pos + 2, size);
			case 8:
				return ByteUtils.readUtf8Text(data, pos + 2, size);
			case 9:
				return ByteUtils.readUtf16Text(data, pos + 2, size);
			default:
				break;
		}
		return null;
	}

	private Integer readInteger(int charset, int pos) {
		int value = 0;

		switch (charset) {
			case 0:
				// Type 0 keeps the byte's sign while type 3 goes through unsignedByte; types 2 and
				// 5 both use readInt32.
				value = data[pos];
				break;
			case 1:
				value = ByteUtils.readInt16(data, pos);
				break;
			case 2:
				value = ByteUtils.readInt32(data, pos);
				break;
			case 3:
				value = ByteUtils.unsignedByte(data[pos]);
				break;
			case 4:
				value = ByteUtils.readUInt16(data, pos);
				break;
			case 5:
				value = ByteUtils.readInt32(data, pos);
				break;
			default:
				return null;
		}
		return new Integer(value);
	}

	private byte[] readBytes(int charset, int pos) {
		int length = 0;
		byte[] bytes = null;

		if (charset == 6) {
			bytes = new byte[(length = ByteUtils.readUInt16(data, pos))];

			System.arraycopy(data, pos + 2, bytes, 0, length);
		}
		return bytes;
	}

	public final String getString(int propertyId) {
		Object property = entries.get(new Integer(propertyId));

		if (property == null) {
			return null;
		}
		return (property instanceof String) ? (String) property : null;
	}

	public final int getIntOrDefault(int propertyId, int defaultValue) {
		Object property = entries.get(new Integer(propertyId));

		if (property == null) {
			return defaultValue;
		}
			return (property instanceof Integer) ? ((Integer) property).intValue() : defaultValue;
	}

	public final int getInt(int propertyId) {
		// A missing key and a stored 0 both give 0 here; use getIntOrDefault with a sentinel to
		// tell them apart.
		return getIntOrDefault(propertyId, 0);
	}

	public final byte[] getBytes(int propertyId) {
		Object property = entries.get(new Integer(propertyId));
		if (property == null) {
			return null;
		}
		// The stored array itself is returned, so changes made by the caller show in later
		// lookups.
		return (property instanceof byte[]) ? (byte[]) property : null;
	}

	public final String[] getStringArray(int propertyId) {
		Object property = entries.get(new Integer(propertyId));
		if (property == null) {
			return null;
		}
		return (property instanceof String[]) ? (String[]) property : null;
	}

	public final int[] getIntArray(int propertyId) {
		Object property = entries.get(new Integer(propertyId));
		if (property == null) {
			return null;
		}
		return (property instanceof int[]) ? (int[]) property : null;
	}

	public final byte[][] getByteArrays(int propertyId) {
		Object property = entries.get(new Integer(propertyId));
		if (property == null) {
			return null;
		}
		return (property instanceof byte[][]) ? (byte[][]) property : null;
	}

	private int[] readIntArray(int charset, int pos) {
		int size = 0;
		int[] values = new int[(size = ByteUtils.readUInt16(data, pos))];

		// Starts at 2 to count the element-count field, then grows by each element's width; parse
		// adds the final value to its position.
		offset = 2;

		for (int i = 0; i < size; i++) {
			switch (charset) {
				case 10:
					values[i] = data[pos + offset];
					offset += 1;
					break;
				case 11:
					values[i] = ByteUtils.readInt16(data, pos + offset);
					offset += 2;
					break;
				case 12:
					values[i] = ByteUtils.readInt32(data, pos + offset);
					offset += 4;
					break;
				case 13:
					values[i] = ByteUtils.unsignedByte(data[pos + offset]);
					offset += 1;
					break;
				case 14:
					values[i] = ByteUtils.readUInt16(data, pos + offset);
					offset += 2;
					break;
				case 15:
					values[i] = ByteUtils.readInt32(data, pos + offset);
					offset += 4;
					break;
				default:
					return null;
			}
		}
		return values;
	}

	private String[] readStringArray(int charset, int pos) {
		int size = 0;
		String[] strings = new String[(size = ByteUtils.readUInt16(data, pos))];

		offset = 2;
		for (int i = 0; i < size; i++) {
			int length = ByteUtils.readUInt16(data, pos + offset);
			offset += 2;
			switch (charset) {
				case 17:
					strings[i] = ByteUtils.readText(data, pos + offset, length);
					break;
				case 18:
					strings[i] = ByteUtils.readUtf8Text(data, pos + offset, length);
					break;
				case 19:
					strings[i] = ByteUtils.readUtf16Text(data, pos + offset, length);
					break;
				default:
					return null;
			}
			offset += length;
		}
		return strings;
	}

	private byte[][] readByteArrays(int pos) {
		int size = 0;
		byte[][] bytes = new byte[(size = ByteUtils.readUInt16(data, pos))][];

		// Each inner array carries its own 2-byte length, so offset grows by 2 plus that length
		// per element.
		offset = 2;

		for (int i = 0; i < size; i++) {
			int length = ByteUtils.readUInt16(data, pos + offset);

			offset += 2;

			bytes[i] = new byte[length];

			System.arraycopy(data, pos + offset, bytes[i], 0, length);

			offset += length;
		}
		return bytes;
	}

	public final void dispose() {
		if (entries != null) {
			entries.clear();
			entries = null;
		}

		data = null;
	}
}
