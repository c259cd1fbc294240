/*
 * When method_49794 finishes on a class_1429 whose partner is also a class_1496, grants riding
 * experience for the breeding to a player taken from the parents' method_6478.
 */
package trep.got.mixin;

import net.minecraft.class_1296;
import net.minecraft.class_1429;
import net.minecraft.class_1496;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import trep.got.skill.source.RidingSkillExperienceSource;

@Mixin(class_1429.class)
public abstract class AnimalEntityMixin {
    @Inject(method = "method_49794", at = @At("TAIL"))
    private void got$grantRidingExperienceForHorseBreeding(
            class_3218 world,
            class_1429 other,
            class_1296 baby,
            CallbackInfo ci
    ) {
        class_1429 self = (class_1429) (Object) this;
        if (!(self instanceof class_1496 firstParent) || !(other instanceof class_1496 secondParent)) {
            return;
        }

        // This parent's method_6478 is preferred, and the other parent's is used only when it
        // returns null. Nothing is granted when both return null.
        class_3222 player = self.method_6478();
        if (player == null) {
            player = other.method_6478();
        }
        if (player != null) {
            RidingSkillExperienceSource.grantHorseBreedingExperience(player, firstParent, secondParent);
        }
    }
}
