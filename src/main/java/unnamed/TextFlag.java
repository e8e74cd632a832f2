/*
 * Holds a label text with a done flag that starts false.
 */
package unnamed;

/**
 * 文本旗帜.
 */
public final class TextFlag {
    public boolean done = false;
    public String text = null;

    public TextFlag(String label) {
        this.text = label;
    }
}
