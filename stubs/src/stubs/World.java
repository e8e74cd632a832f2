package stubs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Everything the stand-in server remembers (see GameServer), shared by all connections and kept
 * in memory only: the accounts (name -> password, each with its Player) and the players present
 * (logged in to the game server, by name). Also the one area and the one game server it offers.
 * Methods are synchronized; Sessions call them from their own threads.
 */
final class World {
    /** The only game server id offered in 3004 and accepted by the server login. */
    static final int SERVER_ID = 1;

    /** Where clients reach this process (3001 points the area at it). */
    final String host;
    final int port;

    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Session> present = new LinkedHashMap<>();

    static final class Account {
        final String name;
        final String password;
        final Player player;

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

    /** 3001's five parallel arrays: one area, this process. */
    String[] areaHosts() { return new String[] {host}; }
    int[] areaPorts() { return new int[] {port}; }
    String[] areaNames() { return new String[] {"本地分区"}; }
    String[] areaSubnames() { return new String[] {"(stand-in)"}; }
    int[] areaFlags() { return new int[] {1}; }

    /** 3004's parallel arrays: one game server. */
    int[] serverIds() { return new int[] {SERVER_ID}; }
    String[] serverNames() { return new String[] {"本地服务器"}; }
    String[] serverSubnames() { return new String[] {"(stand-in)"}; }
    int[] serverFlags() { return new int[] {1}; }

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

    /** The present player's session, or null. */
    synchronized Session find(String name) {
        return present.get(name);
    }
}
