/* Stand-in for Minecraft 1.21.1 (ClientPlayNetworkHandler): the client end of a loopback connection. */
package net.minecraft;

import java.util.ArrayDeque;

public class class_634 {
    /** The server end while connected, null after. */
    public class_3244 peer;
    /** Packets from the server, read at the client's next tick. */
    public final ArrayDeque<class_2540> inbound = new ArrayDeque<>();
}
