/*
 * Base parser event holding a type and text, with lookups of child TextEvents by text and
 * optionally by name in the Vector from getEvents. The base getEvents throws, so eventCount and
 * both finders throw too unless a subclass overrides it.
 */
package unnamed;

import java.util.Vector;

public class ParseEvent
{
    public int index = -1;
    public int type;
    public String text;

    public ParseEvent(int type, String text)
    {
        this.type = type;
        this.text = text;
    }

    public int getType()
    {
        return type;
    }

    /**
     * Passes a null name, so events match on their text whatever their name.
     */
    public final TextEvent findEventByText(String text)
    {
        return findEvent(null, text);
    }

    /**
     * Scans the first eventCount events in order and returns the first whose text equals text and,
     * when name is not null, whose name equals name; null if none match.
     */
    public final TextEvent findEvent(String name, String text)
    {
        Vector events = getEvents();
        int count = eventCount();
        for (int i = 0; i < count; i++)
        {
            TextEvent event;
            if ((event = (TextEvent) events.elementAt(i)).text.equals(text) 
                && (name == null || name.equals(event.name)))
                    return event;
        }
        return null;
    }

    public final int eventCount()
    {
        Vector events;
        if ((events = getEvents()) == null)
            return 0;
        return events.size();
    }

    public Vector getEvents()
    {
        throw new RuntimeException("Method not supported for the given event type!");
    }

    public String getText()
    {
        return null;
    }

    public String toString()
    {
        return "ParseEvent type=" + type + " text='" + text + "'";
    }
}
