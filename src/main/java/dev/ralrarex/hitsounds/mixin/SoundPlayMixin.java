package dev.ralrarex.hitsounds.mixin;

import dev.ralrarex.hitsounds.HitSoundEngine;
import dev.ralrarex.hitsounds.audio.AudioPlayer;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.SoundEngine;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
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

    /** Frees the mod's OpenAL sources and buffers while the engine's context still stands. */
    @Inject(method = "destroy", at = @At("HEAD"))
    private void ralrarex$release(CallbackInfo ci) {
        AudioPlayer.release();
    }
}
