/* Stand-in for Minecraft 1.21.1 (ServerPlayerEntity): with the server's part of a player mining. */
package net.minecraft;

import java.util.UUID;

import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;

public class class_3222 extends class_1657 {
    public class_3244 field_13987;

    public class_3222(class_3218 world, UUID uuid, class_243 pos) {
        super(world, uuid, pos);
    }

    public class_3218 method_51469() {
        return (class_3218) getWorld();
    }

    /** A left click on a block: fires AttackBlockCallback. */
    public class_1269 attackBlock(class_2338 pos, class_2350 side) {
        return AttackBlockCallback.EVENT.invoker().interact(this, getWorld(), class_1268.field_5808, pos, side);
    }

    /**
     * Breaks the block as the game does for a player: BEFORE may cancel; the block is removed, the held
     * tool worn by one (not in creative, not for hardness 0), the drops and experience spawned when the
     * player can harvest the block, then AFTER fires.
     */
    public boolean breakBlock(class_2338 pos) {
        class_3218 world = method_51469();
        class_2680 state = world.method_8320(pos);
        class_2586 blockEntity = world.method_8321(pos);
        if (state.method_26215()
                || !PlayerBlockBreakEvents.BEFORE.invoker().beforeBlockBreak(world, this, pos, state, blockEntity)
                || !world.method_8650(pos, false)) {
            return false;
        }
        if (!method_31549().field_7477) {
            class_1799 tool = method_6047();
            class_1799 usedTool = tool.method_7972();
            if (state.method_26214(world, pos) != 0.0F) {
                tool.method_7970(1, this, class_1304.field_6173);
            }
            if (!state.method_29291() || usedTool.method_7951(state)) {
                for (class_1799 drop : class_2248.method_9609(state, world, pos, blockEntity, this, usedTool)) {
                    class_2248.method_9577(world, pos, drop);
                }
                state.method_26180(world, pos, usedTool, true);
            }
        }
        PlayerBlockBreakEvents.AFTER.invoker().afterBlockBreak(world, this, pos, state, blockEntity);
        return true;
    }
}
