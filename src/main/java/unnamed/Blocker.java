package unnamed;

/**
 * Marks a map sprite that no other sprite may step onto (CellMoveChecker refuses its cell).
 */
public interface Blocker {
}
