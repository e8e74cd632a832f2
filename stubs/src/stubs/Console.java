package stubs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Lines typed at the stand-in server's console (stdin), each a command word and its arguments,
 * for pushing to a client what no request of its asks for (see GameServer.console). "help" lists
 * the commands. Add one with {@link #add} (a static block here, or from another class before the
 * server starts).
 *
 * Messages into the player's inbox (PacketHandler: 602 and 604-607 become MessageQueue entries of
 * kind 0-4; the world screen pops up kinds 1, 3 and 4 at once):
 *   mail NAME TEXT            604, a system message (kind 1), shown at once (IntroScreen 1000)
 *   link NAME URL TEXT        605, a link message (kind 2): the inbox's 连接 opens URL
 *   recall NAME TEXT          606, kind 3: shown, then the client goes back to the title screen
 *   keep NAME STORE ID TEXT   607, kind 4: on OK the client saves its login in record ID of the
 *                             record store STORE (IntroScreen 1002, Storage)
 *   log NAME TEXT             608, a line for the notice popups (IntroScreen 910)
 *   notice NAME TEXT          1503, the notice the world screen shows in a box
 *
 * Pushes on the player's state:
 *   title NAME TEXT           1601, the title the character card shows
 *   address NAME TEXT         1602, the address
 *   coins NAME N              1603, the coins
 *   stats NAME LEVEL EXP GOLD 1604, level, experience and gold (the server's record too)
 *   flag NAME INDEX VALUE     1605, one of the game's flags
 *   where NAME                455, the client answers with its cell
 *   ack NAME                  405, the client acknowledges
 *   forget NAME BATTLE        1005, the client drops its record of that battle
 */
final class Console {
    /** A console command: the words after the command word, split as its usage says. */
    interface Command {
        /** Returns what to print. */
        String run(World world, String[] args) throws IOException;
    }

    private static final class Entry {
        final String usage;
        final int words;
        final Command command;

        Entry(String usage, int words, Command command) {
            this.usage = usage;
            this.words = words;
            this.command = command;
        }
    }

    private static final Map<String, Entry> commands = new LinkedHashMap<>();

    private Console() {
    }

    /**
     * Adds a command. words is the number of arguments it takes; the last one takes the rest of
     * the line, spaces and all.
     */
    static synchronized void add(String name, String usage, int words, Command command) {
        commands.put(name, new Entry(usage, words, command));
    }

    /** Runs one line; returns what to print. */
    static String run(World world, String line) {
        line = line.trim();
        if (line.length() == 0) {
            return "";
        }
        String[] head = line.split("\\s+", 2);
        Entry e;
        synchronized (Console.class) {
            e = commands.get(head[0]);
        }
        if (e == null) {
            return help();
        }
        String[] args = head.length > 1 ? head[1].trim().split("\\s+", e.words) : new String[0];
        if (args.length < e.words) {
            return "usage: " + head[0] + " " + e.usage;
        }
        try {
            return e.command.run(world, args);
        } catch (IOException x) {
            return "failed: " + x;
        }
    }

    static synchronized String help() {
        StringBuilder b = new StringBuilder("commands:");
        for (Map.Entry<String, Entry> c : commands.entrySet()) {
            b.append("\n  ").append(c.getKey()).append(' ').append(c.getValue().usage);
        }
        return b.toString();
    }

    /** Reads stdin on a daemon thread until it ends, logging each command's answer. */
    static void start(World world) {
        Thread t = new Thread(() -> {
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
                String line;
                while ((line = in.readLine()) != null) {
                    String said = run(world, line);
                    if (said.length() > 0) {
                        GameServer.log(said);
                    }
                }
            } catch (IOException e) {
                // no console
            }
        }, "console");
        t.setDaemon(true);
        t.start();
    }

    /** The present player's session, or an IOException that names the player. */
    static Session online(World world, String name) throws IOException {
        Session s = world.find(name);
        if (s == null) {
            throw new IOException(name + " is not in the game");
        }
        return s;
    }

    static {
        add("mail", "NAME TEXT", 2, (w, a) -> push(w, a[0], new Reply(604).putString(4, "系统").putString(31, a[1])));
        add("link", "NAME URL TEXT", 3, (w, a) -> push(w, a[0],
                new Reply(605).putString(4, "系统").putString(31, a[2]).putString(108, a[1])));
        add("recall", "NAME TEXT", 2, (w, a) -> push(w, a[0], new Reply(606).putString(4, "系统").putString(31, a[1])));
        add("keep", "NAME STORE ID TEXT", 4, (w, a) -> push(w, a[0], new Reply(607).putString(4, "系统")
                .putString(31, a[3]).putString(135, a[1]).putString(136, a[2])));
        add("log", "NAME TEXT", 2, (w, a) -> push(w, a[0], new Reply(608).putString(115, a[1])));
        add("notice", "NAME TEXT", 2, (w, a) -> push(w, a[0], new Reply(1503).putString(115, a[1])));
        // Pushes on the player's state (PacketHandler 1601-1605, 455, 405, 1005).
        add("title", "NAME TEXT", 2, (w, a) -> push(w, a[0], new Reply(1601).putString(140, a[1])));
        add("address", "NAME TEXT", 2, (w, a) -> push(w, a[0], new Reply(1602).putString(141, a[1])));
        add("coins", "NAME N", 2, (w, a) -> push(w, a[0], new Reply(1603).putInt(109, Integer.parseInt(a[1]))));
        add("stats", "NAME LEVEL EXP GOLD", 4, (w, a) -> {
            Player p = online(w, a[0]).player();
            p.level = Integer.parseInt(a[1]);
            p.exp = Integer.parseInt(a[2]);
            p.gold = Integer.parseInt(a[3]);
            return push(w, a[0], new Reply(1604).putInt(11, p.level).putInt(12, p.exp).putInt(9, p.gold));
        });
        add("flag", "NAME INDEX VALUE", 3, (w, a) -> push(w, a[0],
                new Reply(1605).putInt(151, Integer.parseInt(a[1])).putInt(152, Integer.parseInt(a[2]))));
        add("where", "NAME", 1, (w, a) -> push(w, a[0], new Reply(455)));
        add("ack", "NAME", 1, (w, a) -> push(w, a[0], new Reply(405)));
        add("forget", "NAME BATTLE", 2, (w, a) -> push(w, a[0], new Reply(1005).putInt(99, Integer.parseInt(a[1]))));
    }

    private static String push(World world, String name, Reply r) throws IOException {
        online(world, name).send(r);
        return "sent " + r.code() + " to " + name;
    }
}
