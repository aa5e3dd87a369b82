// Stand-in for Forge's DeferredRegister: entries named now and built when the host fills the registry.
package net.minecraftforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraftforge.eventbus.api.bus.BusGroup;

public final class DeferredRegister<T> {
    private final ResourceKey<? extends Registry<T>> registryKey;
    private final String modId;
    private final Map<RegistryObject<? extends T>, Supplier<? extends T>> entries = new LinkedHashMap<>();

    private DeferredRegister(ResourceKey<? extends Registry<T>> registryKey, String modId) {
        this.registryKey = registryKey;
        this.modId = modId;
    }

    public static <T> DeferredRegister<T> create(ResourceKey<? extends Registry<T>> registryKey, String modId) {
        return new DeferredRegister<>(registryKey, modId);
    }

    public ResourceKey<? extends Registry<T>> registryKey() {
        return registryKey;
    }

    /**
     * Registering a name twice keeps both entries in this stub, since RegistryObject has no
     * id-based equals; Forge throws on a duplicate name and on registering after the registry
     * event has fired.
     */
    public <I extends T> RegistryObject<I> register(String name, Supplier<? extends I> supplier) {
        RegistryObject<I> object = new RegistryObject<>(Identifier.fromNamespaceAndPath(modId, name));
        entries.put(object, supplier);
        return object;
    }

    public ResourceKey<T> key(String name) {
        return ResourceKey.create(registryKey, Identifier.fromNamespaceAndPath(modId, name));
    }

    public void register(BusGroup group) {
        group.registers().add(this);
    }

    /** Builds each entry in the order it was named and registers it under its id. */
    @SuppressWarnings("unchecked")
    public void fill() {
        entries.forEach((object, supplier) -> {
            T value = supplier.get();
            Registry.of(registryKey).register(object.id(), value);
            ((RegistryObject<T>) object).bind(value);
        });
    }
}
