// Stand-in for the game's HolderSet and Holder: the values of a tag.
package net.minecraft.core;

import java.util.List;

public final class HolderSet {

    public record Named<T>(List<T> values) {
        public int size() {
            return values.size();
        }

        public Holder<T> get(int index) {
            return new Holder<>(values.get(index));
        }
    }

    public record Holder<T>(T value) {}
}
