// Stand-in for the game's Item: an item with its display name.
package net.minecraft.world.item;

import net.minecraft.network.chat.Component;

public class Item {
    private final Component description;

    public Item(String name) {
        this.description = Component.literal(name);
    }

    public Component getDescription() {
        return description;
    }
}
