package unnamed;

/**
 * Time stamps for messages. Message.time doubles as the message id, so no value is given twice:
 * a second call within the same second gets the next number.
 */
public final class Clock {
    private static int last = 0;

    /**
     * Seconds since 1970, or one more than the previous stamp when that is not yet past.
     */
    public static final synchronized int now() {
        int now = (int) (System.currentTimeMillis() / 1000);

        if (now <= last) {
            now = last + 1;
        }
        last = now;
        return now;
    }
}
