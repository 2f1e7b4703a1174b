/*
 * Cancels the scroll handler at its head whenever UltimineClientData.handleScroll takes the
 * vertical amount, so a consumed scroll goes no further in that method.
 */
package mibedex.mixin;

import mibedex.client.UltimineClientData;

import net.minecraft.class_312;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * A scroll that cycles the pattern does not also move the hotbar.
 */
@Mixin(class_312.class)
public class MouseMixin {
    @Inject(method = "method_1598", at = @At("HEAD"), cancellable = true)
    private void mibedex$cyclePattern(long window, double horizontal, double vertical, CallbackInfo ci) {
        // The horizontal amount is never consulted.
        if (UltimineClientData.handleScroll(vertical)) {
            ci.cancel();
        }
    }
}
