package unnamed;

import java.util.Hashtable;

/**
 * What MapLoader reads about the current map besides its tiles: the scene and map ids, the title
 * shown in the title box, the start cell, the size in cells, the battles the map can start and the
 * encounter table of each tile index.
 */
public final class MapDataSource {
    public int sceneId = -1;
    public int mapId = -1;
    public String title = null;
    public int startCol = 0;
    public int startRow = 0;
    public int columns = 0;
    public int rows = 0;
    /**
     * The map's fight mode, from its scene file: 1 and 2 refuse duels; a challenge must come from
     * the same mode (PacketHandler 1551).
     */
    public int mode = 0;
    /**
     * Battle id (Integer) to the monsters it sets up (Opponent[]).
     */
    private Hashtable battles = new Hashtable();
    /**
     * Tile index (Integer) to its encounters: pairs of battle id and weight in percent.
     */
    private Hashtable encounters = new Hashtable();

    public final Opponent[] getBattle(int battleId) {
        return (Opponent[]) battles.get(new Integer(battleId));
    }

    public final void putBattle(int battleId, Opponent[] monsters) {
        battles.put(new Integer(battleId), monsters);
    }

    /**
     * Null when the tile starts no battles.
     */
    public final int[] getEncounters(int tile) {
        return (int[]) encounters.get(new Integer(tile));
    }

    public final void putEncounters(int tile, int[] pairs) {
        encounters.put(new Integer(tile), pairs);
    }

    public final void clear() {
        sceneId = -1;
        mapId = -1;
        title = null;
        startCol = 0;
        startRow = 0;
        columns = 0;
        rows = 0;
        mode = 0;
        battles.clear();
        encounters.clear();
    }
}
