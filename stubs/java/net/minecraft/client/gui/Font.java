// Stand-in for Minecraft's font: a fixed 6-pixel advance and a 9-pixel line.
package net.minecraft.client.gui;

public class Font {
    public final int lineHeight = 9;

    public int width(String text) {
        return text.length() * 6;
    }
}
