/*
 * Builds one outgoing binary packet in a byte array that grows as needed. The constructor copies
 * ByteKeys.keyBytes to the front, sets byte 4 to 3 and starts the fields at offset 26. Each write
 * method appends one field, made of a two-byte id, a one-byte type code and a big-endian payload,
 * and counts it. toBytes must be called last: it appends a sequence-id field, fills in the length,
 * field-count, mode and key bytes, then scrambles and encrypts the body. It returns a copy trimmed
 * to the written length.
 */
package unnamed;

import java.util.Random;

public final class PacketWriter {
    /**
     * This is the starting array size and also the least amount ensureCapacity grows the array by.
     */
    private int bufferSize = 1024;
    private byte[] buffer = null;
    private int position = 0;
    /**
     * Number of fields written; it is stored in the single byte at index 25, so only its low 8
     * bits are kept.
     */
    private int count = 0;
    /**
     * One generator shared by all writers draws the scramble mode and key.
     */
    private static Random random = new Random(System.currentTimeMillis());
    private static Cipher cipher = new Cipher();
    public static final byte[] tag = new byte[]{109, 116, 111, 110, 101};
    /**
     * Sequence counter shared by all writers. nextId is synchronized, so concurrent callers get
     * distinct ids, starting at 1.
     */
    private static int idCounter = 0;

    public PacketWriter() {
        this.buffer = new byte[this.bufferSize];

        for(int i = 0; i < ByteKeys.keyLength; ++i) {
            this.buffer[i] = ByteKeys.keyBytes[i];
        }

        this.buffer[4] = 3;
        // Indices 5-6 will hold the length, 23-24 the scramble mode and key, and 25 the field
        // count; toBytes fills in all of them.
        this.position = 26;
    }

    public static final synchronized int nextId() {
        return ++idCounter;
    }

    // Writes the field id (two bytes) and its type code.
    private void writeHeader(int id, int type) {
        ++this.count;
        this.buffer[this.position++] = (byte)((id & '\uff00') >> 8);
        this.buffer[this.position++] = (byte)(id & 255);
        this.buffer[this.position++] = (byte)type;
    }

    private void ensureCapacity(int extra) {
        // Reserves room for the 3 header bytes plus extra and grows by at least bufferSize.
        // Example: at position 1020 on a 1024 array, extra 4 needs 1027 > 1024, so the array grows
        // to 2048; with extra 2000 it would grow by 2003 + 1024.
        if (this.position + (3 + extra) > this.buffer.length) {
            int grow;
            if ((grow = 3 + extra) < this.bufferSize) {
                grow = this.bufferSize;
            } else {
                grow += this.bufferSize;
            }

            byte[] grown = new byte[this.buffer.length + grow];
            System.arraycopy(this.buffer, 0, grown, 0, this.buffer.length);
            this.buffer = grown;
        }
    }

    public final void writeByteField(int id, int data) {
        this.ensureCapacity(1);
        this.writeHeader(id, 3);
        this.buffer[this.position++] = (byte)data;
    }

    public final void writeIntArray(int id, int[] data) {
        // After a 16-bit element count, each element is stored as its low byte only.
        this.ensureCapacity(data.length + 2);
        this.writeHeader(id, 13);
        this.buffer[this.position++] = (byte)((data.length & '\uff00') >> 8);
        this.buffer[this.position++] = (byte)(data.length & 255);

        for(int i = 0; i < data.length; ++i) {
            this.buffer[this.position++] = (byte) data[i];
        }

    }

    public final void writeShortField(int id, int data) {
        this.ensureCapacity(2);
        this.writeHeader(id, 4);
        // Only the low 16 bits of data are written, high byte first.
        this.buffer[this.position++] = (byte)((data & '\uff00') >> 8);
        this.buffer[this.position++] = (byte)(data & 255);
    }

    public final void writeShortArray(int id, int[] data) {
        this.ensureCapacity(data.length * 2 + 2);
        this.writeHeader(id, 14);
        this.buffer[this.position++] = (byte)((data.length & '\uff00') >> 8);
        this.buffer[this.position++] = (byte)(data.length & 255);

        for(int i = 0; i < data.length; ++i) {
            this.buffer[this.position++] = (byte)((data[i] & '\uff00') >> 8);
            this.buffer[this.position++] = (byte)(data[i] & 255);
        }

    }

    public final void writeIntField(int id, int data) {
        this.ensureCapacity(4);
        this.writeHeader(id, 2);
        // Big-endian order: 0x12345678 is written as 12 34 56 78.
        this.buffer[this.position++] = (byte)((data & -16777216) >> 24);
        this.buffer[this.position++] = (byte)((data & 16711680) >> 16);
        this.buffer[this.position++] = (byte)((data & '\uff00') >> 8);
        this.buffer[this.position++] = (byte)(data & 255);
    }

    public final void writeBytes(int id, byte[] data) {
        // A null array writes nothing, not even the header.
        if (data != null) {
            this.ensureCapacity(data.length + 2);
            this.writeHeader(id, 6);
            this.buffer[this.position++] = (byte)((data.length & '\uff00') >> 8);
            this.buffer[this.position++] = (byte)(data.length & 255);

            for(int i = 0; i < data.length; ++i) {
                this.buffer[this.position++] = data[i];
            }

        }
    }

    public final void writeString(int id, String data) {
        byte[] bytes = null;

        try {
            // This uses the platform's default charset, unlike writeUtf8String with type 8. A null
            // string throws here, and the method returns without writing anything.
            bytes = data.getBytes();
        } catch (Exception e) {
            return;
        }

        if (bytes != null) {
            this.ensureCapacity(bytes.length + 2);
            this.writeHeader(id, 7);
            this.buffer[this.position++] = (byte)((bytes.length & '\uff00') >> 8);
            this.buffer[this.position++] = (byte)(bytes.length & 255);

            for(int i = 0; i < bytes.length; ++i) {
                this.buffer[this.position++] = bytes[i];
            }

        }
    }

    public final void writeUtf8String(int id, String data) {
        byte[] bytes = null;

        try {
            bytes = data.getBytes("UTF-8");
        } catch (Exception e) {
            return;
        }

        if (bytes != null) {
            this.ensureCapacity(bytes.length + 2);
            this.writeHeader(id, 8);
            this.buffer[this.position++] = (byte)((bytes.length & '\uff00') >> 8);
            this.buffer[this.position++] = (byte)(bytes.length & 255);

            for(int i = 0; i < bytes.length; ++i) {
                this.buffer[this.position++] = bytes[i];
            }

        }
    }

    // Finishes the packet: fills in length and field count, then scrambles and encrypts the body.
    public final byte[] toBytes() {
        // Because the id field is appended first, it is included in the length, the count and the
        // scrambled body; a second toBytes call would append another id field.
        this.writeIntField(213, nextId());
        // The length leaves out the first 7 bytes, that is, everything up to and including the two
        // length bytes.
        int length = this.position - 7;
        this.buffer[5] = (byte)((length & '\uff00') >> 8);
        this.buffer[6] = (byte)(length & 255);
        this.buffer[25] = (byte)this.count;
        // The remainders lie in -3..3 and -254..254 before abs, so mode is 1 to 4 and key is 1 to
        // 255.
        int mode = Math.abs(random.nextInt() % 4) + 1;
        int key = Math.abs(random.nextInt() % 255) + 1;
        this.buffer[23] = (byte)mode;
        this.buffer[24] = (byte)key;
        // The scrambled region starts at index 25, so the field count is scrambled together with
        // the fields.
        byte[] body = new byte[this.position - 25];
        System.arraycopy(this.buffer, 25, body, 0, body.length);
        body = scramble(body, mode, key);
        System.arraycopy(body, 0, this.buffer, 25, body.length);
        // The cipher uses the mode and key bytes as its key, and its output is copied back over
        // the buffer starting at index 7.
        byte[] keyBytes = new byte[]{(byte)mode, (byte)key};
        body = cipher.encrypt(body, keyBytes);
        System.arraycopy(body, 0, this.buffer, 7, body.length);
        byte[] result = new byte[this.position];
        System.arraycopy(this.buffer, 0, result, 0, this.position);
        return result;
    }

    // Mode 1 inverts all bits, modes 2 and 3 rotate the whole buffer left or right by key bits, mode 4 xors with key.
    private static byte[] scramble(byte[] data, int mode, int key) {
        switch(mode) {
            // After inverting, mode 1 falls through into the default break.
            case 1:
                for(int i = 0; i < data.length; ++i) {
                    data[i] ^= -1;
                }
            default:
                break;
            case 2:
            case 3:
                // Example for mode 2 with key 19: shift is 2 bytes (modulo the length) and bits is
                // 3. Bytes move two places left, and each takes its low bits from the next byte,
                // the last wrapping to the first, which rotates the whole body left by 19 bits.
                int shift = key / 8 % data.length;
                int bits = key % 8;
                int neighbor;
                byte[] rotated = new byte[data.length];
                // toBytes never passes a key of 0, so the rotation always runs there.
                if (key != 0) {
                    if (mode == 2) {
                        System.arraycopy(data, 0, rotated, rotated.length - shift, shift);
                        System.arraycopy(data, shift, rotated, 0, rotated.length - shift);

                        for(int i = 0; i < data.length; ++i) {
                            if (i == data.length - 1) {
                                neighbor = 0;
                            } else {
                                neighbor = i + 1;
                            }

                            data[i] = (byte)(rotated[i] << bits | ByteUtils.toUnsigned(rotated[neighbor]) >> 8 - bits);
                        }
                    } else {
                        System.arraycopy(data, rotated.length - shift, rotated, 0, shift);
                        System.arraycopy(data, 0, rotated, shift, rotated.length - shift);

                        // Mode 3 mirrors mode 2: bytes move right by shift, and each takes the
                        // bits carried out of the previous byte, with the first byte wrapping to
                        // the last.
                        for(int i = 0; i < data.length; ++i) {
                            if (i == 0) {
                                neighbor = data.length - 1;
                            } else {
                                neighbor = i - 1;
                            }

                            data[i] = (byte)(ByteUtils.toUnsigned(rotated[i]) >> bits | rotated[neighbor] << 8 - bits);
                        }
                    }
                }
                break;
            case 4:
                // Mode 4 xors each byte with the key, which fits in one byte here.
                for(int i = 0; i < data.length; ++i) {
                    data[i] = (byte)(data[i] ^ key);
                }
        }

        return data;
    }
}
