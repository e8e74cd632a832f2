package stubs;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import unnamed.ByteKeys;

/**
 * One reply to the client, built field by field (stand-in server, see GameServer).
 *
 * Wire form, as SocketClient.readResponse and unnamed.PropertyTable read it (no scramble, no
 * Cipher on this direction): "K3VA", one byte (3, as the client writes; not checked), u16 length
 * of what follows, u8 field count, then per field u16 key, u8 type, value. Field 1 is the reply
 * code and is always first. Types used here: 2 (i32), 6 (u16 length + bytes), 8 (u16 length +
 * UTF-8 text), 12 (u16 count + i32 each), 16 (u16 count + (u16 length + bytes) each), 18 (u16
 * count + (u16 length + UTF-8) each). A null value writes nothing, so the client reads it as
 * absent.
 */
public final class Reply {
    private final int code;
    private final ByteArrayOutputStream fields = new ByteArrayOutputStream();
    private final StringBuilder log = new StringBuilder();
    private int count;

    public Reply(int code) {
        this.code = code;
        putInt(1, code);
    }

    int code() {
        return code;
    }

    public Reply putInt(int key, int value) {
        head(key, 2, Integer.toString(value));
        i32(value);
        return this;
    }

    public Reply putString(int key, String value) {
        if (value != null) {
            byte[] b = value.getBytes(StandardCharsets.UTF_8);
            head(key, 8, '"' + value + '"');
            u16(b.length);
            fields.write(b, 0, b.length);
        }
        return this;
    }

    Reply putInts(int key, int[] values) {
        if (values != null) {
            head(key, 12, Arrays.toString(values));
            u16(values.length);
            for (int v : values) {
                i32(v);
            }
        }
        return this;
    }

    public Reply putStrings(int key, String[] values) {
        if (values != null) {
            head(key, 18, Arrays.toString(values));
            u16(values.length);
            for (String s : values) {
                byte[] b = (s == null ? "" : s).getBytes(StandardCharsets.UTF_8);
                u16(b.length);
                fields.write(b, 0, b.length);
            }
        }
        return this;
    }

    Reply putBytes(int key, byte[] value) {
        if (value != null) {
            head(key, 6, "bytes[" + value.length + "]");
            u16(value.length);
            fields.write(value, 0, value.length);
        }
        return this;
    }

    Reply putByteArrays(int key, byte[][] values) {
        if (values != null) {
            head(key, 16, "bytes[" + values.length + "][]");
            u16(values.length);
            for (byte[] b : values) {
                u16(b.length);
                fields.write(b, 0, b.length);
            }
        }
        return this;
    }

    /** The whole frame as the client reads it. */
    public byte[] toBytes() {
        if (count > 255) {
            throw new IllegalStateException("reply " + code + " has " + count + " fields; the count is one byte");
        }
        int length = 1 + fields.size();
        if (length > 65535) {
            throw new IllegalStateException("reply " + code + " is " + length + " bytes; the length is 16 bits");
        }
        byte[] out = new byte[7 + length];
        System.arraycopy(ByteKeys.keyBytes, 0, out, 0, ByteKeys.keyLength);
        out[4] = 3;
        out[5] = (byte) (length >> 8);
        out[6] = (byte) length;
        out[7] = (byte) count;
        byte[] body = fields.toByteArray();
        System.arraycopy(body, 0, out, 8, body.length);
        return out;
    }

    /** For the log: {1=3001, 167=[127.0.0.1], ...}. */
    @Override
    public String toString() {
        return "{" + log + "}";
    }

    private void head(int key, int type, String shown) {
        if (key < 0 || key > 65535) {
            throw new IllegalArgumentException("field key " + key);
        }
        count++;
        u16(key);
        fields.write(type);
        if (log.length() > 0) {
            log.append(", ");
        }
        log.append(key).append('=').append(shown);
    }

    private void u16(int v) {
        if (v > 65535) {
            throw new IllegalStateException("length " + v + " does not fit 16 bits");
        }
        fields.write(v >> 8);
        fields.write(v);
    }

    private void i32(int v) {
        fields.write(v >> 24);
        fields.write(v >> 16);
        fields.write(v >> 8);
        fields.write(v);
    }
}
