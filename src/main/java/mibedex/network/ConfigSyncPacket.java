/*
 * Carries a snapshot of the server's MibedexConfig settings as a network payload. fromServerConfig
 * copies the static fields into a record, STREAM_CODEC writes them to the buffer in declaration
 * order and rebuilds a record by reading them back in that same order, and method_56479 returns
 * TYPE so the payload is matched to this codec.
 */
package mibedex.network;

import mibedex.config.MibedexConfig;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record ConfigSyncPacket(
	boolean enabled,
	int maxBlocksPerOperation,
	int maxVeinDepth,
	int tunnelLength,
	boolean requireTool,
	boolean respectHarvestLevel,
	boolean allowShapeless,
	boolean allowTunnel,
	boolean allowSquare,
	boolean allowStrip,
	boolean allowColumn,
	int squareSize
) implements class_8710 {
	/**
	 * Both ends must register this same "mibedex:config" id for the packet to be matched.
	 */
	public static final class_8710.class_9154<ConfigSyncPacket> TYPE = new class_8710.class_9154<>(class_2960.method_60655("mibedex", "config"));
	/**
	 * The reader lambda must consume fields in exactly the order the writer emits them: one
	 * boolean, three ints, seven booleans, then one int. Adding or reordering a field on only one
	 * side shifts every later value into the wrong record component.
	 */
	public static final class_9139<class_2540, ConfigSyncPacket> STREAM_CODEC = class_9139.method_56437((class_2540 buf, ConfigSyncPacket packet) -> {
		buf.method_52964(packet.enabled());
		buf.method_10804(packet.maxBlocksPerOperation());
		buf.method_10804(packet.maxVeinDepth());
		buf.method_10804(packet.tunnelLength());
		buf.method_52964(packet.requireTool());
		buf.method_52964(packet.respectHarvestLevel());
		buf.method_52964(packet.allowShapeless());
		buf.method_52964(packet.allowTunnel());
		buf.method_52964(packet.allowSquare());
		buf.method_52964(packet.allowStrip());
		buf.method_52964(packet.allowColumn());
		// squareSize is written last, after the boolean block, so it matches the final
		// method_10816 call in the reader.
		buf.method_10804(packet.squareSize());
		}, (class_2540 buf) -> new ConfigSyncPacket(buf.readBoolean(), buf.method_10816(), buf.method_10816(), buf.method_10816(), buf.readBoolean(), buf.readBoolean(), buf.readBoolean(), buf.readBoolean(), buf.readBoolean(), buf.readBoolean(), buf.readBoolean(), buf.method_10816()));

	/**
	 * Takes a snapshot of the static MibedexConfig values when called, so later config changes need
	 * a new packet to reach clients.
	 */
	public static ConfigSyncPacket fromServerConfig() {
		return new ConfigSyncPacket(MibedexConfig.enabled, MibedexConfig.maxBlocksPerOperation, MibedexConfig.maxVeinDepth, MibedexConfig.tunnelLength, MibedexConfig.requireTool, MibedexConfig.respectHarvestLevel, MibedexConfig.allowShapeless, MibedexConfig.allowTunnel, MibedexConfig.allowSquare, MibedexConfig.allowStrip, MibedexConfig.allowColumn, MibedexConfig.squareSize);
	}

	@Override
	public class_8710.class_9154<? extends class_8710> method_56479() {
		return TYPE;
	}
}
