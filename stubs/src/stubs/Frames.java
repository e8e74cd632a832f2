package stubs;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import unnamed.ByteKeys;
import unnamed.ByteUtils;

/**
 * Reading the client's requests off the socket (stand-in server, see GameServer).
 *
 * A request as PacketWriter and Cipher make it: "K3VA", byte 4 = 3, bytes 5-6 = u16 length of
 * what follows, bytes 7-22 = Cipher's check block (byte i = XOR of every body byte whose index is
 * i mod 16), byte 23 = scramble mode 1..4, byte 24 = key, bytes 25.. = the scrambled body (field
 * count, then the fields). {@link #unwrap} undoes this and returns a plain frame: the 7 header bytes followed by the body, so the field count sits at byte
 * 7, which is what unnamed.PropertyTable reads. Replies need no unwrapping: the client reads them
 * plain (see Reply).
 */
public final class Frames {

    /** A frame that cannot be a request from the client. */
    public static final class BadFrame extends Exception {
        BadFrame(String why) {
            super(why);
        }
    }

    private Frames() {
    }

    /**
     * Reads one whole request: the 7-byte header and the length it announces. Returns null at a
     * clean end of stream (before the first header byte).
     */
    static byte[] read(InputStream in) throws IOException, BadFrame {
        byte[] header = new byte[7];
        int first = in.read();
        if (first < 0) {
            return null;
        }
        header[0] = (byte) first;
        readFully(in, header, 1, 6);
        for (int i = 0; i < ByteKeys.keyLength; i++) {
            if (header[i] != ByteKeys.keyBytes[i]) {
                throw new BadFrame("no K3VA magic");
            }
        }
        int length = ByteUtils.readLength(header, 5);
        if (length < 1) {
            throw new BadFrame("length " + length);
        }
        byte[] packet = new byte[7 + length];
        System.arraycopy(header, 0, packet, 0, 7);
        readFully(in, packet, 7, length);
        return packet;
    }

    private static void readFully(InputStream in, byte[] into, int off, int len) throws IOException {
        while (len > 0) {
            int n = in.read(into, off, len);
            if (n < 0) {
                throw new EOFException("stream ended inside a frame");
            }
            off += n;
            len -= n;
        }
    }

    /** Undoes Cipher (verifying its check block) and the scramble; see the class comment. */
    public static byte[] unwrap(byte[] p) throws BadFrame {
        int n = p.length - 25;
        if (n < 1) {
            throw new BadFrame("too short for the envelope: " + p.length + " bytes");
        }
        int mode = p[23];
        int key = p[24] & 0xFF;
        if (mode < 1 || mode > 4) {
            throw new BadFrame("scramble mode " + mode);
        }
        byte[] body = new byte[n];
        System.arraycopy(p, 25, body, 0, n);
        byte[] check = new byte[16];
        for (int i = 0; i < n; i++) {
            check[i % 16] ^= body[i];
        }
        for (int i = 0; i < 16; i++) {
            if (check[i] != p[7 + i]) {
                throw new BadFrame("check block does not match the body");
            }
        }
        if (mode == 1 || mode == 4) {
            int mask = mode == 1 ? 0xFF : key;
            for (int i = 0; i < n; i++) {
                body[i] ^= mask;
            }
        } else {
            // Mode 2 rotated left by `bits`, mode 3 right; undo by rotating the other way.
            int bits = 8 * (key / 8 % n) + key % 8;
            body = rotateLeft(body, mode == 2 ? 8 * n - bits : bits);
        }
        byte[] plain = new byte[7 + n];
        System.arraycopy(p, 0, plain, 0, 7);
        System.arraycopy(body, 0, plain, 7, n);
        return plain;
    }

    private static byte[] rotateLeft(byte[] d, int bits) {
        int total = d.length * 8;
        byte[] out = new byte[d.length];
        for (int i = 0; i < total; i++) {
            int j = (i + bits) % total;
            if ((d[j / 8] >> (7 - j % 8) & 1) != 0) {
                out[i / 8] |= 0x80 >> (i % 8);
            }
        }
        return out;
    }

    /**
     * Lists the fields of a plain frame as text, e.g. {1=3002, 4="alice", 5="***"} (field 5, the
     * password, is masked). PropertyTable cannot enumerate its keys, so this walks the same
     * key/type/value layout itself; it is only for the log.
     */
    static String describe(byte[] plain) {
        StringBuilder sb = new StringBuilder("{");
        try {
            int count = plain[7] & 0xFF;
            int pos = 8;
            for (int f = 0; f < count; f++) {
                int key = ByteUtils.readUInt16(plain, pos);
                int type = plain[pos + 2] & 0xFF;
                pos += 3;
                if (f > 0) {
                    sb.append(", ");
                }
                sb.append(key).append('=');
                StringBuilder v = new StringBuilder();
                pos = value(plain, pos, type, v);
                sb.append(key == 5 ? "\"***\"" : v.toString());
                if (pos < 0) {
                    break;
                }
            }
        } catch (RuntimeException e) {
            sb.append(" ... unreadable (").append(e).append(')');
        }
        return sb.append('}').toString();
    }

    /** Appends one value of the given type and returns the position after it (-1: unknown type). */
    private static int value(byte[] d, int pos, int type, StringBuilder out) {
        switch (type) {
            case 0: out.append(d[pos]); return pos + 1;
            case 1: out.append(ByteUtils.readInt16(d, pos)); return pos + 2;
            case 2: case 5: out.append(ByteUtils.readInt32(d, pos)); return pos + 4;
            case 3: out.append(d[pos] & 0xFF); return pos + 1;
            case 4: out.append(ByteUtils.readUInt16(d, pos)); return pos + 2;
            case 6: {
                int len = ByteUtils.readUInt16(d, pos);
                out.append("bytes[").append(len).append(']');
                return pos + 2 + len;
            }
            case 7: case 8: case 9: {
                int len = ByteUtils.readUInt16(d, pos);
                out.append('"').append(text(d, pos + 2, len, type)).append('"');
                return pos + 2 + len;
            }
            case 10: case 11: case 12: case 13: case 14: case 15: {
                int n = ByteUtils.readUInt16(d, pos);
                pos += 2;
                int size = type == 10 || type == 13 ? 1 : type == 11 || type == 14 ? 2 : 4;
                out.append('[');
                for (int i = 0; i < n; i++, pos += size) {
                    if (i > 0) out.append(',');
                    switch (type) {
                        case 10: out.append(d[pos]); break;
                        case 11: out.append(ByteUtils.readInt16(d, pos)); break;
                        case 13: out.append(d[pos] & 0xFF); break;
                        case 14: out.append(ByteUtils.readUInt16(d, pos)); break;
                        default: out.append(ByteUtils.readInt32(d, pos)); break;
                    }
                }
                out.append(']');
                return pos;
            }
            case 16: case 17: case 18: case 19: {
                int n = ByteUtils.readUInt16(d, pos);
                pos += 2;
                out.append('[');
                for (int i = 0; i < n; i++) {
                    int len = ByteUtils.readUInt16(d, pos);
                    if (i > 0) out.append(',');
                    if (type == 16) {
                        out.append("bytes[").append(len).append(']');
                    } else {
                        out.append('"').append(text(d, pos + 2, len, type - 10)).append('"');
                    }
                    pos += 2 + len;
                }
                out.append(']');
                return pos;
            }
            default:
                out.append("?type").append(type);
                return -1;
        }
    }

    private static String text(byte[] d, int pos, int len, int type) {
        try {
            return type == 7 ? new String(d, pos, len)
                    : new String(d, pos, len, type == 8 ? "UTF-8" : "UTF-16BE");
        } catch (UnsupportedEncodingException e) {
            return "?";
        }
    }
}
