/*
 * Keeps a single shared, bounded list of Message objects, oldest first, with a count of how many
 * have been locked by acquire. The count is adjusted whenever a locked message leaves the list,
 * and hasUnread compares it with the list size. List access in the lookup and removal methods is
 * synchronized on the vector.
 */
package unnamed;

import java.util.Vector;

public final class MessageQueue {

	private static MessageQueue instance	= new MessageQueue();
	public static int			counter		= 0;
	public boolean				ready		= false;
	public boolean				active		= false;
	public boolean				paused		= false;
	private int					lockedCount	= 0;
	private Vector				items		= null;

	private MessageQueue() {
		items		= new Vector();
		lockedCount = 0;
	}

	/**
	 * Synchronized on the class, so concurrent callers of this method each receive a distinct
	 * value from counter.
	 */
	public static final synchronized int nextId() {
		return counter++;
	}

	public static final MessageQueue getInstance() {
		return instance;
	}

	public final boolean hasUnread() {
		return (lockedCount < items.size());
	}

	public final void add(Message message) {
		if (message == null) {
			return;
		}
		synchronized (items) {
			// Keeps at most 30 messages: adding a thirty-first drops the oldest, and if that one
			// was locked the locked count falls with it.
			if (items.size() >= 30) {
				Message item = (Message) items.elementAt(0);

				if (item != null) {
					if (item.locked) {
						lockedCount--;
					}
				}

				items.removeElementAt(0);
			}

			items.addElement(message);
		}
	}

	public final Message get(int index) {
		synchronized (items) {
			return (index < items.size()) ? (Message) items.elementAt(index) : null;
		}
	}

	public final Message findById(int id) {
		synchronized (items) {
			Message message = null;

			for (int i = 0; i < items.size(); i++) {
				// Matches on the message's time field, returning the first message in list order
				// whose time equals id.
				if ((message = (Message) items.elementAt(i)).time == id) {
					return message;
				}
			}
		}
		return null;
	}

	public final void clear() {
		synchronized (items) {
			items.removeAllElements();
			lockedCount = 0;
		}
	}

	public final void remove(Message message) {
		synchronized (items) {
			if (message != null) {
				removeAt(indexOf(message));
			}
		}
	}

	public final int indexOf(Message message) {
		synchronized (items) {
			for (int i = 0; i < items.size(); i++) {
				if ((Message) items.elementAt(i) == message) {
					return i;
				}
			}
		}
		return -1;
	}

	public final Message acquire(int id) {
		Message message = null;

		synchronized (items) {
			for (int i = 0; i < items.size(); i++) {
				if ((message = (Message) items.elementAt(i)).time == id) {
					// A message is counted once; acquiring an already locked message returns it
					// without changing the count.
					if (!message.locked) {
						lockedCount ++;
						message.locked = true;
					}
					break;
				}
				// Reset so that a scan with no match returns null.
				message = null;
			}
		}
		return message;
	}

	public final void removeAt(int index) {
		synchronized (items) {
			// Out-of-range indexes, including the -1 that indexOf returns when a message is
			// absent, are ignored.
			if (index < items.size() && index >= 0){
				if (((Message) items.elementAt(index)).locked) {
					lockedCount--;
				}
				items.removeElementAt(index);
			}
		}
	}

	public final void removeById(int id) {
		remove(findById(id));
	}

	public final int size() {
		return items.size();
	}
}
