package stubs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Lines typed at the stand-in server's console (stdin), each a command word and its arguments,
 * for pushing to a client what no request of its asks for (see GameServer.console). "help" lists
 * the commands (COMMANDS, and a case each in run).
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
 *   ticker NAME COLOUR TEXT   2011, a line the world screen's title bar scrolls, in COLOUR (204;
 *                             ChatRoom.colorOf: 0 white, 1 yellow, 2 red, 3 blue, else green)
 */
final class Console {
    /** The commands: name, usage, the number of words it takes (the last takes the rest of the line). */
    private static final String[][] COMMANDS = {
        {"mail", "NAME TEXT", "2"}, {"link", "NAME URL TEXT", "3"}, {"recall", "NAME TEXT", "2"},
        {"keep", "NAME STORE ID TEXT", "4"}, {"log", "NAME TEXT", "2"}, {"notice", "NAME TEXT", "2"},
        {"title", "NAME TEXT", "2"}, {"address", "NAME TEXT", "2"}, {"coins", "NAME N", "2"},
        {"stats", "NAME LEVEL EXP GOLD", "4"}, {"flag", "NAME INDEX VALUE", "3"}, {"where", "NAME", "1"},
        {"ack", "NAME", "1"}, {"forget", "NAME BATTLE", "2"}, {"ticker", "NAME COLOUR TEXT", "3"},
    };

    private Console() {
    }

    /** Runs one line; returns what to print. */
    static String run(World world, String line) {
        line = line.trim();
        if (line.length() == 0) {
            return "";
        }
        String[] head = line.split("\\s+", 2);
        String[] command = null;
        for (String[] c : COMMANDS) {
            if (c[0].equals(head[0])) {
                command = c;
            }
        }
        if (command == null) {
            return help();
        }
        int words = Integer.parseInt(command[2]);
        String[] a = head.length > 1 ? head[1].trim().split("\\s+", words) : new String[0];
        if (a.length < words) {
            return "usage: " + head[0] + " " + command[1];
        }
        try {
            switch (head[0]) {
                case "mail": return push(world, a[0], new Reply(604).putString(4, "系统").putString(31, a[1]));
                case "link": return push(world, a[0], new Reply(605).putString(4, "系统").putString(31, a[2]).putString(108, a[1]));
                case "recall": return push(world, a[0], new Reply(606).putString(4, "系统").putString(31, a[1]));
                case "keep": return push(world, a[0], new Reply(607).putString(4, "系统").putString(31, a[3])
                        .putString(135, a[1]).putString(136, a[2]));
                case "log": return push(world, a[0], new Reply(608).putString(115, a[1]));
                case "notice": return push(world, a[0], new Reply(1503).putString(115, a[1]));
                // Pushes on the player's state (PacketHandler 1601-1605, 455, 405, 1005).
                case "title": return push(world, a[0], new Reply(1601).putString(140, a[1]));
                case "address": return push(world, a[0], new Reply(1602).putString(141, a[1]));
                case "coins": return push(world, a[0], new Reply(1603).putInt(109, Integer.parseInt(a[1])));
                case "stats": {
                    Player p = online(world, a[0]).player();
                    p.level = Integer.parseInt(a[1]);
                    p.exp = Integer.parseInt(a[2]);
                    p.gold = Integer.parseInt(a[3]);
                    String said = push(world, a[0], new Reply(1604).putInt(11, p.level).putInt(12, p.exp).putInt(9, p.gold));
                    world.sendPresence(p.mapId); // the others on the map see the new level
                    return said;
                }
                case "flag": return push(world, a[0], new Reply(1605).putInt(151, Integer.parseInt(a[1])).putInt(152, Integer.parseInt(a[2])));
                case "where": return push(world, a[0], new Reply(455));
                case "ack": return push(world, a[0], new Reply(405));
                case "ticker": return push(world, a[0], new Reply(2011).putString(203, a[2]).putInt(204, Integer.parseInt(a[1])));
                default: return push(world, a[0], new Reply(1005).putInt(99, Integer.parseInt(a[1])));
            }
        } catch (IOException x) {
            return "failed: " + x;
        }
    }

    static String help() {
        StringBuilder b = new StringBuilder("commands:");
        for (String[] c : COMMANDS) {
            b.append("\n  ").append(c[0]).append(' ').append(c[1]);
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
    private static Session online(World world, String name) throws IOException {
        Session s = world.find(name);
        if (s == null) {
            throw new IOException(name + " is not in the game");
        }
        return s;
    }

    private static String push(World world, String name, Reply r) throws IOException {
        online(world, name).send(r);
        return "sent " + r.code() + " to " + name;
    }
}
