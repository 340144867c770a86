/*
 * Shows a paged list of gun ids with checkboxes and three multiplier fields, then sends one
 * SaveBatchStatsPayload for all ticked guns to the server. Every paging step goes through rebuild,
 * which first copies the visible ticks into selectedIds and then recreates all widgets for the new
 * page. Ticks therefore survive across pages, but the Select all and Deselect all buttons reach
 * only the page on screen. applyBatch gathers the selection, checks that at least one gun is
 * ticked and that all three multipliers parse as positive finite numbers. It then sends the
 * payload and closes; on any failure it sets validationError instead, and render draws it.
 */
package com.example.taczeditor.client;

import com.example.taczeditor.network.SaveBatchStatsPayload;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Checkbox;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

public class TaczBatchEditScreen extends Screen {
    /**
     * The same list instance is handed back to a new TaczGunListScreen by the Back button.
     */
    private final List<String> gunIds;
    /**
     * Holds only the current page's checkboxes, keyed by gun id in row order. It is emptied and
     * refilled on every rebuild.
     */
    private final Map<String, Checkbox> checkboxes = new LinkedHashMap<>();
    /** The ticked ids of every page, kept while the pages are rebuilt. */
    private final Set<String> selectedIds = new HashSet<>();
    /**
     * Replaced by new boxes on every rebuild; rebuild reads the old text before replacing them so
     * typed values carry over.
     */
    private EditBox damageMultBox, recoilMultBox, rpmMultBox;
    private Component validationError = Component.empty();
    /**
     * Index in gunIds of the first visible row, from 0 up to max(0, gunIds.size() - VISIBLE_ROWS).
     */
    private int scrollOffset = 0;

    private static final int ROW_HEIGHT = 20;
    private static final int VISIBLE_ROWS = 8;

    public TaczBatchEditScreen(List<String> gunIds) {
        super(Component.translatable("gui.tacz_editor.title.batch_edit"));
        this.gunIds = gunIds;
    }

    @Override
    protected void init() {
        rebuild();
    }

    /**
     * Recreates every widget from scrollOffset. A checkbox exists only for rows on the current
     * page; the ticks and the typed multipliers of the page shown before are kept.
     */
    private void rebuild() {
        // Must run before checkboxes.clear(), or the ticks made on the page being left would be
        // lost.
        rememberSelection();
        clearWidgets();
        checkboxes.clear();

        int listX = this.width / 2 - 150;
        int listY = 30;

        int start = scrollOffset;
        // With 5 guns and offset 0, end is 5, so a short list shows 5 rows and no "v" button.
        int end = Math.min(gunIds.size(), scrollOffset + VISIBLE_ROWS);
        for (int i = start; i < end; i++) {
            String gunId = gunIds.get(i);
            int rowIndex = i - start;
            Checkbox cb = Checkbox.builder(Component.literal(gunId), this.font)
                    .pos(listX, listY + rowIndex * ROW_HEIGHT)
                    .build();
            // A freshly built checkbox starts unticked, so one onPress restores a tick remembered
            // from an earlier visit to this page.
            if (selectedIds.contains(gunId)) cb.onPress();
            checkboxes.put(gunId, cb);
            addRenderableWidget(cb);
        }

        if (scrollOffset > 0) {
            addRenderableWidget(Button.builder(Component.literal("^"), b -> {
                scrollOffset = Math.max(0, scrollOffset - VISIBLE_ROWS);
                rebuild();
            }).bounds(listX + 210, listY, 20, 20).build());
        }
        if (end < gunIds.size()) {
            addRenderableWidget(Button.builder(Component.literal("v"), b -> {
                // With 19 guns, "v" moves the offset from 0 to 8, then to min(11, 16) = 11, so the
                // last page shows rows 11 to 18 rather than a short page.
                scrollOffset = Math.min(Math.max(0, gunIds.size() - VISIBLE_ROWS), scrollOffset + VISIBLE_ROWS);
                rebuild();
            }).bounds(listX + 210, listY + VISIBLE_ROWS * ROW_HEIGHT - 20, 20, 20).build());
        }

        int fieldsY = listY + VISIBLE_ROWS * ROW_HEIGHT + 15;
        // The boxes are null only on the first rebuild, which fills in "1.0". Later rebuilds,
        // including the one init runs on a window resize, keep whatever text was typed.
        String damageText = damageMultBox != null ? damageMultBox.getValue() : "1.0";
        String recoilText = recoilMultBox != null ? recoilMultBox.getValue() : "1.0";
        String rpmText = rpmMultBox != null ? rpmMultBox.getValue() : "1.0";
        damageMultBox = new EditBox(this.font, listX, fieldsY, 90, 18, Component.translatable("edit.tacz_editor.damage_multiplier"));
        damageMultBox.setValue(damageText);
        addRenderableWidget(damageMultBox);

        recoilMultBox = new EditBox(this.font, listX + 100, fieldsY, 90, 18, Component.translatable("edit.tacz_editor.recoil_multiplier"));
        recoilMultBox.setValue(recoilText);
        addRenderableWidget(recoilMultBox);

        rpmMultBox = new EditBox(this.font, listX + 200, fieldsY, 90, 18, Component.translatable("edit.tacz_editor.rpm_multiplier"));
        rpmMultBox.setValue(rpmText);
        addRenderableWidget(rpmMultBox);

        addRenderableWidget(Button.builder(Component.translatable("button.tacz_editor.select_all"), b -> {
            // Acts only on the checkboxes of the visible page; guns on other pages keep their
            // ticks.
            checkboxes.values().forEach(cb -> { if (!cb.selected()) cb.onPress(); });
        }).bounds(listX, fieldsY + 25, 95, 20).build());

        addRenderableWidget(Button.builder(Component.translatable("button.tacz_editor.deselect_all"), b -> {
            checkboxes.values().forEach(cb -> { if (cb.selected()) cb.onPress(); });
        }).bounds(listX + 100, fieldsY + 25, 95, 20).build());

        addRenderableWidget(Button.builder(Component.translatable("button.tacz_editor.apply"), b -> applyBatch())
                .bounds(listX, fieldsY + 50, 290, 20).build());
        // The new list screen starts scrolled to the top.
        addRenderableWidget(Button.builder(Component.translatable("button.tacz_editor.back"),
                        b -> Minecraft.getInstance().setScreen(new TaczGunListScreen(gunIds)))
                .bounds(listX, fieldsY + 75, 290, 20).build());
    }

    /** Records the ticks of the page shown, so that paging and applyBatch see every page's. */
    private void rememberSelection() {
        checkboxes.forEach((gunId, cb) -> { if (cb.selected()) selectedIds.add(gunId); else selectedIds.remove(gunId); });
    }

    private void applyBatch() {
        rememberSelection();
        // Built by walking gunIds, so the payload lists guns in display order, whatever order the
        // HashSet holds them in.
        List<String> selected = new ArrayList<>();
        for (String gunId : gunIds) {
            if (selectedIds.contains(gunId)) selected.add(gunId);
        }
        if (selected.isEmpty()) {
            validationError = Component.translatable("gui.tacz_editor.select_at_least_one");
            return;
        }
        float damageMult, recoilMult, rpmMult;
        try {
            damageMult = Float.parseFloat(damageMultBox.getValue());
            recoilMult = Float.parseFloat(recoilMultBox.getValue());
            rpmMult = Float.parseFloat(rpmMultBox.getValue());
        } catch (NumberFormatException e) {
            validationError = Component.translatable("gui.tacz_editor.multipliers_not_numbers");
            return;
        }
        // Each multiplier must be finite and above zero; a value of 0, -2 or NaN shows an error and
        // nothing is sent.
        if (!Float.isFinite(damageMult) || !Float.isFinite(recoilMult) || !Float.isFinite(rpmMult)
                || damageMult <= 0 || recoilMult <= 0 || rpmMult <= 0) {
            validationError = Component.translatable("gui.tacz_editor.multipliers_positive");
            return;
        }
        // Cleared only once every check has passed, just before sending.
        validationError = Component.empty();
        PacketDistributor.sendToServer(
                new SaveBatchStatsPayload(selected, damageMult, recoilMult, rpmMult));
        onClose();
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        super.render(graphics, mouseX, mouseY, partialTicks);
        graphics.drawCenteredString(this.font, this.title, this.width / 2, 10, 0xFFFFFF);
        // An empty string means no error; the error is drawn just above the bottom edge.
        if (!validationError.getString().isEmpty()) {
            graphics.drawCenteredString(this.font, validationError, this.width / 2, this.height - 20, 0xFF5555);
        }
    }

    @Override
    public boolean isPauseScreen() {
        // Keeps a single-player world running while this screen is open.
        return false;
    }
}
