/*
 * Exposes a fixed four-byte array and its length as shared interface constants.
 */
package unnamed;

public interface ByteKeys {
    byte[] keyBytes = {(byte) 0x4b, (byte) 0x33, (byte) 0x56, (byte) 0x41};
    int keyLength = keyBytes.length;
}
