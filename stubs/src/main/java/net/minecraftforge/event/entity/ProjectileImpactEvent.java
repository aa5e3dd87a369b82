// Stand-in for Forge's ProjectileImpactEvent: a listener may stop the impact.
package net.minecraftforge.event.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.eventbus.api.bus.EventBus;

public final class ProjectileImpactEvent {
    public static final EventBus<ProjectileImpactEvent> BUS = new EventBus<>();

    private final Entity projectile;
    private final HitResult rayTraceResult;
    private ImpactResult impactResult = ImpactResult.DEFAULT;

    public ProjectileImpactEvent(Entity projectile, HitResult rayTraceResult) {
        this.projectile = projectile;
        this.rayTraceResult = rayTraceResult;
    }

    public Entity getProjectile() {
        return projectile;
    }

    public HitResult getRayTraceResult() {
        return rayTraceResult;
    }

    public ImpactResult getImpactResult() {
        return impactResult;
    }

    public void setImpactResult(ImpactResult impactResult) {
        this.impactResult = impactResult;
    }

    /**
     * Forge also has SKIP_ENTITY and STOP_AT_CURRENT, absent here.
     */
    public enum ImpactResult {
        DEFAULT,
        STOP_AT_CURRENT_NO_DAMAGE
    }
}
