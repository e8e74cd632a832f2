package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The battle (screen 10). A map battle (an encounter or a script "fight") takes its monsters from
 * the map data; a duel takes the other player. The hero stands on the right, the other side on
 * the left, and the screen plays the rounds the server sends, one every ROUND_FRAMES frames, then
 * shows the result until a key is pressed and goes back to the map.
 *
 * Requests: Messages.startBattle(battleId) opens a map battle, Messages.attackPlayer(name, x, y) a
 * duel (the player challenged answers 1551 with chatAt). Packets to this screen:
 * 1001 the battle is open: 99 battle id, 191 and 192 the hero's HP and MP at the start; for a
 * duel 122 and 130 the other player's look and 194 its HP. 1554 a hit, 1555 a miss, 1556 a recovery: 186 the side that acts (0 this player, 1 the
 * other side), 187 the actor on that side, 188 the amount, 189 (1556) 3 for HP, 4 for MP; a hit
 * or a miss lands on actor 187 of the other side. 1558 the end: 190 1 won, 0 lost, 2 no battle
 * (31 why: a refused duel, a battle the server does not know); 194 and 195 the hero's HP and MP
 * left, when sent. 1003 the reward, the card already in the bag: 31 its text.
 */
public final class BattleScreen extends BaseScreen {
	private static final int ROUND_FRAMES = 12;

	public int battleId = 0;
	public Image auraImage = null;
	public Image shadowImage = null;
	public FontGlyphs smallNumberFont = null;
	public Random random = new Random();
	/** Frames left of the round being played; 0 between rounds. */
	public int subPhase = 0;
	public int shakeX = 0;
	public int shakeY = 0;

	private ChatScreen world;
	private boolean duel;
	private boolean attacker;
	private String peer;
	private Image hitImage = null;
	private CharacterSprite hero = null;
	private Vector enemies = new Vector();
	private Vector texts = new Vector();
	private Vector effects = new Vector();
	/** The rounds not played yet: {code, side, actor, amount, what}. */
	private Vector rounds = new Vector();
	/** -1 while fighting, then 1 won or 0 lost. */
	private int result = -1;
	private boolean ended = false;
	private int heroHp = -1;
	private int heroMp = -1;
	private String rewardText = null;

	/** A map battle: an encounter or a script "fight". */
	public BattleScreen(ChatScreen world, int battleId) {
		super(10);
		this.world = world;
		this.battleId = battleId;
		this.duel = false;
	}

	/** A duel with the named player; attacker is false for the player challenged. */
	public BattleScreen(ChatScreen world, boolean attacker, String peer) {
		super(10);
		this.world = world;
		this.duel = true;
		this.attacker = attacker;
		this.peer = peer;
	}

	public final void enter() {
		GameConfig.gameState = 2;
		auraImage = loadFightImage("aura.png", true);
		shadowImage = loadFightImage("shadow.png", true);
		hitImage = loadFightImage("hit.png", true);
		Image digits = loadFightImage("fontr.png", true);
		int[] offsets = new int[11];
		for (int i = 0; i < offsets.length; i++)
			offsets[i] = i * digits.getWidth() / offsets.length;
		smallNumberFont = new FontGlyphs(digits, "0123456789-".toCharArray(), offsets);

		Hero player = player();
		hero = new CharacterSprite(this, player.type, player.variant, player.getHp(), player.getHp());
		hero.x = canvas.getWidth() - hero.width - 20;
		hero.y = 170 - hero.height;
		if (duel) {
			if (attacker)
				getConnection().send(Messages.attackPlayer(peer, player.getPosition()[0], player.getPosition()[1]));
			else
				// A challenge comes over whatever is open: as the other incoming screens do, the
				// screens between the world screen and this one go first.
				for (int i = stackIndex - 1; i > world.stackIndex; i--)
					canvas.removeScreenAt(i, false);
		} else {
			Opponent[] monsters = world.getMapData().getBattle(battleId);
			for (int i = 0; monsters != null && i < monsters.length; i++)
				addEnemy(new CharacterSprite(this, monsters[i]), monsters.length);
			getConnection().send(Messages.startBattle(battleId));
		}
	}

	/** Places the i-th of count actors of the other side down the left half. */
	private void addEnemy(CharacterSprite enemy, int count) {
		int i = enemies.size();
		enemy.x = 20 + (i % 2) * 20;
		enemy.y = 170 - enemy.height - (count - 1 - i) * 130 / Math.max(count, 1) / 2;
		enemies.addElement(enemy);
	}

	/** A picture from /fight/; a blank one when it is missing, so the battle still runs. */
	public final Image loadFightImage(String name, boolean cache) {
		String path = "/fight/" + name;
		Image image = cache ? ResourceLoader.loadAndCacheImage(path) : ResourceLoader.loadImage(path);
		return image != null ? image : Image.createRGBImage(new int[12 * 12], 12, 12, true);
	}

	public final void removeFloatingText(FloatingText text) {
		texts.removeElement(text);
	}

	public final void removeEffect(SpriteEffect effect) {
		effects.removeElement(effect);
	}

	public final void handleMessage(PropertyTable packet) {
		int code = packet.getInt(1);
		switch (code) {
		case 1001:
			battleId = packet.getInt(99);
			if (packet.getIntOrDefault(191, -1) >= 0)
				hero.setState(packet.getInt(191));
			if (duel) {
				int hp = packet.getIntOrDefault(194, 1);
				addEnemy(new CharacterSprite(this, packet.getInt(122), packet.getInt(130), hp, hp), 1);
			}
			break;
		case 1554:
		case 1555:
		case 1556:
			rounds.addElement(new int[] {code, packet.getInt(186), packet.getInt(187), packet.getInt(188), packet.getInt(189)});
			break;
		case 1558:
			heroHp = packet.getIntOrDefault(194, -1);
			heroMp = packet.getIntOrDefault(195, -1);
			if (packet.getString(31) != null)
				rewardText = packet.getString(31);
			rounds.addElement(new int[] {code, packet.getInt(190), 0, 0, 0});
			break;
		case 1003:
			rewardText = packet.getString(31);
			break;
		}
	}

	/** Starts the next round: the actor glows, the target shakes and the amount rises above it. */
	private void playRound(int[] round) {
		if (round[0] == 1558) {
			result = round[1];
			ended = true;
			// The hero stands with the HP the end gives, when it gives one (1 after a loss).
			if (heroHp >= 0)
				hero.setState(heroHp);
			return;
		}
		CharacterSprite actor = actorOf(round[1], round[2]);
		CharacterSprite target = round[0] == 1556 ? actor : actorOf(1 - round[1], round[2]);
		subPhase = ROUND_FRAMES;
		if (actor == null || target == null)
			return;
		actor.resetAnim();
		actor.mode = 1;
		actor.timer = 6;
		if (round[0] == 1554) {
			target.onEvent(6);
			target.addState(-round[3]);
			texts.addElement(new FloatingText(this, target, round[3], 2));
			SpriteEffect hit = new SpriteEffect(this, 7, hitImage);
			hit.x = target.x + (target.width - hitImage.getWidth() / 3) / 2;
			hit.y = target.y + (target.height - hitImage.getHeight()) / 2;
			effects.addElement(hit);
		} else if (round[0] == 1555) {
			texts.addElement(new FloatingText(this, target));
		} else {
			if (round[4] == 3)
				target.addState(round[3]);
			texts.addElement(new FloatingText(this, target, round[3], round[4] == 4 ? 4 : 3));
		}
	}

	/** Side 0 is this player's hero, side 1 the actor-th of the other side. */
	private CharacterSprite actorOf(int side, int actor) {
		if (side == 0)
			return hero;
		if (actor < 0 || actor >= enemies.size())
			return null;
		return (CharacterSprite) enemies.elementAt(actor);
	}

	public final boolean handleKeys(boolean[] keys) {
		if (isOver() && (keys[4] || keys[5] || keys[6])) {
			canvas.clearKeys();
			finish();
			return true;
		}
		return true;
	}

	public final void onPointerPressed(int x, int y) {
		super.onPointerPressed(x, y);
		if (isOver())
			finish();
	}

	/** The end has come and every round before it has been played: the result is shown. */
	final boolean isOver() {
		return ended && rounds.isEmpty() && subPhase == 0;
	}

	/** Back to the map with the hero's HP and MP as the battle left them. */
	private void finish() {
		Hero player = player();
		int hp = heroHp >= 0 ? heroHp : hero.getState();
		// A lost battle leaves the hero with 1 HP rather than none.
		player.setHp(Math.max(hp, 1));
		if (heroMp >= 0)
			player.setMp(heroMp);
		GameConfig.gameState = 1;
		// A few steps of peace before the next encounter (ChatScreen counts them down).
		GameConfig.encounterSteps = 10;
		// 1 won, 2 lost: what a script's "if result" reads after "fight".
		GameConfig.scriptResult = result == 1 ? 1 : 2;
		canvas.removeScreen(this, true);
		if (!duel)
			world.onResume();
	}

	public final void paint(Graphics g) {
		drawBackground(g);
		// The canvas may paint the screen between its push and its enter, before the hero exists.
		if (hero == null)
			return;
		if (subPhase > 0) {
			subPhase--;
			shakeX = subPhase > ROUND_FRAMES - 4 ? (subPhase % 2) * 4 - 2 : 0;
		} else if (!rounds.isEmpty()) {
			int[] round = (int[]) rounds.elementAt(0);
			rounds.removeElementAt(0);
			playRound(round);
		}
		paintActor(hero, g);
		for (int i = 0; i < enemies.size(); i++)
			paintActor((CharacterSprite) enemies.elementAt(i), g);
		for (int i = effects.size() - 1; i >= 0; i--)
			((SpriteEffect) effects.elementAt(i)).draw(g);
		for (int i = texts.size() - 1; i >= 0; i--)
			((FloatingText) texts.elementAt(i)).render(g);

		g.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
		Font font = Font.getDefaultFont();
		g.setFont(font);
		int maxHp = Math.max(player().getTotalHp(), 1);
		int hp = Math.max(hero.getState(), 0);
		g.setColor(0x404040);
		g.fillRect(canvas.getWidth() - 90, 4, 80, 6);
		g.setColor(0xCC2020);
		g.fillRect(canvas.getWidth() - 90, 4, 80 * Math.min(hp, maxHp) / maxHp, 6);
		g.setColor(0xFFFFFF);
		g.drawString("HP " + hp, canvas.getWidth() - 90, 12, Graphics.TOP | Graphics.LEFT);
		if (duel && peer != null)
			g.drawString(peer, 10, 4, Graphics.TOP | Graphics.LEFT);
		if (isOver()) {
			String text = result == 1 ? "战斗胜利" : result == 2 ? "未能开战" : "战斗失败";
			Rect box = loadRect(160, rewardText != null ? 60 : 40);
			RenderUtil.drawFramedBox(g, box);
			g.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
			g.setColor(0xFFFFFF);
			g.drawString(text, box.x + box.width / 2, box.y + 8, Graphics.TOP | Graphics.HCENTER);
			if (rewardText != null)
				g.drawString(rewardText, box.x + box.width / 2, box.y + 8 + font.getHeight(), Graphics.TOP | Graphics.HCENTER);
		} else if (hero != null && enemies.isEmpty()) {
			g.setColor(0xFFFFFF);
			g.drawString("请稍候", canvas.getWidth() / 2, canvas.getHeight() / 2, Graphics.TOP | Graphics.HCENTER);
		}
		super.paint(g);
	}

	/** The aura rises a frame a paint. An actor whose HP is gone stays only while it still shakes. */
	private void paintActor(CharacterSprite actor, Graphics g) {
		if (actor.mode == 1 && actor.slideFrame > 1)
			actor.slideFrame--;
		// An actor's paint leaves its own clip set, which would hide the next one's shadow.
		g.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
		if (actor.getState() > 0 || actor.timer > 0)
			actor.paint(g);
	}
}
