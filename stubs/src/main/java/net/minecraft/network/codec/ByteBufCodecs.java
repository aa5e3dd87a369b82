// Stand-in for Minecraft's ByteBufCodecs.
package net.minecraft.network.codec;

public final class ByteBufCodecs {
    /**
     * Encodes and decodes nothing here.
     */
    public static final StreamCodec<Object, Integer> VAR_INT = new StreamCodec<>() {
    };

    private ByteBufCodecs() {
    }
}
