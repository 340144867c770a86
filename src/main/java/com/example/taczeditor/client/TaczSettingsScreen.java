/*
 * Client screen for editing a stored path and clearing cached icons. The text box opens holding
 * the path given to the constructor, and Save sends its trimmed text to the server in a
 * SetTaczPathPayload and closes the screen. The cache button empties TaczIconHelper's cache and
 * sets a status line, which render draws in green only after that, since it starts empty.
 */
package com.example.taczeditor.client;

import com.example.taczeditor.network.SetTaczPathPayload;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

public class TaczSettingsScreen extends Screen {
    private final String currentPath;
    private EditBox pathBox;
    private Component statusMessage = Component.empty();

    public TaczSettingsScreen(String currentPath) {
        super(Component.translatable("gui.tacz_editor.title.settings"));
        this.currentPath = currentPath;
    }

    @Override
    protected void init() {
        // All widgets share a 300-pixel-wide column centred horizontally. With a width of 400, x
        // is 50 and the column spans 50 to 350, and the two half-width buttons are 145 wide with a
        // 10-pixel gap.
        int x = this.width / 2 - 150;
        int y = this.height / 2 - 30;

        pathBox = new EditBox(this.font, x, y + 20, 300, 20, Component.translatable("gui.tacz_editor.tacz_path_label"));
        // The limit is set before setValue so the initial path is held to the same 256-character
        // cap as typed text.
        pathBox.setMaxLength(256);
        pathBox.setValue(currentPath);
        this.addRenderableWidget(pathBox);

        this.addRenderableWidget(
            Button.builder(Component.translatable("button.tacz_editor.save_path"), b -> {
                // Surrounding spaces are trimmed before sending, and the screen closes at once
                // without waiting for any reply.
                PacketDistributor.sendToServer(new SetTaczPathPayload(pathBox.getValue().trim()));
                onClose();
            }).bounds(x, y + 50, 145, 20).build()
        );

        this.addRenderableWidget(
            Button.builder(Component.translatable("button.tacz_editor.close"), b -> this.onClose())
                .bounds(x + 155, y + 50, 145, 20).build()
        );

        this.addRenderableWidget(
            Button.builder(Component.translatable("button.tacz_editor.clear_icon_cache"), b -> {
                TaczIconHelper.clearCache();
                statusMessage = Component.translatable("gui.tacz_editor.icon_cache_cleared");
            }).bounds(x, y + 80, 300, 20).build()
        );
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        super.render(graphics, mouseX, mouseY, partialTicks);

        graphics.drawCenteredString(this.font, this.title,
            this.width / 2, this.height / 2 - 45, 0xFFFFFF);

        graphics.drawString(this.font,
            Component.translatable("gui.tacz_editor.tacz_path_label"),
            this.width / 2 - 150, this.height / 2 + 8, 0xAAAAAA, false);

        if (!statusMessage.getString().isEmpty()) {
            graphics.drawCenteredString(this.font, statusMessage,
                this.width / 2, this.height / 2 + 105, 0x55FF55);
        }
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
