package dev.ralrarex.hitsounds;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.client.KeyMapping;
import net.minecraft.resources.Identifier;
import org.lwjgl.glfw.GLFW;

public class RalrarexHitSoundsClient implements ClientModInitializer {

    @Override
    public void onInitializeClient() {
        // Loads the config at startup rather than when the first sound is intercepted.
        HitSoundsConfig.get();
        KeyMapping.Category category = KeyMapping.Category.register(
                Identifier.fromNamespaceAndPath("kairoshitsounds", "main"));
        // The key starts unbound (GLFW_KEY_UNKNOWN), so the user must assign it in controls.
        KeyMapping openKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.kairoshitsounds.open", GLFW.GLFW_KEY_UNKNOWN, category));

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Drains every queued press, and each press opens a fresh screen.
            while (openKey.consumeClick()) {
                client.setScreen(new PocScreen());
            }
        });
    }
}
