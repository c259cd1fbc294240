// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): Animation and its builder: a
// length, a looping flag and the transformations of each bone. A plain host class written from the
// mod's calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class class_7184 {
    private final float lengthInSeconds;
    private final boolean looping;
    private final Map<String, List<class_7179>> boneAnimations;

    private class_7184(float lengthInSeconds, boolean looping, Map<String, List<class_7179>> boneAnimations) {
        this.lengthInSeconds = lengthInSeconds;
        this.looping = looping;
        this.boneAnimations = boneAnimations;
    }

    public static final class class_7185 {  // Builder
        private final float lengthInSeconds;
        private final Map<String, List<class_7179>> transformations = new LinkedHashMap<>();
        private boolean looping;

        private class_7185(float lengthInSeconds) {
            this.lengthInSeconds = lengthInSeconds;
        }

        public static class_7184.class_7185 method_41818(float lengthInSeconds) { return new class_7184.class_7185(lengthInSeconds); }  // create

        public class_7184.class_7185 method_41817() {  // looping
            this.looping = true;
            return this;
        }

        public class_7184.class_7185 method_41820(String name, class_7179 transformation) {  // addBoneAnimation
            this.transformations.computeIfAbsent(name, key -> new ArrayList<>()).add(transformation);
            return this;
        }

        public class_7184 method_41821() { return new class_7184(this.lengthInSeconds, this.looping, Map.copyOf(this.transformations)); }  // build
    }
}
