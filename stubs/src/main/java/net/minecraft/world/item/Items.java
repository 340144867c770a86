// Stand-in for the game's Items.
package net.minecraft.world.item;

public final class Items {
    public static final Item AIR = new Item("Air");
}
