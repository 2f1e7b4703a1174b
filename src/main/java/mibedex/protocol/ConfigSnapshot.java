package mibedex.protocol;

import java.util.List;

/**
 * revision is an unsigned 32-bit value. ruleFlags: 0x1 enabled, 0x2 requireTool, 0x4
 * respectHarvestLevel.
 */
public record ConfigSnapshot(
        long revision,
        long ruleFlags,
        int maximumBlocks,
        int maximumVeinDepth,
        int tunnelLength,
        int squareSize,
        List<String> allowedPatterns
) implements ProtocolMessage {
    public boolean isEnabled() {
        return (ruleFlags & 0x1L) != 0;
    }

    @Override
    public MessageType type() {
        return MessageType.CONFIG_SNAPSHOT;
    }
}
