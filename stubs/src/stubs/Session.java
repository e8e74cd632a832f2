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
    /** The account whose page check (3008) is out. */
    private World.Account checking;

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

    World world() {
        return world;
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

    /** One method per request code, after the move the request may carry. */
    private void dispatch(Request req) throws IOException {
        boolean moved = moved(req);
        switch (req.code) {
            case Messages.SERVER_LIST: serverList(req); break;
            case Messages.BUILD_LOGIN: accountLogin(req); break;
            case Messages.BUILD_LOGIN_SERVER: serverLogin(req); break;
            case Messages.SAVE_ACCOUNT: pageChecked(req); break;
            case Messages.REGISTER: register(req); break;
            // The keepalive and 455's answer get the map's players even when the hero stood still:
            // that answer keeps the link alive (the client cuts one silent for 80 s).
            case Messages.POSITION_UPDATE:
            case Messages.MOVE_TO: if (!moved && player != null) world.sendPresence(player.mapId); break;
            case Messages.ENTER_MAP: enterMap(req); break;
            case Messages.REQUEST_MAP_INFO: mapInfo(req); break;
            case Messages.REQUEST_MAP_DOWNLOAD: mapDownload(req); break;
            case Messages.RMS_TEMP: rmsTemp(req); break;
            case Messages.STATS: stats(req); break;
            case Messages.REQUEST_FRIEND_LIST: friendList(req); break;
            case Messages.VIEW_FRIEND_CARD: viewFriendCard(req); break;
            case Messages.REQUEST_FRIEND_CARD: friendCard(req); break;
            case Messages.REMOVE_FRIEND: removeFriend(req); break;
            case Messages.SET_CARD_INFO: setCardInfo(req); break;
            case Messages.REQUEST_CHAT_LOG: chatLog(req); break;
            case Messages.REQUEST_CARD_EXCHANGE: requestCardExchange(req); break;
            case Messages.ANSWER_CARD_EXCHANGE: answerCardExchange(req); break;
            case Messages.SEND_MESSAGE: sendMessage(req); break;
            case Messages.SHOUT: shout(req); break;
            case Messages.CHAT_ROOM: chatRoom(req); break;
            case Messages.REQUEST_STOCK: send(Cards.stockReply(req.fields.getInt(100))); break;
            case Messages.BUY_CARDS: send(Cards.buy(player, req.fields.getInt(27), req.fields.getInt(75))); break;
            case Messages.SELL_CARDS: send(Cards.sell(player, req.fields.getInt(27), req.fields.getInt(75))); break;
            case Messages.STORE_CARD: send(Cards.deposit(player, req.fields.getInt(27), req.fields.getInt(75))); break;
            case Messages.REQUEST_CARDS: send(Cards.storeList(player)); break;
            case Messages.WITHDRAW_CARD: send(Cards.withdraw(player, req.fields.getInt(27), req.fields.getInt(75))); break;
            case Messages.FUSE: send(Cards.fuse(player, req.fields.getInt(97), req.fields.getInt(98))); break;
            case Messages.USE_CARD: Cards.used(player, req.fields.getInt(27)); break;
            case Messages.FOR_DISCARD: Cards.discarded(player, req.fields.getInt(27), req.fields.getInt(75)); break;
            case Messages.REQUEST_WORLD_MAP: send(Atlas.worldMap(player, req.fields.getInt(30))); break;
            case Messages.REQUEST_AREA_MAP: send(Atlas.areaMap(player, req.fields.getInt(205))); break;
            case Messages.REQUEST_TRANS_LIST: send(Atlas.transList()); break;
            case Messages.TRANSPORT: transport(req); break;
            case Messages.WAIT_RESPONSE: send(Atlas.service(player, req.text(239), req.text(96))); break;
            case Messages.REQUEST_QUESTS: send(Atlas.quests(player)); break;
            case Messages.REQUEST_QUEST: send(Atlas.quest(player, req.fields.getInt(238))); break;
            case Messages.ABANDON_QUEST: send(Atlas.abandon(player, req.fields.getInt(238))); break;
            case Messages.REQUEST_SKILLS: send(Atlas.skills(player)); break;
            case Messages.REQUEST_RESOURCES: send(Atlas.resources(req.fields.getInt(217))); break;
            case Messages.START_BATTLE: if (player != null) Battles.start(this, req.fields.getInt(99)); break;
            case Messages.ATTACK_PLAYER: if (player != null) Battles.challenge(world, this, req.text(4)); break;
            case Messages.CHAT_AT: Battles.answer(world, this, req.text(4), 0); break;
            case Messages.CHAT_RESULT: Battles.answer(world, this, req.text(4), req.fields.getInt(190)); break;
            case Messages.REQUEST_TRADE: Trades.request(world, this, req); break;
            case Messages.REPLY_TRADE: Trades.reply(world, this, req); break;
            case Messages.UPDATE_OFFER: Trades.update(world, this, req); break;
            case Messages.SUBMIT_TRADE: Trades.submit(world, this, req); break;
            case Messages.CANCEL_TRADE: Trades.cancel(world, this, req); break;
            case Messages.LIST_NEARBY_PLAYERS: Players.listNearby(world, this, req); break;
            case Messages.SEARCH_PLAYER: Players.search(world, this, req); break;
            case Messages.QUERY_PLAYER: Players.query(world, this, req); break;
            case Messages.REQUEST_VOICE: Players.requestVoice(world, this, req); break;
            case Messages.ACCEPT_VOICE: Players.acceptVoice(world, this, req); break;
            case Messages.VOICE_RESULT: Players.voiceResult(world, this, req); break;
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
     * when refused. An account's first login gets 3008 instead, the page check: 96 the text shown
     * if it fails, 108 a page to open then (none), 222 the page to fetch (World.pageUrl, on this
     * machine), 221 other pages (none), 223 tries each; the client answers with saveAccount.
     */
    private void serverLogin(Request req) throws IOException {
        String name = req.text(4).trim();
        String password = req.text(5);
        int serverId = req.fields.getInt(172);
        if (java.util.stream.IntStream.of(world.serverIds()).noneMatch(i -> i == serverId)) {
            send(refusal(3006, "没有这个服务器。"));
            return;
        }
        if (name.length() == 0 || password.length() == 0) {
            send(refusal(3006, "请输入帐号和密码。"));
            return;
        }
        World.Account a = world.login(name, password);
        if (a == null) {
            send(refusal(3006, "密码错误，请重新登录。"));
            return;
        }
        if (!a.checked) {
            checking = a;
            send(new Reply(3008).putString(96, "手机验证失败，请稍后再试。").putString(108, "")
                    .putStrings(221, new String[0]).putString(222, world.pageUrl).putInt(223, 2));
            return;
        }
        enter(a);
    }

    /** saveAccount(223 the page check's result, 4, 5, 215): 1 passes the check and enters the world. */
    private void pageChecked(Request req) throws IOException {
        World.Account a = checking;
        checking = null;
        if (a == null) {
            log("   (no page check pending)");
        } else if (req.fields.getInt(223) == 1) {
            a.checked = true;
            enter(a);
        } else {
            log("   (the page check failed)");
        }
    }

    /**
     * 3007: the account's player enters the world. Key 217 is the resource bundle's version: a
     * client with less asks for it (3010) first.
     */
    private void enter(World.Account a) throws IOException {
        world.leave(this);
        account = a.name;
        player = a.player;
        Session old = world.enter(this);
        if (old != null) {
            log("replaces #" + old.id + " for " + a.name);
            old.close();
        }
        Player p = player;
        p.hp = -1; // whole, as the client enters the world (applyServerConfig fills HP and MP)
        p.mp = -1;
        Reply r = new Reply(3007)
                .putInt(30, p.mapId)
                .putInt(217, Atlas.RESOURCE_VERSION)
                .putInt(21, p.gender)
                .putInt(6, p.race)
                .putString(4, p.name)
                .putInt(110, p.pk)
                .putInt(109, p.crime)
                .putInt(144, p.wins)
                .putInt(145, p.losses);
        for (java.util.Map.Entry<Integer, Integer> s : p.stats.entrySet()) {
            r.putInt(s.getKey(), s.getValue());
        }
        r.putInt(189, p.level)
                .putInt(164, p.gold)
                .putInt(165, p.exp)
                .putInt(166, p.level * 100) // the experience the next level needs, as the battles count it
                .putInt(161, p.level);
        synchronized (p) {
            r.putByteArrays(95, Cards.records(p.bag));
        }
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

    /**
     * Most requests carry the hero's cell (132, 133; 255 = no hero): a new one is remembered, and
     * everyone on the map gets its players (551), as the world screen draws them.
     */
    private boolean moved(Request req) {
        Player p = player;
        int x = req.fields.getIntOrDefault(132, 255);
        int y = req.fields.getIntOrDefault(133, 255);
        if (p == null || x == 255 || y == 255 || x == p.x && y == p.y) {
            return false;
        }
        p.x = x;
        p.y = y;
        world.sendPresence(p.mapId);
        return true;
    }

    /** requestFriendList(me) -> 4501: 192 the friends' names, 214 a flag each (1 = in the game). */
    private void friendList(Request req) throws IOException {
        String[] names = world.friendsOf(player);
        int[] online = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            online[i] = world.find(names[i]) != null ? 1 : 0;
        }
        send(new Reply(4501).putStrings(192, names).putInts(214, online));
    }

    /** viewFriendCard(name) -> 4503: 193 the friend's card text (confirming it opens the card, 801). */
    private void viewFriendCard(Request req) throws IOException {
        String name = req.text(4);
        Player f = world.player(name);
        String text;
        if (f == null) {
            text = "没有" + name + "这个玩家";
        } else {
            text = name + "的留言:\n" + (f.cardText.length() > 0 ? f.cardText : "无");
        }
        send(new Reply(4503).putString(193, text));
    }

    /** The role names by race * 2 + gender, as the character card shows them. */
    private static final String[] ROLES = {"紫霞", "至尊宝", "小龙女", "二郎神", "铁扇公主", "牛魔王"};

    /** requestFriendCard(name) -> 4505: 193 the whole card of that player (screen 801). */
    private void friendCard(Request req) throws IOException {
        String name = req.text(4);
        Player f = world.player(name);
        String text;
        if (f == null) {
            text = "没有" + name + "这个玩家";
        } else {
            text = "名字: " + f.name + "\n"
                    + "角色: " + ROLES[(f.race * 2 + f.gender) % ROLES.length] + "\n"
                    + "等级: " + f.level + "级\n"
                    + "状态: " + (world.find(name) != null ? "在线" : "离线") + "\n"
                    + "电话: " + (f.phoneHidden == 1 ? "保密" : "公开") + "\n"
                    + "留言: " + (f.cardText.length() > 0 ? f.cardText : "无");
        }
        send(new Reply(4505).putString(193, text));
    }

    /** removeFriend(name): takes the name off this player's list (not the other way). No reply. */
    private void removeFriend(Request req) {
        if (!world.unfriend(player, req.text(4))) {
            log("   (" + req.text(4) + " was not a friend)");
        }
    }

    /** setCardInfo(text, hidden): the own card's text (198) and phone privacy (199). No reply. */
    private void setCardInfo(Request req) {
        player.cardText = req.text(198);
        player.phoneHidden = req.fields.getInt(199) == 1 ? 1 : 0;
    }

    /** requestChatLog(me) -> 4511: 197 the messages relayed to and from this player. */
    private void chatLog(Request req) throws IOException {
        String log = world.chatLogOf(player);
        send(new Reply(4511).putString(197, log != null ? log : "没有聊天记录"));
    }

    /**
     * requestCardExchange(me, peer, x, y): the peer, when in the game, gets 4513 (202 the asker) and
     * answers with answerCardExchange; otherwise the asker gets 4515 at once.
     */
    private void requestCardExchange(Request req) throws IOException {
        String peerName = req.text(202);
        Session peer = world.find(peerName);
        if (peer == null || peer == this) {
            send(new Reply(4515).putString(200, peerName + "不在游戏中"));
            return;
        }
        world.askCardExchange(player.name, peerName);
        peer.send(new Reply(4513).putString(202, player.name));
    }

    /**
     * answerCardExchange(177): 0 from the asker withdraws its request (the peer gets 4515); from
     * the player asked, 1 accept (each goes on the other's friend list, both get 4515), 0 refuse or
     * 2 busy (the asker gets 4515). The busy answer comes from a client with its own exchange
     * screen up, perhaps its own request: only 0 may withdraw.
     */
    private void answerCardExchange(Request req) throws IOException {
        int answer = req.fields.getInt(177);
        String asked = answer == 0 ? world.withdrawCardExchange(player.name) : null;
        if (asked != null) {
            Session peer = world.find(asked);
            if (peer != null) {
                peer.send(new Reply(4515).putString(200, player.name + "取消了交换名片"));
            }
            return;
        }
        String askerName = world.answerCardExchange(player.name);
        Session asker = askerName == null ? null : world.find(askerName);
        if (asker == null) {
            log("   (no card exchange pending)");
            return;
        }
        if (answer == 1) {
            world.befriend(asker.player(), player);
            asker.send(new Reply(4515).putString(200, player.name + "同意与您交换名片,已加为好友"));
            send(new Reply(4515).putString(200, "您与" + askerName + "交换了名片,已加为好友"));
        } else if (answer == 2) {
            asker.send(new Reply(4515).putString(200, player.name + "正忙,请稍后再试"));
        } else {
            asker.send(new Reply(4515).putString(200, player.name + "拒绝与您交换名片"));
        }
    }

    /**
     * sendMessage(to, text, x, y): the addressee, when in the game, gets it as 602 (4 the sender,
     * 31 the text) in its inbox; otherwise the sender gets a system message (604) saying it was not
     * delivered. The client awaits no reply either way.
     */
    private void sendMessage(Request req) throws IOException {
        String to = req.text(4).trim();
        String text = req.text(31);
        Session peer = world.find(to);
        if (peer == null) {
            send(new Reply(604).putString(4, "系统").putString(31,
                    (world.player(to) == null ? "没有" + to + "这个玩家" : to + "不在游戏中") + ",消息没有送达。"));
            return;
        }
        peer.send(new Reply(602).putString(4, player.name).putString(31, text));
        world.recordChat(player.name, to, text);
    }

    /**
     * chatRoom(key, serial) -> 2008: 23 the room's lines after serial, 157 the newest serial. The
     * public room holds the shouts, less the asker's own (its client added them as it shouted);
     * other rooms (the chat script command's) have no lines here.
     */
    private void chatRoom(Request req) throws IOException {
        int serial = req.fields.getInt(157);
        if ("public".equals(req.text(158))) {
            send(new Reply(2008).putStrings(23, world.publicLinesAfter(serial, player.name)).putInt(157, world.publicSerial()));
        } else {
            send(new Reply(2008).putStrings(23, new String[0]).putInt(157, serial));
        }
    }

    /**
     * shout(text, x, y): "name:text" goes to the public chat of every other player present as 2006
     * (154 the line, 156 colour 0, 157 its serial); the shouter's client adds it to its own, and
     * checks the shout's limits itself.
     */
    private void shout(Request req) {
        String text = req.text(31).trim();
        Player p = player;
        if (p == null || text.length() == 0) {
            return;
        }
        String line = p.name + ":" + text;
        int serial = world.addPublicLine(line);
        world.recordChat(p.name, null, text);
        for (Session s : world.present()) {
            if (s != this) {
                try {
                    s.send(new Reply(2006).putString(154, line).putInt(156, 0).putInt(157, serial));
                } catch (IOException e) {
                    s.log("   (shout not delivered: " + e + ")");
                }
            }
        }
    }

    /**
     * enterMap(map id): the player is on that map now. The players left behind get the new list
     * (551), and the client is asked for its cell (455, answered by moveTo), after which everyone
     * on the new map gets the list.
     */
    private void enterMap(Request req) throws IOException {
        Player p = player;
        if (p == null) {
            return;
        }
        int old = p.mapId;
        p.mapId = req.fields.getInt(30);
        if (old != p.mapId) {
            world.sendPresence(old);
        }
        send(new Reply(455));
    }

    /** requestMapInfo(scene) -> 707: 79 the scene, 174 the size of its archive (0: none here). */
    private void mapInfo(Request req) throws IOException {
        int scene = req.fields.getInt(79);
        byte[] archive = Scenes.archive(scene);
        send(new Reply(707).putInt(79, scene).putInt(174, archive == null ? 0 : archive.length));
    }

    /**
     * requestMapDownload(scene) -> 701: 79 the scene, 80 its archive; without 80 (a scene this
     * server does not have) the client says the map is not open.
     */
    private void mapDownload(Request req) throws IOException {
        int scene = req.fields.getInt(79);
        send(new Reply(701).putInt(79, scene).putBytes(80, Scenes.archive(scene)));
    }

    /**
     * transport(map id, index) -> Atlas.transport's answer; a transport made (552) comes after
     * 1604 with the gold left (9), since the client reads no gold in 552.
     */
    private void transport(Request req) throws IOException {
        Reply r = Atlas.transport(player, req.fields.getInt(30), req.fields.getInt(240));
        if (r.code() == 552) {
            send(new Reply(1604).putInt(9, player.gold));
        }
        send(r);
    }

    /** rmsTemp(index, value): a script's saved variable. No reply. */
    private void rmsTemp(Request req) {
        if (player != null) {
            player.rmsTemp.put(req.fields.getInt(151), req.fields.getInt(152));
        }
    }

    /** stats(hp, mp, gold, exp, crime): what a script changed; -1 leaves a value. No reply. */
    private void stats(Request req) {
        Player p = player;
        if (p == null) {
            return;
        }
        int[] keys = {20, 21, 9, 12, 109};
        for (int key : keys) {
            int v = req.fields.getInt(key);
            if (v == -1) {
                continue;
            }
            if (key == 9) {
                p.gold = v;
            } else if (key == 12) {
                p.exp = v;
            } else if (key == 20) {
                p.hp = v;
            } else if (key == 21) {
                p.mp = v;
            } else {
                p.crime = v;
            }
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
        try {
            Trades.left(world, this, "对方已经离开,交易取消");
        } catch (IOException ignored) {
            // the other side's connection is gone too
        }
        world.leave(this);
        if (player != null) {
            world.withdrawCardExchange(player.name); // a card exchange asked or asked of it ends too
            world.answerCardExchange(player.name);
            world.sendPresence(player.mapId);
        }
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
