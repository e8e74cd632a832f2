package stubs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicInteger;

import unnamed.Messages;
import unnamed.PropertyTable;

/**
 * One client connection to the stand-in server (see GameServer): sends 100 on accept, then reads
 * requests, and answers each through {@link #dispatch}, a switch on the request code (field 1,
 * the constants of unnamed.Messages) with one method per request.
 *
 * To add a request: add `case Messages.X: x(req); break;` to dispatch and write `x(Request req)`:
 * read the fields from req.fields (an unnamed.PropertyTable), change the state (player(), world),
 * and answer with send(new Reply(code).putInt(..)...), or send to other players through
 * world.find(name) / world.present() and their send(). Requests without a case are logged with
 * their fields and not answered.
 */
final class Session implements Runnable {
    private static final AtomicInteger ids = new AtomicInteger();

    private final int id = ids.incrementAndGet();
    private final Socket socket;
    private final World world;
    private final OutputStream out;
    /** Set by the account login or the server login. */
    private String account;
    /** Set by the server login: the player this connection plays. */
    private volatile Player player;

    /** A decoded request: its code (field 1) and all its fields. */
    static final class Request {
        final int code;
        final PropertyTable fields;
        final byte[] plain;

        Request(byte[] plain) {
            this.plain = plain;
            this.fields = new PropertyTable(plain);
            this.code = fields.getInt(1);
        }

        /** Field key as text, "" when absent. */
        String text(int key) {
            String s = fields.getString(key);
            return s == null ? "" : s;
        }

        @Override
        public String toString() {
            return code + " " + GameServer.codeName(code) + " " + Frames.describe(plain);
        }
    }

    Session(Socket socket, World world) throws IOException {
        this.socket = socket;
        this.world = world;
        this.out = socket.getOutputStream();
    }

    Player player() {
        return player;
    }

    @Override
    public void run() {
        log("connected from " + socket.getRemoteSocketAddress());
        try {
            InputStream in = socket.getInputStream();
            send(new Reply(100));
            byte[] packet;
            while ((packet = Frames.read(in)) != null) {
                Request req;
                try {
                    req = new Request(Frames.unwrap(packet));
                } catch (Frames.BadFrame e) {
                    log("dropped a " + packet.length + "-byte frame: " + e.getMessage());
                    continue;
                }
                log("<- " + req);
                dispatch(req);
            }
            log("closed by the client");
        } catch (Frames.BadFrame e) {
            log("closing: bad frame (" + e.getMessage() + ")");
        } catch (Exception e) {
            if (!socket.isClosed()) {
                log("closing: " + e);
            }
        } finally {
            close();
        }
    }

    /** One method per request code. */
    private void dispatch(Request req) throws IOException {
        switch (req.code) {
            case Messages.SERVER_LIST: serverList(req); break;
            case Messages.BUILD_LOGIN: accountLogin(req); break;
            case Messages.BUILD_LOGIN_SERVER: serverLogin(req); break;
            case Messages.REGISTER: register(req); break;
            case Messages.POSITION_UPDATE: positionUpdate(req); break;
            default: unknown(req); break;
        }
    }

    /** serverList() -> 3001: the one area, pointing at this process. */
    private void serverList(Request req) throws IOException {
        send(new Reply(3001)
                .putStrings(167, world.areaHosts())
                .putInts(168, world.areaPorts())
                .putStrings(169, world.areaNames())
                .putStrings(170, world.areaSubnames())
                .putInts(171, world.areaFlags()));
    }

    /** buildLogin(name, password) -> 3004 (the server list), or 3003 when refused. */
    private void accountLogin(Request req) throws IOException {
        String name = req.text(4).trim();
        String password = req.text(5);
        if (name.length() == 0 || password.length() == 0) {
            send(refusal(3003, "请输入帐号和密码。"));
            return;
        }
        if (world.login(name, password) == null) {
            send(refusal(3003, "密码错误，请重新登录。"));
            return;
        }
        account = name;
        send(new Reply(3004)
                .putInts(172, world.serverIds())
                .putStrings(169, world.serverNames())
                .putStrings(170, world.serverSubnames())
                .putInts(171, world.serverFlags()));
    }

    /**
     * buildLogin(name, password, server id, result, scene ids) -> 3007 (enter the world), or 3006
     * when refused. An empty name (the client's fixed-address test login) plays a new guest.
     * Key 217 is left out, so the client skips the resource download.
     */
    private void serverLogin(Request req) throws IOException {
        String name = req.text(4).trim();
        String password = req.text(5);
        int serverId = req.fields.getInt(172);
        if (serverId != World.SERVER_ID) {
            send(refusal(3006, "没有这个服务器。"));
            return;
        }
        World.Account a;
        if (name.length() == 0 && password.length() == 0) {
            a = world.login("游客" + id, "");
        } else if (name.length() == 0 || password.length() == 0) {
            send(refusal(3006, "请输入帐号和密码。"));
            return;
        } else {
            a = world.login(name, password);
        }
        if (a == null) {
            send(refusal(3006, "密码错误，请重新登录。"));
            return;
        }
        world.leave(this);
        account = a.name;
        player = a.player;
        Session old = world.enter(this);
        if (old != null) {
            log("replaces #" + old.id + " for " + a.name);
            old.close();
        }
        Player p = player;
        Reply r = new Reply(3007)
                .putInt(30, p.mapId)
                .putInt(21, p.gender)
                .putInt(6, p.race)
                .putString(4, p.name);
        for (java.util.Map.Entry<Integer, Integer> s : p.stats.entrySet()) {
            r.putInt(s.getKey(), s.getValue());
        }
        r.putInt(189, p.level)
                .putInt(164, p.gold)
                .putInt(165, p.exp)
                .putInt(166, p.points)
                .putInt(161, p.level);
        send(r);
    }

    /** register(name, password) -> 201 (account made, 4 name), or 202 with the text in 96. */
    private void register(Request req) throws IOException {
        String name = req.text(4).trim();
        String password = req.text(5);
        if (name.length() == 0 || password.length() == 0) {
            send(new Reply(202).putString(96, "请输入帐号和密码。"));
        } else if (world.register(name, password) == null) {
            send(new Reply(202).putString(96, "该帐号已被注册。"));
        } else {
            send(new Reply(201).putString(4, name));
        }
    }

    /** positionUpdate(x, y): the keepalive; remembers the cell (255, 255 = no hero). No reply. */
    private void positionUpdate(Request req) {
        Player p = player;
        int x = req.fields.getInt(132);
        int y = req.fields.getInt(133);
        if (p != null && x != 255 && y != 255) {
            p.x = x;
            p.y = y;
        }
    }

    private void unknown(Request req) {
        log("   (no handler for " + req.code + "; not answered)");
    }

    /** 3003/3006: 96 the text ErrorScene shows, 108 the URL it opens after (blank: none). */
    private static Reply refusal(int code, String text) {
        return new Reply(code).putString(96, text).putString(108, "");
    }

    /** Sends one reply; safe to call from other sessions' threads. */
    synchronized void send(Reply r) throws IOException {
        byte[] b = r.toBytes();
        out.write(b);
        out.flush();
        log("-> " + r.code() + " " + r);
    }

    boolean isClosed() {
        return socket.isClosed();
    }

    void close() {
        world.leave(this);
        try {
            socket.close();
        } catch (IOException ignored) {
            // closing anyway
        }
    }

    private void log(String what) {
        Player p = player;
        String who = p != null ? p.name : account;
        GameServer.log("#" + id + (who != null ? " " + who : "") + " " + what);
    }
}
