// Stand-in for Forge's FMLJavaModLoadingContext, with the host's part of loading a mod.
package net.minecraftforge.fml.javafmlmod;

import java.util.Comparator;
import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.locale.Language;
import net.minecraft.resources.ResourceKey;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.eventbus.api.bus.BusGroup;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;

public final class FMLJavaModLoadingContext {
    /** Registries fill in this order, so each supplier finds what it refers to. */
    private static final List<ResourceKey<?>> REGISTRY_ORDER = List.of(
            Registries.DATA_COMPONENT_TYPE,
            ForgeRegistries.BLOCKS,
            ForgeRegistries.ITEMS,
            ForgeRegistries.BLOCK_ENTITY_TYPES,
            ForgeRegistries.MENU_TYPES,
            Registries.TICKET_TYPE);

    private final String modId;
    private final BusGroup modBusGroup = new BusGroup();

    public FMLJavaModLoadingContext(String modId) {
        this.modId = modId;
        // Loads the mod's language entries when the context is built, which Forge's context does
        // not do.
        Language.getInstance().load(modId);
    }

    public BusGroup getModBusGroup() {
        return modBusGroup;
    }

    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec) {
        ModConfig.register(new ModConfig(type, spec, modId + "-" + type.name().toLowerCase(java.util.Locale.ROOT) + ".toml"));
    }

    /** The host fills every deferred register bound to the mod's bus group. */
    public void fillRegisters() {
        // A register whose key is not in REGISTRY_ORDER gets index -1 and fills before all listed
        // ones, whereas Forge fills registries in its own fixed order.
        modBusGroup.registers().stream()
                .sorted(Comparator.comparingInt(register -> REGISTRY_ORDER.indexOf(register.registryKey())))
                .forEach(DeferredRegister::fill);
    }

    public void fireClientSetup() {
        FMLClientSetupEvent event = new FMLClientSetupEvent();
        FMLClientSetupEvent.getBus(modBusGroup).post(event);
        event.runQueuedWork();
    }
}
