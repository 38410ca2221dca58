// Stand-in for Minecraft's key mapping: a name, a key, a category and the presses not yet consumed.
package net.minecraft.client;

import net.minecraft.resources.Identifier;

public class KeyMapping {
    private final String name;
    private final int key;
    private final Category category;
    private int clickCount;

    public KeyMapping(String name, int key, Category category) {
        this.name = name;
        this.key = key;
        this.category = category;
    }

    public String getName() { return name; }
    public Category getCategory() { return category; }
    /** GLFW_KEY_UNKNOWN (-1) means no key is bound. */
    public boolean isUnbound() { return key == -1; }

    /** A press of the bound key. */
    public void click() {
        clickCount++;
    }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public record Category(Identifier id) {
        public static Category register(Identifier id) {
            return new Category(id);
        }
    }
}
