/*
 * Checks the singleton queue's cap of thirty, its lookup by time, and how acquiring or removing
 * messages changes whether anything is unread.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class MessageQueueTest {

    @Test
    public void keepsThirtyAndTracksAcquired() {
        MessageQueue q = MessageQueue.getInstance();
        // Cleared at start and end because the singleton outlives each test.
        q.clear();
        Message[] all = new Message[35];
        for (int i = 0; i < all.length; i++) {
            all[i] = new Message();
            all[i].label = "m" + i;
            q.add(all[i]);
        }
        // The five oldest are dropped, so m5 sits at index 0.
        assertEquals(30, q.size());
        assertSame(all[5], q.get(0));
        assertSame(all[34], q.get(29));
        assertNull(q.findById(all[4].time));
        assertSame(all[20], q.findById(all[20].time));

        for (int i = 5; i < 35; i++) assertSame(all[i], q.acquire(all[i].time));
        assertSame(all[5], q.acquire(all[5].time));
        assertTrue(all[5].locked);
        assertFalse(q.hasUnread());

        q.add(new Message());
        assertEquals(30, q.size());
        assertTrue(q.hasUnread());
        q.removeById(all[34].time);
        assertEquals(-1, q.indexOf(all[34]));
        assertTrue(q.hasUnread());
        // After all[34] is removed, the fresh unacquired message is at index 28; removing it
        // leaves nothing unread.
        q.remove(q.get(28));
        assertFalse(q.hasUnread());
        q.clear();
    }
}
