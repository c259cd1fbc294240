// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): RenderPhase, a named piece of
// render state, and the phase kinds and constants the mod reuses. Phases only carry their name
// (and a texture its id); nothing is set up. A plain host class written from the mod's calls.
package net.minecraft;

/**
 * Named render phases only: each phase and every constant here keeps just its name, which toString
 * gives back, and nothing runs when a phase is used, unlike the game, whose phases set up and
 * reset render state while drawing.
 */
public class class_4668 {
    protected static final class_4668.class_5942 field_29420 = new class_4668.class_5942("armor_entity_glint");  // ARMOR_ENTITY_GLINT_PROGRAM
    protected static final class_4668.class_5942 field_29421 = new class_4668.class_5942("translucent_glint");  // TRANSLUCENT_GLINT_PROGRAM
    protected static final class_4668.class_5942 field_29422 = new class_4668.class_5942("glint");  // GLINT_PROGRAM
    protected static final class_4668.class_5942 field_29424 = new class_4668.class_5942("entity_glint");  // ENTITY_GLINT_PROGRAM
    protected static final class_4668.class_5942 field_29425 = new class_4668.class_5942("direct_entity_glint");  // DIRECT_ENTITY_GLINT_PROGRAM
    protected static final class_4668.class_4685 field_21368 = new class_4668.class_4685("glint_transparency");  // GLINT_TRANSPARENCY
    protected static final class_4668.class_4684 field_21381 = new class_4668.class_4684("glint_texturing");  // GLINT_TEXTURING
    protected static final class_4668.class_4684 field_21382 = new class_4668.class_4684("entity_glint_texturing");  // ENTITY_GLINT_TEXTURING
    protected static final class_4668.class_4686 field_21350 = new class_4668.class_4686("write_mask_color");  // COLOR_MASK
    protected static final class_4668.class_4671 field_21345 = new class_4668.class_4671("cull_disabled");  // DISABLE_CULLING
    protected static final class_4668.class_4672 field_21347 = new class_4668.class_4672("depth_test_equal");  // EQUAL_DEPTH_TEST
    protected static final class_4668.class_4675 field_22241 = new class_4668.class_4675("view_offset_z_layering");  // VIEW_OFFSET_Z_LAYERING
    protected static final class_4668.class_4678 field_25643 = new class_4668.class_4678("item_entity_target");  // ITEM_ENTITY_TARGET

    protected final String name;

    public class_4668(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return this.name;
    }

    public static class class_4671 extends class_4668 {  // Cull
        class_4671(String name) { super(name); }
    }

    public static class class_4672 extends class_4668 {  // DepthTest
        class_4672(String name) { super(name); }
    }

    public static class class_4675 extends class_4668 {  // Layering
        class_4675(String name) { super(name); }
    }

    public static class class_4678 extends class_4668 {  // Target
        class_4678(String name) { super(name); }
    }

    public static class class_4684 extends class_4668 {  // Texturing
        class_4684(String name) { super(name); }
    }

    public static class class_4685 extends class_4668 {  // Transparency
        class_4685(String name) { super(name); }
    }

    public static class class_4686 extends class_4668 {  // WriteMaskState
        class_4686(String name) { super(name); }
    }

    public static class class_5942 extends class_4668 {  // ShaderProgram
        class_5942(String name) { super(name); }
    }

    public static class class_5939 extends class_4668 {  // TextureBase
        class_5939(String name) { super(name); }
    }

    public static class class_4683 extends class_4668.class_5939 {  // Texture
        private final class_2960 id;
        private final boolean blur;
        private final boolean mipmap;

        /**
         * Only stores the id and flags in this stub; the game's texture phase binds this texture
         * when drawing.
         */
        public class_4683(class_2960 id, boolean blur, boolean mipmap) {
            super("texture");
            this.id = id;
            this.blur = blur;
            this.mipmap = mipmap;
        }
    }
}
