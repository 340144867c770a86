// Stand-in for the game's ItemStack: one item.
package net.minecraft.world.item;

import net.minecraft.network.chat.Component;

/**
 * Holds no count, unlike the game's.
 */
public class ItemStack {
    private final Item item;

    public ItemStack(Item item) {
        this.item = item;
    }

    public Item getItem() {
        return item;
    }

    public Component getHoverName() {
        return item.getDescription();
    }
}
