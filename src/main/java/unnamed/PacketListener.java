/*
 * Single-method callback interface that receives an Event through onPacket.
 */
package unnamed;

public interface PacketListener {
    void onPacket(Event event);
}
