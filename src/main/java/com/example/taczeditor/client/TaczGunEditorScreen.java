/*
 * Edits one gun on two tabs: a stats tab with damage, recoil and RPM fields, and a recipe tab
 * listing crafting materials with counts. Stats and recipe arrive from outside through
 * setLoadedStats and setLoadedRecipe, which may run before or after the widgets exist. They store
 * the values in fields that every rebuild reads back. rebuild clears all widgets and builds the
 * tab buttons, the current tab's widgets and Close. render draws the text that is not a widget:
 * labels, the material names and icons, and validation errors. Each tab validates its own input
 * and sends one payload (SaveStatsPayload or SaveGunRecipePayload) before closing the screen.
 */
package com.example.taczeditor.client;

import com.example.taczeditor.network.RecipeMaterialEntry;
import com.example.taczeditor.network.SaveGunRecipePayload;
import com.example.taczeditor.network.SaveStatsPayload;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

public class TaczGunEditorScreen extends Screen {
    private final String gunId;

    /**
     * 0 selects the stats tab and 1 the recipe tab; the tab buttons set only these two values.
     */
    private int currentTab = 0;

    private EditBox damageBox, recoilBox, rpmBox;
    private Component statsValidationError = Component.empty();

    /**
     * Stays false until setLoadedStats runs; until then the damage and RPM boxes show a
     * placeholder instead of numbers.
     */
    private boolean statsLoaded = false;
    private float loadedDamage;
    /**
     * Starts at 1.0 so the recoil box shows a number even before any stats have been loaded.
     */
    private float loadedRecoil = 1.0f;
    private int loadedRpm;

    /**
     * The working copy of the recipe. The count boxes, X buttons and picker edit it directly, and
     * trySaveRecipe sends it in this order.
     */
    private final List<EditableMaterial> materials = new ArrayList<>();
    private int materialScrollOffset = 0;
    private Component recipeValidationError = Component.empty();

    private static final int CONTENT_Y = 45;
    private static final int ROW_HEIGHT = 22;
    private static final int VISIBLE_ROWS = 6;

    public TaczGunEditorScreen(String gunId) {
        super(Component.translatable("gui.tacz_editor.title.editor"));
        this.gunId = gunId;
    }

    /**
     * If the stats boxes already exist, their text is overwritten at once. The fields also keep
     * the values so a later rebuild of the stats tab shows them.
     */
    public void setLoadedStats(float damage, float recoil, int rpm) {
        this.statsLoaded = true;
        this.loadedDamage = damage;
        this.loadedRecoil = recoil;
        this.loadedRpm = rpm;
        if (damageBox != null) damageBox.setValue(String.valueOf(damage));
        if (recoilBox != null) recoilBox.setValue(String.valueOf(recoil));
        if (rpmBox != null) rpmBox.setValue(String.valueOf(rpm));
    }

    /**
     * Replaces the whole material list, returns to its first page and redraws, discarding any
     * unsaved recipe edits.
     */
    public void setLoadedRecipe(List<RecipeMaterialEntry> entries) {
        materials.clear();
        for (RecipeMaterialEntry entry : entries) {
            materials.add(new EditableMaterial(entry.itemId(), entry.count()));
        }
        materialScrollOffset = 0;
        rebuild();
    }

    @Override
    protected void init() {
        rebuild();
    }

    private void rebuild() {
        // Drops every widget, including the tab buttons, so both are recreated below on each
        // switch.
        clearWidgets();

        addRenderableWidget(Button.builder(Component.translatable("button.tacz_editor.stats_tab"), b -> {
            currentTab = 0;
            rebuild();
        }).bounds(this.width / 2 - 110, 10, 105, 20).build());

        addRenderableWidget(Button.builder(Component.translatable("button.tacz_editor.craft_tab"), b -> {
            currentTab = 1;
            rebuild();
        }).bounds(this.width / 2 + 5, 10, 105, 20).build());

        int x = this.width / 2 - 110;
        int y = CONTENT_Y;

        if (currentTab == 0) {
            initStatsTab(x, y);
        } else {
            initRecipeTab(x, y);
        }

        addRenderableWidget(Button.builder(Component.translatable("button.tacz_editor.close"), b -> onClose())
                .bounds(this.width / 2 - 110, this.height - 30, 220, 20).build());
    }

    private void initStatsTab(int x, int y) {
        damageBox = new EditBox(this.font, x, y + 20, 220, 18, Component.translatable("gui.tacz_editor.damage_label"));
        // Shows a placeholder text instead of a number while statsLoaded is false.
        damageBox.setValue(statsLoaded ? String.valueOf(loadedDamage) : "Загрузка...");
        addRenderableWidget(damageBox);

        recoilBox = new EditBox(this.font, x, y + 60, 220, 18, Component.translatable("gui.tacz_editor.recoil_label"));
        recoilBox.setValue(String.valueOf(loadedRecoil));
        addRenderableWidget(recoilBox);

        rpmBox = new EditBox(this.font, x, y + 100, 220, 18, Component.translatable("gui.tacz_editor.rpm_label"));
        rpmBox.setValue(statsLoaded ? String.valueOf(loadedRpm) : "Загрузка...");
        addRenderableWidget(rpmBox);

        addRenderableWidget(Button.builder(Component.translatable("button.tacz_editor.save_stats"), b -> trySaveStats())
                .bounds(x, y + 130, 220, 20).build());
    }

    private void trySaveStats() {
        statsValidationError = Component.empty();
        // Surrounding spaces are trimmed, so " 600 " is read as 600.
        String damageRaw = damageBox.getValue().trim();
        String recoilRaw = recoilBox.getValue().trim();
        String rpmRaw = rpmBox.getValue().trim();

        float damage, recoil;
        int rpm;

        // The fields are checked in order and only the first failure is shown. RPM must be a whole
        // number, so "600.0" stops at rpm_not_number even though damage and recoil parsed.
        try { damage = Float.parseFloat(damageRaw); } catch (NumberFormatException e) { statsValidationError = Component.translatable("error.tacz_editor.damage_not_number"); return; }
        try { recoil = Float.parseFloat(recoilRaw); } catch (NumberFormatException e) { statsValidationError = Component.translatable("error.tacz_editor.recoil_not_number"); return; }
        try { rpm = Integer.parseInt(rpmRaw); } catch (NumberFormatException e) { statsValidationError = Component.translatable("error.tacz_editor.rpm_not_number"); return; }

        // Every stat must be finite and above zero. An RPM of 0, a damage of -1 or NaN shows an
        // error and nothing is sent.
        if (!Float.isFinite(damage) || damage <= 0) { statsValidationError = Component.translatable("error.tacz_editor.damage_positive"); return; }
        if (!Float.isFinite(recoil) || recoil <= 0) { statsValidationError = Component.translatable("error.tacz_editor.recoil_positive"); return; }
        if (rpm <= 0) { statsValidationError = Component.translatable("error.tacz_editor.rpm_positive"); return; }

        PacketDistributor.sendToServer(new SaveStatsPayload(gunId, damage, recoil, rpm));
        onClose();
    }

    private void initRecipeTab(int x, int y) {
        int start = materialScrollOffset;
        int end = Math.min(materials.size(), materialScrollOffset + VISIBLE_ROWS);
        for (int i = start; i < end; i++) {
            int rowIndex = i - start;
            int rowY = y + rowIndex * ROW_HEIGHT;
            EditableMaterial mat = materials.get(i);

            // One count box per visible material. Its responder writes straight into the row's
            // EditableMaterial, so no separate save step is needed before trySaveRecipe.
            EditBox countBox = new EditBox(this.font, x + 190, rowY, 40, 18, Component.literal("count"));
            countBox.setValue(String.valueOf(mat.count));
            // Invalid input keeps the previous count
            countBox.setResponder(v -> {
                // A parsed value is clamped to at least 1: typing "0" or "-3" stores 1, although
                // the box still shows what was typed.
                try { mat.count = Math.max(1, Integer.parseInt(v.trim())); } catch (NumberFormatException ignored) {}
            });
            addRenderableWidget(countBox);

            // The index into the whole materials list, not the row on screen, so on the second
            // page the first X removes materials.get(6).
            final int removeIndex = i;
            addRenderableWidget(Button.builder(Component.literal("X"), b -> {
                materials.remove(removeIndex);
                rebuild();
            }).bounds(x + 236, rowY, 18, 18).build());
        }

        if (materialScrollOffset > 0) {
            addRenderableWidget(Button.builder(Component.literal("^"), b -> {
                materialScrollOffset = Math.max(0, materialScrollOffset - VISIBLE_ROWS);
                rebuild();
            }).bounds(x + 260, y, 20, 20).build());
        }

        if (end < materials.size()) {
            addRenderableWidget(Button.builder(Component.literal("v"), b -> {
                // With 14 materials, "v" moves the offset from 0 to 6, then to min(8, 12) = 8, so
                // the last page shows materials 8 to 13.
                materialScrollOffset = Math.min(Math.max(0, materials.size() - VISIBLE_ROWS), materialScrollOffset + VISIBLE_ROWS);
                rebuild();
            }).bounds(x + 260, y + VISIBLE_ROWS * ROW_HEIGHT - 20, 20, 20).build());
        }

        int footerY = y + VISIBLE_ROWS * ROW_HEIGHT + 12;

        addRenderableWidget(Button.builder(Component.translatable("button.tacz_editor.add_material"), b ->
                        Minecraft.getInstance().setScreen(new ItemPickerScreen(this, itemId -> {
                            materials.add(new EditableMaterial(itemId, 1));
                            rebuild();
                        })))
                .bounds(x, footerY, 280, 20).build());

        addRenderableWidget(Button.builder(Component.translatable("button.tacz_editor.save_recipe"), b -> trySaveRecipe())
                .bounds(x, footerY + 24, 280, 20).build());
    }

    private void trySaveRecipe() {
        recipeValidationError = Component.empty();

        if (materials.isEmpty()) {
            recipeValidationError = Component.translatable("gui.tacz_editor.recipe_empty");
            return;
        }

        List<RecipeMaterialEntry> entries = new ArrayList<>();
        for (EditableMaterial mat : materials) {
            // Materials are sent one entry each, in list order; two rows with the same item id
            // stay two entries.
            entries.add(new RecipeMaterialEntry(mat.itemId, mat.count));
        }

        PacketDistributor.sendToServer(new SaveGunRecipePayload(gunId, entries));
        onClose();
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        super.render(graphics, mouseX, mouseY, partialTicks);

        // Drawn at y 33, between the tab buttons at 10 and the content starting at CONTENT_Y.
        graphics.drawCenteredString(this.font, this.title, this.width / 2, 33, 0xFFFFFF);

        int x = this.width / 2 - 110;
        int y = CONTENT_Y;

        if (currentTab == 0) {
            // Each label sits 12 pixels above its box, which initStatsTab places at y + 20, y + 60
            // and y + 100.
            graphics.drawString(this.font, Component.translatable("gui.tacz_editor.damage_label"), x, y + 8, 0xAAAAAA, false);
            graphics.drawString(this.font, Component.translatable("gui.tacz_editor.recoil_label"), x, y + 48, 0xAAAAAA, false);
            graphics.drawString(this.font, Component.translatable("gui.tacz_editor.rpm_label"), x, y + 88, 0xAAAAAA, false);

            if (!statsValidationError.getString().isEmpty()) {
                graphics.drawCenteredString(this.font, statsValidationError, this.width / 2, y + 155, 0xFF5555);
            }
        } else {
            int start = materialScrollOffset;
            int end = Math.min(materials.size(), materialScrollOffset + VISIBLE_ROWS);
            for (int i = start; i < end; i++) {
                int rowIndex = i - start;
                int rowY = y + rowIndex * ROW_HEIGHT;
                EditableMaterial mat = materials.get(i);

                // The stored id string is parsed and looked up in the item registry to draw the
                // item's icon and name.
                Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(mat.itemId));
                ItemStack stack = new ItemStack(item);
                graphics.renderItem(stack, x, rowY);
                graphics.drawString(this.font, stack.getHoverName(), x + 20, rowY + 5, 0xFFFFFF, false);

                // Hovering the icon-and-name area of a row (165 pixels wide, 16 high) shows the
                // item's name as a tooltip.
                if (mouseX >= x && mouseX <= x + 165 && mouseY >= rowY && mouseY < rowY + 16) {
                    graphics.renderTooltip(this.font, stack.getHoverName(), mouseX, mouseY);
                }
            }

            // Drawn over the empty list area when no material rows exist.
            if (materials.isEmpty()) {
                graphics.drawCenteredString(this.font, Component.translatable("gui.tacz_editor.recipe_empty_hint"),
                        this.width / 2, y + 10, 0xAAAAAA);
            }

            if (!recipeValidationError.getString().isEmpty()) {
                graphics.drawCenteredString(this.font, recipeValidationError, this.width / 2,
                        this.height - 55, 0xFF5555);
            }
        }
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
