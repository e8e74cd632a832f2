package unnamed;

/**
 * The static request builders. Each builds one PacketWriter packet whose field 1 is its own
 * request code (the constant named after the builder), with its arguments as fields, and returns
 * the finished bytes.
 */
public final class Messages {
    /** The area list; answered by 3001. */
    public static final int SERVER_LIST = 3000;
    /** The account login (name, password); answered by 3004, or 3003 when refused. */
    public static final int BUILD_LOGIN = 3002;
    /** The server login (name, password, server id, result, scene ids); answered by 3007, 3006 or 3008. */
    public static final int BUILD_LOGIN_SERVER = 3005;
    /** The result of 3008's page check, with the account; no reply. */
    public static final int SAVE_ACCOUNT = 3009;
    /** A new account (name, password); answered by 201, or 202 with the refusal text in 96. */
    public static final int REGISTER = 200;
    /** A shop's stock (shop id); answered by 651. */
    public static final int REQUEST_STOCK = 650;
    /** A purchase (card type, amount); answered by 853. */
    public static final int BUY_CARDS = 850;
    /** A sale (card type, amount, unit price); answered by 852. */
    public static final int SELL_CARDS = 851;
    /** A card used from the bag (card type, tile x, y); no reply. */
    public static final int USE_CARD = 854;
    /** Cards thrown away from the bag (card type, amount, tile x, y); no reply. */
    public static final int FOR_DISCARD = 855;
    /** A deposit into the store (card type, amount); answered by 513. */
    public static final int STORE_CARD = 510;
    /** A withdrawal from the store (card type, amount); answered by 514. */
    public static final int WITHDRAW_CARD = 511;
    /** The store's list; answered by 516. */
    public static final int REQUEST_CARDS = 515;
    /** Fusing two cards (the two card types); answered by 903. */
    public static final int FUSE = 902;

    public static final byte[] serverList() {
        PacketWriter w = new PacketWriter();
        w.writeShortField(1, SERVER_LIST);
        return w.toBytes();
    }

    /**
     * Fields: 4 name, 5 password.
     */
    public static final byte[] buildLogin(String userName, String password) {
        PacketWriter w = new PacketWriter();
        w.writeShortField(1, BUILD_LOGIN);
        w.writeUtf8String(4, userName);
        w.writeUtf8String(5, password);
        return w.toBytes();
    }

    /**
     * Fields: 4 name, 5 password, 172 server id, 220 the stored result (if any), 215 the cached
     * scene ids (if any).
     */
    public static final byte[] buildLogin(String userName, String password, int serverId, byte[] result, int[] sceneIds) {
        PacketWriter w = new PacketWriter();
        w.writeShortField(1, BUILD_LOGIN_SERVER);
        w.writeUtf8String(4, userName);
        w.writeUtf8String(5, password);
        w.writeIntField(172, serverId);
        w.writeBytes(220, result);
        if (sceneIds != null) {
            w.writeShortArray(215, sceneIds);
        }
        return w.toBytes();
    }

    /**
     * Fields: 223 the check result (1 passed, 0 not), 4 name, 5 password, 215 the cached scene ids
     * (if any).
     */
    public static final byte[] saveAccount(int ok, String userName, String password, int[] sceneIds) {
        PacketWriter w = new PacketWriter();
        w.writeShortField(1, SAVE_ACCOUNT);
        w.writeByteField(223, ok);
        w.writeUtf8String(4, userName);
        w.writeUtf8String(5, password);
        if (sceneIds != null) {
            w.writeShortArray(215, sceneIds);
        }
        return w.toBytes();
    }

    /**
     * Fields: 4 name, 5 password.
     */
    public static final byte[] register(String userName, String password) {
        PacketWriter w = new PacketWriter();
        w.writeShortField(1, REGISTER);
        w.writeUtf8String(4, userName);
        w.writeUtf8String(5, password);
        return w.toBytes();
    }

    /**
     * Fields: 100 shop id.
     */
    public static final byte[] requestStock(int shopId) {
        PacketWriter w = new PacketWriter();
        w.writeShortField(1, REQUEST_STOCK);
        w.writeIntField(100, shopId);
        return w.toBytes();
    }

    /**
     * Fields: 27 card type, 75 amount.
     */
    public static final byte[] buyCards(int type, int amount) {
        PacketWriter w = new PacketWriter();
        w.writeShortField(1, BUY_CARDS);
        w.writeIntField(27, type);
        w.writeIntField(75, amount);
        return w.toBytes();
    }

    /**
     * Fields: 27 card type, 75 amount, 91 unit price.
     */
    public static final byte[] sellCards(int type, int amount, int price) {
        PacketWriter w = new PacketWriter();
        w.writeShortField(1, SELL_CARDS);
        w.writeIntField(27, type);
        w.writeIntField(75, amount);
        w.writeIntField(91, price);
        return w.toBytes();
    }

    /**
     * Fields: 27 card type, 132 tile x, 133 tile y.
     */
    public static final byte[] useCard(int type, int x, int y) {
        PacketWriter w = new PacketWriter();
        w.writeShortField(1, USE_CARD);
        w.writeIntField(27, type);
        w.writeIntField(132, x);
        w.writeIntField(133, y);
        return w.toBytes();
    }

    /**
     * Fields: 27 card type, 75 amount, 132 tile x, 133 tile y.
     */
    public static final byte[] forDiscard(int type, int amount, int x, int y) {
        PacketWriter w = new PacketWriter();
        w.writeShortField(1, FOR_DISCARD);
        w.writeIntField(27, type);
        w.writeIntField(75, amount);
        w.writeIntField(132, x);
        w.writeIntField(133, y);
        return w.toBytes();
    }

    /**
     * Fields: 27 card type, 75 amount.
     */
    public static final byte[] storeCard(int type, int amount) {
        PacketWriter w = new PacketWriter();
        w.writeShortField(1, STORE_CARD);
        w.writeIntField(27, type);
        w.writeIntField(75, amount);
        return w.toBytes();
    }

    /**
     * Fields: 27 card type, 75 amount.
     */
    public static final byte[] withdrawCard(int type, int amount) {
        PacketWriter w = new PacketWriter();
        w.writeShortField(1, WITHDRAW_CARD);
        w.writeIntField(27, type);
        w.writeIntField(75, amount);
        return w.toBytes();
    }

    public static final byte[] requestCards() {
        PacketWriter w = new PacketWriter();
        w.writeShortField(1, REQUEST_CARDS);
        return w.toBytes();
    }

    /**
     * Fields: 97 and 98 the two card types.
     */
    public static final byte[] fuse(int typeA, int typeB) {
        PacketWriter w = new PacketWriter();
        w.writeShortField(1, FUSE);
        w.writeIntField(97, typeA);
        w.writeIntField(98, typeB);
        return w.toBytes();
    }

    /** The keepalive: the hero's cell (x, y), or 255, 255 without a hero; no reply needed. */
    public static final int POSITION_UPDATE = 452;
    /** The answer to the server's position poll 455: the hero's cell. */
    public static final int MOVE_TO = 456;
    /** The answer to the server's ping 405. */
    public static final int ACKNOWLEDGE = 406;
    /** A challenge (1551) refused: 4 the challenger, 190 the reason (1 busy, 2 elsewhere, 3 no fights here). */
    public static final int CHAT_RESULT = 1552;
    /** A challenge (1551) taken: 4 the challenger; the battle follows on screen 10. */
    public static final int CHAT_AT = 1553;
    /** A duel asked of the named player; the server sends 1551 to that player. */
    public static final int ATTACK_PLAYER = 1550;
    /** A map battle (encounter or script fight) begins: 99 the battle id; answered by 1001. */
    public static final int START_BATTLE = 1000;

    /**
     * Fields: 132 x, 133 y.
     */
    public static final byte[] positionUpdate(int x, int y) {
        PacketWriter w = new PacketWriter();
        w.writeShortField(1, POSITION_UPDATE);
        w.writeShortField(132, x);
        w.writeShortField(133, y);
        return w.toBytes();
    }

    /**
     * Fields: 132 x, 133 y.
     */
    public static final byte[] moveTo(int x, int y) {
        PacketWriter w = new PacketWriter();
        w.writeShortField(1, MOVE_TO);
        w.writeShortField(132, x);
        w.writeShortField(133, y);
        return w.toBytes();
    }

    public static final byte[] acknowledge() {
        PacketWriter w = new PacketWriter();
        w.writeShortField(1, ACKNOWLEDGE);
        return w.toBytes();
    }

    /**
     * Fields: 4 the challenger, 190 the reason, 132 x, 133 y.
     */
    public static final byte[] chatResult(String name, int reason, int x, int y) {
        PacketWriter w = new PacketWriter();
        w.writeShortField(1, CHAT_RESULT);
        w.writeUtf8String(4, name);
        w.writeByteField(190, reason);
        w.writeShortField(132, x);
        w.writeShortField(133, y);
        return w.toBytes();
    }

    /**
     * Fields: 4 the challenger, 132 x, 133 y.
     */
    public static final byte[] chatAt(String name, int x, int y) {
        PacketWriter w = new PacketWriter();
        w.writeShortField(1, CHAT_AT);
        w.writeUtf8String(4, name);
        w.writeShortField(132, x);
        w.writeShortField(133, y);
        return w.toBytes();
    }

    /**
     * Fields: 4 the player challenged, 132 x, 133 y.
     */
    public static final byte[] attackPlayer(String name, int x, int y) {
        PacketWriter w = new PacketWriter();
        w.writeShortField(1, ATTACK_PLAYER);
        w.writeUtf8String(4, name);
        w.writeShortField(132, x);
        w.writeShortField(133, y);
        return w.toBytes();
    }

    /**
     * Fields: 99 the battle id.
     */
    public static final byte[] startBattle(int battleId) {
        PacketWriter w = new PacketWriter();
        w.writeShortField(1, START_BATTLE);
        w.writeIntField(99, battleId);
        return w.toBytes();
    }

    /** Asking another player to trade (4 me, 175 the peer, 132 x, 133 y); the peer gets 4009, the asker 4001. */
    public static final int REQUEST_TRADE = 4000;
    /** The answer to 4009 (177: 1 accept, 0 refuse, 2 busy; 132 x, 133 y); the asker gets 4001. */
    public static final int REPLY_TRADE = 4002;
    /** Leaving the trade; the other side gets 4008. */
    public static final int CANCEL_TRADE = 4003;
    /** Confirming the trade (179 my gold, 186 the peer's gold, 185 my card types, 187 the peer's); the other side gets 4011, both 4005. */
    public static final int SUBMIT_TRADE = 4004;
    /** The own offer changed (179 gold, 185 card types); the other side gets 4007. */
    public static final int UPDATE_OFFER = 4006;
    /** The friend list (4 me); answered by 4501. */
    public static final int REQUEST_FRIEND_LIST = 4500;
    /** A friend's card text (4 the friend); answered by 4503. */
    public static final int VIEW_FRIEND_CARD = 4502;
    /** A friend's card screen 801 (4 the friend); answered by 4505. */
    public static final int REQUEST_FRIEND_CARD = 4504;
    /** Deleting a friend (4 the friend); no reply. */
    public static final int REMOVE_FRIEND = 4506;
    /** The own card (198 the text, 199 phone hidden 1 or 0); no reply. */
    public static final int SET_CARD_INFO = 4508;
    /** The chat log (4 me); answered by 4511. */
    public static final int REQUEST_CHAT_LOG = 4510;
    /** Asking a player to exchange cards (4 me, 202 the peer, 132 x, 133 y); the peer gets 4513. */
    public static final int REQUEST_CARD_EXCHANGE = 4512;
    /** The answer to 4513, or the asker's withdrawal (177: 1 accept, 0 refuse, 2 busy); 4515 follows an accept. */
    public static final int ANSWER_CARD_EXCHANGE = 4514;

    public static final byte[] requestTrade(String me, String peer, int x, int y) {
        PacketWriter w = new PacketWriter();
        w.writeShortField(1, REQUEST_TRADE);
        w.writeUtf8String(4, me);
        w.writeUtf8String(175, peer);
        w.writeShortField(132, x);
        w.writeShortField(133, y);
        return w.toBytes();
    }

    public static final byte[] replyTrade(int answer, int x, int y) {
        PacketWriter w = new PacketWriter();
        w.writeShortField(1, REPLY_TRADE);
        w.writeByteField(177, answer);
        w.writeShortField(132, x);
        w.writeShortField(133, y);
        return w.toBytes();
    }

    public static final byte[] cancelTrade() {
        PacketWriter w = new PacketWriter();
        w.writeShortField(1, CANCEL_TRADE);
        return w.toBytes();
    }

    /** Card types travel as shorts: writeIntArray keeps 8 bits. A null array is left out. */
    public static final byte[] submitTrade(int myGold, int peerGold, int[] myTypes, int[] peerTypes) {
        PacketWriter w = new PacketWriter();
        w.writeShortField(1, SUBMIT_TRADE);
        w.writeIntField(179, myGold);
        w.writeIntField(186, peerGold);
        if (myTypes != null) w.writeShortArray(185, myTypes);
        if (peerTypes != null) w.writeShortArray(187, peerTypes);
        return w.toBytes();
    }

    public static final byte[] updateOffer(int gold, int[] types) {
        PacketWriter w = new PacketWriter();
        w.writeShortField(1, UPDATE_OFFER);
        w.writeIntField(179, gold);
        if (types != null) w.writeShortArray(185, types);
        return w.toBytes();
    }

    public static final byte[] requestFriendList(String me) {
        return nameRequest(REQUEST_FRIEND_LIST, me);
    }

    public static final byte[] viewFriendCard(String friend) {
        return nameRequest(VIEW_FRIEND_CARD, friend);
    }

    public static final byte[] requestFriendCard(String friend) {
        return nameRequest(REQUEST_FRIEND_CARD, friend);
    }

    public static final byte[] removeFriend(String friend) {
        return nameRequest(REMOVE_FRIEND, friend);
    }

    public static final byte[] requestChatLog(String me) {
        return nameRequest(REQUEST_CHAT_LOG, me);
    }

    private static byte[] nameRequest(int code, String name) {
        PacketWriter w = new PacketWriter();
        w.writeShortField(1, code);
        w.writeUtf8String(4, name);
        return w.toBytes();
    }

    public static final byte[] setCardInfo(String text, int phoneHidden) {
        PacketWriter w = new PacketWriter();
        w.writeShortField(1, SET_CARD_INFO);
        w.writeUtf8String(198, text);
        w.writeByteField(199, phoneHidden);
        return w.toBytes();
    }

    public static final byte[] requestCardExchange(String me, String peer, int x, int y) {
        PacketWriter w = new PacketWriter();
        w.writeShortField(1, REQUEST_CARD_EXCHANGE);
        w.writeUtf8String(4, me);
        w.writeUtf8String(202, peer);
        w.writeShortField(132, x);
        w.writeShortField(133, y);
        return w.toBytes();
    }

    public static final byte[] answerCardExchange(int answer) {
        PacketWriter w = new PacketWriter();
        w.writeShortField(1, ANSWER_CARD_EXCHANGE);
        w.writeByteField(177, answer);
        return w.toBytes();
    }

    /** A search for a player by name; answered by 451 (23 names, 122 class, 125 pk, 134 status; no names: not online). */
    public static final int SEARCH_PLAYER = 450;
    /** A look at one player; answered by 453 (the profile) or 454 (4 the name: offline). */
    public static final int QUERY_PLAYER = 457;
    /** The players on the hero's map; answered by 551 with 129 = 1 and 30 = the map id. */
    public static final int LIST_NEARBY_PLAYERS = 550;
    /** A private message to the named player, who gets it as 602 (4 the sender, 31 the text); no reply. */
    public static final int SEND_MESSAGE = 601;
    /** A shout to the public chat; no reply. */
    public static final int SHOUT = 603;
    /** A voice call asked of the named player, who gets it as 610 (226 the caller); answered by 611-613. */
    public static final int REQUEST_VOICE = 614;
    /** A voice call from the named player taken; both then get 611 (229 the number to dial, 227 a text). */
    public static final int ACCEPT_VOICE = 615;
    /** A voice call ended or refused: 191 the reason (1 refused or ended, 2 cancelled, 3 busy). */
    public static final int VOICE_RESULT = 616;

    /**
     * Fields: 4 the name, 132 x, 133 y.
     */
    public static final byte[] searchPlayer(String name, int x, int y) {
        PacketWriter w = new PacketWriter();
        w.writeShortField(1, SEARCH_PLAYER);
        w.writeUtf8String(4, name);
        w.writeShortField(132, x);
        w.writeShortField(133, y);
        return w.toBytes();
    }

    /**
     * Fields: 4 the name, 132 x, 133 y.
     */
    public static final byte[] queryPlayer(String name, int x, int y) {
        PacketWriter w = new PacketWriter();
        w.writeShortField(1, QUERY_PLAYER);
        w.writeUtf8String(4, name);
        w.writeShortField(132, x);
        w.writeShortField(133, y);
        return w.toBytes();
    }

    /**
     * Fields: 2 the hero's id, 212 the request number, 132 x, 133 y.
     */
    public static final byte[] listNearbyPlayers(int playerId, int seq, int x, int y) {
        PacketWriter w = new PacketWriter();
        w.writeShortField(1, LIST_NEARBY_PLAYERS);
        w.writeIntField(2, playerId);
        w.writeIntField(212, seq);
        w.writeShortField(132, x);
        w.writeShortField(133, y);
        return w.toBytes();
    }

    /**
     * Fields: 4 the addressee, 31 the text, 132 x, 133 y.
     */
    public static final byte[] sendMessage(String to, String text, int x, int y) {
        PacketWriter w = new PacketWriter();
        w.writeShortField(1, SEND_MESSAGE);
        w.writeUtf8String(4, to);
        w.writeUtf8String(31, text);
        w.writeShortField(132, x);
        w.writeShortField(133, y);
        return w.toBytes();
    }

    /**
     * Fields: 31 the text, 132 x, 133 y.
     */
    public static final byte[] shout(String text, int x, int y) {
        PacketWriter w = new PacketWriter();
        w.writeShortField(1, SHOUT);
        w.writeUtf8String(31, text);
        w.writeShortField(132, x);
        w.writeShortField(133, y);
        return w.toBytes();
    }

    /**
     * Fields: 4 the player called.
     */
    public static final byte[] requestVoice(String peer) {
        PacketWriter w = new PacketWriter();
        w.writeShortField(1, REQUEST_VOICE);
        w.writeUtf8String(4, peer);
        return w.toBytes();
    }

    /**
     * Fields: 4 the caller.
     */
    public static final byte[] acceptVoice(String peer) {
        PacketWriter w = new PacketWriter();
        w.writeShortField(1, ACCEPT_VOICE);
        w.writeUtf8String(4, peer);
        return w.toBytes();
    }

    /**
     * Fields: 4 the other player, 191 the reason.
     */
    public static final byte[] voiceResult(String peer, int reason) {
        PacketWriter w = new PacketWriter();
        w.writeShortField(1, VOICE_RESULT);
        w.writeUtf8String(4, peer);
        w.writeByteField(191, reason);
        return w.toBytes();
    }

    /** The world screen entered a map (map id); no reply is awaited (the server may send 551). */
    public static final int ENTER_MAP = 554;
    /** A script changed rmstemp<n> (index, value); no reply. */
    public static final int RMS_TEMP = 1606;
    /** A script changed the hero's stats (hp, mp, gold, exp, crime; -1 unchanged); no reply. */
    public static final int STATS = 1006;
    /** A chat room's lines after a serial (room key, serial); answered by 2008. */
    public static final int CHAT_ROOM = 2007;

    /**
     * Fields: 30 map id.
     */
    public static final byte[] enterMap(int mapId) {
        PacketWriter w = new PacketWriter();
        w.writeShortField(1, ENTER_MAP);
        w.writeIntField(30, mapId);
        return w.toBytes();
    }

    /**
     * Fields: 151 index, 152 value (the keys of the server's own 1605).
     */
    public static final byte[] rmsTemp(int index, int value) {
        PacketWriter w = new PacketWriter();
        w.writeShortField(1, RMS_TEMP);
        w.writeIntField(151, index);
        w.writeIntField(152, value);
        return w.toBytes();
    }

    /**
     * Fields: 20 hp, 21 mp, 9 gold, 12 exp, 109 crime; -1 leaves a value as it is.
     */
    public static final byte[] stats(int hp, int mp, int gold, int exp, int crime) {
        PacketWriter w = new PacketWriter();
        w.writeShortField(1, STATS);
        w.writeIntField(20, hp);
        w.writeIntField(21, mp);
        w.writeIntField(9, gold);
        w.writeIntField(12, exp);
        w.writeIntField(109, crime);
        return w.toBytes();
    }

    /**
     * Fields: 158 room key, 157 serial of the last line the client holds.
     */
    public static final byte[] chatRoom(String key, int serial) {
        PacketWriter w = new PacketWriter();
        w.writeShortField(1, CHAT_ROOM);
        w.writeUtf8String(158, key);
        w.writeIntField(157, serial);
        return w.toBytes();
    }

    /** A map archive's info (scene id); answered by 707 (79 scene id, 174 size). */
    public static final int REQUEST_MAP_INFO = 706;
    /** A map archive (scene id); answered by 701 (79 scene id, 80 the archive). */
    public static final int REQUEST_MAP_DOWNLOAD = 700;
    /** The world map's nodes (current map id); answered by 4601. */
    public static final int REQUEST_WORLD_MAP = 4600;
    /** One area of the world map (node id); answered by 4603. */
    public static final int REQUEST_AREA_MAP = 4602;

    /**
     * Fields: 79 scene id.
     */
    public static final byte[] requestMapInfo(int sceneId) {
        PacketWriter w = new PacketWriter();
        w.writeShortField(1, REQUEST_MAP_INFO);
        w.writeIntField(79, sceneId);
        return w.toBytes();
    }

    /**
     * Fields: 79 scene id.
     */
    public static final byte[] requestMapDownload(int sceneId) {
        PacketWriter w = new PacketWriter();
        w.writeShortField(1, REQUEST_MAP_DOWNLOAD);
        w.writeIntField(79, sceneId);
        return w.toBytes();
    }

    /**
     * Fields: 30 map id.
     */
    public static final byte[] requestWorldMap(int mapId) {
        PacketWriter w = new PacketWriter();
        w.writeShortField(1, REQUEST_WORLD_MAP);
        w.writeIntField(30, mapId);
        return w.toBytes();
    }

    /**
     * Fields: 205 node id.
     */
    public static final byte[] requestAreaMap(int nodeId) {
        PacketWriter w = new PacketWriter();
        w.writeShortField(1, REQUEST_AREA_MAP);
        w.writeIntField(205, nodeId);
        return w.toBytes();
    }

    /** The player's quests; answered by 501 (237 quest ids, 169 names). */
    public static final int REQUEST_QUESTS = 500;
    /** One quest's text (238 quest id); answered by 503 (238, 4 name, 96 text). */
    public static final int REQUEST_QUEST = 502;
    /** Gives up a quest (238 quest id); answered by 505 (152 result, 96 text). */
    public static final int ABANDON_QUEST = 504;
    /** The player's skills; answered by 4701 (169 names, 189 levels, 96 texts). */
    public static final int REQUEST_SKILLS = 4700;
    /** An NPC service of a script's wait_response (239 key, 96 the whole argument); answered by 661. */
    public static final int WAIT_RESPONSE = 660;
    /** The transport list; answered by 703 (169 names, 30 map ids, 240 indexes, 164 prices). */
    public static final int REQUEST_TRANS_LIST = 702;
    /** A transport (30 map id, 240 index); answered by 552 (the move) or 705 (96 the refusal). */
    public static final int TRANSPORT = 704;
    /** The resource bundle (217 the version the client has); answered by 3011. */
    public static final int REQUEST_RESOURCES = 3010;

    public static final byte[] requestQuests() {
        PacketWriter w = new PacketWriter();
        w.writeShortField(1, REQUEST_QUESTS);
        return w.toBytes();
    }

    public static final byte[] requestQuest(int questId) {
        PacketWriter w = new PacketWriter();
        w.writeShortField(1, REQUEST_QUEST);
        w.writeIntField(238, questId);
        return w.toBytes();
    }

    public static final byte[] abandonQuest(int questId) {
        PacketWriter w = new PacketWriter();
        w.writeShortField(1, ABANDON_QUEST);
        w.writeIntField(238, questId);
        return w.toBytes();
    }

    public static final byte[] requestSkills() {
        PacketWriter w = new PacketWriter();
        w.writeShortField(1, REQUEST_SKILLS);
        return w.toBytes();
    }

    public static final byte[] waitResponse(String key, String text) {
        PacketWriter w = new PacketWriter();
        w.writeShortField(1, WAIT_RESPONSE);
        w.writeUtf8String(239, key);
        w.writeUtf8String(96, text);
        return w.toBytes();
    }

    public static final byte[] requestTransList() {
        PacketWriter w = new PacketWriter();
        w.writeShortField(1, REQUEST_TRANS_LIST);
        return w.toBytes();
    }

    public static final byte[] transport(int mapId, int index) {
        PacketWriter w = new PacketWriter();
        w.writeShortField(1, TRANSPORT);
        w.writeIntField(30, mapId);
        w.writeIntField(240, index);
        return w.toBytes();
    }

    public static final byte[] requestResources(int version) {
        PacketWriter w = new PacketWriter();
        w.writeShortField(1, REQUEST_RESOURCES);
        w.writeIntField(217, version);
        return w.toBytes();
    }
}
