package stubs;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpServer;

import unnamed.Messages;

/**
 * A STAND-IN for the game's server, for trying the client. It is not the real server (which is
 * gone) and knows nothing of its rules: it speaks the client's wire format (PacketWriter's
 * framing, scramble and Cipher in, plain PropertyTable frames out), and answers each request with
 * the reply the client's screen waits for, built from the request and a small in-memory state
 * (World: accounts made on first login, one Player each with stats, a position and a card bag,
 * and the players present). Nothing is saved.
 *
 * Listens on the loopback address only, on the port given:
 *
 *   stubs/server.sh 8338     (compiles, then: java -cp stubs/target:src/main/resources stubs.GameServer 8338)
 *
 * Port 0 picks a free port; the first line printed is "listening on 127.0.0.1:PORT". Every
 * request and reply is logged to stdout. Request handlers live in Session.dispatch.
 */
public final class GameServer {
    private static final Map<Integer, String> codeNames = new HashMap<>();
    private static PrintStream out = System.out;

    private final ServerSocket server;
    private final World world;
    private final List<Session> sessions = new ArrayList<>();
    private final HttpServer page;

    /**
     * Binds 127.0.0.1:port (0 = any free port), and the page of the login's page check on a free
     * loopback port; call start() to accept.
     */
    public GameServer(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        world = new World(server.getInetAddress().getHostAddress(), server.getLocalPort());
        page = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        page.createContext("/check", x -> {
            byte[] body = "ok".getBytes(StandardCharsets.UTF_8);
            x.sendResponseHeaders(200, body.length);
            x.getResponseBody().write(body);
            x.close();
        });
        world.pageUrl = "http://" + world.host + ":" + page.getAddress().getPort() + "/check";
    }

    public int port() {
        return server.getLocalPort();
    }

    /** Accepts connections on a background thread, one thread per connection. */
    public GameServer start() {
        page.start();
        Thread t = new Thread(this::acceptLoop, "accept");
        t.setDaemon(true);
        t.start();
        return this;
    }

    public void stop() throws IOException {
        server.close();
        page.stop(0);
        synchronized (sessions) {
            for (Session s : sessions) {
                s.close();
            }
            sessions.clear();
        }
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                s.setTcpNoDelay(true);
                Session session = new Session(s, world);
                synchronized (sessions) {
                    sessions.removeIf(Session::isClosed);
                    sessions.add(session);
                }
                Thread t = new Thread(session, "session");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (!server.isClosed()) {
                    log("accept failed: " + e);
                }
            }
        }
    }

    public static void main(String[] args) throws Exception {
        try {
            out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // keep System.out
        }
        if (args.length != 1) {
            System.err.println("usage: java -cp stubs/target stubs.GameServer PORT   (0 = a free port)");
            System.exit(2);
        }
        GameServer g = new GameServer(Integer.parseInt(args[0]));
        log("listening on " + g.world.host + ":" + g.port()
                + " (stand-in game server, not the real one)");
        g.start();
        Console.start(g.world);
        Thread.currentThread().join();
    }

    /** Runs one console line (see Console; "help" lists them) and returns what it prints. */
    public String console(String line) {
        return Console.run(world, line);
    }

    /** Request code -> the Messages constant's name, for the log. */
    static synchronized String codeName(int code) {
        if (codeNames.isEmpty()) {
            for (Field f : Messages.class.getFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) && f.getType() == int.class) {
                    try {
                        codeNames.put(f.getInt(null), f.getName());
                    } catch (IllegalAccessException e) {
                        // skip
                    }
                }
            }
        }
        String n = codeNames.get(code);
        return n != null ? n : "(not in Messages)";
    }

    static void log(String line) {
        String time = new SimpleDateFormat("HH:mm:ss.SSS").format(new Date());
        synchronized (GameServer.class) {
            out.println(time + " " + line);
        }
    }
}
