// Stand-in for Minecraft's sound instance: what is played and where.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.Identifier;

public interface SoundInstance {
    Identifier getIdentifier();

    double getX();

    double getY();

    double getZ();
}
