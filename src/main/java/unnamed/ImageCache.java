package unnamed;

import java.util.Hashtable;

/**
 * Images already loaded, by resource path.
 */
public final class ImageCache extends Hashtable {
}
