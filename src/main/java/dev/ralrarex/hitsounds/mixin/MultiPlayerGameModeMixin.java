package dev.ralrarex.hitsounds.mixin;

import dev.ralrarex.hitsounds.AttackContext;

import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.BlockHitResult;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Records the local player's own attacks, right-clicks and block breaks in AttackContext, so
 * HitSoundEngine can tell which sounds came from them.
 */
@Mixin(MultiPlayerGameMode.class)
public class MultiPlayerGameModeMixin {

    /** The attack call is wrapped in begin and end, with the target's position. */
    @Inject(method = "attack", at = @At("HEAD"))
    private void ralrarex$beginAttack(Player player, Entity target, CallbackInfo ci) {
        AttackContext.begin(target.getX(), target.getY(), target.getZ());
    }

    @Inject(method = "attack", at = @At("RETURN"))
    private void ralrarex$endAttack(Player player, Entity target, CallbackInfo ci) {
        AttackContext.end();
    }

    /** A right-click on a block, at the centre of that block. */
    @Inject(method = "useItemOn", at = @At("HEAD"))
    private void ralrarex$interact(LocalPlayer player, InteractionHand hand, BlockHitResult hit,
                                   CallbackInfoReturnable<InteractionResult> cir) {
        BlockPos pos = hit.getBlockPos();
        AttackContext.interact(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5);
    }

    /** A broken block, at its centre. */
    @Inject(method = "destroyBlock", at = @At("HEAD"))
    private void ralrarex$blockBreak(BlockPos pos, CallbackInfoReturnable<Boolean> cir) {
        AttackContext.blockBreak(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5);
    }
}
