/*
 * Builds a table by hand with DataOutputStream, with entries of types 0 to 19, each a short key, a
 * type byte and the value. It then checks every getter, including a repeated key and lookups of
 * the wrong kind or of a missing key.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import org.junit.Test;

public class PropertyTableTest {

    @Test
    public void readsEachValueType() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(bytes);
        byte[] utf8 = "你好".getBytes("UTF-8"), wide = "宽".getBytes("UTF-16BE");
        // Eight header bytes come first, and the entries follow them.
        o.write(new byte[] {'K', '3', 'V', 'A', 3, 0, 0, 21});
        o.writeShort(0); o.write(0); o.write(-2);
        o.writeShort(1); o.write(1); o.writeShort(-300);
        // Key 2 is written again at the end as type 4 with value 7, and the later entry wins:
        // getInt(2) gives 7, not -70000.
        o.writeShort(2); o.write(2); o.writeInt(-70000);
        o.writeShort(3); o.write(3); o.write(200);
        o.writeShort(4); o.write(4); o.writeShort(60000);
        o.writeShort(5); o.write(5); o.writeInt(123456789);
        o.writeShort(6); o.write(6); o.writeShort(2); o.write(new byte[] {9, 8});
        o.writeShort(7); o.write(7); o.writeShort(2); o.write(new byte[] {'o', 'k'});
        o.writeShort(8); o.write(8); o.writeShort(utf8.length); o.write(utf8);
        o.writeShort(9); o.write(9); o.writeShort(wide.length); o.write(wide);
        // Types 10 to 15 are two-element arrays with widths 1, 2, 4, 1, 2, 4. The first element is
        // 1, written big-endian, and the second is all 0xFF bytes. That second element reads as -1
        // for types 10 to 12 and the four-byte type 15, and as 255 and 65535 for types 13 and 14.
        for (int type = 10; type <= 15; type++) {
            int size = type == 10 || type == 13 ? 1 : type == 11 || type == 14 ? 2 : 4;
            o.writeShort(type); o.write(type); o.writeShort(2);
            for (int v = 0; v < 2; v++) {
                for (int b = size - 1; b >= 0; b--) o.write(v == 0 ? 1 >> (8 * b) : -1);
            }
        }
        // Type 16 is a count, then length-prefixed byte blocks: one block {5} and one empty block.
        o.writeShort(16); o.write(16); o.writeShort(2);
        o.writeShort(1); o.write(5); o.writeShort(0);
        // Types 17 to 19 are string arrays, a count then length-prefixed strings, encoded like the
        // single strings of types 7 to 9.
        o.writeShort(17); o.write(17); o.writeShort(1); o.writeShort(1); o.write('a');
        o.writeShort(18); o.write(18); o.writeShort(2); o.writeShort(utf8.length); o.write(utf8);
        o.writeShort(1); o.write('b');
        o.writeShort(19); o.write(19); o.writeShort(1); o.writeShort(wide.length); o.write(wide);
        o.writeShort(2); o.write(4); o.writeShort(7);
        PropertyTable t = new PropertyTable(bytes.toByteArray());

        assertEquals(-2, t.getInt(0));
        assertEquals(-300, t.getInt(1));
        assertEquals(7, t.getInt(2));
        assertEquals(200, t.getInt(3));
        assertEquals(60000, t.getInt(4));
        assertEquals(123456789, t.getInt(5));
        assertArrayEquals(new byte[] {9, 8}, t.getBytes(6));
        assertEquals("ok", t.getString(7));
        assertEquals("你好", t.getString(8));
        assertEquals("宽", t.getString(9));
        assertArrayEquals(new int[] {1, -1}, t.getIntArray(10));
        assertArrayEquals(new int[] {1, -1}, t.getIntArray(11));
        assertArrayEquals(new int[] {1, -1}, t.getIntArray(12));
        assertArrayEquals(new int[] {1, 255}, t.getIntArray(13));
        assertArrayEquals(new int[] {1, 65535}, t.getIntArray(14));
        assertArrayEquals(new int[] {1, -1}, t.getIntArray(15));
        byte[][] blocks = t.getByteArrays(16);
        assertArrayEquals(new byte[] {5}, blocks[0]);
        assertEquals(0, blocks[1].length);
        assertArrayEquals(new String[] {"a"}, t.getStringArray(17));
        assertArrayEquals(new String[] {"你好", "b"}, t.getStringArray(18));
        assertArrayEquals(new String[] {"宽"}, t.getStringArray(19));
        // A getter of another kind gives 0 or null, and a missing key gives the supplied default.
        assertEquals(0, t.getInt(7));
        assertEquals(-5, t.getIntOrDefault(99, -5));
        assertNull(t.getString(3));
    }
}
