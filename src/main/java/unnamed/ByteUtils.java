package unnamed;

import java.util.Vector;

/**
 * Static helpers for the big-endian byte layouts of packets, map files and record stores.
 */
public final class ByteUtils {

    private ByteUtils() {
    }

    public static final int toUnsigned(byte b) {
        return b & 0xFF;
    }

    public static final int unsignedByte(byte b) {
        return b & 0xFF;
    }

    /**
     * Unsigned 16-bit value, e.g. FF FE gives 65534.
     */
    public static final int readUInt16(byte[] data, int pos) {
        return ((data[pos] & 0xFF) << 8) | (data[pos + 1] & 0xFF);
    }

    public static final int readUnsignedShort(byte[] data, int pos) {
        return readUInt16(data, pos);
    }

    /**
     * Frame length field; the same 16 unsigned bits as readUInt16.
     */
    public static final int readLength(byte[] data, int pos) {
        return readUInt16(data, pos);
    }

    /**
     * Signed 16-bit value, e.g. FF FE gives -2.
     */
    public static final int readInt16(byte[] data, int pos) {
        return (short) readUInt16(data, pos);
    }

    public static final int readShort(byte[] data, int pos) {
        return readInt16(data, pos);
    }

    public static final int readInt32(byte[] data, int pos) {
        return ((data[pos] & 0xFF) << 24) | ((data[pos + 1] & 0xFF) << 16)
                | ((data[pos + 2] & 0xFF) << 8) | (data[pos + 3] & 0xFF);
    }

    public static final int readInt(byte[] data, int pos) {
        return readInt32(data, pos);
    }

    /**
     * Text in the platform charset, the one PacketWriter.writeString uses.
     */
    public static final String readText(byte[] data, int pos, int length) {
        return new String(data, pos, length);
    }

    public static final String readString(byte[] data, int pos, int length) {
        return readText(data, pos, length);
    }

    /**
     * UTF-8 text, as PacketWriter.writeUtf8String writes it.
     */
    public static final String readUtf8Text(byte[] data, int pos, int length) {
        try {
            return new String(data, pos, length, "UTF-8");
        } catch (Exception e) {
            return readText(data, pos, length);
        }
    }

    /**
     * UTF-16 big-endian text, two bytes per character.
     */
    public static final String readUtf16Text(byte[] data, int pos, int length) {
        try {
            return new String(data, pos, length, "UTF-16BE");
        } catch (Exception e) {
            char[] chars = new char[length / 2];
            for (int i = 0; i < chars.length; i++) {
                chars[i] = (char) readUInt16(data, pos + i * 2);
            }
            return new String(chars);
        }
    }

    public static final byte[] toIntBytes(int value) {
        return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    public static final byte[] toShortBytes(int value) {
        return new byte[]{(byte) (value >> 8), (byte) value};
    }

    /**
     * Two bytes, the same as toShortBytes.
     */
    public static final byte[] toBytes(int value) {
        return toShortBytes(value);
    }

    /**
     * Splits at every separator; empty pieces are kept, so "a  b" gives "a", "", "b". Null gives
     * null.
     */
    public static final String[] split(String text, char separator) {
        if (text == null) {
            return null;
        }
        Vector parts = new Vector();
        int start = 0;
        int end;
        while ((end = text.indexOf(separator, start)) >= 0) {
            parts.addElement(text.substring(start, end));
            start = end + 1;
        }
        parts.addElement(text.substring(start));
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    /**
     * Reads an HTTP style header ending in CR LF CR LF and returns {status code, header length,
     * Content-Length}; a missing number reads as 0.
     */
    public static final int[] decodeHeader(byte[] header) {
        String text = new String(header);
        int[] result = new int[3];
        int end = text.indexOf("\r\n\r\n");
        result[1] = end < 0 ? header.length : end + 4;
        int space = text.indexOf(' ');
        if (space >= 0) {
            int next = text.indexOf(' ', space + 1);
            int lineEnd = text.indexOf('\r', space + 1);
            if (next < 0 || (lineEnd >= 0 && lineEnd < next)) {
                next = lineEnd;
            }
            result[0] = parseNumber(next < 0 ? text.substring(space + 1) : text.substring(space + 1, next));
        }
        String lower = text.toLowerCase();
        int field = lower.indexOf("content-length:");
        if (field >= 0) {
            int lineEnd = lower.indexOf('\r', field);
            result[2] = parseNumber(lineEnd < 0 ? text.substring(field + 15) : text.substring(field + 15, lineEnd));
        }
        return result;
    }

    private static int parseNumber(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
