/*
 * Checks that the socket client splits two frames arriving in a single write, returning one per
 * readResponse.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

public class SocketClientTest {

    /**
     * Builds a 13-byte frame whose last two bytes carry the code big-endian; the code reads back
     * as field 1.
     */
    static byte[] frame(int code) {
        return new byte[] {'K', '3', 'V', 'A', 0, 0, 6, 1, 0, 1, 4,
                (byte) (code >> 8), (byte) code};
    }

    @Test
    public void readsFramesOneByOne() throws Exception {
        ServerSocket server = new ServerSocket(0);
        SocketClient client = new SocketClient("socket://127.0.0.1:" + server.getLocalPort());
        client.connect();
        Socket peer = server.accept();
        OutputStream out = peer.getOutputStream();
        // Both frames go out in one write, so the client must split the received bytes itself.
        byte[] two = new byte[26];
        System.arraycopy(frame(100), 0, two, 0, 13);
        System.arraycopy(frame(3001), 0, two, 13, 13);
        out.write(two);
        out.flush();

        byte[] first = client.readResponse();
        assertEquals(13, first.length);
        // packetLength records the size of the frame just returned.
        assertEquals(13, client.packetLength);
        assertEquals(100, new PropertyTable(first).getInt(1));
        assertEquals(3001, new PropertyTable(client.readResponse()).getInt(1));
        client.close();
        peer.close();
        server.close();
    }
}
