/*
 * Checks GridPathfinder on small grids where 1 is a walkable cell and 0 a wall, indexed
 * grid[y][x], with setGrid taking width and then height. findPath returns the goal node or null,
 * and the route is read back by following parent links to the start.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class GridPathfinderTest {

    @Test
    public void findsPathRoundWallAndNoneIntoClosedArea() {
        int[][] grid = {
            {1, 0, 1, 1},
            {1, 0, 1, 1},
            {1, 1, 1, 1}};
        GridPathfinder finder = new GridPathfinder();
        finder.setGrid(grid, 4, 3);
        SearchNode node = finder.findPath(0, 0, 2, 0);
        assertNotNull(node);
        int steps = 0;
        // Each node on the way back must be walkable and one orthogonal move from its parent.
        for (; node.parent != null; node = node.parent, steps++) {
            assertEquals(1, grid[node.y][node.x]);
            assertEquals(1, Math.abs(node.x - node.parent.x) + Math.abs(node.y - node.parent.y));
        }
        assertEquals(0, node.x);
        assertEquals(0, node.y);
        // Round the wall in column 1: down two to (0,2), right two to (2,2), up two to (2,0), 2 +
        // 2 + 2 = 6 moves.
        assertEquals(6, steps);

        // setCell takes x, y, value: walling (2,1) and (3,0) closes off the goal (2,0), whose
        // other neighbour (1,0) is already a wall.
        finder.setCell(2, 1, 0);
        finder.setCell(3, 0, 0);
        assertNull(finder.findPath(0, 0, 2, 0));
    }

    @Test
    public void anOpenCellReachedMoreCheaplyIsTakenInItsNewTurn() {
        int[][] grid = {
            {1, 1, 1, 1, 1},
            {1, 0, 0, 1, 0},
            {1, 0, 1, 1, 1},
            {0, 0, 1, 0, 1},
            {1, 0, 1, 1, 1},
            {1, 1, 0, 1, 1},
            {1, 1, 1, 0, 0}};
        GridPathfinder finder = new GridPathfinder();
        finder.setGrid(grid, 5, 7);
        int steps = 0;
        // Runs from x 4, y 4 to x 0, y 2, counting parent links.
        for (SearchNode node = finder.findPath(4, 4, 0, 2); node.parent != null; node = node.parent) {
            steps++;
        }
        assertEquals("not the shortest way", 10, steps);
    }
}
