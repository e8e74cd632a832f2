package stubs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * The trades between two players in the stand-in server (see GameServer, Session): the requests
 * asked and not yet answered, and the trades under way with each side's offer. One instance, in
 * World. Not the real server's rules.
 *
 * An offer is gold and a list of card types, one unit each (TradeScreen lists one entry per card;
 * the client takes the unit out of its bag while it is offered). When both sides have confirmed
 * the same terms, {@link #complete} moves the gold and the cards between the two Players' bags and
 * makes each side's 4005.
 */
final class Trades {
    /** One side of a trade: a player's name and offer. */
    static final class Side {
        final String name;
        int gold;
        int[] types = new int[0];
        boolean submitted;

        Side(String name) {
            this.name = name;
        }
    }

    /** A trade under way between two players. */
    static final class Trade {
        final Side a;
        final Side b;

        Trade(String a, String b) {
            this.a = new Side(a);
            this.b = new Side(b);
        }

        Side side(String name) {
            return a.name.equals(name) ? a : b;
        }

        Side other(String name) {
            return a.name.equals(name) ? b : a;
        }
    }

    // ---- the requests (Session's dispatch calls these) ----------------------------------------

    /**
     * requestTrade(me, 175 peer, x, y): the peer, when in the game and free, gets 4009 (175 the
     * asker) and answers with replyTrade; otherwise the asker gets 4001 177 0 at once.
     */
    static void request(World world, Session me, Session.Request req) throws java.io.IOException {
        String peerName = req.text(175);
        Session peer = world.find(peerName);
        String name = me.player().name;
        String why = null;
        if (peer == null || peer == me) {
            why = peerName + "不在游戏中";
        } else if (world.trades.busy(peerName)) {
            why = peerName + "正忙,请稍后再试";
        }
        if (why != null) {
            me.send(new Reply(4001).putInt(177, 0).putString(178, why));
            return;
        }
        world.trades.withdraw(name);
        world.trades.end(name);
        world.trades.ask(name, peerName);
        peer.send(new Reply(4009).putString(175, name));
    }

    /**
     * replyTrade(177 answer, x, y) to 4009: the asker gets 4001, 177 1 when accepted (the trade
     * starts; the one who accepted opens its window without a reply), else 177 0 and 178 why
     * (0 refused, 2 busy).
     */
    static void reply(World world, Session me, Session.Request req) throws java.io.IOException {
        String name = me.player().name;
        String askerName = world.trades.answer(name);
        Session asker = askerName == null ? null : world.find(askerName);
        if (asker == null) {
            if (req.fields.getInt(177) == 1) {
                me.send(new Reply(4008).putString(178, "对方已经离开,交易取消"));
            }
            return;
        }
        int answer = req.fields.getInt(177);
        if (answer == 1) {
            world.trades.start(askerName, name);
            asker.send(new Reply(4001).putInt(177, 1));
        } else if (answer == 2) {
            asker.send(new Reply(4001).putInt(177, 0).putString(178, name + "正忙,请稍后再试"));
        } else {
            asker.send(new Reply(4001).putInt(177, 0).putString(178, name + "拒绝与您交易"));
        }
    }

    /** updateOffer(179 gold, 185 card types): the other side gets 4007 (179, 180 the names, 185). */
    static void update(World world, Session me, Session.Request req) throws java.io.IOException {
        String name = me.player().name;
        Trade t = world.trades.of(name);
        if (t == null) {
            return;
        }
        int[] types = req.fields.getIntArray(185);
        world.trades.offer(t, name, req.fields.getInt(179), types);
        Side s = t.side(name);
        Session peer = world.find(t.other(name).name);
        if (peer != null) {
            Reply r = new Reply(4007).putInt(179, s.gold);
            if (s.types.length > 0) {
                r.putStrings(180, titles(s.types)).putInts(185, s.types);
            }
            peer.send(r);
        }
    }

    /**
     * submitTrade(179 my gold, 186 the peer's, 185 my cards, 187 the peer's): the other side gets
     * 4011; once both have confirmed the same terms, the trade is done and each gets its 4005.
     */
    static void submit(World world, Session me, Session.Request req) throws java.io.IOException {
        String name = me.player().name;
        Trade t = world.trades.of(name);
        if (t == null) {
            return;
        }
        Session peer = world.find(t.other(name).name);
        boolean both = world.trades.submit(t, name, req.fields.getInt(179), req.fields.getInt(186),
                req.fields.getIntArray(185), req.fields.getIntArray(187));
        if (peer == null || !t.side(name).submitted) {
            return;
        }
        peer.send(new Reply(4011));
        if (!both) {
            return;
        }
        world.trades.end(name);
        Reply[] r = complete(t, world.player(t.a.name), world.player(t.b.name));
        Session a = t.a.name.equals(name) ? me : peer;
        Session b = a == me ? peer : me;
        a.send(r[0]);
        b.send(r[1]);
    }

    /**
     * cancelTrade(): ends the request or the trade; the other side gets 4008 (178 the text), and
     * so does the one who cancelled: a trade window left open under its cancelled wait dialog
     * shows it and closes.
     */
    static void cancel(World world, Session me, Session.Request req) throws java.io.IOException {
        if (me.player() != null && left(world, me, me.player().name + "取消了交易")) {
            me.send(new Reply(4008).putString(178, "交易已取消"));
        }
    }

    /**
     * The player leaves the trade or its request (a cancel, or the connection closed); false when
     * there was none.
     */
    static boolean left(World world, Session me, String text) throws java.io.IOException {
        Player p = me.player();
        if (p == null) {
            return false;
        }
        String other = world.trades.withdraw(p.name);
        Trade t = world.trades.end(p.name);
        if (t != null) {
            other = t.other(p.name).name;
        }
        Session peer = other == null ? null : world.find(other);
        if (peer != null && peer != me) {
            peer.send(new Reply(4008).putString(178, text));
        }
        return other != null;
    }

    /** Requests asked and not yet answered: the asker's name -> the name of the player asked. */
    private final Map<String, String> requests = new HashMap<>();
    /** Trades under way, under each of the two names. */
    private final Map<String, Trade> open = new HashMap<>();

    /** Whether the player asks, is asked or trades already. */
    synchronized boolean busy(String name) {
        return open.containsKey(name) || requests.containsKey(name) || requests.containsValue(name);
    }

    synchronized void ask(String from, String to) {
        requests.put(from, to);
    }

    /** Ends the request from asked; returns the name it asked, or null when none was pending. */
    synchronized String withdraw(String from) {
        return requests.remove(from);
    }

    /** Ends a request asked of to; returns the asker's name, or null when none was pending. */
    synchronized String answer(String to) {
        for (Map.Entry<String, String> e : requests.entrySet()) {
            if (e.getValue().equals(to)) {
                requests.remove(e.getKey());
                return e.getKey();
            }
        }
        return null;
    }

    synchronized Trade start(String a, String b) {
        Trade t = new Trade(a, b);
        open.put(a, t);
        open.put(b, t);
        return t;
    }

    /** The player's trade under way, or null. */
    synchronized Trade of(String name) {
        return open.get(name);
    }

    /** Ends the player's trade; returns it, or null when there was none. */
    synchronized Trade end(String name) {
        Trade t = open.remove(name);
        if (t != null) {
            open.remove(t.other(name).name);
        }
        return t;
    }

    /** A new offer from this side; both confirmations are cleared. */
    synchronized void offer(Trade t, String name, int gold, int[] types) {
        Side s = t.side(name);
        s.gold = Math.max(0, gold);
        s.types = types != null ? types : new int[0];
        t.a.submitted = false;
        t.b.submitted = false;
    }

    /**
     * This side confirms the terms it saw (its own gold and cards, the other's). Terms that no
     * longer match the offers (an offer changed on the way) do not count. Returns whether both
     * sides have now confirmed.
     */
    synchronized boolean submit(Trade t, String name, int myGold, int peerGold, int[] myTypes, int[] peerTypes) {
        Side s = t.side(name);
        Side o = t.other(name);
        if (s.gold != myGold || o.gold != peerGold || !sameCards(s.types, myTypes) || !sameCards(o.types, peerTypes)) {
            return false;
        }
        s.submitted = true;
        return o.submitted;
    }

    private static boolean sameCards(int[] a, int[] b) {
        return counts(a).equals(counts(b == null ? new int[0] : b));
    }

    /** Card type -> units, of a list of types. */
    static Map<Integer, Integer> counts(int[] types) {
        Map<Integer, Integer> m = new TreeMap<>();
        for (int t : types) {
            m.merge(t, 1, Integer::sum);
        }
        return m;
    }

    /**
     * Moves the gold and the cards of a confirmed trade between the two players and returns each
     * one's 4005 ([0] for side a's player pa, [1] for b's): 177 1, 9 the gold after, 181 the text,
     * 95 the records (with their counts) of the types new to the bag, 183 the types whose count
     * changed otherwise and 184 the changes as unsigned bytes (250 = six fewer). The client puts
     * its offered units back before it applies them, so they count from the bag before the
     * trade. When a side lacks the gold or the cards it offers, or a bag has no room, nothing
     * moves and both get 177 0 with the reason in 178.
     */
    static Reply[] complete(Trade t, Player pa, Player pb) {
        synchronized (pa) {
            synchronized (pb) {
                String why = lack(t.a, pa);
                if (why == null) why = lack(t.b, pb);
                Map<Integer, Integer> bagA = after(pa.bag, t.a, t.b);
                Map<Integer, Integer> bagB = after(pb.bag, t.b, t.a);
                if (why == null && bagA == null) why = pa.name + "的行囊已满";
                if (why == null && bagB == null) why = pb.name + "的行囊已满";
                if (why != null) {
                    Reply fail = new Reply(4005).putInt(177, 0).putString(178, "交易失败," + why);
                    return new Reply[] {fail, fail};
                }
                Reply ra = result(pa, bagA, t.a, t.b);
                Reply rb = result(pb, bagB, t.b, t.a);
                pa.gold += t.b.gold - t.a.gold;
                pb.gold += t.a.gold - t.b.gold;
                ra.putInt(9, pa.gold);
                rb.putInt(9, pb.gold);
                pa.bag.clear();
                pa.bag.putAll(bagA);
                pb.bag.clear();
                pb.bag.putAll(bagB);
                return new Reply[] {ra, rb};
            }
        }
    }

    /** Why the side cannot give what it offers, or null. */
    private static String lack(Side s, Player p) {
        if (p.gold < s.gold) {
            return s.name + "的银两不够";
        }
        for (Map.Entry<Integer, Integer> e : counts(s.types).entrySet()) {
            if (p.bag.getOrDefault(e.getKey(), 0) < e.getValue()) {
                return s.name + "没有足够的" + Cards.title(e.getKey()) + "卡片";
            }
        }
        return null;
    }

    /** The bag after giving what mine offers and taking what theirs offers; null when it has no room. */
    private static Map<Integer, Integer> after(Map<Integer, Integer> bag, Side mine, Side theirs) {
        Map<Integer, Integer> b = new TreeMap<>(bag);
        for (int type : mine.types) {
            Cards.add(b, type, -1);
        }
        for (int type : theirs.types) {
            if (Cards.room(b, type) < 1) {
                return null;
            }
            Cards.add(b, type, 1);
        }
        return b;
    }

    private static Reply result(Player p, Map<Integer, Integer> bag, Side mine, Side theirs) {
        List<byte[]> added = new ArrayList<>();
        List<Integer> changed = new ArrayList<>();
        List<Integer> deltas = new ArrayList<>();
        TreeSet<Integer> types = new TreeSet<>(p.bag.keySet());
        types.addAll(bag.keySet());
        for (int type : types) {
            int before = p.bag.getOrDefault(type, 0);
            int now = bag.getOrDefault(type, 0);
            if (before == 0 && now > 0) {
                added.add(Cards.record(type, now));
            } else if (now != before) {
                changed.add(type);
                deltas.add((now - before) & 0xFF);
            }
        }
        StringBuilder text = new StringBuilder("交易成功!\n");
        text.append("您付出: ").append(describe(mine)).append('\n');
        text.append("您得到: ").append(describe(theirs));
        Reply r = new Reply(4005).putInt(177, 1).putString(181, text.toString());
        if (!added.isEmpty()) {
            r.putByteArrays(95, added.toArray(new byte[0][]));
        }
        if (!changed.isEmpty()) {
            r.putInts(183, toArray(changed)).putInts(184, toArray(deltas));
        }
        return r;
    }

    /** "50两 回春" for an offer, "无" when it is empty. */
    static String describe(Side s) {
        StringBuilder b = new StringBuilder();
        if (s.gold > 0) {
            b.append(s.gold).append("两");
        }
        for (int type : s.types) {
            b.append(b.length() > 0 ? " " : "").append(Cards.title(type));
        }
        return b.length() > 0 ? b.toString() : "无";
    }

    /** The card names of an offer's types, in order (4007 key 180). */
    static String[] titles(int[] types) {
        String[] names = new String[types.length];
        for (int i = 0; i < types.length; i++) {
            names[i] = Cards.title(types[i]);
        }
        return names;
    }

    private static int[] toArray(List<Integer> l) {
        int[] a = new int[l.size()];
        for (int i = 0; i < a.length; i++) {
            a[i] = l.get(i);
        }
        return a;
    }
}
