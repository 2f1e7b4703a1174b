/* Stand-in for Minecraft 1.21.1 (ServerPlayNetworkHandler): the server end of a loopback connection. */
package net.minecraft;

import java.util.ArrayDeque;

public class class_3244 {
    public final class_3222 field_14140;
    /** The client end while connected, null after. */
    public class_634 peer;
    /** Packets from the client, read at the server's next tick. */
    public final ArrayDeque<class_2540> inbound = new ArrayDeque<>();

    public class_3244(class_3222 player) {
        this.field_14140 = player;
        player.field_13987 = this;
    }
}
