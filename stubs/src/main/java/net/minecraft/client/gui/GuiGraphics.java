// Stand-in for the game's GuiGraphics: draws nothing and records each call with its position, for the start to print.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
    public final List<String> drawn = new ArrayList<>();
    private boolean blurred;

    /** Blurs what lies behind the screen: once a frame (one GuiGraphics), a second time throws. */
    public void blurBackground() {
        if (blurred) throw new IllegalStateException("The background is blurred once a frame");
        blurred = true;
    }

    public void drawString(Font font, Component text, int x, int y, int color, boolean shadow) {
        drawn.add(String.format("[text] %s at %d,%d #%06X", text.getString(), x, y, color));
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawn.add(String.format("[text] %s centred at %d,%d #%06X", text.getString(), x, y, color));
    }

    public void blit(ResourceLocation texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
        drawn.add("[icon] " + texture + " at " + x + "," + y);
    }

    public void renderItem(ItemStack stack, int x, int y) {
        drawn.add("[item] " + BuiltInRegistries.ITEM.getKey(stack.getItem()) + " at " + x + "," + y);
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        drawn.add("[fill] " + x1 + "," + y1 + " to " + x2 + "," + y2);
    }

    public void renderTooltip(Font font, Component text, int x, int y) {
        drawn.add("[tooltip] " + text.getString() + " at " + x + "," + y);
    }
}
