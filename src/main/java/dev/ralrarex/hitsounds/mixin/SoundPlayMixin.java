package dev.ralrarex.hitsounds.mixin;

import dev.ralrarex.hitsounds.HitSoundEngine;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.SoundEngine;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Fängt alle Sound-Plays ab und blockiert die Minecraft-Originalversion,
 * wenn HitSoundEngine den Sound übernimmt.
 */
@Mixin(SoundEngine.class)
public class SoundPlayMixin {

    /**
     * Runs before vanilla play. Returning NOT_STARTED through the cancellable callback skips
     * Minecraft's own playback whenever HitSoundEngine takes the sound.
     */
    @Inject(method = "play", at = @At("HEAD"), cancellable = true)
    private void ralrarex$intercept(SoundInstance sound,
                                 CallbackInfoReturnable<SoundEngine.PlayResult> cir) {
        if (HitSoundEngine.intercept(sound)) {
            cir.setReturnValue(SoundEngine.PlayResult.NOT_STARTED);
        }
    }
}
