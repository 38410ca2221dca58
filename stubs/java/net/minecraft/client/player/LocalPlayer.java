// Stand-in for Minecraft's local player, standing at 0 0 0.
package net.minecraft.client.player;

import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    public LocalPlayer() {
        super(0, 0, 0);
    }
}
