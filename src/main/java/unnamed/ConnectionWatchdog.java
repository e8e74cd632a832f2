/*
 * Watches a connection from its own thread, waking once a second while running. While the
 * connection is open it sends a position update 40 and 60 seconds after the last resetTimer call,
 * then at 80 seconds calls resume on the connection and stops. Independently, once markActive has
 * been called, it stops when lastActivity is older than timeoutMillis.
 */
package unnamed;

import game.program.SanJie;

public final class ConnectionWatchdog extends Thread {
	private long timeoutMillis;
	private SocketConnection2 connection;
	private long lastActivity;

	private boolean running = false;
	private boolean active = false;
	private long lastSentTime;
	private int stage = 0; // 自上次重置以来已发送的位置消息次数

	public ConnectionWatchdog(SocketConnection2 netConnection, int timeoutSec) {
		// Seconds become milliseconds, e.g. 30 gives 30000.
		this.timeoutMillis = timeoutSec * 1000;
		this.connection = netConnection;
	}

	/**
	 * Restarts the 40/60/80-second schedule from startMillis.
	 */
	public final void resetTimer(long startMillis) {
		this.lastSentTime = startMillis;
		this.stage = 0;
	}

	public final void run() {
		running = true;
		active = false;
		stage = 0;
		this.lastActivity = System.currentTimeMillis();

		while (running) {
			if (connection.isOpen()) {
				if (stage < 2) {
					long elapsed = (System.currentTimeMillis() - this.lastSentTime) / 1000L;
					// Stage 0 fires at 40 s and stage 1 at 60 s; stage advances even when state is
					// not 1, so the schedule moves on without sending.
					if (elapsed >= 40L && stage == 0 || elapsed >= 60L
							&& stage == 1) {
						if (connection.state == 1) {
							try {
								connection.send(Messages
										.positionUpdate(
												(SanJie.screenManager.getPlayerState()).getPosition()[0],
												(SanJie.screenManager.getPlayerState()).getPosition()[1]));
							} catch (NullPointerException e) {
								// 255,255 is the no-position value that PacketHandler skips when
								// listing players.
								connection.send(Messages.positionUpdate(255, 255));
							}

						}
						stage++;
					}

				} else if ((System.currentTimeMillis() - this.lastSentTime) / 1000L >= 80L) {
					connection.resume();
					markInactive();
					running = false;
					stage = 0;
					return;
				}
			}// if connection is open

			// 无活动超时
			if (active && System.currentTimeMillis() - lastActivity(0L) > timeoutMillis) {
				connection.resume();
				markInactive();
				running = false;
				stage = 0;
			}

			try {
				sleep(1000L);
			} catch (InterruptedException e) {
				running = false;
			}
		}

	}
	 /**
	  * Synchronized read-and-set; passing 0 only reads.
	  */
	 public final synchronized long lastActivity(long newTimestamp) {
	        if(newTimestamp != 0L)
	            lastActivity = newTimestamp;
	        return lastActivity;
	    }

	    public final void markActive() {
	        if(!active) {
	            active = true;
	            lastActivity(System.currentTimeMillis());
	        }
	    }

	    public final void markInactive() {
	        active = false;
	    }

	    public final void halt() {
	        running = false;
	    }
}
