package unnamed;

/**
 * What the canvas forwards to the current scene: key codes and pointer positions.
 */
public interface InputHandler {
	void onKeyPressed(int keyCode);

	void onKeyReleased(int keyCode);

	void onPointerPressed(int x, int y);

	void onPointerReleased(int x, int y);

	void onPointerDragged(int x, int y);
}
