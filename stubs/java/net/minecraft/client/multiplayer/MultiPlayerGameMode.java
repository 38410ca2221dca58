// Stand-in for Minecraft's client game mode, through which the local player acts. There is no
// server here, so the actions themselves do nothing; the mod's mixin sees them as in the real one.
package net.minecraft.client.multiplayer;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.BlockHitResult;

public class MultiPlayerGameMode {
    public void attack(Player player, Entity target) {
    }

    public InteractionResult useItemOn(LocalPlayer player, InteractionHand hand, BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    public boolean destroyBlock(BlockPos pos) {
        return true;
    }
}
