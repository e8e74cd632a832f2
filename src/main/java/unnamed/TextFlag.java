package unnamed;

/**
 * 文本旗帜: one script command, its text and whether it has finished.
 */
public final class TextFlag {
    /**
     * Starts not done, and the text is kept exactly as given.
     */
    public boolean done = false;
    public String text = null;

    public TextFlag(String label) {
        this.text = label;
    }
}
