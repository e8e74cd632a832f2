package stubs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Scene archives in the format unnamed.MapLoader reads (see its header comment), built from a
 * small description: the stand-in server serves the scenes it describes here, 1 and 10 (map info
 * 707, download 701); scenes 2 and 3 ship with the client (/scene/sc2.dat, sc3.dat).
 *
 * A map is drawn as text rows, one character a cell: '.' grass (tile 1), '#' wall (tile 2, the
 * hero cannot enter), '=' road (tile 3), ',' wild grass (tile 4, random encounters when the map
 * has an encounter table for tile 4).
 */
final class Scenes {
    /** The tile picture every map here uses: four 24x24 tiles side by side. */
    static final String TILES = "/scene/tile1.png";
    static final String NPC_IMAGE = "/scene/npc1.png";

    /** One map of a scene. */
    static final class Map {
        final int id;
        final String title;
        final String[] rows;
        final int startCol;
        final int startRow;
        /** The fight mode (MapDataSource.mode): 1 and 2 bar duels. */
        int mode;
        final List<Object[]> npcs = new ArrayList<>();
        final List<Object[]> triggers = new ArrayList<>();
        final List<int[]> battles = new ArrayList<>();
        final List<int[]> encounters = new ArrayList<>();

        Map(int id, String title, int startCol, int startRow, String... rows) {
            this.id = id;
            this.title = title;
            this.startCol = startCol;
            this.startRow = startRow;
            this.rows = rows;
        }

        Map mode(int mode) {
            this.mode = mode;
            return this;
        }

        /** An NPC on (col, row): its name, the title of its echo boxes, its shop and script. */
        Map npc(String name, int col, int row, String title, int tradeId, String... script) {
            npcs.add(new Object[] {name, col, row, title, tradeId, script});
            return this;
        }

        /** A trigger block on (col, row) and the script it runs when the hero steps on it. */
        Map trigger(int col, int row, String... script) {
            triggers.add(new Object[] {col, row, script});
            return this;
        }

        /** A battle: its id, then per monster image id, hp, attack, speed. */
        Map battle(int id, int... monsters) {
            int[] b = new int[monsters.length + 1];
            b[0] = id;
            System.arraycopy(monsters, 0, b, 1, monsters.length);
            battles.add(b);
            return this;
        }

        /** The encounters of a tile: pairs of battle id and weight in percent. */
        Map encounters(int tile, int... pairs) {
            int[] e = new int[pairs.length + 1];
            e[0] = tile;
            System.arraycopy(pairs, 0, e, 1, pairs.length);
            encounters.add(e);
            return this;
        }
    }

    private Scenes() {
    }

    /** The archive of a scene that this server offers for download (1, and 10 up), or null. */
    static byte[] archive(int sceneId) {
        if (sceneId == 1) {
            return archive(1, new Map(101, "天庭", 8, 7,
                    "################",
                    "#..............#",
                    "#..##......##..#",
                    "#..............#",
                    "#......==......#",
                    "#......==......#",
                    "#......==......#",
                    "#......==......#",
                    "#..............#",
                    "#..............#",
                    "#..##......##..#",
                    "#..............#",
                    "#..............#",
                    "################")
                    .npc("天将", 5, 6, "天将", 0, "echo 凡人到此,可由南门回长安城。")
                    .trigger(8, 12, "transfer 2,201,5,5"));
        }
        if (sceneId != 10) {
            return null;
        }
        return archive(10, new Map(1001, "城外荒野", 2, 2,
                "##########",
                "#........#",
                "#..,,,,..#",
                "#..,,,,..#",
                "#........#",
                "#...==...#",
                "#...==...#",
                "##########")
                .npc("樵夫", 7, 2, "樵夫", 0,
                        "echo 这片荒野常有妖怪出没,小心。",
                        "recover")
                .trigger(1, 6, "transfer 2,201,17,8")
                .battle(1, 1, 30, 5, 3)
                .encounters(4, 1, 20));
    }

    /** Writes the scene's archive: the u16 frame, the scene id and each map's block. */
    static byte[] archive(int sceneId, Map... maps) {
        try {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(body);
            out.writeShort(sceneId);
            out.writeByte(maps.length);
            for (Map m : maps) {
                byte[] block = block(m);
                out.writeShort(m.id);
                out.writeShort(block.length);
                out.write(block);
            }
            ByteArrayOutputStream all = new ByteArrayOutputStream();
            DataOutputStream framed = new DataOutputStream(all);
            framed.writeShort(body.size());
            body.writeTo(framed);
            return all.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] block(Map m) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(b);
        int columns = m.rows[0].length();
        out.writeUTF(m.title);
        out.writeUTF(TILES);
        out.writeByte(24);
        out.writeByte(24);
        out.writeByte(columns);
        out.writeByte(m.rows.length);
        out.writeByte(m.startCol);
        out.writeByte(m.startRow);
        out.writeByte(m.mode);
        for (String row : m.rows) {
            for (int x = 0; x < columns; x++) {
                out.writeByte(tile(row.charAt(x)));
            }
        }
        for (String row : m.rows) {
            for (int x = 0; x < columns; x++) {
                out.writeByte(row.charAt(x) == '#' ? 0 : 1);
            }
        }
        out.writeByte(m.npcs.size());
        for (Object[] n : m.npcs) {
            out.writeUTF((String) n[0]);
            out.writeUTF(NPC_IMAGE);
            out.writeByte((Integer) n[1]);
            out.writeByte((Integer) n[2]);
            out.writeUTF((String) n[3]);
            out.writeShort((Integer) n[4]);
            lines(out, (String[]) n[5]);
        }
        out.writeByte(m.triggers.size());
        for (Object[] t : m.triggers) {
            out.writeByte((Integer) t[0]);
            out.writeByte((Integer) t[1]);
            lines(out, (String[]) t[2]);
        }
        out.writeByte(m.battles.size());
        for (int[] battle : m.battles) {
            out.writeShort(battle[0]);
            out.writeByte((battle.length - 1) / 4);
            for (int i = 1; i < battle.length; i++) {
                out.writeShort(battle[i]);
            }
        }
        out.writeByte(m.encounters.size());
        for (int[] e : m.encounters) {
            out.writeByte(e[0]);
            out.writeByte((e.length - 1) / 2);
            for (int i = 1; i < e.length; i += 2) {
                out.writeShort(e[i]);
                out.writeByte(e[i + 1]);
            }
        }
        return b.toByteArray();
    }

    /**
     * The fight mode of a map, as its scene file has it: a scene served here, else the client's own
     * /scene/sc<N>.dat on the class path (stubs/server.sh puts src/main/resources there); 0 when
     * neither has the map.
     */
    static int mode(int mapId) {
        byte[] served = archive(mapId / 100);
        try (InputStream file = Scenes.class.getResourceAsStream("/scene/sc" + mapId / 100 + ".dat")) {
            if (served == null && file == null) {
                return 0;
            }
            DataInputStream in = new DataInputStream(served != null ? new ByteArrayInputStream(served) : file);
            in.readUnsignedShort();
            in.readUnsignedShort();
            for (int maps = in.readUnsignedByte(); maps > 0; maps--) {
                int id = in.readUnsignedShort();
                int size = in.readUnsignedShort();
                if (id != mapId) {
                    in.skipBytes(size);
                    continue;
                }
                in.readUTF();
                in.readUTF();
                in.skipBytes(6);
                return in.readUnsignedByte();
            }
        } catch (IOException e) {
            GameServer.log("scene of map " + mapId + " unreadable: " + e);
        }
        return 0;
    }

    private static int tile(char c) {
        return c == '#' ? 2 : c == '=' ? 3 : c == ',' ? 4 : 1;
    }

    private static void lines(DataOutputStream out, String[] script) throws IOException {
        out.writeByte(script.length);
        for (String line : script) {
            out.writeUTF(line);
        }
    }
}
