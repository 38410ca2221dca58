/*
 * Client entry point: loads the config once, registers an unbound key that opens the settings
 * screen, and adds a HUD element that draws the debug log.
 */
package dev.ralrarex.hitsounds;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import org.lwjgl.glfw.GLFW;

public class RalrarexHitSoundsClient implements ClientModInitializer {

    @Override
    public void onInitializeClient() {
        HitSoundsConfig.get();
        KeyMapping.Category category = KeyMapping.Category.register(
                Identifier.fromNamespaceAndPath("kairoshitsounds", "main"));
        KeyMapping openKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.kairoshitsounds.open", GLFW.GLFW_KEY_UNKNOWN, category));

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Draining every queued press each tick leaves none pending for later ticks; each
            // press opens a fresh screen.
            while (openKey.consumeClick()) {
                client.setScreen(new HitSoundsScreen());
            }
        });

        // Debug overlay: the recent detection lines at the top left, newest first, while
        // debugOverlay is on.
        HudElementRegistry.addLast(Identifier.fromNamespaceAndPath("kairoshitsounds", "debug"), (g, delta) -> {
            // The flag is read on every frame, so toggling it takes effect without a restart.
            if (!HitSoundsConfig.get().debugOverlay) return;
            Minecraft mc = Minecraft.getInstance();
            int y = 2;
            for (String line : DebugLog.lines()) {
                // Lines start 2 pixels from the top-left corner and step down by font height plus
                // one, newest first.
                g.text(mc.font, line, 2, y, 0xFFFFFFFF, true);
                y += mc.font.lineHeight + 1;
            }
        });
    }
}
