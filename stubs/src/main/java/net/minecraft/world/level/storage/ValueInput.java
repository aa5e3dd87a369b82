// Stand-in for Minecraft's ValueInput: saved values read back from a plain map.
package net.minecraft.world.level.storage;

import java.util.Map;

public record ValueInput(Map<String, Object> map) {
    public int getIntOr(String key, int fallback) {
        return map.get(key) instanceof Integer value ? value : fallback;
    }

    public String getStringOr(String key, String fallback) {
        return map.get(key) instanceof String value ? value : fallback;
    }
}
