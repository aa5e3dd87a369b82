// Stand-in for Forge's BusGroup: a mod's buses, one per event class, and the deferred registers bound to it.
package net.minecraftforge.eventbus.api.bus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraftforge.registries.DeferredRegister;

public final class BusGroup {
    private final Map<Class<?>, EventBus<?>> buses = new HashMap<>();
    private final List<DeferredRegister<?>> registers = new ArrayList<>();

    @SuppressWarnings("unchecked")
    public <E> EventBus<E> bus(Class<E> eventType) {
        return (EventBus<E>) buses.computeIfAbsent(eventType, ignored -> new EventBus<>());
    }

    public List<DeferredRegister<?>> registers() {
        return registers;
    }
}
