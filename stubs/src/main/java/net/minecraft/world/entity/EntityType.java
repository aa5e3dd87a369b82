// Stand-in for Minecraft's EntityType: an entity kind's category and size.
package net.minecraft.world.entity;

/**
 * Holds only category and size, whereas Minecraft's EntityType also creates the entity and is
 * registered.
 */
public record EntityType(MobCategory category, float width, float height) {
    public static final EntityType ZOMBIE = new EntityType(MobCategory.MONSTER, 0.6F, 1.95F);
    public static final EntityType PLAYER = new EntityType(MobCategory.MISC, 0.6F, 1.8F);
    public static final EntityType ITEM = new EntityType(MobCategory.MISC, 0.25F, 0.25F);
    public static final EntityType EXPERIENCE_ORB = new EntityType(MobCategory.MISC, 0.5F, 0.5F);
    public static final EntityType EXPERIENCE_BOTTLE = new EntityType(MobCategory.MISC, 0.25F, 0.25F);
    public static final EntityType HOPPER_MINECART = new EntityType(MobCategory.MISC, 0.98F, 0.7F);

    public MobCategory getCategory() {
        return category;
    }
}
