package unnamed;

/**
 * The packet envelope applied after PacketWriter's scramble. The output is the input with 18 bytes
 * in front: a 16-byte check block, then the two key bytes (mode, key). PacketWriter copies it in
 * at offset 7, so the check block fills bytes 7-22, mode and key land on 23 and 24 and the body
 * stays at 25. Check byte i is the XOR of every body byte whose index is i modulo 16; a server
 * recomputes it over bytes 25.. to verify the packet, then reads mode and key and unscrambles.
 */
public final class Cipher {

    public final byte[] encrypt(byte[] data, byte[] key) {
        byte[] out = new byte[16 + key.length + data.length];

        for (int i = 0; i < data.length; i++) {
            out[i % 16] ^= data[i];
        }
        System.arraycopy(key, 0, out, 16, key.length);
        System.arraycopy(data, 0, out, 16 + key.length, data.length);
        return out;
    }
}
