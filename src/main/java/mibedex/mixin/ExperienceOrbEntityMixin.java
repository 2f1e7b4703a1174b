package mibedex.mixin;

import mibedex.handlers.MiningHandler;

import net.minecraft.class_1303;
import net.minecraft.class_243;
import net.minecraft.class_3218;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Lets MiningHandler claim the experience of the blocks it breaks, so finishOperation gives the sum
 * once instead of an orb per block.
 */
@Mixin(class_1303.class)
public class ExperienceOrbEntityMixin {
    @Inject(method = "method_31493", at = @At("HEAD"), cancellable = true)
    private static void mibedex$claimAward(class_3218 world, class_243 pos, int amount, CallbackInfo ci) {
        if (MiningHandler.captureExperienceAward(world, pos, amount)) {
            ci.cancel();
        }
    }
}
