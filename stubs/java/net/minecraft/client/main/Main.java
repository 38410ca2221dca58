// Stand-in for the Minecraft client's main loop (not a renderer). Opens the sound engine, calls the
// mod's entrypoints, then reads one player action a line from standard input; after each it
// ticks, draws the HUD and the open screen, and prints what the player sees.
package net.minecraft.client.main;

import com.terraformersmc.modmenu.api.ModMenuApi;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.SoundEngine;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.BlockHitResult;

public class Main {

    public static void run(List<String> clientEntrypoints, List<String> modMenuEntrypoints) throws Exception {
        SoundEngine soundEngine = new SoundEngine();
        Minecraft mc = new Minecraft();
        for (String name : clientEntrypoints) {
            ((ClientModInitializer) Class.forName(name).getDeclaredConstructor().newInstance()).onInitializeClient();
        }
        List<ModMenuApi> modMenus = new ArrayList<>();
        for (String name : modMenuEntrypoints) {
            modMenus.add((ModMenuApi) Class.forName(name).getDeclaredConstructor().newInstance());
        }
        for (KeyMapping key : KeyMappingHelper.registered()) {
            System.out.println("key " + key.getName() + (key.isUnbound() ? " unbound" : " bound")
                    + " in " + key.getCategory().id());
        }
        frame(mc);

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            String[] words = line.trim().split(" ");
            String rest = line.trim().substring(words[0].length()).trim();
            switch (words[0]) {
                case "press" -> KeyMappingHelper.registered().stream()
                        .filter(k -> k.getName().equals(rest)).forEach(KeyMapping::click);
                case "modmenu" -> mc.setScreen(modMenus.get(0).getModConfigScreenFactory().create(mc.screen));
                case "click" -> {
                    if (widget(mc, Button.class, rest) instanceof Button button) button.onPress();
                }
                case "type" -> {
                    if (widget(mc, EditBox.class, "") instanceof EditBox box) box.setValue(rest);
                }
                case "slide" -> {
                    if (widget(mc, AbstractSliderButton.class, "") instanceof AbstractSliderButton slider) {
                        slider.setValue(Double.parseDouble(rest));
                    }
                }
                case "sound" -> {
                    SoundInstance sound = sound(Identifier.parse(words[1]), Double.parseDouble(words[2]),
                            Double.parseDouble(words[3]), Double.parseDouble(words[4]));
                    System.out.println("sound " + words[1] + " -> " + soundEngine.play(sound));
                }
                case "attack" -> mc.gameMode.attack(mc.player, new Entity(Double.parseDouble(words[1]),
                        Double.parseDouble(words[2]), Double.parseDouble(words[3])));
                case "use" -> mc.gameMode.useItemOn(mc.player, InteractionHand.MAIN_HAND,
                        new BlockHitResult(block(words)));
                case "break" -> mc.gameMode.destroyBlock(block(words));
                case "reload" -> soundEngine.reload();
                case "wait" -> {
                    long end = System.currentTimeMillis() + Long.parseLong(rest);
                    while (System.currentTimeMillis() < end) {
                        mc.tick();
                        Thread.sleep(50);
                    }
                }
                default -> System.out.println("unknown action: " + line);
            }
            mc.tick();
            frame(mc);
        }
        soundEngine.destroy();
        System.exit(0);
    }

    private static AbstractWidget widget(Minecraft mc, Class<?> type, String messageStart) {
        if (mc.screen == null) return null;
        for (AbstractWidget widget : mc.screen.children()) {
            if (type.isInstance(widget) && widget.getMessage().getString().startsWith(messageStart)) return widget;
        }
        System.out.println("no such widget: " + messageStart);
        return null;
    }

    private static BlockPos block(String[] words) {
        return BlockPos.containing(Double.parseDouble(words[1]), Double.parseDouble(words[2]),
                Double.parseDouble(words[3]));
    }

    private static SoundInstance sound(Identifier id, double x, double y, double z) {
        return new SoundInstance() {
            @Override public Identifier getIdentifier() { return id; }
            @Override public double getX() { return x; }
            @Override public double getY() { return y; }
            @Override public double getZ() { return z; }
        };
    }

    /** Draws the HUD, then the open screen over it, and prints what was drawn. */
    private static void frame(Minecraft mc) {
        GuiGraphicsExtractor hud = new GuiGraphicsExtractor();
        for (HudElement element : HudElementRegistry.elements()) element.extractRenderState(hud, new DeltaTracker() {});
        hud.texts.forEach(text -> System.out.println("hud: " + text));
        if (mc.screen == null) {
            System.out.println("screen: none");
            return;
        }
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        mc.screen.extractRenderState(graphics, 0, 0, 0f);
        System.out.println("screen: " + mc.screen.getTitle().getString());
        graphics.texts.forEach(text -> System.out.println("  text: " + text));
        // One line a row of widgets, top to bottom.
        Map<Integer, String> rows = new TreeMap<>();
        for (AbstractWidget widget : mc.screen.children()) {
            rows.merge(widget.getY(), "[" + widget.getMessage().getString()
                    + (widget instanceof EditBox box ? ": " + box.getValue() : "") + "]", (a, b) -> a + " " + b);
        }
        rows.values().forEach(row -> System.out.println("  " + row));
    }
}
