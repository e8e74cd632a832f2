package stubs;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

/**
 * The stand-in server's places and the screens that ask about them (see Session.dispatch): the
 * world map's graph and area images (4601, 4603), the transport list and transports (703, 552 or
 * 705), an NPC service of wait_response (661), quests (501, 503, 505), skills (4701) and the
 * resource bundle (3011). Fixed content; what a player has (gold, map, cell, quests) lives in
 * Player.
 */
final class Atlas {
    /** World map nodes: map id, overview x, y (the icon's top left), name; scene = map / 100. */
    private static final Object[][] NODES = {
        {101, 100, 40, "天庭"},
        {201, 100, 120, "长安城"},
        {301, 180, 120, "城郊"},
        {401, 100, 200, "地府"},
        {501, 30, 120, "昆仑山"},
    };
    /** Roads between nodes, overview pixels x1, y1, x2, y2 (vertical or horizontal). */
    private static final int[][] PATHS = {
        {106, 52, 106, 120}, {112, 126, 180, 126}, {106, 132, 106, 200}, {42, 126, 100, 126},
    };
    /** Areas with a map image: map id, image width, height. */
    private static final int[][] AREAS = {
        {101, 128, 112}, {201, 160, 128}, {301, 140, 90},
    };
    /** Transport list: name, map id, place index, entrance column, row, price. */
    private static final Object[][] TRANSPORTS = {
        {"长安城", 201, 0, 5, 5, 100},
        {"城郊", 301, 0, 2, 4, 200},
        {"天庭", 101, 0, 10, 12, 500},
    };
    /** Quests: id, name, text. */
    private static final Object[][] QUESTS = {
        {1, "初入三界", "去长安城找城门守卫报到。"},
        {2, "长安送信", "把信送到东海龙宫。"},
        {3, "东海寻宝", "在东海找到失落的明珠。"},
    };
    /** Skills every race has, then one per race (0, 1, 2): name, text. */
    private static final String[][] SKILLS = {
        {"普通攻击", "对一个敌人造成伤害。"},
        {"剑术", "人族的剑法，伤害较高。"},
        {"仙法", "仙族的法术，可回复生命。"},
        {"魔功", "魔族的功法，可吸取生命。"},
    };
    /** The resource bundle's version (3007 key 217); the client downloads it when it has less. */
    static final int RESOURCE_VERSION = 1;

    private Atlas() {
    }

    private static Object[] node(int mapId) {
        for (Object[] n : NODES) {
            if ((Integer) n[0] == mapId) {
                return n;
            }
        }
        return null;
    }

    /** The map's name (the world map's node), or "地图" and its id where the map has none. */
    static String name(int mapId) {
        Object[] n = node(mapId);
        return n != null ? (String) n[3] : "地图" + mapId;
    }

    /**
     * requestWorldMap(map id) -> 4601: 205 the current node (the map asked about, or the player's
     * when the client has no map), 206 the nodes, 207 the roads.
     */
    static Reply worldMap(Player p, int mapId) throws IOException {
        if (node(mapId) == null) {
            mapId = node(p.mapId) != null ? p.mapId : (Integer) NODES[0][0];
        }
        ByteArrayOutputStream nodes = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(nodes);
        d.writeShort(NODES.length);
        for (Object[] n : NODES) {
            byte[] name = ((String) n[3]).getBytes(StandardCharsets.UTF_8);
            d.writeShort((Integer) n[1]);
            d.writeShort((Integer) n[2]);
            d.writeShort((Integer) n[0]);
            d.writeByte(name.length);
            d.write(name);
        }
        ByteArrayOutputStream paths = new ByteArrayOutputStream();
        d = new DataOutputStream(paths);
        d.writeShort(PATHS.length);
        for (int[] l : PATHS) {
            for (int v : l) {
                d.writeShort(v);
            }
        }
        return new Reply(4601).putInt(205, mapId).putBytes(206, nodes.toByteArray())
                .putBytes(207, paths.toByteArray());
    }

    /**
     * requestAreaMap(node id) -> 4603: 208 the area's image (PNG), then for the player's own map
     * 209 type 0 (the client places the mark from its hero's cell, which the server learns only
     * now and then), else type 1 with the mark in 210, 211 (the middle); or 137 the text of an
     * area without a map.
     */
    static Reply areaMap(Player p, int nodeId) throws IOException {
        for (int[] a : AREAS) {
            if (a[0] != nodeId) {
                continue;
            }
            int w = a[1], h = a[2];
            Reply r = new Reply(4603).putBytes(208, fill(w, h, new Color(60 + nodeId % 7 * 20, 120, 60)));
            return p.mapId == nodeId ? r.putInt(209, 0) : r.putInt(209, 1).putInt(210, w / 2).putInt(211, h / 2);
        }
        Object[] n = node(nodeId);
        return new Reply(4603).putString(137, (n != null ? n[3] : "该地区") + "的地图暂未开放。");
    }

    /** A PNG of w x h in one colour. */
    private static byte[] fill(int w, int h, Color c) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(c);
        g.fillRect(0, 0, w, h);
        g.dispose();
        return png(img);
    }

    private static byte[] png(BufferedImage img) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** requestTransList() -> 703: 169 names, 30 map ids, 240 place indexes, 164 prices. */
    static Reply transList() {
        int n = TRANSPORTS.length;
        String[] names = new String[n];
        int[] maps = new int[n], indexes = new int[n], prices = new int[n];
        for (int i = 0; i < n; i++) {
            names[i] = (String) TRANSPORTS[i][0];
            maps[i] = (Integer) TRANSPORTS[i][1];
            indexes[i] = (Integer) TRANSPORTS[i][2];
            prices[i] = (Integer) TRANSPORTS[i][5];
        }
        return new Reply(703).putStrings(169, names).putInts(30, maps).putInts(240, indexes)
                .putInts(164, prices);
    }

    /**
     * transport(map id, index) -> 552 (79 scene, 30 map, 86 column, 87 row: the client moves
     * there) after taking the price (Session sends the gold left before it), or 705 with the
     * refusal in 96 (no such place, too little gold).
     */
    static Reply transport(Player p, int mapId, int index) {
        for (Object[] t : TRANSPORTS) {
            if ((Integer) t[1] != mapId || (Integer) t[2] != index) {
                continue;
            }
            int price = (Integer) t[5];
            if (p.gold < price) {
                return new Reply(705).putString(96, "银子不足，需要" + price + "两银子。");
            }
            p.gold -= price;
            p.mapId = mapId;
            p.x = (Integer) t[3];
            p.y = (Integer) t[4];
            return new Reply(552).putInt(79, mapId / 100).putInt(30, mapId).putInt(86, p.x)
                    .putInt(87, p.y);
        }
        return new Reply(705).putString(96, "无法到达该地点。");
    }

    /**
     * waitResponse(key, text) -> 661: 152 the result the script tests, 96 a text, 164 the gold
     * after. Key "pay" with text "pay,N" takes N gold: result 1, or 2 with too little gold; any
     * other key is no service here (result 0).
     */
    static Reply service(Player p, String key, String text) {
        if (!"pay".equals(key)) {
            return new Reply(661).putInt(152, 0).putString(96, "暂不提供此项服务。");
        }
        String[] args = text.split(",");
        int price = args.length > 1 ? Integer.parseInt(args[1].trim()) : 0;
        if (p.gold < price) {
            return new Reply(661).putInt(152, 2).putString(96, "银子不足。").putInt(164, p.gold);
        }
        p.gold -= price;
        return new Reply(661).putInt(152, 1).putString(96, "付出" + price + "两银子。").putInt(164, p.gold);
    }

    /** requestQuests() -> 501: 237 the player's quest ids, 169 their names. */
    static Reply quests(Player p) {
        int[] ids = p.quests.stream().mapToInt(Integer::intValue).toArray();
        String[] names = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            names[i] = (String) quest(ids[i])[1];
        }
        return new Reply(501).putInts(237, ids).putStrings(169, names);
    }

    private static Object[] quest(int id) {
        for (Object[] q : QUESTS) {
            if ((Integer) q[0] == id) {
                return q;
            }
        }
        return null;
    }

    /** requestQuest(id) -> 503: 238 id, 4 name, 96 text (a quest the player has not: a note). */
    static Reply quest(Player p, int id) {
        Object[] q = quest(id);
        if (q == null || !p.quests.contains(id)) {
            return new Reply(503).putInt(238, id).putString(4, "任务").putString(96, "没有这个任务。");
        }
        return new Reply(503).putInt(238, id).putString(4, (String) q[1]).putString(96, (String) q[2]);
    }

    /** abandonQuest(id) -> 505: 152 1 and the quest dropped, or 0 when the player has not it. */
    static Reply abandon(Player p, int id) {
        if (!p.quests.remove(id)) {
            return new Reply(505).putInt(152, 0).putString(96, "没有这个任务。");
        }
        return new Reply(505).putInt(152, 1).putString(96, "已放弃任务。");
    }

    /** requestSkills() -> 4701: 169 names, 189 levels, 96 texts; the race's skill grows with the level. */
    static Reply skills(Player p) {
        String[] own = SKILLS[1 + p.race % 3];
        return new Reply(4701).putStrings(169, new String[] {SKILLS[0][0], own[0]})
                .putInts(189, new int[] {1, p.level})
                .putStrings(96, new String[] {SKILLS[0][1], own[1]});
    }

    /**
     * requestResources(version) -> 3011: 217 the version, then, for a client with an older bundle,
     * 219 the list and 220 the data in SceneStore's RES_LIST layout (u16 count, then per file u16
     * name length, name, s32 offset, u16 length). The files are the world map's node flag and
     * position mark, in plain colours, which the client otherwise takes blank from its jar.
     */
    static Reply resources(int version) throws IOException {
        Reply r = new Reply(3011).putInt(217, RESOURCE_VERSION);
        if (version >= RESOURCE_VERSION) {
            return r;
        }
        String[] names = {"mapflg.png", "pos.png"};
        byte[][] files = {fill(12, 12, new Color(220, 40, 40)), fill(8, 8, new Color(255, 230, 0))};
        ByteArrayOutputStream list = new ByteArrayOutputStream();
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(list);
        d.writeShort(names.length);
        for (int i = 0; i < names.length; i++) {
            byte[] name = names[i].getBytes(StandardCharsets.UTF_8);
            d.writeShort(name.length);
            d.write(name);
            d.writeInt(data.size());
            d.writeShort(files[i].length);
            data.write(files[i]);
        }
        return r.putBytes(219, list.toByteArray()).putBytes(220, data.toByteArray());
    }
}
