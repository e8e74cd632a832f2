/*
 * A growable array list: add doubles the backing array when full and shifts later items right,
 * removal shifts them left, and lookups match by identity or equals.
 */
package unnamed;

/**
 * An ordered list of objects, kept in insertion order unless an index is given.
 */
public final class MenuItems {
	public int size = 0;
	private Object[] items;

	public MenuItems() {
		this(8);
	}

	public MenuItems(int capacity) {
		// A capacity of at least 1 keeps the size * 2 growth in add above zero.
		items = new Object[capacity > 0 ? capacity : 1];
	}

	public final Object keyAt(int index) {
		if (index < 0 || index >= size)
			return null;
		return items[index];
	}

	public final void add(Object o) {
		add(o, size);
	}

	/**
	 * Inserts before index; an index past the end appends.
	 */
	public final void add(Object o, int index) {
		if (size == items.length) {
			Object[] grown = new Object[size * 2];
			System.arraycopy(items, 0, grown, 0, size);
			items = grown;
		}
		if (index < 0)
			index = 0;
		if (index > size)
			index = size;
		// Shifts the tail right by one; inserting at index 1 of three items moves two.
		System.arraycopy(items, index, items, index + 1, size - index);
		items[index] = o;
		size++;
	}

	public final int indexOf(Object o) {
		for (int i = 0; i < size; i++) {
			if (items[i] == o || (o != null && o.equals(items[i])))
				return i;
		}
		return -1;
	}

	public final void remove(Object o) {
		// An absent object yields -1, which removeAt ignores.
		removeAt(indexOf(o));
	}

	public final void removeAt(int index) {
		if (index < 0 || index >= size)
			return;
		System.arraycopy(items, index + 1, items, index, size - index - 1);
		// Nulls the vacated last slot.
		items[--size] = null;
	}

	public final void clear() {
		for (int i = 0; i < size; i++)
			items[i] = null;
		size = 0;
	}
}
