// Stand-in for Minecraft's GUI draw-state collector (not a renderer): keeps the text drawn in a frame.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

public class GuiGraphicsExtractor {
    public final List<String> texts = new ArrayList<>();

    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        texts.add(text);
    }
}
