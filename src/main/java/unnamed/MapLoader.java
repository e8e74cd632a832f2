package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Builds a map from a scene archive (/scene/sc<N>.dat, or one MapArchiveScreen downloaded). All
 * numbers are big-endian, and each text is a u16 byte count and its UTF-8 bytes (readUTF):
 *
 * <pre>
 * u16 length of the rest         (SceneStore keeps archives in this frame)
 * u16 scene id
 * u8  map count, then per map:
 *   u16 map id
 *   u16 byte count of the map's block, then the block:
 *     text title
 *     text tile image (a resource name, e.g. /scene/tile1.png)
 *     u8 tile width, u8 tile height, u8 columns, u8 rows, u8 start column, u8 start row,
 *         u8 fight mode (MapDataSource.mode)
 *     columns*rows u8 tiles, row by row (0 empty, n the n-th tile of the image; also the key of
 *         the tile's encounters)
 *     columns*rows u8 flags, row by row (0 the hero cannot enter, 1 he can)
 *     u8 NPC count, per NPC: text name, text image, u8 column, u8 row, text title, u16 trade id,
 *         u8 line count and the lines of its script
 *     u8 trigger count, per trigger: u8 column, u8 row, u8 line count and the lines of its script
 *     u8 battle count, per battle: u16 battle id, u8 monster count, per monster: u16 image id,
 *         u16 hp, u16 attack, u16 speed
 *     u8 encounter count, per tile: u8 tile, u8 pair count, pairs of u16 battle id and u8 weight
 * </pre>
 */
public final class MapLoader {

    /**
     * Builds map mapId of the archive into the controller, the data source, the map file and the
     * pathfinder grid (1 where the hero may walk). False when the archive lacks the map or cannot
     * be read.
     */
    public final boolean load(int mapId, byte[] archive, MapDataSource data, MapFile file,
            TileMapController map, GridPathfinder pathFinder) {
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(archive));
            in.readUnsignedShort();
            int sceneId = in.readUnsignedShort();
            int count = in.readUnsignedByte();
            for (int m = 0; m < count; m++) {
                int id = in.readUnsignedShort();
                int size = in.readUnsignedShort();
                if (id != mapId) {
                    in.skipBytes(size);
                    continue;
                }
                data.clear();
                data.sceneId = sceneId;
                data.mapId = mapId;
                file.set(mapId, archive);
                return readMap(in, data, map, pathFinder);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private boolean readMap(DataInputStream in, MapDataSource data, TileMapController map,
            GridPathfinder pathFinder) throws Exception {
        data.title = in.readUTF();
        Image image = ResourceLoader.loadImage(in.readUTF());
        int tileWidth = in.readUnsignedByte();
        int tileHeight = in.readUnsignedByte();
        int columns = in.readUnsignedByte();
        int rows = in.readUnsignedByte();
        data.startCol = in.readUnsignedByte();
        data.startRow = in.readUnsignedByte();
        data.mode = in.readUnsignedByte();
        data.columns = columns;
        data.rows = rows;
        int[][] tiles = new int[rows][columns];
        int[][] flags = new int[rows][columns];
        int[][] walk = new int[rows][columns];
        for (int y = 0; y < rows; y++)
            for (int x = 0; x < columns; x++)
                tiles[y][x] = in.readUnsignedByte();
        for (int y = 0; y < rows; y++)
            for (int x = 0; x < columns; x++) {
                flags[y][x] = in.readUnsignedByte();
                walk[y][x] = flags[y][x] != 0 ? 1 : 0;
            }
        if (image == null)
            return false;

        map.reset();
        map.tileMap.layer = new AnimatedTileMap(tiles, null, image, tileWidth, tileHeight);
        map.tileMap.grid = new AnimatedTileMap(walk, null, image, tileWidth, tileHeight);
        map.initGrid();
        map.setFlagsFromGrid(flags);
        map.moveChecker = new CellMoveChecker(map);
        pathFinder.setGrid(walk, columns, rows);

        int npcs = in.readUnsignedByte();
        for (int i = 0; i < npcs; i++) {
            String name = in.readUTF();
            Image picture = ResourceLoader.loadImage(in.readUTF());
            int col = in.readUnsignedByte();
            int row = in.readUnsignedByte();
            NpcTrigger npc = new NpcTrigger(name, picture, in.readUTF(), in.readUnsignedShort());
            int lines = in.readUnsignedByte();
            for (int j = 0; j < lines; j++)
                npc.addLine(in.readUTF());
            map.tileRenderer.place(npc, col, row);
            pathFinder.setCell(col, row, 0);
        }

        int triggers = in.readUnsignedByte();
        for (int i = 0; i < triggers; i++) {
            int col = in.readUnsignedByte();
            int row = in.readUnsignedByte();
            Script script = new Script(UiImages.scriptOwner());
            int lines = in.readUnsignedByte();
            for (int j = 0; j < lines; j++)
                script.addLine(in.readUTF());
            Vector entities = new Vector();
            entities.addElement(script);
            map.addBlock(new MapBlock(col, row, entities));
        }

        int battles = in.readUnsignedByte();
        for (int i = 0; i < battles; i++) {
            int battleId = in.readUnsignedShort();
            Opponent[] monsters = new Opponent[in.readUnsignedByte()];
            for (int j = 0; j < monsters.length; j++)
                monsters[j] = new Opponent(in.readUnsignedShort(), in.readUnsignedShort(),
                        in.readUnsignedShort(), in.readUnsignedShort());
            data.putBattle(battleId, monsters);
        }

        int encounters = in.readUnsignedByte();
        for (int i = 0; i < encounters; i++) {
            int tile = in.readUnsignedByte();
            int[] pairs = new int[in.readUnsignedByte() * 2];
            for (int j = 0; j < pairs.length; j += 2) {
                pairs[j] = in.readUnsignedShort();
                pairs[j + 1] = in.readUnsignedByte();
            }
            data.putEncounters(tile, pairs);
        }
        return true;
    }

    /**
     * Puts the hero on the cell and centres the map on him.
     */
    public final void placeHero(Hero hero, int col, int row, TileMapController map) {
        map.tileRenderer.remove(hero);
        map.tileRenderer.place(hero, col, row);
        map.centerOn(hero.getX() + hero.getWidth() / 2, hero.getY() + hero.getHeight() / 2);
    }
}
