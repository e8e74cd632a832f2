package stubs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The other players, as the stand-in server shows them (see GameServer, Session): who is on a
 * map (551), the search by name (451), a look at one player (453/454), and the voice calls
 * between two players (610, 611-613), whose state is the one instance in World. Not the real
 * server's rules.
 *
 * A voice call: the caller's requestVoice gives the callee 610; the callee's acceptVoice gives
 * both 611 (229 the number each phone dials, 227 a text); a voiceResult (191: 1 refused or
 * ended, 2 cancelled, 3 busy) ends it and tells the other side (612 for 1, 613 for 2 and 3). A
 * result for a call that is no longer there is dropped.
 */
final class Players {
    /** The number the phones dial for a voice call (the stand-in's; the real one is not known). */
    static final String VOICE_NUMBER = "12590000";

    /** A voice call between two players. */
    private static final class Call {
        final String caller;
        final String callee;
        boolean connected;

        Call(String caller, String callee) {
            this.caller = caller;
            this.callee = callee;
        }

        String other(String name) {
            return caller.equals(name) ? callee : caller;
        }
    }

    /** The calls asked or under way, by each side's name (one entry for each of the two). */
    private final Map<String, Call> calls = new HashMap<>();

    // ---- on the map ---------------------------------------------------------------------------

    /** The players present on the map, other than p. */
    static List<Player> onMap(World world, Player p, int mapId) {
        List<Player> list = new ArrayList<>();
        for (Session s : world.present()) {
            Player o = s.player();
            if (o != null && o != p && o.mapId == mapId) {
                list.add(o);
            }
        }
        return list;
    }

    /**
     * The player arrays of 551 and 451: 23 names, 122 race (the class), 130 gender, 131 level,
     * 125 PK setting, 134 status (0 white), 148 element (0 无), 132/133 the last cell the client
     * reported. The stand-in keeps no status or element: 0.
     */
    static Reply putPlayers(Reply r, List<Player> players) {
        int n = players.size();
        String[] names = new String[n];
        int[] race = new int[n], gender = new int[n], level = new int[n], pk = new int[n], x = new int[n], y = new int[n];
        for (int i = 0; i < n; i++) {
            Player o = players.get(i);
            names[i] = o.name;
            race[i] = o.race;
            gender[i] = o.gender;
            level[i] = o.level;
            pk[i] = o.pk;
            x[i] = o.x;
            y[i] = o.y;
        }
        return r.putStrings(23, names).putInts(122, race).putInts(125, pk).putInts(134, new int[n])
                .putInts(130, gender).putInts(131, level).putInts(132, x).putInts(133, y).putInts(148, new int[n]);
    }

    /**
     * listNearbyPlayers(id, seq, x, y) -> 551 page 1 (the list screen asked; World.sendPresence
     * sends page 0, the sprites only), 30 the asker's map: the other players on it.
     */
    static void listNearby(World world, Session me, Session.Request req) throws IOException {
        Player p = me.player();
        if (p == null) {
            return;
        }
        me.send(putPlayers(new Reply(551).putInt(129, 1).putInt(30, p.mapId), onMap(world, p, p.mapId)));
    }

    // ---- search and look ----------------------------------------------------------------------

    /**
     * searchPlayer(4 name, x, y) -> 451: the players present whose name holds the text (the exact
     * name first); no names when none is (the client says the player is not in the game).
     */
    static void search(World world, Session me, Session.Request req) throws IOException {
        String text = req.text(4).trim();
        List<Player> found = new ArrayList<>();
        Session exact = world.find(text);
        if (exact != null && exact.player() != null) {
            found.add(exact.player());
        }
        for (Session s : world.present()) {
            Player o = s.player();
            if (text.length() > 0 && o != null && !found.contains(o) && o.name.contains(text)) {
                found.add(o);
            }
        }
        me.send(found.isEmpty() ? new Reply(451) : putPlayers(new Reply(451), found));
    }

    /**
     * queryPlayer(4 name, x, y) -> 453, the profile of a player present (4 name, 6 race, 21
     * gender, 7 level, 109 crime as scripts set it, 127 HP now as a share of its maximum, 126
     * where, 110 PK setting, 143/146 card kinds held/all, 144/145 duels won/lost; no guild 140 or
     * title 141), or 454 (4 the name) when not in the game.
     */
    static void query(World world, Session me, Session.Request req) throws IOException {
        String name = req.text(4).trim();
        Session s = world.find(name);
        Player o = s == null ? null : s.player();
        if (o == null) {
            me.send(new Reply(454).putString(4, name));
            return;
        }
        int kinds;
        Battles.Fighter hero = Battles.hero(o, 0);
        synchronized (o) {
            java.util.Set<Integer> held = new java.util.TreeSet<>(o.bag.keySet());
            held.addAll(o.store.keySet());
            kinds = held.size();
        }
        me.send(new Reply(453).putString(4, o.name).putInt(6, o.race).putInt(21, o.gender).putInt(7, o.level)
                .putInt(109, o.crime).putInt(127, hero.hp * 100 / hero.maxHp).putString(126, Atlas.name(o.mapId) + " (" + o.x + "," + o.y + ")")
                .putInt(110, o.pk).putInt(143, kinds).putInt(146, Cards.TYPES.size()).putInt(144, o.wins).putInt(145, o.losses));
    }

    // ---- voice calls --------------------------------------------------------------------------

    /**
     * requestVoice(4 callee): the callee, when in the game and not in a call, gets 610 (226 the
     * caller); otherwise the caller gets 613 at once.
     */
    static void requestVoice(World world, Session me, Session.Request req) throws IOException {
        Player p = me.player();
        String name = req.text(4).trim();
        Session peer = world.find(name);
        if (p == null) {
            return;
        }
        if (peer == null || peer == me) {
            me.send(new Reply(613).putString(227, name + "不在游戏中。"));
            return;
        }
        Players players = world.players;
        synchronized (players) {
            Call held = players.calls.get(name);
            if (held != null && world.find(held.other(name)) == null) {
                players.end(name); // the other side has left the game
            }
            if (players.calls.containsKey(name)) {
                me.send(new Reply(613).putString(227, name + "正在语音聊天,请稍后再试。"));
                return;
            }
            players.end(p.name);
            Call c = new Call(p.name, name);
            players.calls.put(p.name, c);
            players.calls.put(name, c);
        }
        peer.send(new Reply(610).putString(226, p.name));
    }

    /** acceptVoice(4 caller): the call from caller is taken; both get 611. */
    static void acceptVoice(World world, Session me, Session.Request req) throws IOException {
        Player p = me.player();
        String caller = req.text(4).trim();
        Call c;
        Players players = world.players;
        synchronized (players) {
            c = p == null ? null : players.calls.get(p.name);
            if (c == null || !c.callee.equals(p.name) || !c.caller.equals(caller)) {
                c = null;
            } else {
                c.connected = true;
            }
        }
        if (c == null) {
            if (p != null) {
                me.send(new Reply(613).putString(227, caller + "已取消语音聊天。"));
            }
            return;
        }
        Session peer = world.find(caller);
        if (peer == null) {
            players.end(p.name);
            me.send(new Reply(613).putString(227, caller + "不在游戏中。"));
            return;
        }
        peer.send(new Reply(611).putString(229, VOICE_NUMBER).putString(227, p.name + "接受了语音聊天,正在接通..."));
        me.send(new Reply(611).putString(229, VOICE_NUMBER).putString(227, "正在接通与" + caller + "的语音聊天..."));
    }

    /** voiceResult(4 peer, 191 reason): ends the call with peer; the peer gets 612 or 613. */
    static void voiceResult(World world, Session me, Session.Request req) throws IOException {
        Player p = me.player();
        String name = req.text(4).trim();
        int reason = req.fields.getInt(191);
        Call c;
        Players players = world.players;
        synchronized (players) {
            c = p == null ? null : players.calls.get(p.name);
            if (c == null || !c.other(p.name).equals(name)) {
                GameServer.log("   (no voice call with " + name + "; dropped)");
                return;
            }
            players.end(p.name);
        }
        String text;
        if (reason == 1) {
            text = p.name + (c.connected ? "结束了语音聊天。" : "拒绝了语音聊天。");
        } else if (reason == 3) {
            text = p.name + "正忙,请稍后再试。";
        } else {
            text = p.name + "取消了语音聊天。";
        }
        Session peer = world.find(name);
        if (peer != null) {
            peer.send(new Reply(reason == 1 ? 612 : 613).putString(227, text));
        }
    }

    /** Drops the call the named player is in, if any (both its entries). */
    synchronized void end(String name) {
        Call c = calls.remove(name);
        if (c != null) {
            calls.remove(c.other(name));
        }
    }
}
