// Stand-in for Minecraft's ValueOutput: saved values go into a plain map.
package net.minecraft.world.level.storage;

import java.util.Map;

public record ValueOutput(Map<String, Object> map) {
    public void putInt(String key, int value) {
        map.put(key, value);
    }

    public void putString(String key, String value) {
        map.put(key, value);
    }
}
