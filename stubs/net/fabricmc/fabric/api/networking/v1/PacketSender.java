/* Stand-in for Fabric API's PacketSender: the stand-in hands none. */
package net.fabricmc.fabric.api.networking.v1;

public interface PacketSender {
}
