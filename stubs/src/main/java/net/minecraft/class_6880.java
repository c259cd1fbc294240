// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

// yarn: registry/entry/RegistryEntry
public interface class_6880<T> {
    T comp_349();  // value

    boolean method_40225(class_5321<T> arg0);  // matchesKey

    Stream<class_6862<T>> method_40228();  // streamTags

    Optional<class_5321<T>> method_40230();  // getKey

    // yarn: registry/entry/RegistryEntry$Direct: a value outside any registry
    record class_6881<T>(T comp_349) implements class_6880<T> {
        public boolean method_40225(class_5321<T> arg0) { return false; }
        public Stream<class_6862<T>> method_40228() { return Stream.empty(); }
        public Optional<class_5321<T>> method_40230() { return Optional.empty(); }
    }

    // yarn: registry/entry/RegistryEntry$Reference: a registered value with its key and tags
    class class_6883<T> implements class_6880<T> {
        private final class_5321<T> key;
        private final T value;
        private final Set<class_6862<T>> tags = new HashSet<>();

        public class_6883(class_5321<T> key, T value) {
            this.key = key;
            this.value = value;
        }

        /**
         * Gives null for an unbound value, where the game throws.
         */
        public T comp_349() { return value; }
        public boolean method_40225(class_5321<T> arg0) { return key.equals(arg0); }
        public Stream<class_6862<T>> method_40228() { return tags.stream(); }
        public Optional<class_5321<T>> method_40230() { return Optional.of(key); }
        public class_5321<T> registryKey() { return key; }
        public Set<class_6862<T>> tags() { return tags; }

        @Override
        public String toString() { return "Reference{" + key + "=" + value + "}"; }
    }
}
