package unnamed;

/**
 * The map file the current map was built from: its map id and the archive bytes MapLoader read,
 * kept until the world screen leaves the map.
 */
public final class MapFile {
    public int mapId = -1;
    public byte[] data = null;

    public final void set(int mapId, byte[] data) {
        this.mapId = mapId;
        this.data = data;
    }

    public final void clear() {
        mapId = -1;
        data = null;
    }
}
