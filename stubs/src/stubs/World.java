package stubs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Everything the stand-in server remembers (see GameServer), shared by all connections and kept
 * in memory only: the accounts (name -> password, each with its Player) and the players present
 * (logged in to the game server, by name). Also the areas and game servers it offers.
 * Methods are synchronized; Sessions call them from their own threads.
 */
final class World {
    /** Where clients reach this process (3001 points the area at it). */
    final String host;
    final int port;
    /** The page the login's page check (3008) fetches (GameServer serves it). */
    String pageUrl;

    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Session> present = new LinkedHashMap<>();
    /** The trades between two players: requests and trades under way (see Trades). */
    final Trades trades = new Trades();
    /** The voice calls between two players (see Players). */
    final Players players = new Players();
    /** Duels asked and not yet answered: the challenger's name -> the name of the player challenged (Battles). */
    final Map<String, String> duels = new HashMap<>();

    static final class Account {
        final String name;
        final String password;
        final Player player;
        /** Whether the account's first login passed the page check (3008). */
        boolean checked;

        Account(String name, String password, Player player) {
            this.name = name;
            this.password = password;
            this.player = player;
        }
    }

    World(String host, int port) {
        this.host = host;
        this.port = port;
    }

    /** 3001's five parallel arrays: two areas, both this process. */
    String[] areaHosts() { return new String[] {host, host}; }
    int[] areaPorts() { return new int[] {port, port}; }
    String[] areaNames() { return new String[] {"本地一区", "本地二区"}; }
    String[] areaSubnames() { return new String[] {"(stand-in)", "(stand-in)"}; }
    int[] areaFlags() { return new int[] {1, 1}; }

    /** 3004's parallel arrays: two game servers, both this process. */
    int[] serverIds() { return new int[] {1, 2}; }
    String[] serverNames() { return new String[] {"本地一服", "本地二服"}; }
    String[] serverSubnames() { return new String[] {"(stand-in)", "(stand-in)"}; }
    int[] serverFlags() { return new int[] {1, 1}; }

    /**
     * The account for name and password: made (with a new Player) when the name is new, null when
     * the name exists with another password.
     */
    synchronized Account login(String name, String password) {
        Account a = accounts.get(name);
        if (a == null) {
            return create(name, password);
        }
        return a.password.equals(password) ? a : null;
    }

    /** A new account, or null when the name is taken. */
    synchronized Account register(String name, String password) {
        return accounts.containsKey(name) ? null : create(name, password);
    }

    private Account create(String name, String password) {
        // Vary the look a little: gender and race cycle with the number of accounts.
        int n = accounts.size();
        Account a = new Account(name, password, new Player(name, n % 2, n / 2 % 3));
        accounts.put(name, a);
        GameServer.log("new account " + name);
        return a;
    }

    /** Marks the session's player present; returns the session it replaces (same name), if any. */
    synchronized Session enter(Session s) {
        Session old = present.put(s.player().name, s);
        return old == s ? null : old;
    }

    /** Removes the session from the players present (if it is still the one there). */
    synchronized void leave(Session s) {
        Player p = s.player();
        if (p != null && present.get(p.name) == s) {
            present.remove(p.name);
        }
    }

    /** The sessions of the players present, as a copy. */
    synchronized List<Session> present() {
        return new ArrayList<>(present.values());
    }

    /** The public chat room's lines (shouts), oldest first; a line's serial is its number, from 1. */
    private final List<String> publicLines = new ArrayList<>();

    /** Adds a line to the public chat room; returns its serial. */
    synchronized int addPublicLine(String line) {
        publicLines.add(line);
        return publicLines.size();
    }

    /**
     * The public room's lines after serial (for 2008's 23) but those of the named shouter; the
     * newest serial is their count.
     */
    synchronized String[] publicLinesAfter(int serial, String shouter) {
        List<String> lines = new ArrayList<>();
        for (String line : publicLines.subList(Math.max(0, Math.min(serial, publicLines.size())), publicLines.size())) {
            if (!line.startsWith(shouter + ":")) {
                lines.add(line);
            }
        }
        return lines.toArray(new String[0]);
    }

    /** The serial of the public room's newest line (0: none yet). */
    synchronized int publicSerial() {
        return publicLines.size();
    }

    /**
     * Sends 551 to every player present on the map: 129 page 0 (the sprites only; page 1 also
     * fills the nearby list, screen 300, which Players.listNearby answers), 30 the map, and the
     * players' arrays (Players.putPlayers). Each client leaves itself out.
     */
    void sendPresence(int mapId) {
        List<Session> here = new ArrayList<>();
        List<Player> players = new ArrayList<>();
        for (Session s : present()) {
            if (s.player() != null && s.player().mapId == mapId) {
                here.add(s);
                players.add(s.player());
            }
        }
        for (Session s : here) {
            try {
                s.send(Players.putPlayers(new Reply(551).putInt(129, 0).putInt(30, mapId), players));
            } catch (IOException e) {
                GameServer.log("551 not delivered: " + e);
            }
        }
    }

    /** The present player's session, or null. */
    synchronized Session find(String name) {
        return present.get(name);
    }

    /** The player of the account with this name (present or not), or null. */
    synchronized Player player(String name) {
        Account a = accounts.get(name);
        return a == null ? null : a.player;
    }

    /** Card exchanges asked and not yet answered: the asker's name -> the name of the player asked. */
    private final Map<String, String> cardExchanges = new HashMap<>();

    /** Remembers that from asked to for a card exchange (replacing from's earlier request). */
    synchronized void askCardExchange(String from, String to) {
        cardExchanges.put(from, to);
    }

    /** Ends the exchange from asked; returns the name it asked, or null when none was pending. */
    synchronized String withdrawCardExchange(String from) {
        return cardExchanges.remove(from);
    }

    /** Ends an exchange asked of to; returns the asker's name, or null when none was pending. */
    synchronized String answerCardExchange(String to) {
        for (Map.Entry<String, String> e : cardExchanges.entrySet()) {
            if (e.getValue().equals(to)) {
                cardExchanges.remove(e.getKey());
                return e.getKey();
            }
        }
        return null;
    }

    /** Whether the player asks or is asked for a card exchange. */
    synchronized boolean exchanging(String name) {
        return cardExchanges.containsKey(name) || cardExchanges.containsValue(name);
    }

    /** An accepted card exchange: each goes on the other's friend list. */
    synchronized void befriend(Player a, Player b) {
        a.friends.add(b.name);
        b.friends.add(a.name);
    }

    /** Takes name off p's friend list (p stays on name's); false when it was not there. */
    synchronized boolean unfriend(Player p, String name) {
        return p.friends.remove(name);
    }

    /** p's friends, in the order they were made. */
    synchronized String[] friendsOf(Player p) {
        return p.friends.toArray(new String[0]);
    }

    /**
     * Notes a message the server relayed, from one player to another (to null: a shout), in the
     * chat log (4511) of each player named.
     */
    synchronized void recordChat(String from, String to, String text) {
        String line = (to == null ? from + "说: " : from + "对" + to + "说: ") + text;
        Player a = player(from);
        Player b = to == null ? null : player(to);
        if (a != null) {
            a.chatLog.add(line);
        }
        if (b != null && b != a) {
            b.chatLog.add(line);
        }
    }

    /** p's chat log as one text, oldest first; null when it is empty. */
    synchronized String chatLogOf(Player p) {
        return p.chatLog.isEmpty() ? null : String.join("\n", p.chatLog);
    }
}
