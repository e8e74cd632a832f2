package unnamed;

/**
 * One grid cell in GridPathfinder's search. parent leads back towards the start; next links the
 * open or closed list; children are the neighbours expanded from this node (at most 8).
 */
public final class SearchNode {
    public int x;
    public int y;
    public int index;
    public int cost;
    public int heuristic;
    public int total;
    public SearchNode parent;
    public SearchNode next;
    public SearchNode[] children = new SearchNode[8];
}
