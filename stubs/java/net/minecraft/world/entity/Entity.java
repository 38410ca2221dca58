// Stand-in for Minecraft's entity: a position.
package net.minecraft.world.entity;

public class Entity {
    private final double x, y, z;

    public Entity(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
}
