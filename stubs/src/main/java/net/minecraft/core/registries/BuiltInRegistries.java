// Stand-in for the game's built-in item registry: air, a few vanilla items and item tags.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

public final class BuiltInRegistries {
    public static final Registry<Item> ITEM = new Registry<>(Items.AIR);

    static {
        ITEM.register("air", Items.AIR);
        // Only these items exist here, unlike the game's full item list, so any other vanilla id
        // gives air through get.
        String[][] items = {
            {"iron_ingot", "Iron Ingot"}, {"gold_ingot", "Gold Ingot"}, {"copper_ingot", "Copper Ingot"},
            {"iron_nugget", "Iron Nugget"}, {"gold_nugget", "Gold Nugget"}, {"diamond", "Diamond"},
            {"emerald", "Emerald"}, {"redstone", "Redstone Dust"}, {"gunpowder", "Gunpowder"},
            {"string", "String"}, {"leather", "Leather"}, {"stick", "Stick"}, {"oak_planks", "Oak Planks"},
            {"coal", "Coal"}, {"glass", "Glass"}, {"paper", "Paper"},
        };
        for (String[] item : items) ITEM.register(item[0], new Item(item[1]));
        ITEM.tag("c:ingots/iron", "iron_ingot");
        ITEM.tag("c:ingots/gold", "gold_ingot");
        ITEM.tag("c:ingots", "iron_ingot", "gold_ingot", "copper_ingot");
        ITEM.tag("c:gunpowders", "gunpowder");
        ITEM.tag("minecraft:planks", "oak_planks");
    }
}
