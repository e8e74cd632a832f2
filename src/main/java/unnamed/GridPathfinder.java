/*
 * Finds a path on a grid stored as rows indexed [y][x], where only cells holding 1 can be walked
 * and each move is one step up, right, down or left at cost 1. findPath seeds a sorted open list
 * with the start node, then repeatedly moves the cheapest node to the closed list and expands its
 * neighbours until it pops the goal or runs out of nodes. Both lists are singly linked behind an
 * empty sentinel head, and each call rebuilds them, so an instance runs one search at a time. The
 * returned goal node leads back to the start through its parent links.
 */
package unnamed;

/**
 * A* style path search over a grid where cells with value 1 are walkable.
 */
public final class GridPathfinder {
    public int height = 0;
    public int width = 0;
    /**
     * This is added to every node index; with 0, cell (3,2) on a 10-wide grid gets index 23.
     */
    public int offset = 0;
    public int[][] grid = null;
    public SearchNode openList = null;
    public SearchNode closedList = null;
    public StackEntry heap = null;

    /**
     * width and height set the bounds used by isWalkable. The array is stored as given, so later
     * setCell calls change the caller's array too.
     */
    public final void setGrid(int[][] grid, int width, int height) {
        this.grid = grid;
        this.width = width;
        this.height = height;
    }

    public final void setCell(int x, int y, int value) {
        grid[y][x] = value;
    }

    public final SearchNode findPath(int startX, int startY, int goalX, int goalY) {
        // Returns null when no grid is set, or when the open list empties before the goal index is
        // popped.
        if (grid == null) {
            return null;
        } else {
            int goalIndex = nodeIndex(goalX, goalY);
            openList = new SearchNode();
            closedList = new SearchNode();
            this.heap = new StackEntry();
            SearchNode start;
            (start = new SearchNode()).cost = 0;
            // The heuristic is the squared straight-line distance: a start at (0,0) with the goal
            // at (3,4) gives 9 + 16 = 25, so the start's total is 25.
            start.heuristic = (startX - goalX) * (startX - goalX) + (startY - goalY) * (startY - goalY);
            start.total = start.cost + start.heuristic;
            start.index = nodeIndex(startX, startY);
            start.x = startX;
            start.y = startY;
            openList.next = start;

            SearchNode current;
            while((current = this.popOpen()) != null) {
                // The goal is detected when it is popped, not when it is first reached, so it is
                // returned only once it is the cheapest open node.
                if (current.index == goalIndex) {
                    return current;
                }

                this.expandNode(current, goalX, goalY);
            }

            return null;
        }
    }

    // Moves the best open node to the closed list and returns it.
    public final SearchNode popOpen() {
        if (openList.next == null) {
            return null;
        } else {
            SearchNode node = openList.next;
            openList.next = node.next;
            node.next = closedList.next;
            closedList.next = node;
            return node;
        }
    }

    public final void expandNode(SearchNode node, int goalX, int goalY) {
        int x;
        int y;
        // Neighbours are tried up, right, down, left, and blocked or out-of-range cells are
        // skipped.
        if (isWalkable(x = node.x, y = node.y - 1)) {
            this.relaxNeighbor(node, x, y, goalX, goalY);
        }

        if (isWalkable(x = node.x + 1, y = node.y)) {
            this.relaxNeighbor(node, x, y, goalX, goalY);
        }

        if (isWalkable(x = node.x, y = node.y + 1)) {
            this.relaxNeighbor(node, x, y, goalX, goalY);
        }

        if (isWalkable(x = node.x - 1, y = node.y)) {
            this.relaxNeighbor(node, x, y, goalX, goalY);
        }

    }

    public final void relaxNeighbor(SearchNode parent, int x, int y, int goalX, int goalY) {
        // Each step costs exactly 1 more than the parent's cost.
        int newCost = parent.cost + 1;
        int index = nodeIndex(x, y);
        SearchNode neighbor;
        // There are three cases: the cell is still open, it is already closed, or it has not been
        // seen yet in this search.
        if ((neighbor = findOpen(index)) != null) {
            int slot;
            // The neighbour goes into the parent's first free children slot, which propagateCost
            // later walks.
            for(slot = 0; slot < 8 && parent.children[slot] != null; ++slot) {
            }

            parent.children[slot] = neighbor;
            if (newCost < neighbor.cost) {
                neighbor.parent = parent;
                neighbor.cost = newCost;
                neighbor.total = newCost + neighbor.heuristic;
                // The lower total moves the node to its place in the sorted open list.
                SearchNode previous;
                // findOpen has just found this node, so this walk reaches its predecessor before
                // the list ends.
                for(previous = openList; previous.next != neighbor; previous = previous.next) {
                }

                previous.next = neighbor.next;
                this.insertOpen(neighbor);
            }

        } else if ((neighbor = findClosed(index)) != null) {
            int slot;
            for(slot = 0; slot < 8 && parent.children[slot] != null; ++slot) {
            }

            parent.children[slot] = neighbor;
            if (newCost < neighbor.cost) {
                neighbor.parent = parent;
                neighbor.cost = newCost;
                neighbor.total = neighbor.cost + neighbor.heuristic;
                // A closed node that gets cheaper may have descendants whose costs can drop too.
                this.propagateCost(neighbor);
            }

        } else {
            (neighbor = new SearchNode()).parent = parent;
            neighbor.cost = newCost;
            // Example: cell (2,5) with the goal at (4,4) gives a heuristic of 4 + 1 = 5.
            neighbor.heuristic = (x - goalX) * (x - goalX) + (y - goalY) * (y - goalY);
            neighbor.total = newCost + neighbor.heuristic;
            neighbor.x = x;
            neighbor.y = y;
            neighbor.index = index;
            this.insertOpen(neighbor);
            int slot;
            for(slot = 0; slot < 8 && parent.children[slot] != null; ++slot) {
            }

            parent.children[slot] = neighbor;
        }
    }

    public final SearchNode findOpen(int index) {
        SearchNode node;
        for(node = openList.next; node != null && node.index != index; node = node.next) {
        }

        return node;
    }

    public final int nodeIndex(int x, int y) {
        return y * this.width + x + offset;
    }

    public final boolean isWalkable(int x, int y) {
        if (x < 0 || x >= this.width) {
            return false;
        } else if (y >= 0 && y < this.height) {
            // If a row is shorter than width, the exception is printed and the cell counts as
            // blocked.
            try {
                if (grid[y][x] == 1) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return false;
        } else {
            return false;
        }
    }

    public final SearchNode findClosed(int index) {
        SearchNode node;
        for(node = closedList.next; node != null && node.index != index; node = node.next) {
        }

        return node;
    }

    // Inserts the node into the open list, kept sorted by ascending total cost.
    public final void insertOpen(SearchNode node) {
        if (this.openList.next == null) {
            this.openList.next = node;
        } else {
            long total = node.total;
            SearchNode previous = this.openList;

            SearchNode current;
            // The walk stops at the first node whose total is not lower, so a new node goes before
            // equal totals: inserting 5 into 3, 5, 5, 8 places it right after 3.
            for(current = this.openList.next; current != null && current.total < total; current = current.next) {
                previous = current;
            }

            node.next = current;
            previous.next = node;
        }
    }

    // Pushes a lowered cost down to all descendants of an already visited node.
    public final void propagateCost(SearchNode node) {
        int cost = node.cost;

        // A child is updated only when reaching it through this node is strictly cheaper, and each
        // updated child is queued so that its own children get checked.
        for(int i = 0; i < 8 && node.children[i] != null; ++i) {
            SearchNode child;
            if (cost + 1 < (child = node.children[i]).cost) {
                child.cost = cost + 1;
                child.total = child.cost + child.heuristic;
                child.parent = node;
                this.pushHeap(child);
            }
        }

        // The queue is the stack under heap, so descendants are handled last-in first-out until no
        // cost drops any further.
        while(this.heap.next != null) {
            SearchNode current = this.popHeap();

            for(int i = 0; i < 8 && current.children[i] != null; ++i) {
                SearchNode child;
                if (current.cost + 1 < (child = current.children[i]).cost) {
                    child.cost = current.cost + 1;
                    child.total = child.cost + child.heuristic;
                    child.parent = current;
                    this.pushHeap(child);
                }
            }
        }

    }

    public final void pushHeap(SearchNode node) {
        StackEntry entry;
        (entry = new StackEntry()).node = node;
        entry.next = heap.next;
        heap.next = entry;
    }

    /**
     * The stack must not be empty; propagateCost checks heap.next before each call.
     */
    public final SearchNode popHeap() {
        StackEntry entry;
        SearchNode node = (entry = heap.next).node;
        heap.next = entry.next;
        return node;
    }

    // Entry of the singly linked stack of nodes whose cost still has to be propagated.
    public static final class StackEntry {
        public SearchNode node;
        public StackEntry next;
    }
}
