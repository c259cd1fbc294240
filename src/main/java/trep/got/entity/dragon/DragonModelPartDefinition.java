package trep.got.entity.dragon;

import trep.got.entity.DragonModelType;

/**
 * One selectable part: the group it fills, the id it is saved under, and the model type whose
 * geometry and animation bones it is copied from. The origin is the source model's origin.
 */
public record DragonModelPartDefinition(String id, DragonModelPartGroup group, DragonModelType sourceModelType) {
    /**
     * Derived rather than stored, so a part's origin can never disagree with its source model.
     */
    public DragonOrigin origin() {
        return this.sourceModelType.origin();
    }
}
