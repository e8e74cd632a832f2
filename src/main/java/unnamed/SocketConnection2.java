package unnamed;

/**
 * The game's connection to a server: a SocketClient on serverUrl, opened and then read by a thread
 * of its own, so connect() returns at once and the screens wait for the server's first packet
 * (100). Every whole frame read goes to the callback (GameContext) on that thread. A failed socket
 * reaches the callback as the text ErrorScene maps: SOCKET_ABNORMITY, or PACKAGE_ILLEGIMATE for a
 * bad frame. A ConnectionWatchdog runs beside each open socket; every frame read resets it, and its
 * cut after a silence (resume() on the watchdog's own thread) is reported as a timeout.
 */
public final class SocketConnection2 implements Runnable {
	/** The address of the next connect(), "socket://host:port". */
	public String serverUrl;
	/**
	 * 1 once the server has let the player into the game (3007, GameMainScreen), else 0; a close
	 * sets it back. The watchdog sends keepalives only at 1.
	 */
	public int state = 0;
	private CanvasCallback callback;
	private volatile SocketClient client = null;
	private volatile ConnectionWatchdog watchdog = null;

	public SocketConnection2(String url, CanvasCallback callback) {
		this.serverUrl = url;
		this.callback = callback;
	}

	/**
	 * Drops any earlier socket without a word, then opens serverUrl on a new reader thread.
	 */
	public final synchronized void connect() {
		closeClient();
		this.client = new SocketClient(this.serverUrl);
		new Thread(this).start();
	}

	public final void run() {
		SocketClient c = this.client;
		try {
			c.connect();
			synchronized (this) {
				if (c != this.client) {
					// closed while it was opening
					c.close();
					return;
				}
				this.watchdog = new ConnectionWatchdog(this, 80);
				this.watchdog.resetTimer(System.currentTimeMillis());
				this.watchdog.start();
			}
			while (true) {
				byte[] packet = c.readResponse();
				if (packet == null || c != this.client) {
					// closed by this side
					break;
				}
				ConnectionWatchdog w = this.watchdog;
				if (w != null) {
					long now = System.currentTimeMillis();
					w.resetTimer(now);
					w.lastActivity(now);
				}
				this.callback.onPacket(packet);
			}
			this.callback.onClosed(this);
		} catch (Exception e) {
			synchronized (this) {
				if (c != this.client) {
					// an error of a socket this side had already closed
					return;
				}
				closeClient();
			}
			if ("PACKAGE_ILLEGIMATE".equals(e.getMessage())) {
				this.callback.onError(e, this);
			} else {
				this.callback.onError(new Exception("SOCKET_ABNORMITY"), this);
			}
		}
	}

	/** Sends one finished packet; a failed write is left to the reader thread to report. */
	public final void send(byte[] data) {
		SocketClient c = this.client;
		if (c == null || data == null)
			return;
		try {
			c.send(data, data.length);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final synchronized void close() {
		closeClient();
	}

	/**
	 * Closes the socket quietly so that the next connect() starts clean. Called by the watchdog, on
	 * its own thread, it is the cut after a silence, and the callback hears of a timeout.
	 */
	public final void resume() {
		boolean cut;
		synchronized (this) {
			cut = this.watchdog != null && Thread.currentThread() == this.watchdog;
			if (!cut && Thread.currentThread() instanceof ConnectionWatchdog) {
				// the watchdog of a socket already closed
				return;
			}
			closeClient();
		}
		if (cut)
			this.callback.onTimeout(this);
	}

	public final boolean isOpen() {
		return this.client != null;
	}

	/** The length of the frame being read (map-download progress). */
	public final int getTotalBytes() {
		SocketClient c = this.client;
		return c == null ? 0 : c.packetLength;
	}

	/** The bytes of that frame not read yet. */
	public final int getPendingBytes() {
		SocketClient c = this.client;
		return c == null ? 0 : c.remaining;
	}

	private void closeClient() {
		this.state = 0;
		if (this.watchdog != null) {
			this.watchdog.halt();
			this.watchdog = null;
		}
		if (this.client != null) {
			SocketClient c = this.client;
			this.client = null;
			c.close();
		}
	}
}
