package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Pushed by the title screen on 3007 when the server's resource version (217) is
 * newer than the one in SceneStore's bundle. It keeps its own copy of the 3007 packet, since the
 * packet handed in is disposed as soon as the handler returns. It asks for the bundle with the
 * version it has and waits for 3011 (217 version, 219 the list, 220 the data: SceneStore's
 * RES_LIST and RES_DATA layout), stores it with its version, then applies the packet's player
 * config and enters the world (ChatScreen) as the title screen does without a download.
 */
public final class SceneLoader extends BaseScreen {
  private GameMainScreen owner;
  private PropertyTable packet;
  private int resVersion;
  private int maxLevel;
  private int mapId;
  private int position;
  private Rect box = null;

  public SceneLoader(GameMainScreen owner, PropertyTable packet, int resVersion, int maxLevel, int mapId, int position) {
    super(211);
    this.owner = owner;
    this.packet = (PropertyTable) packet.copy();
    this.resVersion = resVersion;
    this.maxLevel = maxLevel;
    this.mapId = mapId;
    this.position = position;
    this.box = loadRect(160, 60);
  }

  public final void enter() {
    getConnection().send(Messages.requestResources(getPlayerData().getResVersion()));
  }

  public final void handleMessage(PropertyTable msg) {
    SceneStore store = getPlayerData();
    store.setResList(msg.getBytes(219));
    store.setResData(msg.getBytes(220));
    store.setResVersion(msg.getIntOrDefault(217, this.resVersion));
    store.loadResourceIndex();
    this.owner.applyServerConfig(this.packet);
    this.packet.dispose();
    this.packet = null;
    super.canvas.setScreen(new ChatScreen(this.mapId, this.position));
  }

  public final void paint(Graphics g) {
    RenderUtil.drawFramedBox(g, this.box);
    g.setColor(0xFFFFFF);
    g.setFont(Font.getDefaultFont());
    g.drawString("资源下载中...", this.box.x + this.box.width / 2, this.box.y + this.box.height / 2 - Font.getDefaultFont().getHeight() / 2, Graphics.HCENTER | Graphics.TOP);
    super.paint(g);
  }
}
