/*
 * Turns a gun or ammo id into the texture location of its slot icon, checking the client resource
 * manager for which file name exists. Results are cached per id and icon kind until clearCache is
 * called.
 */
package com.example.taczeditor.client;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;

public class TaczIconHelper {
    /**
     * A ConcurrentHashMap, so computeIfAbsent runs the lookup at most once per key even if several
     * threads ask at the same time.
     */
    private static final Map<String, ResourceLocation> CACHE = new ConcurrentHashMap<>();

    public static ResourceLocation gunIcon(String fullGunId) {
        return resolve(fullGunId, "textures/gun/slot/");
    }

    public static ResourceLocation ammoIcon(String fullAmmoId) {
        return resolve(fullAmmoId, "textures/ammo/slot/");
    }

    private static ResourceLocation resolve(String fullId, String prefix) {
        // The prefix is part of the key, so a gun and an ammo with the same id get separate cache
        // entries.
        return CACHE.computeIfAbsent(prefix + "|" + fullId, k -> resolveUncached(fullId, prefix));
    }

    // Tries "<id>.png" first, then "<id>_slot.png"; falls back to the plain path if neither exists
    private static ResourceLocation resolveUncached(String fullId, String prefix) {
        // An id without a colon gets the namespace "tacz". For "mod:rifle" the first try is
        // mod:textures/gun/slot/rifle.png.
        String namespace = fullId.contains(":") ? fullId.substring(0, fullId.indexOf(':')) : "tacz";
        String cleanId = fullId.contains(":") ? fullId.substring(fullId.indexOf(':') + 1) : fullId;

        ResourceLocation plain = ResourceLocation.fromNamespaceAndPath(namespace, prefix + cleanId + ".png");
        if (Minecraft.getInstance().getResourceManager().getResource(plain).isPresent()) return plain;

        ResourceLocation withSlotSuffix = ResourceLocation.fromNamespaceAndPath(namespace, prefix + cleanId + "_slot.png");
        if (Minecraft.getInstance().getResourceManager().getResource(withSlotSuffix).isPresent()) return withSlotSuffix;

        // This fallback is cached too, so an icon file added later is only found after clearCache.
        return plain;
    }

    public static void clearCache() {
        CACHE.clear();
    }
}
