// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): EntityModelLoader. A layer the
// mod registered (Fabric's EntityModelLayerRegistry) is built from its model data; a built-in layer
// gets a part with the named, empty children of a player model, so the biped and player models
// find their parts. A plain host class written from the mod's calls.
package net.minecraft;

import net.fabricmc.fabric.api.client.rendering.v1.EntityModelLayerRegistry;

public class class_5599 {
    private static final String[] PLAYER_PARTS = {"head", "hat", "body", "right_arm", "left_arm", "right_leg", "left_leg",
        "jacket", "right_sleeve", "left_sleeve", "right_pants", "left_pants", "ear", "cloak"};

    public class_630 method_32072(class_5601 layer) {  // getModelPart
        EntityModelLayerRegistry.TexturedModelDataProvider provider = EntityModelLayerRegistry.get(layer);
        if (provider != null) {
            return provider.createModelData().createModel();
        }
        // The game throws for an unknown layer; here it gets empty parts.
        class_5609 data = new class_5609();
        for (String part : PLAYER_PARTS) {
            data.method_32111().method_32117(part, class_5606.method_32108(), class_5603.field_27701);
        }
        return data.method_32111().createPart();
    }
}
