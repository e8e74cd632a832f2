package unnamed;

// Callback receiving TextFlag events.
public interface EventListener
{
	/**
	 * Implementations receive each TextFlag event through this method.
	 */
	void onEvent(TextFlag flag);
}
