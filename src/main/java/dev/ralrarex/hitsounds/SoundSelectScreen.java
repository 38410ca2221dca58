/*
 * Lets the player pick, preview, delete or import a sound file for one config slot, and set that
 * slot's volume. Each init lists sounds/ again and rebuilds every widget. The search text, page
 * number and focus flag live in fields, so they survive the rebuildWidgets calls made by the
 * search responder, Delete, paging and import completion. A name button passes the name to onPick
 * and then opens HitSoundsScreen; Done opens it without calling onPick. Volume changes are written
 * into the slot and saved at once.
 */
package dev.ralrarex.hitsounds;

import dev.ralrarex.hitsounds.audio.AudioPlayer;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * "Change Sound" screen for a slot: lists all sounds in sounds/,
 * with search, pagination, Play preview per sound, volume control, Delete
 * and Import. Picking a sound or "Done" returns to HitSoundsScreen.
 */
public class SoundSelectScreen extends Screen {

    private final String label;
    private final HitSoundsConfig.Slot slot;
    /**
     * Receives the chosen file name; only the name buttons call it.
     */
    private final Consumer<String> onPick;
    private String search = ""; // editable search field
    private int page = 0;
    /**
     * Set by the search responder so the EditBox created by the next rebuild gets focus again;
     * without it, focus would be lost after every typed character.
     */
    private boolean focusSearch;

    private EditBox searchField;

    public SoundSelectScreen(String label, HitSoundsConfig.Slot slot, Consumer<String> onPick) {
        super(Component.literal("Choose sound for " + label));
        this.label = label;
        this.slot = slot;
        this.onPick = onPick;
    }

    /** All available sound file names, filtered by the search term (case-insensitive). */
    private List<String> allSounds() {
        // If listing fails, for example because the directory is missing, the exception is ignored
        // and the list stays empty. The extension check lowercases first, so "HIT.MP3" also
        // matches.
        List<String> out = new ArrayList<>();
        try (var s = Files.list(HitSoundsConfig.SOUNDS_DIR)) {
            s.map(p -> p.getFileName().toString())
                    .filter(n -> {
                        String l = n.toLowerCase(Locale.ROOT);
                        return l.endsWith(".mp3") || l.endsWith(".wav") || l.endsWith(".ogg");
                    })
                    .sorted(String.CASE_INSENSITIVE_ORDER)
                    .forEach(out::add);
        } catch (Exception ignored) {}
        // A plain substring match applied after sorting; an empty search keeps every file.
        if (!search.isEmpty()) {
            String needle = search.toLowerCase(Locale.ROOT);
            out.removeIf(n -> !n.toLowerCase(Locale.ROOT).contains(needle));
        }
        return out;
    }

    @Override
    protected void init() {
        int cx = this.width / 2;

        // Search field at the top
        searchField = new EditBox(this.minecraft.font, cx - 140, 35, 280, 18, Component.literal("Search"));
        searchField.setValue(this.search);
        // The equality check skips a rebuild when nothing changed. Page resets to 0 so a narrowed
        // result is not shown from a later page.
        searchField.setResponder(v -> {
            if (!v.equals(this.search)) {
                this.search = v;
                this.page = 0;
                this.focusSearch = true;
                rebuildWidgets();
            }
        });
        this.addRenderableWidget(searchField);
        if (this.focusSearch) {
            this.setFocused(searchField);
            searchField.setFocused(true);
        }

        List<String> all = allSounds();
        int perPage = 7;
        // Ceiling division: 15 sounds give (15 + 6) / 7 = 3 pages, while 0 sounds still give 1
        // page.
        int pages = Math.max(1, (all.size() + perPage - 1) / perPage);
        // Clamps a page left out of range by ">" or by a delete. Example: on page 2 of 15 sounds,
        // deleting one leaves 14, so pages = 2 and page becomes 1.
        if (page >= pages) page = pages - 1;

        int y = 62;
        // Page 1 shows indices 7 to 13; the last page stops at all.size().
        for (int i = page * perPage; i < Math.min(all.size(), (page + 1) * perPage); i++) {
            final String name = all.get(i);

            // [ Name ] — click selects and closes
            this.addRenderableWidget(Button.builder(Component.literal(name), b -> {
                // onPick runs before the screen switch, so the slot already holds the new file
                // when HitSoundsScreen is built.
                onPick.accept(name);
                Minecraft.getInstance().setScreen(new HitSoundsScreen());
            }).bounds(cx - 140, y, 200, 20).build());

            // Preview
            this.addRenderableWidget(Button.builder(Component.literal("Play"),
                    b -> AudioPlayer.play(HitSoundsConfig.SOUNDS_DIR.resolve(name), slot.volume / 100f, 1.0f)
            ).bounds(cx + 64, y, 40, 20).build());

            // Delete — removes the file, clears all slots using it.
            this.addRenderableWidget(Button.builder(Component.literal("Del"), b -> {
                try { Files.deleteIfExists(HitSoundsConfig.SOUNDS_DIR.resolve(name)); } catch (Exception e) {
                    // A file that stays keeps its slots.
                    DebugLog.add("DELETE failed: " + name + " (" + e.getClass().getSimpleName() + ")");
                    return;
                }
                // Slots are only cleared after the delete succeeded; an empty string marks a slot
                // as having no file.
                for (HitSoundsConfig.Slot sl : HitSoundsConfig.get().allSlots())
                    if (name.equals(sl.file)) sl.file = "";
                HitSoundsConfig.save();
                DebugLog.add("DELETED " + name);
                rebuildWidgets();
            }).bounds(cx + 108, y, 36, 20).build());
            y += 24;
        }

        // Pagination: [<]  page x / y  [>]
        if (pages > 1) {
            this.addRenderableWidget(Button.builder(Component.literal("<"), b -> {
                if (page > 0) { page--; rebuildWidgets(); }
            }).bounds(cx + 104, 210, 18, 20).build());
            // A label made as a button with a no-op action, showing the page one-based.
            this.addRenderableWidget(Button.builder(Component.literal(page + 1 + " / " + pages), b -> {})
                    .bounds(cx + 122, 210, 44, 20).build());
            // There is no upper bound check here; the clamp in init pulls page back on the
            // rebuild.
            this.addRenderableWidget(Button.builder(Component.literal(">"), b -> {
                page++; rebuildWidgets();
            }).bounds(cx + 166, 210, 18, 20).build());
        }

        // Volume of this slot (0–200 %)
        this.addRenderableWidget(new AbstractSliderButton(cx - 140, 235, 280, 20,
                Component.literal("Volume: " + slot.volume + "%"), slot.volume / 200.0) {
            @Override
            protected void updateMessage() {
                // Reads slot.volume rather than the raw slider value, so the label shows the
                // rounded percentage.
                this.setMessage(Component.literal("Volume: " + slot.volume + "%"));
            }
            @Override protected void applyValue() {
                // The slider's 0–1 value maps to 0–200 %: 0.375 gives 75. The initial position is
                // slot.volume / 200.0, the inverse.
                slot.volume = (int) Math.round(this.value * 200);
                HitSoundsConfig.save();
            }
        });

        // Import New Sound... — file dialog, then clear the search and refresh the list
        this.addRenderableWidget(Button.builder(Component.literal("Import New Sound..."), b ->
                SoundImporter.pick(newFile -> { this.search = ""; this.rebuildWidgets(); })
        ).bounds(cx - 140, 260, 170, 20).build());
        this.addRenderableWidget(Button.builder(Component.literal("Done"),
                b -> { Minecraft.getInstance().setScreen(new HitSoundsScreen()); })
                .bounds(cx + 40, 260, 100, 20).build());
    }

    @Override
    public boolean isPauseScreen() {
        // Keeps the game running while this screen is open.
        return false;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(gfx, mouseX, mouseY, partialTick);
        // Title centered above the search field
        String t = this.title.getString();
        // Centers the title: half the screen width minus half the text width.
        gfx.text(this.minecraft.font, t, this.width / 2 - this.minecraft.font.width(t) / 2, 18, 0xFFFFFF, true);
    }

}
