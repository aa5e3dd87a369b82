// Stand-in for Minecraft's ExperienceOrb.
package net.minecraft.world.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class ExperienceOrb extends Entity {
    private static final int MAX_ORB_VALUE = 10;
    private final int value;

    public ExperienceOrb(Level level, double x, double y, double z, int value) {
        super(EntityType.EXPERIENCE_ORB, level);
        setPos(x, y, z);
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** Splits the amount into orbs of at most 10 XP, all moving along the direction. */
    public static void awardWithDirection(ServerLevel level, Vec3 pos, Vec3 direction, int amount) {
        while (amount > 0) {
            // Caps each orb at 10. Minecraft's version picks each orb's size from a fixed set of
            // values, which can exceed 10.
            int value = Math.min(MAX_ORB_VALUE, amount);
            amount -= value;
            ExperienceOrb orb = new ExperienceOrb(level, pos.x(), pos.y(), pos.z(), value);
            orb.setDeltaMovement(direction);
            level.addFreshEntity(orb);
        }
    }
}
