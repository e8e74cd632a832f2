/*
 * Declares one callback that receives an Event: its id, argument and sender.
 */
package unnamed;

public interface EventHandler {
	void handleEvent(Event e);
}
