/*
 * Enforces the per-player cap on active Mob Loader masters. It keeps one set of master locations
 * per server and per owner UUID, each keyed by dimension name and packed block position. register
 * admits a location only while the owner is under the configured cap; canActivate asks the same
 * question without adding; count reports the set size; unregister removes a location and trims
 * empty maps. Each query except unregister first prunes entries whose master no longer checks out,
 * and every public method synchronizes on the class because they share one static map.
 */
package fr.galnezo.mobloader;

import fr.galnezo.mobloader.blockentity.MobLoaderBlockEntity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;

public final class ActiveAreaRegistry {
    private static final Map<MinecraftServer, Map<UUID, Set<AreaKey>>> ACTIVE = new WeakHashMap<>();

    private ActiveAreaRegistry() {
    }

    public static synchronized boolean canActivate(ServerLevel level, UUID owner, BlockPos masterPos) {
        AreaKey key = AreaKey.of(level, masterPos);
        Set<AreaKey> areas = areas(level.getServer(), owner);
        pruneInvalidAreas(level.getServer(), owner, areas);
        // A location already in the set passes even at the cap, so re-checking an active master
        // never blocks itself; with the default cap of 1 a second distinct location is refused.
        return areas.contains(key) || areas.size() < Config.MAX_ACTIVE_AREAS_PER_PLAYER.get();
    }

    public static synchronized boolean register(ServerLevel level, UUID owner, BlockPos masterPos) {
        AreaKey key = AreaKey.of(level, masterPos);
        Set<AreaKey> areas = areas(level.getServer(), owner);
        pruneInvalidAreas(level.getServer(), owner, areas);
        if (areas.contains(key)) {
            return true;
        }
        if (areas.size() >= Config.MAX_ACTIVE_AREAS_PER_PLAYER.get()) {
            return false;
        }
        areas.add(key);
        return true;
    }

    public static synchronized void unregister(ServerLevel level, UUID owner, BlockPos masterPos) {
        Map<UUID, Set<AreaKey>> byPlayer = ACTIVE.get(level.getServer());
        if (byPlayer == null) {
            return;
        }
        Set<AreaKey> areas = byPlayer.get(owner);
        if (areas == null) {
            return;
        }
        areas.remove(AreaKey.of(level, masterPos));
        // Emptied inner maps are removed so idle owners and servers leave nothing behind.
        if (areas.isEmpty()) {
            byPlayer.remove(owner);
        }
        if (byPlayer.isEmpty()) {
            ACTIVE.remove(level.getServer());
        }
    }

    public static synchronized int count(ServerLevel level, UUID owner) {
        Set<AreaKey> areas = areas(level.getServer(), owner);
        pruneInvalidAreas(level.getServer(), owner, areas);
        return areas.size();
    }

    /**
     * An entry is dropped when no level has its dimension name, or when the block there is not a
     * loader reporting isActiveMasterOwnedBy for this owner. An entry in an unloaded chunk is kept
     * and still counts toward the cap, since it cannot be checked.
     */
    private static void pruneInvalidAreas(MinecraftServer server, UUID owner, Set<AreaKey> areas) {
        areas.removeIf(key -> {
            ServerLevel level = null;
            for (ServerLevel candidate : server.getAllLevels()) {
                if (candidate.dimension().toString().equals(key.dimension())) {
                    level = candidate;
                    break;
                }
            }
            if (level == null) {
                return true;
            }
            BlockPos pos = BlockPos.of(key.pos());
            if (!level.hasChunkAt(pos)) {
                return false;
            }
            BlockEntity blockEntity = level.getBlockEntity(pos);
            if (blockEntity instanceof MobLoaderBlockEntity loader) {
                return !loader.isActiveMasterOwnedBy(owner);
            }
            return true;
        });
    }

    private static Set<AreaKey> areas(MinecraftServer server, UUID owner) {
        // Creates empty maps on first use, so even canActivate and count leave an entry for the
        // owner.
        return ACTIVE.computeIfAbsent(server, ignored -> new HashMap<>()).computeIfAbsent(owner, ignored -> new HashSet<>());
    }

    /**
     * Record equality on both fields keeps the same coordinates in two dimensions as separate
     * areas.
     */
    private record AreaKey(String dimension, long pos) {
        private static AreaKey of(ServerLevel level, BlockPos pos) {
            return new AreaKey(level.dimension().toString(), pos.asLong());
        }
    }
}
