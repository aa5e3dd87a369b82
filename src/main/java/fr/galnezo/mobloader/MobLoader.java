/*
 * Mod entry point that registers the two loader blocks with their items, one block entity type
 * shared by both, the menu type, two chunk ticket types and a data component holding bottled XP,
 * then wires event listeners and the server config. On impact, experience bottles carrying that
 * component release their stored XP as orbs. On the client, setup adds the config screen, client
 * events and the menu screen. The RegistryObject fields resolve only after their DeferredRegister
 * has been attached to the mod bus in the constructor.
 */
package fr.galnezo.mobloader;

import com.mojang.serialization.Codec;

import fr.galnezo.mobloader.block.MobLoaderBlock;
import fr.galnezo.mobloader.blockentity.MobLoaderBlockEntity;
import fr.galnezo.mobloader.client.MobLoaderClientEvents;
import fr.galnezo.mobloader.client.MobLoaderConfigScreen;
import fr.galnezo.mobloader.client.MobLoaderScreen;
import fr.galnezo.mobloader.menu.MobLoaderMenu;

import java.util.Set;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrownExperienceBottle;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LevelEvent;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.eventbus.api.bus.BusGroup;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

@Mod(MobLoader.MODID)
public final class MobLoader {
    public static final String MODID = "mobloader";

    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, MODID);
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, MODID);
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_TYPES = DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, MODID);
    public static final DeferredRegister<MenuType<?>> MENU_TYPES = DeferredRegister.create(ForgeRegistries.MENU_TYPES, MODID);
    public static final DeferredRegister<TicketType> TICKET_TYPES = DeferredRegister.create(Registries.TICKET_TYPE, MODID);
    public static final DeferredRegister<DataComponentType<?>> DATA_COMPONENT_TYPES = DeferredRegister.create(Registries.DATA_COMPONENT_TYPE, MODID);

    /**
     * Integer XP amount carried on an item stack; it is persisted with an int codec and sent to
     * clients as a var-int so both sides see it.
     */
    public static final RegistryObject<DataComponentType<Integer>> BOTTLED_XP = DATA_COMPONENT_TYPES.register(
            "bottled_xp",
            () -> DataComponentType.<Integer>builder()
                    .persistent(Codec.INT)
                    .networkSynchronized(ByteBufCodecs.VAR_INT)
                    .build()
    );

    public static final RegistryObject<Block> MOB_LOADER_BLOCK = BLOCKS.register(
            "mob_loader",
            () -> new MobLoaderBlock(BlockBehaviour.Properties.of()
                    .setId(BLOCKS.key("mob_loader"))
                    .mapColor(MapColor.COLOR_GRAY)
                    .strength(3.5F, 6.0F)
                    .requiresCorrectToolForDrops())
    );

    public static final RegistryObject<Item> MOB_LOADER_ITEM = ITEMS.register(
            "mob_loader",
            () -> new BlockItem(MOB_LOADER_BLOCK.get(), new Item.Properties().setId(ITEMS.key("mob_loader")))
    );

    public static final RegistryObject<Block> NETHER_MOB_LOADER_BLOCK = BLOCKS.register(
            "nether_mob_loader",
            () -> new MobLoaderBlock(BlockBehaviour.Properties.of()
                    .setId(BLOCKS.key("nether_mob_loader"))
                    .mapColor(MapColor.COLOR_BLACK)
                    .strength(3.5F, 6.0F)
                    .requiresCorrectToolForDrops())
    );

    public static final RegistryObject<Item> NETHER_MOB_LOADER_ITEM = ITEMS.register(
            "nether_mob_loader",
            () -> new BlockItem(NETHER_MOB_LOADER_BLOCK.get(), new Item.Properties().setId(ITEMS.key("nether_mob_loader")))
    );

    /**
     * One block entity type serves both block variants, so both run the same MobLoaderBlockEntity
     * logic.
     */
    public static final RegistryObject<BlockEntityType<MobLoaderBlockEntity>> MOB_LOADER_BLOCK_ENTITY = BLOCK_ENTITY_TYPES.register(
            "mob_loader",
            () -> new BlockEntityType<>(MobLoaderBlockEntity::new, Set.of(MOB_LOADER_BLOCK.get(), NETHER_MOB_LOADER_BLOCK.get()))
    );

    public static final RegistryObject<MenuType<MobLoaderMenu>> MOB_LOADER_MENU = MENU_TYPES.register(
            "mob_loader",
            () -> new MenuType<>(MobLoaderMenu::new, FeatureFlags.DEFAULT_FLAGS)
    );

    /**
     * MobLoaderChunkManager requests this ticket with add-and-load, while the simulation ticket
     * below is added without forcing a load.
     */
    public static final RegistryObject<TicketType> MOB_LOADER_LOADING_TICKET = TICKET_TYPES.register(
            "mob_loader_chunk",
            () -> new TicketType(0L, 2)
    );

    public static final RegistryObject<TicketType> MOB_LOADER_SIMULATION_TICKET = TICKET_TYPES.register(
            "mob_loader_simulation",
            () -> new TicketType(0L, 12)
    );

    /**
     * Each DeferredRegister must be attached to the mod bus group here, before registry events
     * fire, or its entries are never created.
     */
    public MobLoader(FMLJavaModLoadingContext modContext) {
        BusGroup modBusGroup = modContext.getModBusGroup();
        BLOCKS.register(modBusGroup);
        ITEMS.register(modBusGroup);
        BLOCK_ENTITY_TYPES.register(modBusGroup);
        MENU_TYPES.register(modBusGroup);
        TICKET_TYPES.register(modBusGroup);
        DATA_COMPONENT_TYPES.register(modBusGroup);
        // The impact and creative-tab events are subscribed through their own static buses, while
        // the client setup event goes through the mod bus group.
        ProjectileImpactEvent.BUS.addListener(MobLoader::onProjectileImpact);

        BuildCreativeModeTabContentsEvent.BUS.addListener(MobLoader::addCreative);
        FMLClientSetupEvent.getBus(modBusGroup).addListener(MobLoader::clientSetup);
        modContext.registerConfig(ModConfig.Type.SERVER, Config.SPEC);
    }

    /**
     * Takes over only experience bottles whose stack has a positive BOTTLED_XP value; any other
     * projectile, a bottle without the component, or one storing zero returns untouched and
     * follows its normal impact.
     */
    private static void onProjectileImpact(ProjectileImpactEvent event) {
        if (!(event.getProjectile() instanceof ThrownExperienceBottle bottle)) {
            return;
        }

        Integer storedXp = bottle.getItem().get(BOTTLED_XP.get());
        if (storedXp == null || storedXp <= 0) {
            return;
        }

        // This runs after the XP check, so on the client side the event is left unchanged.
        if (!(bottle.level() instanceof ServerLevel serverLevel)) {
            return;
        }

        HitResult hitResult = event.getRayTraceResult();
        serverLevel.levelEvent(LevelEvent.PARTICLES_SPELL_POTION_SPLASH, bottle.blockPosition(), 0xFF385DC6);
        // Orbs are aimed along the struck face's normal for a block hit and back along the
        // bottle's flight otherwise; a bottle storing 50 XP yields orbs worth 50 in total either
        // way.
        if (hitResult instanceof BlockHitResult blockHitResult) {
            Vec3 face = blockHitResult.getDirection().getUnitVec3();
            ExperienceOrb.awardWithDirection(serverLevel, hitResult.getLocation(), face, storedXp);
        } else {
            ExperienceOrb.awardWithDirection(serverLevel, hitResult.getLocation(), bottle.getDeltaMovement().scale(-1.0D), storedXp);
        }
        // The bottle is removed here and the impact result stops it at its current position
        // without dealing damage.
        bottle.discard();
        event.setImpactResult(ProjectileImpactEvent.ImpactResult.STOP_AT_CURRENT_NO_DAMAGE);
    }

    /**
     * Only the building blocks tab receives the two loader items.
     */
    private static void addCreative(BuildCreativeModeTabContentsEvent event) {
        if (event.getTabKey() == CreativeModeTabs.BUILDING_BLOCKS) {
            event.accept(MOB_LOADER_ITEM);
            event.accept(NETHER_MOB_LOADER_ITEM);
        }
    }

    private static void clientSetup(FMLClientSetupEvent event) {
        MinecraftForge.registerConfigScreen(MobLoaderConfigScreen::new);
        MobLoaderClientEvents.register();
        // Screen registration is queued with enqueueWork rather than run directly on the setup
        // event's thread.
        event.enqueueWork(() -> {
            MenuScreens.register(MOB_LOADER_MENU.get(), MobLoaderScreen::new);
        });
    }
}
