/*
 * Lets the user pick any registry item except air through a searchable, scrollable list of icon
 * rows. allItems is a one-time snapshot of the item registry, and filtered is rebuilt from it on
 * every search change. scrollOffset selects which ten filtered entries are drawn and clickable.
 * updateScrollButtons re-creates the page buttons whenever the offset or the filter changes.
 * Clicking a row passes the item's registry id to the onPick callback and then returns to the
 * parent screen.
 */
package com.example.taczeditor.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Универсальный экран выбора предмета из реестра с иконками и текстовым поиском.
 */
public class ItemPickerScreen extends Screen {

    private final Screen parent;
    private final Consumer<String> onPick;
    /**
     * Holds every item found in the registry except air; it is filled only once and reused on
     * later init calls.
     */
    private final List<Item> allItems = new ArrayList<>();
    /**
     * Holds the subset of allItems that matches the current query. It is always rebuilt in full,
     * never patched.
     */
    private final List<Item> filtered = new ArrayList<>();
    private EditBox searchBox;

    private Button scrollUpButton;
    private Button scrollDownButton;
    /**
     * Gives the index in filtered of the first visible row; paging and the wheel keep it between 0
     * and filtered.size() - 10.
     */
    private int scrollOffset = 0;

    private static final int ROW_HEIGHT = 20;
    private static final int VISIBLE_ROWS = 10;
    private static final int LIST_X_OFFSET = 110;
    private static final int LIST_TOP = 45;

    public ItemPickerScreen(Screen parent, Consumer<String> onPick) {
        super(Component.translatable("gui.tacz_editor.title.item_picker"));
        this.parent = parent;
        this.onPick = onPick;
    }

    @Override
    protected void init() {
        // init runs again when the window is resized, so this guard stops the registry from being
        // appended a second time and creating duplicate rows.
        if (allItems.isEmpty()) {
            for (Item item : BuiltInRegistries.ITEM) {
                if (item != Items.AIR) allItems.add(item);
            }
        }
        int x = this.width / 2 - LIST_X_OFFSET;
        searchBox = new EditBox(this.font, x, 15, 120, 18,
                Component.translatable("gui.tacz_editor.search_placeholder"));
        searchBox.setResponder(q -> {
            // The offset goes back to 0 so that a list made shorter by the new query cannot be
            // left scrolled past its end.
            scrollOffset = 0;
            applyFilter(q);
            updateScrollButtons();
        });
        this.addRenderableWidget(searchBox);
        this.setInitialFocus(searchBox);

        // Back button on the right of search
        this.addRenderableWidget(Button.builder(Component.translatable("button.tacz_editor.back"), b -> Minecraft.getInstance().setScreen(parent))
                .bounds(x + 130, 15, 90, 18).build());
        // The search box was just created empty, so the list is reset to unfiltered to match it;
        // this also applies after a resize.
        applyFilter("");
        updateScrollButtons();
    }

    private void applyFilter(String query) {
        filtered.clear();
        // The query is trimmed and lowercased with Locale.ROOT. A blank query keeps every item.
        String needle = query.trim().toLowerCase(Locale.ROOT);
        for (Item item : allItems) {
            if (needle.isEmpty()) { filtered.add(item); continue; }
            String id = BuiltInRegistries.ITEM.getKey(item).toString().toLowerCase(Locale.ROOT);
            String name = item.getDescription().getString().toLowerCase(Locale.ROOT);
            // An item matches on either its registry id or its displayed name; for example, "iron"
            // matches the item with id "minecraft:iron_ingot".
            if (id.contains(needle) || name.contains(needle)) filtered.add(item);
        }
    }

    private void updateScrollButtons() {
        // Both old buttons are removed first, because this method runs after every scroll and
        // without the removal the buttons would pile up.
        if (scrollUpButton != null) { this.removeWidget(scrollUpButton); scrollUpButton = null; }
        if (scrollDownButton != null) { this.removeWidget(scrollDownButton); scrollDownButton = null; }

        int x = this.width / 2 - LIST_X_OFFSET;
        if (scrollOffset > 0) {
            scrollUpButton = Button.builder(Component.literal("^"), b -> {
                // The up button moves back a full page of ten rows and stops at 0.
                scrollOffset = Math.max(0, scrollOffset - VISIBLE_ROWS);
                updateScrollButtons();
            }).bounds(x + 230, LIST_TOP, 20, 20).build();
            this.addRenderableWidget(scrollUpButton);
        }
        int end = Math.min(filtered.size(), scrollOffset + VISIBLE_ROWS);
        // The down button appears only when some filtered entries lie below the visible window.
        if (end < filtered.size()) {
            scrollDownButton = Button.builder(Component.literal("v"), b -> {
                // The offset is clamped so the last page is always full: with 25 items and offset
                // 10, min(15, 20) gives 15, so rows 15 to 24 are shown.
                scrollOffset = Math.min(Math.max(0, filtered.size() - VISIBLE_ROWS), scrollOffset + VISIBLE_ROWS);
                updateScrollButtons();
            }).bounds(x + 230, LIST_TOP + VISIBLE_ROWS * ROW_HEIGHT - 20, 20, 20).build();
            this.addRenderableWidget(scrollDownButton);
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Handle clicks on item rows
        int x = this.width / 2 - LIST_X_OFFSET;
        int start = scrollOffset;
        int end = Math.min(filtered.size(), scrollOffset + VISIBLE_ROWS);
        // Only the left button inside the 220-pixel-wide list column is handled; every other click
        // falls through to the widgets.
        if (button == 0 && mouseX >= x && mouseX <= x + 220) {
            for (int i = start; i < end; i++) {
                // Row k spans LIST_TOP + k*20 up to 20 pixels lower. For example, mouseY 87 at
                // offset 0 falls in row 2, which spans 85 to 105.
                int rowY = LIST_TOP + (i - start) * ROW_HEIGHT;
                if (mouseY >= rowY && mouseY < rowY + ROW_HEIGHT) {
                    Item item = filtered.get(i);
                    String itemId = BuiltInRegistries.ITEM.getKey(item).toString();
                    // The callback runs before the parent is shown again, so the parent receives
                    // the id before its init runs.
                    onPick.accept(itemId);
                    Minecraft.getInstance().setScreen(parent);
                    return true;
                }
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // The wheel moves one row at a time, while the buttons move a page. A negative scrollY
        // scrolls down, and the offset is held within the same bounds the down button uses.
        if (scrollY < 0) { scrollOffset = Math.min(Math.max(0, filtered.size() - VISIBLE_ROWS), scrollOffset + 1); updateScrollButtons(); return true; }
        if (scrollY > 0) { scrollOffset = Math.max(0, scrollOffset - 1); updateScrollButtons(); return true; }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        super.render(graphics, mouseX, mouseY, partialTicks);
        graphics.drawCenteredString(this.font, this.title, this.width / 2, 3, 0xFFFFFF);

        int x = this.width / 2 - LIST_X_OFFSET;
        int start = scrollOffset;
        int end = Math.min(filtered.size(), scrollOffset + VISIBLE_ROWS);

        // Draw styled item rows
        for (int i = start; i < end; i++) {
            int rowY = LIST_TOP + (i - start) * ROW_HEIGHT;
            Item item = filtered.get(i);
            ItemStack stack = new ItemStack(item);

            // The hover test uses the same bounds as mouseClicked, so the highlighted row is the
            // one a click would pick.
            boolean hovered = mouseX >= x && mouseX <= x + 220 && mouseY >= rowY && mouseY < rowY + ROW_HEIGHT;
            if (hovered) {
                graphics.fill(x, rowY, x + 220, rowY + ROW_HEIGHT, 0x55FFFFFF);
            }
            // Item icon
            graphics.renderItem(stack, x + 2, rowY + 2);
            // Item name
            graphics.drawString(this.font, stack.getHoverName(), x + 22, rowY + 6, 0xFFFFFF, false);
        }

        if (filtered.isEmpty()) {
            graphics.drawCenteredString(this.font, Component.translatable("gui.tacz_editor.no_items_found"),
                    this.width / 2, LIST_TOP + 20, 0xAAAAAA);
        }

        // Render tooltips for hovered items in the list
        for (int i = start; i < end; i++) {
            int rowY = LIST_TOP + (i - start) * ROW_HEIGHT;
            if (mouseX >= x && mouseX <= x + 220 && mouseY >= rowY && mouseY < rowY + ROW_HEIGHT) {
                graphics.renderTooltip(this.font, filtered.get(i).getDescription(), mouseX, mouseY);
            }
        }
    }

    @Override
    public boolean isPauseScreen() { return false; }

}
