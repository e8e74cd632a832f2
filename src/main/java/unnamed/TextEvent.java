package unnamed;

/**
 * A parse event with a name besides its text; ParseEvent.findEvent matches on both.
 */
public class TextEvent extends ParseEvent {
    public String name;

    public TextEvent(int type, String name, String text) {
        super(type, text);
        this.name = name;
    }
}
