package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class PacketWriterTest {

    // Undoes Cipher and scramble the way the server does, giving a plain frame (count at byte 7).
    static byte[] decode(byte[] p) {
        for (int i = 0; i < 4; i++) assertEquals(ByteKeys.keyBytes[i], p[i]);
        assertEquals(p.length - 7, ByteUtils.readLength(p, 5));
        int mode = p[23], key = p[24] & 0xFF, n = p.length - 25;
        byte[] body = new byte[n];
        System.arraycopy(p, 25, body, 0, n);
        byte[] check = new byte[16];
        for (int i = 0; i < n; i++) check[i % 16] ^= body[i];
        for (int i = 0; i < 16; i++) assertEquals(check[i], p[7 + i]);
        int bits = 8 * (key / 8 % n) + key % 8;
        if (mode == 1 || mode == 4) {
            for (int i = 0; i < n; i++) body[i] ^= mode == 1 ? 0xFF : key;
        } else {
            body = rotateLeft(body, mode == 2 ? 8 * n - bits : bits);
        }
        byte[] plain = new byte[7 + n];
        System.arraycopy(p, 0, plain, 0, 7);
        System.arraycopy(body, 0, plain, 7, n);
        return plain;
    }

    static byte[] rotateLeft(byte[] d, int bits) {
        int total = d.length * 8;
        byte[] out = new byte[d.length];
        for (int i = 0; i < total; i++) {
            int j = (i + bits) % total;
            if ((d[j / 8] >> (7 - j % 8) & 1) != 0) out[i / 8] |= 0x80 >> (i % 8);
        }
        return out;
    }

    @Test
    public void packetReadsBackAfterUndoingScrambleAndCipher() {
        boolean[] modes = new boolean[5];
        int lastSeq = 0;
        for (int round = 0; round < 200; round++) {
            PacketWriter w = new PacketWriter();
            w.writeShortField(1, 3004);
            w.writeIntField(2, -123456 - round);
            w.writeByteField(3, 200);
            w.writeUtf8String(4, "名字" + round);
            w.writeString(5, "pass");
            w.writeBytes(6, new byte[] {1, 2, 3});
            w.writeIntArray(7, new int[] {1, 255, 256});
            w.writeShortArray(8, new int[] {60000, round});
            w.writeString(9, null);
            byte[] packet = w.toBytes();
            modes[packet[23]] = true;
            assertTrue(packet[24] != 0);
            PropertyTable t = new PropertyTable(decode(packet));
            assertEquals(3004, t.getInt(1));
            assertEquals(-123456 - round, t.getInt(2));
            assertEquals(200, t.getInt(3));
            assertEquals("名字" + round, t.getString(4));
            assertEquals("pass", t.getString(5));
            assertArrayEquals(new byte[] {1, 2, 3}, t.getBytes(6));
            assertArrayEquals(new int[] {1, 255, 0}, t.getIntArray(7));
            assertArrayEquals(new int[] {60000, round}, t.getIntArray(8));
            assertNull(t.getString(9));
            assertTrue(t.getInt(213) > lastSeq);
            lastSeq = t.getInt(213);
        }
        for (int m = 1; m <= 4; m++) assertTrue("mode " + m, modes[m]);
    }
}
