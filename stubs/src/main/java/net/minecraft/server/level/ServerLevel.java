// Stand-in for Minecraft's ServerLevel: players, chunks, spawning switch, recorded particles and level events, and the world tick.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);
    private final List<ServerPlayer> players = new ArrayList<>();
    private final DamageSources damageSources = new DamageSources();
    private final List<SimpleParticleType> sentParticles = new ArrayList<>();
    private final List<Integer> levelEvents = new ArrayList<>();
    private boolean spawningMonsters = true;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension);
        this.server = server;
    }

    @Override
    public boolean isClientSide() {
        return false;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    /** The live player list; whoever holds it may add or remove players. */
    public List<ServerPlayer> players() {
        return players;
    }

    public DamageSources damageSources() {
        return damageSources;
    }

    /**
     * Only records the particle type. Minecraft's version sends the particles to players nearby.
     */
    public int sendParticles(SimpleParticleType type, double x, double y, double z, int count, double xDist, double yDist, double zDist, double speed) {
        sentParticles.add(type);
        return count;
    }

    public List<SimpleParticleType> sentParticles() {
        return sentParticles;
    }

    /**
     * Only records the event type and ignores position and data. Minecraft's version broadcasts
     * the event to players nearby.
     */
    public void levelEvent(int type, BlockPos pos, int data) {
        levelEvents.add(type);
    }

    public List<Integer> levelEvents() {
        return levelEvents;
    }

    public boolean isSpawningMonsters() {
        return spawningMonsters;
    }

    public void setSpawnSettings(boolean spawnMonsters) {
        this.spawningMonsters = spawnMonsters;
    }

    public boolean hasChunkAt(BlockPos pos) {
        return chunkSource.getChunkNow(pos.getX() >> 4, pos.getZ() >> 4) != null;
    }

    public boolean areEntitiesActuallyLoadedAndTicking(ChunkPos pos) {
        return chunkSource.getChunkNow(pos.x(), pos.z()) != null
                && chunkSource.chunkMap.getDistanceManager().inEntityTickingRange(pos.pack());
    }

    public boolean canSpawnEntitiesInChunk(ChunkPos pos) {
        return areEntitiesActuallyLoadedAndTicking(pos);
    }

    /** One game tick: the time moves on, block entity tickers run, then open menus sync to their client side and close once no longer valid. */
    @SuppressWarnings("unchecked")
    public void tick() {
        // Only block entities and open menus tick here. Minecraft's tick also runs entities,
        // chunks, weather and spawning.
        gameTime++;
        for (Map.Entry<BlockPos, BlockEntity> entry : List.copyOf(blockEntities.entrySet())) {
            BlockEntity entity = entry.getValue();
            BlockState state = getBlockState(entry.getKey());
            if (!entity.isRemoved() && state.getBlock() instanceof EntityBlock entityBlock) {
                BlockEntityTicker<BlockEntity> ticker = entityBlock.getTicker(this, state, (BlockEntityType<BlockEntity>) entity.getType());
                if (ticker != null) {
                    ticker.tick(this, entry.getKey(), state, entity);
                }
            }
        }
        for (ServerPlayer player : List.copyOf(players)) {
            if (player.containerMenu != null) {
                player.containerMenu.broadcastChanges();
                if (!player.containerMenu.stillValid(player)) {
                    player.containerMenu = null;
                }
            }
        }
    }
}
