// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): RenderLayer, a named render
// state that vertex consumers are asked for; the factories the mod calls give one layer per name
// (and texture). Nothing is drawn. A plain host class written from the mod's calls.
package net.minecraft;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class class_1921 extends class_4668 {
    private static final Map<String, class_1921> LAYERS = new ConcurrentHashMap<>();

    public class_1921(String name) {
        super(name);
    }

    private static class_1921 named(String name) {
        // Every name gets the same vertex format and draw mode, a buffer size of 0 and no phases,
        // whereas in the game layers such as lines and cutout differ in both format and draw mode.
        return LAYERS.computeIfAbsent(name, n -> new class_1921.class_4687(n, class_290.field_1585, class_293.class_5596.field_27382, 0, null));
    }

    public static class_1921 method_23581() { return named("cutout"); }  // getCutout
    public static class_1921 method_23594() { return named("lines"); }  // getLines
    public static class_1921 method_27949() { return named("armor_entity_glint"); }  // getArmorEntityGlint
    public static class_1921 method_23578(class_2960 texture) { return named("entity_cutout_no_cull:" + texture); }  // getEntityCutoutNoCull
    public static class_1921 method_23580(class_2960 texture) { return named("entity_translucent:" + texture); }  // getEntityTranslucent
    public static class_1921 method_25448(class_2960 texture) { return named("armor_cutout_no_cull:" + texture); }  // getArmorCutoutNoCull

    static class_1921.class_4687 method_24048(String name, class_293 vertexFormat, class_293.class_5596 drawMode, int expectedBufferSize, class_1921.class_4688 phases) {  // of
        return new class_1921.class_4687(name, vertexFormat, drawMode, expectedBufferSize, phases);
    }

    public static final class class_4687 extends class_1921 {  // MultiPhase
        private final class_293 vertexFormat;
        private final class_293.class_5596 drawMode;
        private final int expectedBufferSize;
        private final class_1921.class_4688 phases;

        class_4687(String name, class_293 vertexFormat, class_293.class_5596 drawMode, int expectedBufferSize, class_1921.class_4688 phases) {
            super(name);
            this.vertexFormat = vertexFormat;
            this.drawMode = drawMode;
            this.expectedBufferSize = expectedBufferSize;
            this.phases = phases;
        }
    }

    public static final class class_4688 {  // MultiPhaseParameters
        private final java.util.List<class_4668> phases;
        private final boolean affectsOutline;

        private class_4688(java.util.List<class_4668> phases, boolean affectsOutline) {
            this.phases = phases;
            this.affectsOutline = affectsOutline;
        }

        public static class_1921.class_4688.class_4689 method_23598() { return new class_1921.class_4688.class_4689(); }  // builder

        public static class class_4689 {  // Builder
            private final java.util.List<class_4668> phases = new java.util.ArrayList<>();

            /**
             * Phases are appended in call order, so calling one setter twice keeps both and kinds
             * never set get no default; the game's builder holds one value per kind, with a later
             * call replacing an earlier one and defaults for the rest.
             */
            private class_1921.class_4688.class_4689 with(class_4668 phase) {
                this.phases.add(phase);
                return this;
            }

            public class_1921.class_4688.class_4689 method_34577(class_4668.class_5939 texture) { return this.with(texture); }  // texture
            public class_1921.class_4688.class_4689 method_34578(class_4668.class_5942 program) { return this.with(program); }  // program
            public class_1921.class_4688.class_4689 method_23603(class_4668.class_4671 cull) { return this.with(cull); }  // cull
            public class_1921.class_4688.class_4689 method_23604(class_4668.class_4672 depthTest) { return this.with(depthTest); }  // depthTest
            public class_1921.class_4688.class_4689 method_23607(class_4668.class_4675 layering) { return this.with(layering); }  // layering
            public class_1921.class_4688.class_4689 method_23610(class_4668.class_4678 target) { return this.with(target); }  // target
            public class_1921.class_4688.class_4689 method_23614(class_4668.class_4684 texturing) { return this.with(texturing); }  // texturing
            public class_1921.class_4688.class_4689 method_23615(class_4668.class_4685 transparency) { return this.with(transparency); }  // transparency
            public class_1921.class_4688.class_4689 method_23616(class_4668.class_4686 writeMaskState) { return this.with(writeMaskState); }  // writeMaskState
            public class_1921.class_4688 method_23617(boolean affectsOutline) { return new class_1921.class_4688(java.util.List.copyOf(this.phases), affectsOutline); }  // build
        }
    }
}
