/*
 * Decides which spear pose a living entity shows and adds the matching translations and rotations
 * to a class_4587 stack for first-person and third-person rendering. The three predicates first
 * check that the stack's item is a SpearItem, then defer to SpearCombat or to the entity's in-use
 * state. getChargeStage turns elapsed use ticks into the SpearCombat.ChargeStage that the
 * charge-pose methods read. The pose methods only add transforms and never push or pop, so the
 * caller must isolate them. Lance wins over brace when both flags are set.
 */
package trep.got.client.spear;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_4587;
import net.minecraft.class_7833;

import trep.got.item.SpearCombat;
import trep.got.item.SpearItem;

@Environment(EnvType.CLIENT)
public final class SpearClientPose {
    private SpearClientPose() {}

    /**
     * Lance needs the concrete SpearItem passed to SpearCombat, while brace below depends only on
     * the entity.
     */
    public static boolean isLancePose(class_1309 entity, class_1799 stack) {
        return stack.method_7909() instanceof SpearItem spearItem && SpearCombat.isLanceActive(entity, spearItem);
    }

    public static boolean isBracePose(class_1309 entity, class_1799 stack) {
        return stack.method_7909() instanceof SpearItem && SpearCombat.isBraceActive(entity);
    }

    /**
     * The null entity is rejected before any call on it. Items are compared, not stacks, so any
     * stack of the same spear item that the entity is using counts, as long as method_6014 is
     * still above zero.
     */
    public static boolean isChargePose(class_1309 entity, class_1799 stack) {
        if (!(stack.method_7909() instanceof SpearItem) || entity == null) {
            return false;
        }

        class_1799 usingStack = entity.method_6030();
        return !usingStack.method_7960()
                && usingStack.method_7909() == stack.method_7909()
                && entity.method_6014() > 0;
    }

    /**
     * The entity is used without a null check, so it must be non-null. Example: method_7881 gives
     * 100 and method_6014 gives 80, so 20 active ticks go to resolveChargeStage.
     */
    public static SpearCombat.ChargeStage getChargeStage(class_1309 entity, SpearItem spearItem) {
        int maxTicks = spearItem.method_7881(entity.method_6030(), entity);
        int activeTicks = maxTicks - entity.method_6014();
        return SpearCombat.resolveChargeStage(spearItem, activeTicks);
    }

    public static void applyFirstPersonPose(class_4587 matrices, boolean leftHanded, boolean lance, boolean brace) {
        // The translation comes before the rotation, so the -15 or +15 degree tilt on field_40714
        // is applied in the already shifted frame.
        if (lance) {
            matrices.method_46416(0.0F, -0.03F, 0.18F);
            matrices.method_22907(class_7833.field_40714.rotationDegrees(-15.0F));
        } else if (brace) {
            matrices.method_46416(0.0F, 0.02F, 0.08F);
            matrices.method_22907(class_7833.field_40714.rotationDegrees(15.0F));
        }
    }

    public static void applyFirstPersonChargePose(class_4587 matrices, boolean leftHanded, SpearCombat.ChargeStage stage) {
        // side mirrors the x offset and the field_40716 and field_40718 rotations for the left
        // hand, while the y and z offsets and the field_40714 tilt stay the same for both hands.
        // Example: ENGAGED left-handed shifts x by -0.08 and rotates -7 degrees.
        float side = leftHanded ? -1.0F : 1.0F;
        switch (stage) {
            case ENGAGED -> {
                matrices.method_46416(0.08F * side, -0.18F, 0.42F);
                matrices.method_22907(class_7833.field_40716.rotationDegrees(7.0F * side));
                matrices.method_22907(class_7833.field_40714.rotationDegrees(-32.0F));
            }
            case TIRED -> {
                matrices.method_46416(0.12F * side, -0.10F, 0.34F);
                matrices.method_22907(class_7833.field_40716.rotationDegrees(22.0F * side));
                matrices.method_22907(class_7833.field_40718.rotationDegrees(12.0F * side));
                matrices.method_22907(class_7833.field_40714.rotationDegrees(-14.0F));
            }
            case DISENGAGED -> {
                matrices.method_46416(0.18F * side, -0.52F, 0.16F);
                matrices.method_22907(class_7833.field_40716.rotationDegrees(28.0F * side));
                matrices.method_22907(class_7833.field_40714.rotationDegrees(18.0F));
            }
            // Any other stage adds no transform, leaving the held item in its default place.
            default -> {
            }
        }
    }

    public static void applyThirdPersonPose(class_4587 matrices, boolean leftHanded, boolean lance, boolean brace) {
        if (lance) {
            matrices.method_46416(0.0F, 0.0F, 0.16F);
            matrices.method_22907(class_7833.field_40714.rotationDegrees(-15.0F));
        } else if (brace) {
            matrices.method_46416(0.0F, 0.03F, 0.06F);
            matrices.method_22907(class_7833.field_40714.rotationDegrees(15.0F));
        }
    }

    public static void applyThirdPersonChargePose(class_4587 matrices, boolean leftHanded, SpearCombat.ChargeStage stage) {
        // Uses the same mirroring as the first-person version, with smaller offsets and mostly
        // gentler tilts.
        float side = leftHanded ? -1.0F : 1.0F;
        switch (stage) {
            case ENGAGED -> {
                matrices.method_46416(0.04F * side, -0.08F, 0.18F);
                matrices.method_22907(class_7833.field_40716.rotationDegrees(10.0F * side));
                matrices.method_22907(class_7833.field_40714.rotationDegrees(-24.0F));
            }
            case TIRED -> {
                matrices.method_46416(0.08F * side, -0.03F, 0.12F);
                matrices.method_22907(class_7833.field_40716.rotationDegrees(22.0F * side));
                matrices.method_22907(class_7833.field_40718.rotationDegrees(10.0F * side));
                matrices.method_22907(class_7833.field_40714.rotationDegrees(-8.0F));
            }
            case DISENGAGED -> {
                matrices.method_46416(0.10F * side, -0.18F, 0.04F);
                matrices.method_22907(class_7833.field_40716.rotationDegrees(26.0F * side));
                matrices.method_22907(class_7833.field_40714.rotationDegrees(18.0F));
            }
            default -> {
            }
        }
    }
}
