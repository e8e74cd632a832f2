/*
 * Writes one field of each kind 200 times and reads each packet back through Frames.unwrap and
 * PropertyTable. The test checks the framing bytes, every value's round trip, and a sequence field
 * that must grow from packet to packet.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

import stubs.Frames;

public class PacketWriterTest {

    @Test
    public void packetReadsBackAfterUndoingScrambleAndCipher() throws Exception {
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
            // Byte 23 indexes a five-slot array, so it must lie in 0..4; over 200 rounds each of
            // 1..4 must turn up.
            modes[packet[23]] = true;
            assertTrue(packet[24] != 0);
            for (int i = 0; i < 4; i++) assertEquals(ByteKeys.keyBytes[i], packet[i]);
            // The length read at offset 5 counts every byte after the first seven.
            assertEquals(packet.length - 7, ByteUtils.readLength(packet, 5));
            PropertyTable t = new PropertyTable(Frames.unwrap(packet));
            assertEquals(3004, t.getInt(1));
            assertEquals(-123456 - round, t.getInt(2));
            assertEquals(200, t.getInt(3));
            assertEquals("名字" + round, t.getString(4));
            assertEquals("pass", t.getString(5));
            assertArrayEquals(new byte[] {1, 2, 3}, t.getBytes(6));
            // The int array keeps one byte per element, so 256 reads back as 0, while the short
            // array keeps 60000 unsigned.
            assertArrayEquals(new int[] {1, 255, 0}, t.getIntArray(7));
            assertArrayEquals(new int[] {60000, round}, t.getIntArray(8));
            assertNull(t.getString(9));
            // Field 213 is added by the writer and must rise strictly from packet to packet, even
            // though each round uses a new writer.
            assertTrue(t.getInt(213) > lastSeq);
            lastSeq = t.getInt(213);
        }
        for (int m = 1; m <= 4; m++) assertTrue("mode " + m, modes[m]);
    }
}
