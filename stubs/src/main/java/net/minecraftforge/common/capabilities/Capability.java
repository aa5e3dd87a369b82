// Stand-in for Forge's Capability: the key of a capability.
package net.minecraftforge.common.capabilities;

public final class Capability<T> {
}
