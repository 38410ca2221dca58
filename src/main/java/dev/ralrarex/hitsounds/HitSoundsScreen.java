/*
 * Builds the settings screen: a search box filters the fourteen event rows, which are laid out in
 * two columns, followed by the microphone record button, the damage-sound toggle and Done. Each
 * row shows the slot's current file, opens SoundSelectScreen to pick one, previews it through
 * AudioPlayer or clears it; picking, clearing and toggling write the config at once through
 * HitSoundsConfig.save. Typing stores the text and rebuilds every widget, so init runs again with
 * the filter applied and focus handed back to the box. Each frame rereads VoiceRecorder state to
 * refresh the record button's label.
 */
package dev.ralrarex.hitsounds;

import dev.ralrarex.hitsounds.audio.AudioPlayer;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class HitSoundsScreen extends Screen {

    /**
     * Held in a field so the text survives rebuildWidgets, which recreates the search box.
     */
    private String search = "";
    /**
     * Set by the responder so the recreated box gets focus again; once set it stays true.
     */
    private boolean focusSearch;
    private Button recordButton;
    private int recordButtonY;

    public HitSoundsScreen() {
        super(Component.literal("Custom Hitsounds"));
    }

    private static Component recordLabel() {
        if (VoiceRecorder.isCountingDown()) {
            return Component.literal("Recording in " + VoiceRecorder.countdownNumber() + "...")
                    .withStyle(ChatFormatting.RED);
        }
        if (VoiceRecorder.isRecording()) {
            return Component.literal("Recording... click here to finish").withStyle(ChatFormatting.GREEN);
        }
        return Component.literal("Record New Sound (Mic)");
    }

    @Override
    protected void init() {
        HitSoundsConfig cfg = HitSoundsConfig.get();
        int cx = this.width / 2;
        int y = 34;

        // --- Search bar ---
        EditBox searchBox = new EditBox(this.font, cx - 155, y, 240, 18, Component.literal("Search"));
        searchBox.setValue(search);
        searchBox.setResponder(text -> {
            // Only a real change of text triggers a rebuild.
            if (!text.equals(search)) {
                search = text;
                focusSearch = true;
                rebuildWidgets();
            }
        });
        this.addRenderableWidget(searchBox);
        if (focusSearch) { this.setFocused(searchBox); searchBox.setFocused(true); }
        y += 24;

        // --- filtered slot rows, two columns ---
        String[] names = {"Hit", "Crit", "Totem Pop", "Kill", "Arrow Hit", "Bow Shoot", "Shield Block",
                "Pearl Throw", "Crystal Break", "Anchor Break", "Eating", "Block Place",
                "Anchor Charge", "Block Break"};
        // Same order as names: index i of both arrays describes one row.
        HitSoundsConfig.Slot[] slots = {cfg.hit, cfg.crit, cfg.totemPop, cfg.kill, cfg.arrowHit,
                cfg.bowShoot, cfg.shieldBlock, cfg.pearlThrow, cfg.crystalBreak, cfg.anchorBreak,
                cfg.eating, cfg.blockPlace, cfg.anchorCharge, cfg.blockBreak};

        String q = search.toLowerCase(Locale.ROOT);
        List<Integer> shown = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            // A case-insensitive substring match; an empty query shows every row.
            if (q.isEmpty() || names[i].toLowerCase(Locale.ROOT).contains(q)) shown.add(i);
        }
        // Rounding up gives the left column the extra row; e.g. 5 matches give half 3, so matches
        // 0 to 2 go left and 3 to 4 go right at rows 0 and 1.
        int half = (shown.size() + 1) / 2;
        int startY = y;
        for (int k = 0; k < shown.size(); k++) {
            int idx = shown.get(k);
            boolean left = k < half;
            int x = left ? cx - 236 : cx + 10;
            int ry = startY + (left ? k : k - half) * 24;
            addRow(x, ry, names[idx], slots[idx]);
        }
        // record button sits BELOW the two option columns
        recordButtonY = startY + half * 24 + 4;
        // The button sits half rows of 24 pixels below the first row, plus 4, e.g. 172 pixels when
        // all 14 rows show; a click stops the recorder while it reports busy and starts it
        // otherwise.
        recordButton = Button.builder(recordLabel(), b -> {
            if (VoiceRecorder.isBusy()) VoiceRecorder.stop();
            else VoiceRecorder.start();
        }).bounds(cx - 155, recordButtonY, 316, 20).build();
        this.addRenderableWidget(recordButton);
        y = recordButtonY + 24;

        // --- damage-sound toggle ---
        this.addRenderableWidget(Button.builder(
                Component.literal(cfg.muteDamageSounds ? "Damage Sounds: OFF (muted)" : "Damage Sounds: ON (vanilla)"),
                b -> {
                    // The label is updated in place, so no rebuild is needed.
                    cfg.muteDamageSounds = !cfg.muteDamageSounds;
                    HitSoundsConfig.save();
                    b.setMessage(Component.literal(cfg.muteDamageSounds ? "Damage Sounds: OFF (muted)"
                            : "Damage Sounds: ON (vanilla)"));
                }).bounds(cx - 155, y, 152, 20).build());

        this.addRenderableWidget(Button.builder(Component.literal("Done"),
                b -> Minecraft.getInstance().setScreen(null)).bounds(cx + 1, y, 159, 20).build());
    }

    private void addRow(int rx, int ry, String label, HitSoundsConfig.Slot slot) {
        // wide button: "Hit: soundname" / "Hit: none", opens the sound picker
        this.addRenderableWidget(Button.builder(
                Component.literal(label + ": " + current(slot)),
                b -> Minecraft.getInstance().setScreen(new SoundSelectScreen(label, slot, name -> {
                    // The name chosen in the picker becomes the slot's file and is saved
                    // immediately.
                    slot.file = name;
                    HitSoundsConfig.save();
                }))).bounds(rx, ry, 166, 20).build());
        // play preview
        this.addRenderableWidget(Button.builder(Component.literal("Play"), b -> {
            // Preview ignores slot.enabled; it only needs the file to resolve, otherwise it logs
            // instead of playing.
            Path p = HitSoundsConfig.get().resolve(slot);
            if (p != null) AudioPlayer.play(p, slot.volume / 100f, 1.0f);
            else DebugLog.add("PREVIEW: no sound set for " + label);
        }).bounds(rx + 170, ry, 34, 20).build());
        // clear
        this.addRenderableWidget(Button.builder(Component.literal("X"), b -> {
            slot.file = "";
            HitSoundsConfig.save();
            DebugLog.add("CLEARED " + label);
            // Opening a fresh screen refreshes every row label, and the search text resets to
            // empty.
            Minecraft.getInstance().setScreen(new HitSoundsScreen());
        }).bounds(rx + 206, ry, 20, 20).build());
    }

    private static String current(HitSoundsConfig.Slot slot) {
        return (slot.file != null && !slot.file.isEmpty()) ? slot.file : "none";
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running while this screen is open.
        return false;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
        super.extractRenderState(g, mouseX, mouseY, delta);
        // Centres the title horizontally at a height of 20 pixels.
        g.text(this.font, this.title.getString(), this.width / 2 - this.font.width(this.title.getString()) / 2, 20, 0xFFFFFF, true);
        // keep the record button's label in sync during countdown/recording
        if (recordButton != null) recordButton.setMessage(recordLabel());
    }
}
