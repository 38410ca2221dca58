// Stand-in for Minecraft's slider: a value in 0..1 that the subclass applies and shows.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public abstract class AbstractSliderButton extends AbstractWidget {
    protected double value;

    public AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.value = value;
    }

    protected abstract void updateMessage();

    protected abstract void applyValue();

    /** The slider moved: applyValue on a change, then updateMessage. */
    public void setValue(double value) {
        double old = this.value;
        this.value = Math.max(0.0, Math.min(1.0, value));
        if (old != this.value) applyValue();
        updateMessage();
    }
}
