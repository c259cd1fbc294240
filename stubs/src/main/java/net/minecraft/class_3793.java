// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: structure/processor/BlockIgnoreStructureProcessor: drops the blocks it ignores.
public class class_3793 extends class_3491 {
    public static final class_3793 field_16721 = new class_3793(java.util.List.of(class_2246.field_10124));  // IGNORE_AIR_AND_STRUCTURE_BLOCKS
    private final java.util.List<class_2248> blocks;

    public class_3793(java.util.List<class_2248> blocks) {
        this.blocks = blocks;
    }

    public class_3499.class_3501 process(class_3499.class_3501 info) { return blocks.contains(info.comp_1342().method_26204()) ? null : info; }
}
