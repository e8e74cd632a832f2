package unnamed;

/**
 * An event a widget sends to its screen: the event id, an argument and the widget that sent it.
 */
public final class Event {
	public int id;
	public int arg;
	public Object data;

	public Event(int id, int arg, Object data) {
		this.id = id;
		this.arg = arg;
		this.data = data;
	}
}
