/*
 * Shows the ammo ids sent by the server as buttons, each with an icon drawn in render. Clicking a
 * row sends OpenAmmoEditorPayload, and the server's reply is handled by
 * ClientNetworkHandler.handleAmmoEditorData, which opens the recipe editor. An empty list shows a
 * refresh button that sends RequestAmmoListPayload; the reply then opens a new list screen. Each
 * page change clears all widgets and rebuilds them from scrollOffset.
 */
package com.example.taczeditor.client;

import com.example.taczeditor.network.OpenAmmoEditorPayload;
import com.example.taczeditor.network.RequestAmmoListPayload;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

public class TaczAmmoListScreen extends Screen {

    /**
     * This list is only read here; the screen never changes it.
     */
    private final List<String> ammoIds;
    private int scrollOffset = 0;

    private static final int ROW_HEIGHT = 22;
    private static final int VISIBLE_ROWS = 10;
    private static final int ICON_SIZE = 16;

    /**
     * rebuild sets these values and render reuses them, so the icons line up with the row buttons.
     */
    private int listX, listY;

    public TaczAmmoListScreen(List<String> ammoIds) {
        super(Component.translatable("gui.tacz_editor.title.ammo_list"));
        this.ammoIds = ammoIds;
    }

    @Override
    protected void init() {
        rebuild();
    }

    private void rebuild() {
        // Every widget is discarded first, so paging never leaves buttons from the previous page
        // behind.
        this.clearWidgets();

        listX = this.width / 2 - 100;
        listY = 30;

        // The refresh button sits where the first row would be; it only appears when there are no
        // rows, so the two never overlap.
        if (ammoIds.isEmpty()) {
            this.addRenderableWidget(Button.builder(
                            Component.translatable("button.tacz_editor.refresh_list"),
                            b -> PacketDistributor.sendToServer(new RequestAmmoListPayload()))
                    .bounds(listX, listY, 200, 20).build());
        }

        int start = scrollOffset;
        int end = Math.min(ammoIds.size(), scrollOffset + VISIBLE_ROWS);
        for (int i = start; i < end; i++) {
            String ammoId = ammoIds.get(i);
            int rowIndex = i - start;
            this.addRenderableWidget(Button.builder(
                    Component.literal(ammoId), button -> {
                        PacketDistributor.sendToServer(new OpenAmmoEditorPayload(ammoId));
                    }).bounds(listX + ICON_SIZE + 4, listY + rowIndex * ROW_HEIGHT, 180, 20).build());
        }

        if (scrollOffset > 0) {
            this.addRenderableWidget(Button.builder(Component.literal("^"), b -> {
                scrollOffset = Math.max(0, scrollOffset - VISIBLE_ROWS);
                rebuild();
            }).bounds(listX + 205, listY, 20, 20).build());
        }
        if (end < ammoIds.size()) {
            this.addRenderableWidget(Button.builder(Component.literal("v"), b -> {
                // The offset is clamped so the last page is full; for example, with 14 ids it
                // moves from 0 to 4.
                scrollOffset = Math.min(Math.max(0, ammoIds.size() - VISIBLE_ROWS), scrollOffset + VISIBLE_ROWS);
                rebuild();
            }).bounds(listX + 205, listY + VISIBLE_ROWS * ROW_HEIGHT - 20, 20, 20).build());
        }

        // The footer always sits below a full page: 30 + 10*22 + 10 = 260, however few ids there
        // are.
        int footerY = listY + VISIBLE_ROWS * ROW_HEIGHT + 10;
        this.addRenderableWidget(Button.builder(
                        Component.translatable("button.tacz_editor.close"), b -> this.onClose())
                .bounds(listX, footerY, 200, 20).build());
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        super.render(graphics, mouseX, mouseY, partialTicks);

        graphics.drawCenteredString(this.font, this.title, this.width / 2, 10, 0xFFFFFF);

        if (ammoIds.isEmpty()) {
            graphics.drawCenteredString(this.font, Component.translatable("gui.tacz_editor.empty_list"), this.width / 2, listY + 25, 0xAAAAAA);
        }

        int start = scrollOffset;
        int end = Math.min(ammoIds.size(), scrollOffset + VISIBLE_ROWS);
        for (int i = start; i < end; i++) {
            String ammoId = ammoIds.get(i);
            int rowIndex = i - start;
            int iconY = listY + rowIndex * ROW_HEIGHT + 2;
            // The icon is placed 2 pixels below the top of its row, so the 16-pixel icon is
            // centred on the 20-pixel button; for row 3 this gives 30 + 66 + 2 = 98.
            graphics.blit(TaczIconHelper.ammoIcon(ammoId), listX, iconY, 0.0F, 0.0F, ICON_SIZE, ICON_SIZE, ICON_SIZE, ICON_SIZE);
        }
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
