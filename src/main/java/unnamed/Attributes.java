package unnamed;

/**
 * The start tag an EndTag closes (EndTag.owner). No file reads any member of it.
 */
public class Attributes {
}
