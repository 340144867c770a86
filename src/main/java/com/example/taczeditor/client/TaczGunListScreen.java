/*
 * Lists gun ids in pages of ten, each with a 16-pixel icon and a button that sends
 * OpenGunEditorPayload for that id. rebuild creates the buttons for the current page and the
 * footer actions, and it stores the list position in listX and listY. render reads that position
 * back to draw the icons beside the same rows, so rebuild must run before render. Most footer
 * actions only send a request payload (ammo list, settings); Batch edit opens TaczBatchEditScreen
 * directly with the same list. When the list is empty, the screen shows a message and a button
 * that requests the gun list again.
 */
package com.example.taczeditor.client;

import com.example.taczeditor.network.OpenGunEditorPayload;
import com.example.taczeditor.network.RequestAmmoListPayload;
import com.example.taczeditor.network.RequestGunListPayload;
import com.example.taczeditor.network.RequestSettingsPayload;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.PacketDistributor;

public class TaczGunListScreen extends Screen {
    private final List<String> gunIds;
    private int scrollOffset = 0;

    private static final int ROW_HEIGHT = 22;
    private static final int VISIBLE_ROWS = 10;
    private static final int ICON_SIZE = 16;
    /**
     * Set on each rebuild from the current width and read by render, so icons stay aligned with
     * the buttons after a resize.
     */
    private int listX;
    private int listY;

    public TaczGunListScreen(List<String> gunIds) {
        super(Component.translatable("gui.tacz_editor.title.gun_list"));
        this.gunIds = gunIds;
    }

    @Override
    protected void init() {
        rebuild();
    }

    private void rebuild() {
        clearWidgets();

        this.listX = this.width / 2 - 100;
        this.listY = 30;

        // Shown only for an empty list; it asks the server for the gun list again.
        if (gunIds.isEmpty()) {
            addRenderableWidget(Button.builder(Component.translatable("button.tacz_editor.refresh_list"),
                            b -> PacketDistributor.sendToServer(new RequestGunListPayload()))
                    .bounds(listX, listY, 200, 20).build());
        }

        int start = scrollOffset;
        int end = Math.min(gunIds.size(), scrollOffset + VISIBLE_ROWS);
        for (int i = start; i < end; i++) {
            String gunId = gunIds.get(i);
            int rowIndex = i - start;
            // Each button is shifted right by ICON_SIZE + 4 so that render can draw the gun's icon
            // in the space to its left.
            addRenderableWidget(Button.builder(Component.literal(gunId),
                            btn -> PacketDistributor.sendToServer(new OpenGunEditorPayload(gunId)))
                    .bounds(listX + ICON_SIZE + 4, listY + rowIndex * ROW_HEIGHT, 145, 20).build());
        }

        if (scrollOffset > 0) {
            addRenderableWidget(Button.builder(Component.literal("^"), b -> {
                scrollOffset = Math.max(0, scrollOffset - VISIBLE_ROWS);
                rebuild();
            }).bounds(listX + 170, listY, 20, 20).build());
        }
        if (end < gunIds.size()) {
            addRenderableWidget(Button.builder(Component.literal("v"), b -> {
                // With 23 guns, "v" moves the offset from 0 to 10, then to min(13, 20) = 13, so
                // the last page shows guns 13 to 22.
                scrollOffset = Math.min(Math.max(0, gunIds.size() - VISIBLE_ROWS), scrollOffset + VISIBLE_ROWS);
                rebuild();
            }).bounds(listX + 170, listY + VISIBLE_ROWS * ROW_HEIGHT - 20, 20, 20).build());
        }

        // The footer sits below the full height of ten rows even when fewer are shown, so its
        // buttons do not move between pages.
        int footerY = listY + VISIBLE_ROWS * ROW_HEIGHT + 10;
        // The batch screen receives the same list instance, which its own Back button passes to a
        // new list screen.
        addRenderableWidget(Button.builder(Component.translatable("button.tacz_editor.batch_edit"),
                        b -> Minecraft.getInstance().setScreen(new TaczBatchEditScreen(gunIds)))
                .bounds(listX, footerY, 200, 20).build());

        addRenderableWidget(Button.builder(Component.translatable("button.tacz_editor.ammo_list"),
                        b -> PacketDistributor.sendToServer(new RequestAmmoListPayload()))
                .bounds(listX, footerY + 25, 200, 20).build());

        addRenderableWidget(Button.builder(Component.translatable("button.tacz_editor.close"), b -> onClose())
                .bounds(listX, footerY + 50, 200, 20).build());

        addRenderableWidget(Button.builder(Component.translatable("button.tacz_editor.settings"),
                b -> PacketDistributor.sendToServer(new RequestSettingsPayload()))
                .bounds(listX, footerY + 75, 200, 20).build());
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        super.render(graphics, mouseX, mouseY, partialTicks);
        graphics.drawCenteredString(this.font, this.title, this.width / 2, 10, 0xFFFFFF);
        if (gunIds.isEmpty()) {
            graphics.drawCenteredString(this.font, Component.translatable("gui.tacz_editor.empty_list"), this.width / 2, 55, 0xAAAAAA);
        }

        // Uses the same start and end as rebuild, so each icon lines up with its row's button, two
        // pixels lower.
        int start = scrollOffset;
        int end = Math.min(gunIds.size(), scrollOffset + VISIBLE_ROWS);
        for (int i = start; i < end; i++) {
            String gunId = gunIds.get(i);
            int rowIndex = i - start;
            int iconY = listY + rowIndex * ROW_HEIGHT + 2;
            ResourceLocation icon = TaczIconHelper.gunIcon(gunId);
            // Declaring the texture as 16 by 16 draws the whole image into the 16-pixel square.
            graphics.blit(icon, listX, iconY, 0.0f, 0.0f, ICON_SIZE, ICON_SIZE, ICON_SIZE, ICON_SIZE);
        }
    }

    @Override
    public boolean isPauseScreen() {
        // Keeps a single-player world running while the list is open.
        return false;
    }
}
