package stubs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The battles of the stand-in server (see GameServer): the monsters of each map battle by battle
 * id, what winning one gives, and the fight itself. Not the real server's battles or rules.
 *
 * A map battle (startBattle, 99 the battle id; an encounter or a script "fight") sets the player's
 * hero against the monsters of that battle; a duel two heroes (attackPlayer from the challenger,
 * 1551 to the player challenged, whose client answers chatAt or chatResult). The fight is resolved
 * at once, turn by turn, from the stats in the state (Player.stats and hp/mp, Monster), and sent
 * to screen 10 of each client in the protocol of BattleScreen's class comment: 1001 the battle is
 * open, one 1554 hit / 1555 miss / 1556 recovery per action, 1558 the end with the HP and MP left
 * (also kept in the Player). The winner then gets 1003 the reward (a card, already in the bag, for
 * a map battle), 1604 the exp and gold, and 1004 when the exp makes a level.
 *
 * Each action: a hero with less than a third of its HP and 10 MP heals 10 + 2 * magic; otherwise
 * the actor strikes the first foe standing. It hits with hitRate - evade percent (20..95) for
 * attack - defense / 2 + 0..attack / 4 (at least 1), twice that on a critical (crit percent).
 * Actors go by speed, fastest first; after 8 turns the side with the larger share of its HP wins.
 */
final class Battles {
    private Battles() {
    }

    /** After this many turns the fight is decided by the HP left. */
    private static final int TURNS = 8;
    /** Duels get battle ids from here up (1001 and 1003 key 99). */
    private static final AtomicInteger duelIds = new AtomicInteger(10000);

    /** One monster: its picture (/monster/m<image>.png) and stats. */
    static final class Monster {
        final int image, hp, attack, defense, speed, evade;

        Monster(int image, int hp, int attack, int defense, int speed, int evade) {
            this.image = image;
            this.hp = hp;
            this.attack = attack;
            this.defense = defense;
            this.speed = speed;
            this.evade = evade;
        }
    }

    /** A map battle: its monsters and what winning it gives (card 0: none). */
    static final class Battle {
        final int id, exp, gold, card;
        final Monster[] monsters;

        Battle(int id, int exp, int gold, int card, Monster... monsters) {
            this.id = id;
            this.exp = exp;
            this.gold = gold;
            this.card = card;
            this.monsters = monsters;
        }
    }

    /**
     * The map battles, by battle id: the scene files list the same ids, with the same monsters
     * (picture, HP, attack, speed), in their battle tables (MapDataSource.getBattle).
     */
    static final Map<Integer, Battle> TABLE = new TreeMap<>();

    static {
        // One weak monster, the encounter of the shipped scenes' wild grass: a sure win for a new
        // hero (attack 10, defense 8, 100 HP).
        add(new Battle(1, 20, 10, 1, new Monster(1, 30, 5, 0, 3, 5)));
        // Two of them, the second a little stronger.
        add(new Battle(2, 45, 25, 3, new Monster(1, 40, 6, 0, 3, 5), new Monster(1, 50, 9, 2, 6, 5)));
        // Far beyond a new hero: a loss.
        add(new Battle(3, 300, 200, 5, new Monster(1, 500, 40, 20, 12, 10)));
    }

    private static void add(Battle b) {
        TABLE.put(b.id, b);
    }

    /** One fighter while a fight lasts; side 0 or 1, index its place on that side. */
    static final class Fighter {
        final boolean hero;
        final int side, index, maxHp, attack, defense, speed, hitRate, evade, crit, magic;
        int hp, mp;

        Fighter(boolean hero, int side, int index, int maxHp, int attack, int defense, int speed, int hitRate,
                int evade, int crit, int magic) {
            this.hero = hero;
            this.side = side;
            this.index = index;
            this.maxHp = maxHp;
            this.attack = attack;
            this.defense = defense;
            this.speed = speed;
            this.hitRate = hitRate;
            this.evade = evade;
            this.crit = crit;
            this.magic = magic;
        }
    }

    /** The player's hero with its stats (Player.stats keys) and its HP and MP now. */
    static Fighter hero(Player p, int side) {
        Map<Integer, Integer> s = p.stats;
        Fighter f = new Fighter(true, side, 0, s.get(13), s.get(7), s.get(9), s.get(10), s.get(16), s.get(12),
                s.get(17), s.get(11));
        f.hp = p.hp < 0 ? f.maxHp : Math.min(p.hp, f.maxHp);
        f.mp = p.mp < 0 ? s.get(14) : p.mp;
        return f;
    }

    static Fighter monster(Monster m, int index) {
        Fighter f = new Fighter(false, 1, index, m.hp, m.attack, m.defense, m.speed, 80, m.evade, 0, 0);
        f.hp = m.hp;
        return f;
    }

    /**
     * Fights to the end and returns the winning side. Each action is added to rounds as {code,
     * side acting, the side-1 fighter's index (the one acting or struck), amount, 3 for HP}.
     */
    static int fight(Fighter[] a, Fighter[] b, Random r, List<int[]> rounds) {
        List<Fighter> order = new ArrayList<>();
        for (Fighter f : a) {
            order.add(f);
        }
        for (Fighter f : b) {
            order.add(f);
        }
        order.sort((x, y) -> y.speed - x.speed);
        for (int turn = 0; turn < TURNS; turn++) {
            for (Fighter f : order) {
                if (f.hp <= 0) {
                    continue;
                }
                act(f, standing(f.side == 0 ? b : a), r, rounds);
                if (standing(a) == null) {
                    return 1;
                }
                if (standing(b) == null) {
                    return 0;
                }
            }
        }
        return share(a) >= share(b) ? 0 : 1;
    }

    private static void act(Fighter f, Fighter target, Random r, List<int[]> rounds) {
        if (f.hero && f.hp * 3 < f.maxHp && f.mp >= 10) {
            int heal = Math.min(10 + 2 * f.magic, f.maxHp - f.hp);
            f.hp += heal;
            f.mp -= 10;
            rounds.add(new int[] {1556, f.side, f.index, heal, 3});
            return;
        }
        int who = f.side == 1 ? f.index : target.index;
        int chance = Math.max(20, Math.min(95, f.hitRate - target.evade));
        if (r.nextInt(100) >= chance) {
            rounds.add(new int[] {1555, f.side, who, 0, 0});
            return;
        }
        int damage = Math.max(1, f.attack - target.defense / 2 + r.nextInt(f.attack / 4 + 1));
        if (r.nextInt(100) < f.crit) {
            damage *= 2;
        }
        target.hp = Math.max(0, target.hp - damage);
        rounds.add(new int[] {1554, f.side, who, damage, 0});
    }

    private static Fighter standing(Fighter[] side) {
        for (Fighter f : side) {
            if (f.hp > 0) {
                return f;
            }
        }
        return null;
    }

    private static double share(Fighter[] side) {
        double hp = 0;
        double max = 0;
        for (Fighter f : side) {
            hp += f.hp;
            max += f.maxHp;
        }
        return hp / max;
    }

    // ---- the requests -------------------------------------------------------------------------

    /**
     * startBattle(99 battle id): 1001, the rounds, 1558, and for a win the reward. A battle id this
     * server does not know ends at once with 1558 190 = 2 (no battle) and 31 the reason.
     */
    static void start(Session s, int battleId) throws IOException {
        Player p = s.player();
        Battle b = TABLE.get(battleId);
        if (p == null || b == null) {
            s.send(new Reply(1558).putInt(190, 2).putString(31, "没有这场战斗"));
            return;
        }
        Fighter hero = hero(p, 0);
        Fighter[] monsters = new Fighter[b.monsters.length];
        for (int i = 0; i < monsters.length; i++) {
            monsters[i] = monster(b.monsters[i], i);
        }
        s.send(new Reply(1001).putInt(99, battleId).putInt(191, hero.hp).putInt(192, hero.mp));
        List<int[]> rounds = new ArrayList<>();
        // The same player fighting the same battle sees the same fight, so a try can be repeated.
        boolean won = fight(new Fighter[] {hero}, monsters, new Random(p.name.hashCode() * 7919L + battleId), rounds) == 0;
        for (int[] r : rounds) {
            s.send(round(r, false));
        }
        s.send(end(p, hero, won));
        if (won) {
            reward(s, p, battleId, b.exp, b.gold, b.card);
        }
    }

    /**
     * attackPlayer(4 the player challenged): 1551 to that player (4 the challenger, 30 the
     * challenger's map, 119 that map's fight mode, from its scene file). A
     * player not present, or oneself, ends the challenger's battle screen at once (1558, 190 = 2),
     * and so does one busy with a trade or a card exchange, asked, asking or under way (对方正忙).
     */
    static void challenge(World world, Session s, String name) throws IOException {
        Player p = s.player();
        Session peer = world.find(name);
        if (p == null || peer == null || peer == s) {
            s.send(new Reply(1558).putInt(190, 2).putString(31, "对方不在线"));
            return;
        }
        if (world.trades.busy(name) || world.exchanging(name)) {
            s.send(new Reply(1558).putInt(190, 2).putString(31, "对方正忙"));
            return;
        }
        synchronized (world.duels) {
            world.duels.put(p.name, name);
        }
        peer.send(new Reply(1551).putString(4, p.name).putInt(30, p.mapId).putInt(119, Scenes.mode(p.mapId)));
    }

    /**
     * The challenged player's answer: chatAt (reason 0) runs the duel; chatResult (190 reason 1
     * busy, 2 elsewhere, 3 no fights here) ends the challenger's battle screen with the reason.
     * An answer to no pending challenge is ignored, but a taken one ends the answering side's
     * screen when the challenger has left.
     */
    static void answer(World world, Session s, String challenger, int reason) throws IOException {
        Player p = s.player();
        boolean asked;
        synchronized (world.duels) {
            asked = p != null && p.name.equals(world.duels.get(challenger));
            if (asked) {
                world.duels.remove(challenger);
            }
        }
        Session a = asked ? world.find(challenger) : null;
        if (a == null) {
            if (reason == 0) {
                s.send(new Reply(1558).putInt(190, 2).putString(31, "对方已离开"));
            }
            return;
        }
        if (reason != 0) {
            String[] why = {"对方拒绝", "对方正忙", "对方不在此地", "此地不能战斗"};
            a.send(new Reply(1558).putInt(190, 2).putString(31, why[reason >= 0 && reason < why.length ? reason : 0]));
            return;
        }
        duel(a, s);
    }

    /**
     * The duel of a's player (side 0) against b's: each gets 1001 (99 the duel's id, 122 and 130
     * the other's race and gender, 194 the other's HP, 191/192 its own HP and MP), the same rounds
     * each from its own side, and its own end; the winner gets 10 exp per level of the loser, and
     * each player's count of duels won or lost (Player.wins, losses) grows by one.
     */
    static void duel(Session a, Session b) {
        Player pa = a.player();
        Player pb = b.player();
        int id = duelIds.incrementAndGet();
        Fighter fa = hero(pa, 0);
        Fighter fb = hero(pb, 1);
        quietly(a, new Reply(1001).putInt(99, id).putInt(122, pb.race).putInt(130, pb.gender).putInt(194, fb.hp)
                .putInt(191, fa.hp).putInt(192, fa.mp));
        quietly(b, new Reply(1001).putInt(99, id).putInt(122, pa.race).putInt(130, pa.gender).putInt(194, fa.hp)
                .putInt(191, fb.hp).putInt(192, fb.mp));
        List<int[]> rounds = new ArrayList<>();
        boolean aWon = fight(new Fighter[] {fa}, new Fighter[] {fb}, new Random(pa.name.hashCode() * 7919L + pb.name.hashCode()), rounds) == 0;
        for (int[] r : rounds) {
            quietly(a, round(r, false));
            quietly(b, round(r, true));
        }
        quietly(a, end(pa, fa, aWon));
        quietly(b, end(pb, fb, !aWon));
        (aWon ? pa : pb).wins++;
        (aWon ? pb : pa).losses++;
        try {
            if (aWon) {
                reward(a, pa, id, 10 * pb.level, 0, 0);
            } else {
                reward(b, pb, id, 10 * pa.level, 0, 0);
            }
        } catch (IOException e) {
            GameServer.log("duel " + id + ": the winner has gone (" + e + ")");
        }
    }

    /** A round as the client on side flip ? 1 : 0 sees it (186 0 = its own hero). */
    private static Reply round(int[] r, boolean flip) {
        return new Reply(r[0]).putInt(186, flip ? 1 - r[1] : r[1]).putInt(187, r[2]).putInt(188, r[3])
                .putInt(189, r[4]);
    }

    /** Keeps the HP (at least 1: a lost battle leaves 1) and MP the fight left; 1558 with them. */
    private static Reply end(Player p, Fighter hero, boolean won) {
        p.hp = Math.max(1, hero.hp);
        p.mp = hero.mp;
        return new Reply(1558).putInt(190, won ? 1 : 0).putInt(194, p.hp).putInt(195, p.mp);
    }

    /**
     * 1003 (99 the battle id, 27 the card's type and 106 its record when one is given and fits the
     * bag, 31 the text), then 1604 (12 exp, 9 gold), and 1004 when the exp reaches level * 100:
     * the level goes up, the exp back to 0 (as the client's level-up dialog sets it), HP and MP
     * full again.
     */
    private static void reward(Session s, Player p, int battleId, int exp, int gold, int card) throws IOException {
        String text = "经验+" + exp + (gold > 0 ? " 银子+" + gold : "");
        Reply r = new Reply(1003).putInt(99, battleId);
        boolean up;
        synchronized (p) {
            if (card > 0 && Cards.room(p.bag, card) > 0) {
                Cards.add(p.bag, card, 1);
                r.putInt(27, card).putBytes(106, Cards.record(card, 1));
                text += " " + Cards.title(card);
            }
            p.gold += gold;
            p.exp += exp;
            up = p.exp >= p.level * 100;
            if (up) {
                p.level++;
                p.exp = 0;
                p.stats.merge(13, 20, Integer::sum);
                p.stats.merge(14, 10, Integer::sum);
                p.stats.merge(7, 2, Integer::sum);
                p.stats.merge(9, 1, Integer::sum);
                p.stats.merge(11, 2, Integer::sum);
                p.hp = -1;
                p.mp = -1;
            }
        }
        s.send(r.putString(31, text));
        s.send(new Reply(1604).putInt(12, p.exp).putInt(9, p.gold));
        if (up) {
            // 7 level, 16 max HP, 17 max MP, 13 strength (attack), 14 defense, 15 intelligence
            // (magic), 22 the exp the next level needs (ChatScreen's level-up dialog).
            s.send(new Reply(1004).putInt(7, p.level).putInt(16, p.stats.get(13)).putInt(17, p.stats.get(14))
                    .putInt(13, p.stats.get(7)).putInt(14, p.stats.get(9)).putInt(15, p.stats.get(11))
                    .putInt(22, p.level * 100));
            s.world().sendPresence(p.mapId); // the others on the map see the new level
        }
    }

    private static void quietly(Session s, Reply r) {
        try {
            s.send(r);
        } catch (IOException e) {
            GameServer.log("a duelist has gone (" + e + ")");
        }
    }
}
