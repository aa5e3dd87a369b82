// Stand-in for Minecraft's LivingEntity: health, and dying from a hit.
package net.minecraft.world.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    private float health;
    private DamageSource lastDamageSource;

    protected LivingEntity(EntityType type, Level level, float health) {
        super(type, level);
        this.health = health;
    }

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = health;
    }

    public DamageSource getLastDamageSource() {
        return lastDamageSource;
    }

    @Override
    public boolean isAlive() {
        return super.isAlive() && health > 0.0F;
    }

    /** Takes the damage; an entity whose health runs out dies and leaves the level. */
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (!isAlive()) {
            return false;
        }
        health = Math.max(0.0F, health - amount);
        lastDamageSource = source;
        if (health <= 0.0F) {
            // The real entity plays a death animation first and leaves some ticks later.
            discard();
        }
        return true;
    }
}
