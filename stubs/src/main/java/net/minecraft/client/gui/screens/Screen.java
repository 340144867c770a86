// Stand-in for the game's Screen: its widgets, size and input.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    protected final Component title;
    public int width;
    public int height;
    protected Font font;
    private final List<AbstractWidget> widgets = new ArrayList<>();

    protected Screen(Component title) {
        this.title = title;
    }

    public Component getTitle() {
        return title;
    }

    /** Sizes the screen and builds its widgets anew. */
    public void init(int width, int height, Font font) {
        this.width = width;
        this.height = height;
        this.font = font;
        clearWidgets();
        init();
    }

    protected void init() {}

    protected void clearWidgets() {
        widgets.clear();
    }

    protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
        widgets.add(widget);
        return widget;
    }

    protected void removeWidget(AbstractWidget widget) {
        widgets.remove(widget);
    }

    /**
     * Focus is not kept in this stub, so this does nothing; the game's screen focuses the widget.
     */
    protected void setInitialFocus(AbstractWidget widget) {}

    public List<AbstractWidget> children() {
        return List.copyOf(widgets);
    }

    /** Draws the background, then the widgets. */
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(graphics, mouseX, mouseY, partialTick);
        widgets.forEach(widget -> graphics.drawn.add(widget.toString()));
    }

    /** In a world, the background is the world behind the screen, blurred. */
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.blurBackground();
    }

    public void onClose() {
        Minecraft.getInstance().setScreen(null);
    }

    /** Clicks the widget under the point. */
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // The first widget under the point, in added order, gets the click, whichever mouse button
        // it was, and nothing is focused or dragged. The game passes the click to each child's own
        // mouseClicked instead.
        for (AbstractWidget widget : children()) {
            if (widget.isMouseOver(mouseX, mouseY)) {
                widget.onClick();
                return true;
            }
        }
        return false;
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        return false;
    }

    public boolean isPauseScreen() {
        return true;
    }
}
