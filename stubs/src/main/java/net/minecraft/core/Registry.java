// Stand-in for the game's registry: ids to values in order, a default value, and tags.
package net.minecraft.core;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public class Registry<T> implements Iterable<T> {
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> keys = new HashMap<>();
    private final Map<ResourceLocation, List<T>> tags = new HashMap<>();
    private final T defaultValue;

    public Registry(T defaultValue) {
        this.defaultValue = defaultValue;
    }

    public void register(String id, T value) {
        ResourceLocation key = ResourceLocation.parse(id);
        // A second register of the same id replaces the earlier value here, where the game's
        // registry throws for a duplicate key.
        byId.put(key, value);
        keys.put(value, key);
    }

    public void tag(String tag, String... ids) {
        tags.put(ResourceLocation.parse(tag), Arrays.stream(ids).map(id -> get(ResourceLocation.parse(id))).toList());
    }

    /** The default value for an unknown id. */
    public T get(ResourceLocation id) {
        return byId.getOrDefault(id, defaultValue);
    }

    public ResourceLocation getKey(T value) {
        return keys.get(value);
    }

    public boolean containsKey(ResourceLocation id) {
        return byId.containsKey(id);
    }

    public Optional<HolderSet.Named<T>> getTag(TagKey<T> tag) {
        return Optional.ofNullable(tags.get(tag.location())).map(HolderSet.Named::new);
    }

    @Override
    public Iterator<T> iterator() {
        return byId.values().iterator();
    }
}
