package unnamed;

import java.util.Vector;

/**
 * A stage GameContext.startStage sets up: which map it is on, its hidden boss, the walk on that
 * map and the items lying on it.
 */
public final class Stage2 {
	public final int index;
	public final int stageId;
	public final int mapIndex;
	public final int hiddenBoss;
	/** The walk on the stage's map; startStage sends it to the first cell. */
	public final Movement map = new Movement(null);
	public final Vector items = new Vector();

	public Stage2(int index, int stageId, int mapIndex, int hiddenBoss) {
		this.index = index;
		this.stageId = stageId;
		this.mapIndex = mapIndex;
		this.hiddenBoss = hiddenBoss;
	}
}
