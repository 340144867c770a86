/*
 * Edits the material list of one ammo recipe. materials holds the editing state, and rebuild turns
 * the visible slice of it into count boxes, remove buttons and paging buttons, while render draws
 * each item's icon and name. The add button opens ItemPickerScreen, whose callback appends the
 * chosen item with count 1. Saving checks that the list is not empty, sends SaveAmmoRecipePayload
 * with the ammo id and every material, and then closes the screen.
 */
package com.example.taczeditor.client;

import com.example.taczeditor.network.RecipeMaterialEntry;
import com.example.taczeditor.network.SaveAmmoRecipePayload;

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

public class TaczAmmoRecipeScreen extends Screen {

    private final String ammoId;
    /**
     * Widgets are built from this list. The only path back from the widgets is the count
     * responder, which writes into an entry.
     */
    private final List<EditableMaterial> materials = new ArrayList<>();
    private int scrollOffset = 0;

    /**
     * An empty component means there is no error; render compares its string with empty to decide
     * whether to draw it.
     */
    private Component validationError = Component.empty();

    private static final int CONTENT_Y = 35;
    private static final int ROW_HEIGHT = 22;
    private static final int VISIBLE_ROWS = 8;

    public TaczAmmoRecipeScreen(String ammoId) {
        super(Component.translatable("gui.tacz_editor.title.ammo_editor"));
        this.ammoId = ammoId;
    }

    /**
     * Each received entry is copied into a mutable EditableMaterial, and the view is reset to the
     * first page. This calls rebuild, so it needs font and width, which init sets.
     */
    public void setLoadedRecipe(List<RecipeMaterialEntry> entries) {
        materials.clear();
        for (RecipeMaterialEntry entry : entries) {
            materials.add(new EditableMaterial(entry.itemId(), entry.count()));
        }
        scrollOffset = 0;
        rebuild();
    }

    @Override
    protected void init() {
        rebuild();
    }

    private void rebuild() {
        this.clearWidgets();
        int x = this.width / 2 - 140;

        int start = scrollOffset;
        int end = Math.min(materials.size(), scrollOffset + VISIBLE_ROWS);
        for (int i = start; i < end; i++) {
            int rowIndex = i - start;
            int rowY = CONTENT_Y + rowIndex * ROW_HEIGHT;
            EditableMaterial mat = materials.get(i);

            EditBox countBox = new EditBox(this.font, x + 220, rowY, 40, 18, Component.literal("count"));
            countBox.setValue(String.valueOf(mat.count));
            countBox.setResponder(v -> {
                try {
                    // Counts below 1 become 1, so "0" or "-5" is stored as 1. Text that is not a
                    // number leaves the previous count in place, even though the box still shows
                    // that text.
                    mat.count = Math.max(1, Integer.parseInt(v.trim()));
                } catch (NumberFormatException ignored) {}
            });
            this.addRenderableWidget(countBox);

            // idx is the absolute position in materials, not the row index, so removing an entry
            // from a later page removes the right one.
            final int idx = i;
            this.addRenderableWidget(Button.builder(Component.literal("X"), b -> {
                materials.remove(idx);
                rebuild();
            }).bounds(x + 265, rowY, 18, 18).build());
        }

        if (scrollOffset > 0) {
            this.addRenderableWidget(Button.builder(Component.literal("^"), b -> {
                scrollOffset = Math.max(0, scrollOffset - VISIBLE_ROWS);
                rebuild();
            }).bounds(x + 290, CONTENT_Y, 20, 20).build());
        }
        if (end < materials.size()) {
            this.addRenderableWidget(Button.builder(Component.literal("v"), b -> {
                // The offset is clamped so the last page shows a full 8 rows; for example, with 11
                // materials it moves from 0 to 3.
                scrollOffset = Math.min(Math.max(0, materials.size() - VISIBLE_ROWS), scrollOffset + VISIBLE_ROWS);
                rebuild();
            }).bounds(x + 290, CONTENT_Y + VISIBLE_ROWS * ROW_HEIGHT - 20, 20, 20).build());
        }

        // 226 equals 35 + 8*22 + 15, which places the footer just below a full page of rows.
        int footerY = 226;
        this.addRenderableWidget(Button.builder(
                        Component.translatable("button.tacz_editor.add_material"),
                        b -> Minecraft.getInstance().setScreen(
                                new ItemPickerScreen(this, itemId -> {
                                    // An item that is already listed is added again as a separate
                                    // row. The picker then returns to this screen, whose init
                                    // rebuilds the widgets again.
                                    materials.add(new EditableMaterial(itemId, 1));
                                    rebuild();
                                })))
                .bounds(x, footerY, 330, 20).build());

        this.addRenderableWidget(Button.builder(
                        Component.translatable("button.tacz_editor.save_recipe"),
                        b -> trySave())
                .bounds(x, footerY + 25, 330, 20).build());

        this.addRenderableWidget(Button.builder(
                        Component.translatable("button.tacz_editor.close"),
                        b -> this.onClose())
                .bounds(x, footerY + 50, 330, 20).build());
    }

    private void trySave() {
        validationError = Component.empty();

        // An empty recipe is never sent; the message is drawn at the bottom of the screen and the
        // screen stays open.
        if (materials.isEmpty()) {
            validationError = Component.translatable("gui.tacz_editor.recipe_empty");
            return;
        }

        List<RecipeMaterialEntry> entries = new ArrayList<>();
        for (EditableMaterial mat : materials) {
            // Each count is the last value its box parsed successfully, not necessarily the text
            // the box currently shows.
            entries.add(new RecipeMaterialEntry(mat.itemId, mat.count));
        }
        PacketDistributor.sendToServer(new SaveAmmoRecipePayload(ammoId, entries));
        // The screen closes right after sending, without waiting for any reply from the server.
        this.onClose();
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        super.render(graphics, mouseX, mouseY, partialTicks);

        graphics.drawCenteredString(this.font, this.title, this.width / 2, 10, 0xFFFFFF);

        int x = this.width / 2 - 140;
        int start = scrollOffset;
        int end = Math.min(materials.size(), scrollOffset + VISIBLE_ROWS);
        for (int i = start; i < end; i++) {
            int rowIndex = i - start;
            int rowY = CONTENT_Y + rowIndex * ROW_HEIGHT;
            EditableMaterial mat = materials.get(i);
            // The stored id string is parsed again on every frame to look up the item it names.
            Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(mat.itemId));
            ItemStack stack = new ItemStack(item);
            graphics.renderItem(stack, x, rowY);
            graphics.drawString(this.font, stack.getHoverName(), x + 20, rowY + 5, 0xFFFFFF, false);

            // Tooltip on hover over the item icon and name
            if (mouseX >= x && mouseX <= x + 190 && mouseY >= rowY && mouseY < rowY + 16) {
                graphics.renderTooltip(this.font, stack.getHoverName(), mouseX, mouseY);
            }
        }

        if (materials.isEmpty()) {
            graphics.drawCenteredString(this.font,
                    Component.translatable("gui.tacz_editor.recipe_empty_hint"),
                    this.width / 2, CONTENT_Y + 10, 0xAAAAAA);
        }

        // The error stays on screen until the next save attempt clears it.
        if (!validationError.getString().isEmpty()) {
            graphics.drawCenteredString(this.font, validationError, this.width / 2, this.height - 15, 0xFF5555);
        }
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
