package unnamed;

/**
 * What the connection reports to the canvas: each whole frame read, a failed socket or frame, the
 * watchdog's cut after a silence, and a close that this side asked for.
 */
public interface CanvasCallback {
	public void onPacket(byte[] data);

	public void onError(Exception e, SocketConnection2 connection);

	public void onTimeout(SocketConnection2 connection);

	public void onClosed(SocketConnection2 connection);
}
