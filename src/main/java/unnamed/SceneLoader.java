package unnamed;

/**
 * Pushed by the title screen on 3007 when the server's resource version (217) is newer than the
 * one in SceneStore's bundle. It keeps its own copy of the 3007 packet, since the packet handed in
 * is disposed as soon as the handler returns. In this plain form it fetches nothing yet: it
 * applies the packet's player config and enters the world (ChatScreen) as the title screen does
 * without a download, and the stored resource version stays as it was.
 */
public final class SceneLoader extends BaseScreen {
  private GameMainScreen owner;
  private PropertyTable packet;
  private int minLevel;
  private int maxLevel;
  private int mapId;
  private int position;

  public SceneLoader(GameMainScreen owner, PropertyTable packet, int minLevel, int maxLevel, int mapId, int position) {
    super(211);
    this.owner = owner;
    this.packet = (PropertyTable) packet.copy();
    this.minLevel = minLevel;
    this.maxLevel = maxLevel;
    this.mapId = mapId;
    this.position = position;
  }

  public final void enter() {
    this.owner.applyServerConfig(this.packet);
    this.packet.dispose();
    this.packet = null;
    super.canvas.setScreen(new ChatScreen(this.mapId, this.position));
  }
}
