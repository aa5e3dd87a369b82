// Stand-in for Minecraft's Util.
package net.minecraft.util;

import java.util.List;

public final class Util {
    private Util() {
    }

    /** Fisher-Yates shuffle driven by the level's random source. */
    public static <T> void shuffle(List<T> list, RandomSource random) {
        for (int i = list.size() - 1; i > 0; i--) {
            int j = random.nextInt(i + 1);
            list.set(i, list.set(j, list.get(i)));
        }
    }
}
