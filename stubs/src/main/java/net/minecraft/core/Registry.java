// Stand-in for Minecraft's Registry: what the host registered under each id.
package net.minecraft.core;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class Registry<T> {
    private static final Map<ResourceKey<?>, Registry<?>> REGISTRIES = new HashMap<>();
    private final Map<Identifier, T> values = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    public static <T> Registry<T> of(ResourceKey<? extends Registry<T>> key) {
        // Any key yields an empty registry on first use, unlike the game's prefilled built-in
        // ones.
        return (Registry<T>) REGISTRIES.computeIfAbsent(key, ignored -> new Registry<>());
    }

    public void register(Identifier id, T value) {
        if (values.putIfAbsent(id, value) != null) {
            throw new IllegalStateException("Duplicate registration " + id);
        }
    }

    public T getValue(Identifier id) {
        return values.get(id);
    }
}
