// Stand-in for DataFixerUpper's Codec: names how a value is saved; the stand-in keeps values as they are.
package com.mojang.serialization;

public interface Codec<A> {
    Codec<Integer> INT = new Codec<>() {
    };
}
