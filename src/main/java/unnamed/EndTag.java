/*
 * Parse event for an end tag. It keeps the owning attributes, a prefix that is empty rather than
 * null when none is given, and the name, which it returns as its text.
 */
package unnamed;

public class EndTag extends ParseEvent {
    public Attributes owner;
    public String prefix;
    public String name;

    public EndTag(int type, Attributes owner, String prefix, String name) {
        super(type, null);
        this.owner = owner;
        this.prefix = prefix == null ? "" : prefix;
        this.name = name;
    }

    public final String getText() {
        return this.name;
    }

    public String toString() {
        return "EndTag </" + this.name + ">";
    }
}
