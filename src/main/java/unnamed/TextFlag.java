package unnamed;

/**
 * 文本旗帜.
 */
public final class TextFlag {
    /**
     * Starts unselected, and the label is kept exactly as given.
     */
    public boolean selected = false;
    public String label = null;

    public TextFlag(String label) {
        this.label = label;
    }
}
