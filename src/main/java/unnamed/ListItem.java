package unnamed;

/**
 * One row of a ListBox: its label, whether it can be chosen, and the colour of an enabled row.
 */
public final class ListItem {
	public String label;
	public boolean enabled = true;
	public int color = 0xFFFFFF;

	public ListItem(String label) {
		this.label = label;
	}

	public ListItem(String label, boolean enabled) {
		this.label = label;
		this.enabled = enabled;
	}
}
