/*
 * Carries an active flag and a pattern id string under the "mibedex:state" id, encoded by
 * STREAM_CODEC as a boolean followed by the string.
 */
package mibedex.network;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record UltimineStatePacket(boolean active, String patternSyncId) implements class_8710 {
	public static final int MAX_PATTERN_ID_LEN = 64;
	public static final class_8710.class_9154<UltimineStatePacket> TYPE = new class_8710.class_9154<>(class_2960.method_60655("mibedex", "state"));
	public static final class_9139<class_2540, UltimineStatePacket> STREAM_CODEC = class_9139.method_56437((class_2540 buf, UltimineStatePacket packet) -> {
		buf.method_52964(packet.active());
		buf.method_10788(packet.patternSyncId() == null ? "" : packet.patternSyncId(), MAX_PATTERN_ID_LEN);
		}, (class_2540 buf) -> new UltimineStatePacket(buf.readBoolean(), buf.method_10800(MAX_PATTERN_ID_LEN)));

	/**
	 * Turns a null id into an empty string, so patternSyncId() never returns null and a packet
	 * built with null equals one decoded from an empty string.
	 */
	public UltimineStatePacket {
		patternSyncId = patternSyncId == null ? "" : patternSyncId;
	}

	@Override
	public class_8710.class_9154<? extends class_8710> method_56479() {
		return TYPE;
	}
}
