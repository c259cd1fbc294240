package trep.got.entity.dragon;

import trep.got.entity.DragonModelType;

/**
 * Picks the model type whose animation clips a dragon plays, following how the model composer
 * overlays clips: Valyrian bases keep their own, spiky parts bring their clips for every group and
 * longneck parts only for the wings.
 */
public final class DragonAnimationResolver {
    private DragonAnimationResolver() {
    }

    public static DragonModelType resolveAnimationModelType(DragonModelType baseModelType, DragonModelParts parts) {
        // A null base model type counts as DEFAULT.
        DragonModelType base = baseModelType == null ? DragonModelType.DEFAULT : baseModelType;
        if (parts == null || parts.isDefault() || base.origin() == DragonOrigin.VALYRIAN) {
            return base;
        }
        // Wings are checked first, so spiky or longneck wings win over spiky parts in any other
        // group.
        DragonModelType wingsSource = parts.sourceModelType(DragonModelPartGroup.WINGS, base.origin());
        if (wingsSource == DragonModelType.SPIKY || wingsSource == DragonModelType.LONGNECK) {
            return wingsSource;
        }
        // BODY is not modular and is skipped. A longneck part outside the wings does not change
        // the clips.
        for (DragonModelPartGroup group : DragonModelPartGroup.values()) {
            if (group.isModular() && parts.sourceModelType(group, base.origin()) == DragonModelType.SPIKY) {
                return DragonModelType.SPIKY;
            }
        }
        // Without variant clips the composed model starts from the default model's clips.
        return DragonModelType.DEFAULT;
    }
}
