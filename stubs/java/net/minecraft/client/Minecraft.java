// Stand-in for Minecraft's client (no renderer, no world): the state and calls the mod uses.
// net.minecraft.client.main.Main drives it.
package net.minecraft.client;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;

public class Minecraft {
    private static Minecraft instance;

    public final Options options = new Options();
    public final Font font = new Font();
    public final MultiPlayerGameMode gameMode = new MultiPlayerGameMode();
    /** The local player, standing at 0 0 0. */
    public final LocalPlayer player = new LocalPlayer();
    public Screen screen;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    public Minecraft() {
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    /** Opens a screen at the GUI-scaled size of a 1280x720 window; null closes it. */
    public void setScreen(Screen screen) {
        this.screen = screen;
        if (screen != null) screen.init(this, 427, 240);
    }

    /** Queues a task for the client thread; it runs on the next tick. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    public void tick() {
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
        for (ClientTickEvents.EndTick listener : ClientTickEvents.END_CLIENT_TICK.listeners()) {
            listener.onEndTick(this);
        }
    }
}
