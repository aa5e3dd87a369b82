// Stand-in for Minecraft's StreamCodec: names how a value is sent; the stand-in has no network.
package net.minecraft.network.codec;

public interface StreamCodec<B, V> {
}
