// Stand-in for Minecraft's text formats: the ones the mod uses.
package net.minecraft;

public enum ChatFormatting {
    RED, GREEN
}
