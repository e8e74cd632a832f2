package unnamed;

/**
 * A bonus waiting on a battle sprite (an element of Sprite2.pending): flags is the attack it adds
 * to the monster's base attack (CharacterSprite.getTotalAttack).
 */
public final class RecordData {
	public int flags;
}
