package unnamed;

import java.util.Vector;

/**
 * A script: the lines of an NPC's talk, a trigger block or a server transfer, each one command
 * (a TextFlag). The EntityManager hands the commands one at a time to the owner screen's
 * runScript, which marks each done when it has finished.
 */
public final class Script {
    /**
     * The id of the screen that runs the commands (UiImages.scriptOwner(), the world screen).
     */
    public int owner;
    public Vector lines = new Vector();
    /**
     * The command in progress, -1 before the first.
     */
    public int position = -1;
    /**
     * Whether the command in progress has been handed to the owner.
     */
    public boolean dispatched = false;

    public Script(int owner) {
        this.owner = owner;
    }

    public final void addLine(String text) {
        lines.addElement(new TextFlag(text));
    }

    /**
     * The command in progress, or null before the first and after the last.
     */
    public final TextFlag current() {
        if (position < 0 || position >= lines.size())
            return null;
        return (TextFlag) lines.elementAt(position);
    }
}
