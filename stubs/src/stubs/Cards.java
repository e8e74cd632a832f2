package stubs;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The cards of the stand-in server (see GameServer): a small catalogue of card types, the shops'
 * stock, the fusion recipes, and the rules of the bag (Player.bag), the gold and the store
 * (Player.store). Each method takes one request's arguments, changes the player and returns the
 * reply the client waits for. Not the real server's cards or rules.
 *
 * A card travels as a record in the tag/value form unnamed.RenderUtil.parseCard reads: per
 * field one tag byte, then the value (one byte, two bytes big-endian, or for the texts a u16
 * length and the UTF-8 bytes). See {@link #record}.
 *
 * The bag follows the client's Hero: at most 10 stacks of at most 9 cards of one type.
 */
final class Cards {
    private Cards() {
    }

    /** One card type. */
    static final class Type {
        final int type;
        final String title;
        final String text;
        /** 651 key 93: the kind shown in the shop's list. */
        final String label;
        /** 651 key 91: what the shop asks for one; 0 = not sold. */
        final int price;
        /** Tag 27 (one byte): the worth; the shop pays a quarter of it. */
        final int value;
        int level = 1, element, cost, useLimit, usage, flags;
        int restoreHp, restoreMana, addStrength, addDefense, addIntellect, addMaxHp, addMaxMana;

        Type(int type, String title, String text, String label, int price, int value) {
            this.type = type;
            this.title = title;
            this.text = text;
            this.label = label;
            this.price = price;
            this.value = value;
        }
    }

    /** The catalogue, by type number. */
    static final Map<Integer, Type> TYPES = new java.util.TreeMap<>();

    private static Type add(Type t) {
        TYPES.put(t.type, t);
        return t;
    }

    static {
        Type t;
        // Restores HP and mana, used up by one use, anywhere.
        t = add(new Type(1, "回春", "恢复气血50点、念力20点。", "恢复", 30, 40));
        t.element = 2; t.useLimit = 1; t.usage = 3; t.flags = 1; t.restoreHp = 50; t.restoreMana = 20;
        // Raises strength for good; costs mana; outside battle only.
        t = add(new Type(2, "神力", "永久提高力量2点。", "增益", 100, 120));
        t.element = 1; t.cost = 10; t.useLimit = 1; t.usage = 1; t.flags = 4; t.addStrength = 2;
        // Fusion material only.
        t = add(new Type(3, "火灵", "火属性的融合材料。", "材料", 15, 20));
        t.element = 4;
        t = add(new Type(4, "水灵", "水属性的融合材料。", "材料", 15, 20));
        t.element = 3;
        // The product of 火灵 + 水灵; not sold.
        t = add(new Type(5, "云蒸", "永久提高念力上限10点、防御1点。", "增益", 0, 200));
        t.level = 2; t.element = 5; t.useLimit = 1; t.usage = 1; t.flags = 4; t.addMaxMana = 10; t.addDefense = 1;
        // Transfer card: the client runs "transfer 1,101" with it.
        t = add(new Type(7, "回城", "传送回到城中。", "传送", 50, 60));
        t.cost = 5; t.useLimit = 1; t.usage = 1; t.flags = 8;
    }

    /** The stock of a shop id: shop 2 sells fusion materials only; every other id the lot. */
    static int[] stock(int shopId) {
        return shopId == 2 ? new int[] {3, 4} : new int[] {1, 2, 3, 4, 7};
    }

    /** The product of fusing a and b (either order), or 0 when they make nothing. */
    static int product(int a, int b) {
        if ((a == 3 && b == 4) || (a == 4 && b == 3)) {
            return 5;
        }
        return 0;
    }

    // ---- the record encoder -------------------------------------------------------------------

    /**
     * The record of a card type in parseCard's tags. Tag 29 carries the count (the login's bag,
     * 3007 key 95); the other replies send the count apart, in key 75.
     */
    static byte[] record(int type, int count) {
        Type t = TYPES.get(type);
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        u8(o, 0, type);
        if (t != null) {
            text(o, 1, t.text);
            text(o, 2, t.title);
            u8(o, 3, t.level);
            u16(o, 4, t.addMaxHp);
            u16(o, 5, t.addMaxMana);
            u16(o, 6, t.addStrength);
            u8(o, 7, t.addDefense);
            u8(o, 12, t.element);
            u16(o, 13, t.cost);
            u16(o, 14, t.useLimit);
            u16(o, 15, t.addIntellect);
            u16(o, 16, t.restoreHp);
            u16(o, 17, t.restoreMana);
            u8(o, 19, t.flags);
            u8(o, 27, t.value);
            u8(o, 0xff, t.usage);
        } else {
            text(o, 2, "卡片" + type);
        }
        u8(o, 29, count);
        return o.toByteArray();
    }

    private static void u8(ByteArrayOutputStream o, int tag, int v) {
        o.write(tag);
        o.write(v);
    }

    private static void u16(ByteArrayOutputStream o, int tag, int v) {
        o.write(tag);
        o.write(v >> 8);
        o.write(v);
    }

    private static void text(ByteArrayOutputStream o, int tag, String s) {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        o.write(tag);
        o.write(b.length >> 8);
        o.write(b.length);
        o.write(b, 0, b.length);
    }

    static String title(int type) {
        Type t = TYPES.get(type);
        return t != null ? t.title : "卡片" + type;
    }

    // ---- the bag ------------------------------------------------------------------------------

    /** The records of a bag or store (type -> count), one per type, with their counts. */
    static byte[][] records(Map<Integer, Integer> cards) {
        List<byte[]> out = new ArrayList<>();
        for (Map.Entry<Integer, Integer> e : cards.entrySet()) {
            out.add(record(e.getKey(), e.getValue()));
        }
        return out.toArray(new byte[0][]);
    }

    /** How many more cards of this type fit the bag: 10 stacks of 9 at most. */
    static int room(Map<Integer, Integer> bag, int type) {
        int stacks = 0;
        for (int c : bag.values()) {
            stacks += (c + 8) / 9;
        }
        int have = bag.getOrDefault(type, 0);
        int partial = have % 9 == 0 ? 0 : 9 - have % 9;
        return partial + Math.max(0, 10 - stacks) * 9;
    }

    static void add(Map<Integer, Integer> cards, int type, int n) {
        int c = cards.getOrDefault(type, 0) + n;
        if (c > 0) {
            cards.put(type, c);
        } else {
            cards.remove(type);
        }
    }

    // ---- the requests -------------------------------------------------------------------------

    /** requestStock(shop) -> 651: 25 types, 26 names, 77 descriptions, 93 kinds, 91 prices. */
    static Reply stockReply(int shopId) {
        int[] types = stock(shopId);
        String[] names = new String[types.length];
        String[] texts = new String[types.length];
        String[] labels = new String[types.length];
        int[] prices = new int[types.length];
        for (int i = 0; i < types.length; i++) {
            Type t = TYPES.get(types[i]);
            names[i] = t.title;
            texts[i] = t.title + "  " + t.price + "两\n" + t.text;
            labels[i] = t.label;
            prices[i] = t.price;
        }
        return new Reply(651).putInts(25, types).putStrings(26, names).putStrings(77, texts)
                .putStrings(93, labels).putInts(91, prices);
    }

    /**
     * buyCards(type, n) -> 853: 27 type, 75 cards added (0 when refused), 9 gold after, 106 the
     * record, 104 the text. Refused without the gold, without room, or for a card not sold.
     */
    static Reply buy(Player p, int type, int n) {
        synchronized (p) {
            Type t = TYPES.get(type);
            String text;
            int added = 0;
            if (t == null || t.price <= 0 || n <= 0) {
                text = "小店没有这种卡片。";
            } else if ((long) t.price * n > p.gold) {
                text = "客官，您的银两不够，" + n + "张" + t.title + "卡片要" + t.price * n + "两银子。";
            } else if (room(p.bag, type) < n) {
                text = "客官，您的行囊太满了，放不下" + n + "张卡片。";
            } else {
                p.gold -= t.price * n;
                add(p.bag, type, n);
                added = n;
                text = "客官，这是您要的" + n + "张" + t.title + "卡片，共" + t.price * n + "两银子，您收好！";
            }
            return new Reply(853).putInt(27, type).putInt(75, added).putInt(9, p.gold)
                    .putBytes(106, record(type, added)).putString(104, text);
        }
    }

    /** sellCards(type, n, unit price) -> 852: 27 type, 75 cards taken, 9 gold after. Pays value / 4 each. */
    static Reply sell(Player p, int type, int n) {
        synchronized (p) {
            int sold = Math.max(0, Math.min(n, p.bag.getOrDefault(type, 0)));
            Type t = TYPES.get(type);
            int unit = t != null ? t.value / 4 : 0;
            add(p.bag, type, -sold);
            p.gold += unit * sold;
            return new Reply(852).putInt(27, type).putInt(75, sold).putInt(9, p.gold);
        }
    }

    /** storeCard(type, n) -> 513: 27 type, 75 cards moved from the bag to the store. */
    static Reply deposit(Player p, int type, int n) {
        synchronized (p) {
            int moved = Math.max(0, Math.min(n, p.bag.getOrDefault(type, 0)));
            add(p.bag, type, -moved);
            add(p.store, type, moved);
            return new Reply(513).putInt(27, type).putInt(75, moved);
        }
    }

    /** requestCards() -> 516: 25 types, 26 names, 90 counts, 77 texts of the store. */
    static Reply storeList(Player p) {
        synchronized (p) {
            int n = p.store.size();
            int[] types = new int[n];
            int[] counts = new int[n];
            String[] names = new String[n];
            String[] texts = new String[n];
            int i = 0;
            for (Map.Entry<Integer, Integer> e : p.store.entrySet()) {
                Type t = TYPES.get(e.getKey());
                types[i] = e.getKey();
                counts[i] = e.getValue();
                names[i] = title(e.getKey());
                texts[i] = t != null ? t.title + " 等级" + t.level + "\n" + t.text : names[i];
                i++;
            }
            return new Reply(516).putInts(25, types).putStrings(26, names).putInts(90, counts)
                    .putStrings(77, texts);
        }
    }

    /**
     * withdrawCard(type, n), the withdrawal -> 514: 27 type, 75 cards moved from the store to the bag
     * (0 when the bag has no room), 106 the record.
     */
    static Reply withdraw(Player p, int type, int n) {
        synchronized (p) {
            int moved = Math.max(0, Math.min(Math.min(n, p.store.getOrDefault(type, 0)), room(p.bag, type)));
            add(p.store, type, -moved);
            add(p.bag, type, moved);
            return new Reply(514).putInt(27, type).putInt(75, moved).putBytes(106, record(type, moved));
        }
    }

    /**
     * fuse(a, b) -> 903: 94 the action (0 nothing: the cards are missing, or the bag has no room
     * for the product once they are used up; 1 both used up, 2 both used up and a product),
     * 97 and 98 the types used up, 27 the product's type when the bag already holds that type,
     * else 106 its record, 137 the text.
     */
    static Reply fuse(Player p, int a, int b) {
        synchronized (p) {
            int haveA = p.bag.getOrDefault(a, 0);
            int haveB = p.bag.getOrDefault(b, 0);
            Reply r = new Reply(903);
            if (haveA < 1 || haveB < 1 || (a == b && haveA < 2)) {
                return r.putInt(94, 0).putInt(97, a).putInt(98, b)
                        .putString(137, "您身边没有这两张卡片，无法融合。");
            }
            add(p.bag, a, -1);
            add(p.bag, b, -1);
            int made = product(a, b);
            r.putInt(97, a).putInt(98, b);
            if (made != 0 && room(p.bag, made) < 1) {
                // The client's bag, as full, would drop the product: nothing is fused.
                add(p.bag, a, 1);
                add(p.bag, b, 1);
                return r.putInt(94, 0).putString(137, "您的行囊已满，放不下融合出的卡片。");
            }
            if (made == 0) {
                return r.putInt(94, 1).putInt(27, 0)
                        .putString(137, title(a) + "和" + title(b) + "融合失败，两张卡片都消失了。");
            }
            boolean had = p.bag.containsKey(made);
            add(p.bag, made, 1);
            r.putInt(94, 2).putInt(27, had ? made : 0);
            if (!had) {
                r.putBytes(106, record(made, 1));
            }
            return r.putString(137, "融合成功，得到一张" + title(made) + "卡片！");
        }
    }

    /** useCard(type, x, y): a card used once is used up. No reply. */
    static void used(Player p, int type) {
        synchronized (p) {
            Type t = TYPES.get(type);
            if (t != null && t.useLimit == 1) {
                add(p.bag, type, -1);
                if ((t.flags & 4) != 0) {
                    // The raises the client makes (CardUseScene), which the next level-up (1004)
                    // starts from: strength, defense, intelligence, max HP and MP.
                    p.stats.merge(7, t.addStrength, Integer::sum);
                    p.stats.merge(9, t.addDefense, Integer::sum);
                    p.stats.merge(11, t.addIntellect, Integer::sum);
                    p.stats.merge(13, t.addMaxHp, Integer::sum);
                    p.stats.merge(14, t.addMaxMana, Integer::sum);
                }
            }
        }
    }

    /** forDiscard(type, n, x, y): the cards thrown away. No reply. */
    static void discarded(Player p, int type, int n) {
        synchronized (p) {
            add(p.bag, type, -Math.max(0, Math.min(n, p.bag.getOrDefault(type, 0))));
        }
    }
}
