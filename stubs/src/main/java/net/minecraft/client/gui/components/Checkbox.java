// Stand-in for the game's Checkbox.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

public class Checkbox extends AbstractWidget {
    private boolean selected;

    private Checkbox(int x, int y, Component message) {
        // The width counts 6 pixels a character, and builder ignores the font; the game's checkbox
        // measures its label with that font.
        super(x, y, 24 + 6 * message.getString().length(), 17, message);
    }

    public static Builder builder(Component message, Font font) {
        return new Builder(message);
    }

    public boolean selected() {
        return selected;
    }

    public void onPress() {
        selected = !selected;
    }

    @Override
    public void onClick() {
        onPress();
    }

    @Override
    public String toString() {
        return "[checkbox] [" + (selected ? "x" : " ") + "] " + message.getString() + bounds();
    }

    public static class Builder {
        private final Component message;
        private int x, y;

        private Builder(Component message) {
            this.message = message;
        }

        public Builder pos(int x, int y) {
            this.x = x;
            this.y = y;
            return this;
        }

        public Checkbox build() {
            return new Checkbox(x, y, message);
        }
    }
}
