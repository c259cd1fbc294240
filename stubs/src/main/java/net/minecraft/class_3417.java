// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: sound/SoundEvents: the vanilla sounds the mod plays, registered when this class loads
// (ids "sound_<field>", as sounds play nothing here).
public class class_3417 {
    public static final class_3414 field_14559 = register("sound_14559");
    public static final class_3414 field_14572 = register("sound_14572");
    public static final class_6880<class_3414> field_14581 = reference("sound_14581");
    public static final class_3414 field_14600 = register("sound_14600");
    public static final class_3414 field_14603 = register("sound_14603");
    public static final class_6880<class_3414> field_14626 = reference("sound_14626");
    public static final class_3414 field_14633 = register("sound_14633");
    public static final class_3414 field_14704 = register("sound_14704");
    public static final class_3414 field_14730 = register("sound_14730");
    public static final class_6880<class_3414> field_14761 = reference("sound_14761");
    public static final class_6880<class_3414> field_14765 = reference("sound_14765");
    public static final class_3414 field_14814 = register("sound_14814");
    public static final class_3414 field_14815 = register("sound_14815");
    public static final class_6880<class_3414> field_14862 = reference("sound_14862");
    public static final class_3414 field_14870 = register("sound_14870");
    public static final class_3414 field_14927 = register("sound_14927");
    public static final class_3414 field_14975 = register("sound_14975");
    public static final class_6880<class_3414> field_15001 = reference("sound_15001");
    public static final class_6880.class_6883<class_3414> field_15015 = reference("sound_15015");
    public static final class_3414 field_15104 = register("sound_15104");
    public static final class_3414 field_15175 = register("sound_15175");
    public static final class_3414 field_19152 = register("sound_19152");
    public static final class_3414 field_20613 = register("sound_20613");
    public static final class_6880<class_3414> field_21866 = reference("sound_21866");
    public static final class_3414 field_22463 = register("sound_22463");

    private static class_3414 register(String path) {
        return reference(path).comp_349();
    }

    private static class_6880.class_6883<class_3414> reference(String path) {
        class_2960 id = class_2960.method_60656(path);
        return class_2378.method_47985(class_7923.field_41172, id, class_3414.method_47908(id));
    }
}
