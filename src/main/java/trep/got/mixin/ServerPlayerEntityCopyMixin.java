package trep.got.mixin;

import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import trep.got.castle.CastleHolder;
import trep.got.castle.PlayerCastleFastTravelCooldownHolder;
import trep.got.castle.PlayerCastleTravelHolder;

/**
 * Carries the player state that no COPY_FROM listener copies (unlocked castles, the fast travel
 * cooldown and the bound castle) over to the new player object on respawn. The profiles are copied
 * by their own registries' COPY_FROM listeners.
 */
@Mixin(class_3222.class)
public abstract class ServerPlayerEntityCopyMixin {
    /**
     * Runs after the copy method's own work and whatever the alive flag says, so both dying and
     * returning keep unlocked castles, the cooldown and the bound castle. Each value is read from
     * the old player object, which is still intact at this point.
     */
    @Inject(method = "method_14203", at = @At("TAIL"))
    private void got$copyPlayerState(class_3222 oldPlayer, boolean alive, CallbackInfo ci) {
        ((PlayerCastleTravelHolder) this).got$copyUnlockedCastlesFrom((PlayerCastleTravelHolder) oldPlayer);
        ((PlayerCastleFastTravelCooldownHolder) this).got$setFastTravelCooldownEndsAtMs(
                ((PlayerCastleFastTravelCooldownHolder) oldPlayer).got$getFastTravelCooldownEndsAtMs());
        ((CastleHolder) this).got$setCastle(((CastleHolder) oldPlayer).got$getCastle());
    }
}
