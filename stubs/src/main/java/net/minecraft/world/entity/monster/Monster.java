// Stand-in for Minecraft's Monster, with a zombie's health and XP reward.
package net.minecraft.world.entity.monster;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public class Monster extends LivingEntity {
    private static final float ZOMBIE_HEALTH = 20.0F;
    private static final int ZOMBIE_XP_REWARD = 5;

    public Monster(Level level) {
        super(EntityType.ZOMBIE, level, ZOMBIE_HEALTH);
    }

    /**
     * Always 5 and ignores the killer, whereas Minecraft's reward also adds points for equipment.
     */
    public int getExperienceReward(ServerLevel level, @Nullable Entity killer) {
        return ZOMBIE_XP_REWARD;
    }
}
