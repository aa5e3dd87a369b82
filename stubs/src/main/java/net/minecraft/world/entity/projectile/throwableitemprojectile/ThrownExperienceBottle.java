// Stand-in for Minecraft's ThrownExperienceBottle: on impact the host posts the impact event, then splashes XP.
package net.minecraft.world.entity.projectile.throwableitemprojectile;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.LevelEvent;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.ProjectileImpactEvent;

/**
 * Extends Entity directly, whereas Minecraft's bottle is a throwable item projectile with flight
 * and gravity.
 */
public class ThrownExperienceBottle extends Entity {
    private static final int SPLASH_COLOR = 0xFF385DC6;
    private final ItemStack item;

    public ThrownExperienceBottle(Level level, double x, double y, double z, ItemStack item) {
        super(EntityType.EXPERIENCE_BOTTLE, level);
        setPos(x, y, z);
        this.item = item;
    }

    public ItemStack getItem() {
        return item;
    }

    /** Unless a listener stops the impact, the bottle splashes the usual random 3 to 11 XP. */
    public void onHit(HitResult hitResult) {
        ProjectileImpactEvent event = new ProjectileImpactEvent(this, hitResult);
        ProjectileImpactEvent.BUS.post(event);
        if (event.getImpactResult() != ProjectileImpactEvent.ImpactResult.DEFAULT || !(level() instanceof ServerLevel level)) {
            return;
        }
        level.levelEvent(LevelEvent.PARTICLES_SPELL_POTION_SPLASH, blockPosition(), SPLASH_COLOR);
        int xp = 3 + level.getRandom().nextInt(5) + level.getRandom().nextInt(5);
        ExperienceOrb.awardWithDirection(level, hitResult.getLocation(), Vec3.ZERO, xp);
        discard();
    }
}
