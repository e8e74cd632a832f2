package stubs;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * One account's character in the stand-in server's memory (see GameServer). Nothing is saved:
 * a restart forgets every account and player.
 */
final class Player {
    final String name;
    /** 3007 key 21 (0 or 1) and key 6 (0..2); the client draws /role/hero{race*2+gender}.png. */
    int gender;
    int race;
    int level = 1;
    int exp;
    int gold = 1000;
    /** HP and MP now (battles, the script's recover/change); -1 = full (stats 13 and 14). */
    int hp = -1;
    int mp = -1;
    /** 3007 key 110: PK allowed (1), as the character card and the player menu's 攻击 read it. */
    int pk = 1;
    /**
     * The stats 3007 sends, by their 3007 key: 7 attack, 8 (read and ignored), 9 defense, 10 speed,
     * 22 luck, 11 magic, 12 evade, 13 max HP, 14 max MP, 15 resist, 16 hit rate, 17 crit rate,
     * 18 regen, 19 bonus, 20 extra (names from GameMainScreen.applyServerConfig).
     */
    final Map<Integer, Integer> stats = new LinkedHashMap<>();
    /** 3007 key 30: the map, hundreds = scene (201 = scene 2). */
    int mapId = 201;
    /** The last cell the client reported (positionUpdate). */
    int x = 5;
    int y = 5;
    /** Cards carried: card type -> count. */
    final Map<Integer, Integer> bag = new TreeMap<>();
    /** Cards in the store (storage): card type -> count. */
    final Map<Integer, Integer> store = new TreeMap<>();
    /** Quest ids the player has (see Atlas); abandoning drops one. */
    final Set<Integer> quests = new java.util.TreeSet<>(java.util.Arrays.asList(1, 2));
    /** Friends, by name, in the order they were made (an accepted card exchange). */
    final Set<String> friends = new LinkedHashSet<>();
    /** The own card: its text (setCardInfo 198) and the phone kept private (199: 1 yes, 0 no). */
    String cardText = "";
    int phoneHidden;
    /** The chat log (4511): the messages the server relayed to or from this player, oldest first. */
    final List<String> chatLog = new ArrayList<>();
    /** The script variables rmstemp<n> the client reported (rmsTemp): index -> value. */
    final Map<Integer, Integer> rmsTemp = new TreeMap<>();
    /** Crime (3007 and 453 key 109), as scripts last set it (stats). */
    int crime;
    /** Duels won and lost (3007 and 453 keys 144, 145; Battles.duel). */
    int wins;
    int losses;

    Player(String name, int gender, int race) {
        this.name = name;
        this.gender = gender;
        this.race = race;
        int[][] start = {
            {7, 10}, {8, 0}, {9, 8}, {10, 5}, {22, 3}, {11, 6}, {12, 4}, {13, 100}, {14, 50},
            {15, 2}, {16, 90}, {17, 5}, {18, 1}, {19, 0}, {20, 0},
        };
        for (int[] s : start) {
            stats.put(s[0], s[1]);
        }
        bag.put(1, 3);
        bag.put(2, 1);
        bag.put(3, 2);
        bag.put(4, 2);
    }
}
