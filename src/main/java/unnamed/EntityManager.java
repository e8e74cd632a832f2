package unnamed;

import java.util.Vector;

/**
 * The script runner (the canvas's scripts). The map registers its trigger-block scripts with add
 * and drops them with remove or clear; run starts a script. Each command goes to the owner
 * screen's runScript: one that finishes at once marks itself done and calls proceed, one that
 * waits (a screen, a map load, a chat room) is marked done later, and activeCount, which the world
 * screen calls every frame, then moves on.
 */
public final class EntityManager {
    private Vector entities = new Vector();
    private Vector running = new Vector();
    /**
     * The script whose command was handed out last; proceed moves it on.
     */
    private Script active = null;

    public final synchronized void add(Script script) {
        if (!entities.contains(script))
            entities.addElement(script);
    }

    public final synchronized void remove(Script script) {
        entities.removeElement(script);
        running.removeElement(script);
        if (active == script)
            active = null;
    }

    /**
     * Forgets the map's scripts (the map is being rebuilt). A script still running goes on: a
     * transfer waits for the new map and then continues.
     */
    public final synchronized void clear() {
        entities.removeAllElements();
    }

    /**
     * Starts the script from its first command; a script already running starts over.
     */
    public final synchronized void run(Script script) {
        if (script == null)
            return;
        script.position = -1;
        if (!running.contains(script))
            running.addElement(script);
        advance(script);
    }

    /**
     * The command in progress has finished: hands out the next one.
     */
    public final synchronized void proceed() {
        if (active != null && running.contains(active))
            advance(active);
    }

    /**
     * Moves every running script past its finished commands and hands out the commands not yet
     * handed out (their owner may not have been on the stack). Returns how many scripts still run.
     */
    public final synchronized int activeCount() {
        for (int i = running.size() - 1; i >= 0; i--) {
            if (i >= running.size())
                continue;
            Script script = (Script) running.elementAt(i);
            if (!script.dispatched)
                dispatch(script);
            TextFlag command;
            while (running.contains(script) && script.dispatched
                    && (command = script.current()) != null && command.done)
                advance(script);
        }
        return running.size();
    }

    private void advance(Script script) {
        script.position++;
        script.dispatched = false;
        TextFlag command = script.current();
        if (command == null) {
            running.removeElement(script);
            if (active == script)
                active = null;
            return;
        }
        // A script that runs again starts with its commands not done.
        command.done = false;
        dispatch(script);
    }

    private void dispatch(Script script) {
        BaseScreen owner = BaseCanvas.current() == null ? null : BaseCanvas.current().getObject(script.owner);
        if (!(owner instanceof ChatScreen))
            return;
        script.dispatched = true;
        active = script;
        ((ChatScreen) owner).runScript(script.current());
    }
}
