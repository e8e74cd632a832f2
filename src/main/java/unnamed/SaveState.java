/*
 * One card (item) record: the fields RenderUtil.parseCard fills from the server's tag/value blob
 * (tag numbers noted per field), plus the bag position and stack count that Hero keeps. Hero keeps
 * id equal to the card's position in its bag, and count is at most 9 per stack.
 */
package unnamed;

public final class SaveState {
	/** Position in the player's bag; Hero renumbers it when the bag changes. */
	public int id;
	/**
	 * Number of cards in this stack: tag 29 in the login's and the trade's records; 853, 514 and
	 * 903 send it apart from the record (field 75).
	 */
	public int count;

	/** Tag 0: the card type number; bag stacks and server requests are keyed by it. */
	public int type;
	/** Tag 1: the description text. */
	public String address;
	/** Tag 2: the card name. */
	public String title;
	/** Tag 3: the level a player needs to use the card. */
	public int level;
	/** Tags 4 and 5: raise to the maxima of HP (气血) and mana (念力). */
	public int addMaxHp, addMaxMana;
	/** Tags 6 and 7: raise to strength and defense. */
	public int addStrength, addDefense;
	/** Tags 8 to 11. */
	public int speed, hitRate, luck, evade;
	/** Tag 12: the element, an index into UiImages.elementNames. */
	public int element;
	/** Tag 13: the mana (念力) a use costs. */
	public int cost;
	/** Tag 14: 0 for a card used any number of times, 1 for a card consumed by one use. */
	public int useLimit;
	/** Tag 15: raise to intellect. */
	public int addIntellect;
	/** Tags 16 and 17: HP and mana restored by one use. */
	public int restoreHp, restoreMana;
	/** Tag 18. */
	public int bonus;
	/** Tag 19: effect bits, 1 restore, 4 raise stats, 8 transfer. */
	public int flags;
	/** Tags 20 to 26. */
	public int weight, durability, rank, tier, slot, rarity, regen;
	/** Tag 27: the card's worth; the NPC shop pays a quarter of it. */
	public int value;
	/** Tag 28. */
	public int bindFlag;
	/** Tag 0xff: where it may be used, 0 fusion only, 1 outside battle, 2 in battle, 3 anywhere. */
	public int usage;

	/**
	 * A field-by-field copy, so a stack can be split without the two stacks sharing one record.
	 */
	public final SaveState copy() {
		SaveState c = new SaveState();
		c.id = id;
		c.count = count;
		c.type = type;
		c.address = address;
		c.title = title;
		c.level = level;
		c.addMaxHp = addMaxHp;
		c.addMaxMana = addMaxMana;
		c.addStrength = addStrength;
		c.addDefense = addDefense;
		c.speed = speed;
		c.hitRate = hitRate;
		c.luck = luck;
		c.evade = evade;
		c.element = element;
		c.cost = cost;
		c.useLimit = useLimit;
		c.addIntellect = addIntellect;
		c.restoreHp = restoreHp;
		c.restoreMana = restoreMana;
		c.bonus = bonus;
		c.flags = flags;
		c.weight = weight;
		c.durability = durability;
		c.rank = rank;
		c.tier = tier;
		c.slot = slot;
		c.rarity = rarity;
		c.regen = regen;
		c.value = value;
		c.bindFlag = bindFlag;
		c.usage = usage;
		return c;
	}
}
