/*
 * Builds a client-side preview entity for a troop definition. createPreview picks a skin and
 * creates a CharacterPreviewPlayerEntity tied to the local player. It then applies the
 * definition's attributes and equipment, and for cavalry it adds a linked horse. The caller gets a
 * TroopPreview naming what to render, what carries equipment and how much to scale.
 */
package trep.got.client.troop;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1498;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_638;
import net.minecraft.class_8685;

import trep.got.character.CharacterSelectionOption;
import trep.got.client.character.CharacterPreviewPlayerEntity;
import trep.got.client.character.CustomPlayerSkinResolver;
import trep.got.registry.GotCharacterOptions;
import trep.got.troop.DynamicTroopDefinition;
import trep.got.troop.DynamicTroopLoadoutApplier;
import trep.got.troop.DynamicTroopUnitType;
import trep.got.troop.TroopStatResolver;

@Environment(EnvType.CLIENT)
public final class TroopPreviewFactory {
    private TroopPreviewFactory() {
    }

    public static TroopPreview createPreview(DynamicTroopDefinition definition) {
        class_310 client = class_310.method_1551();
        // Returns null when there is no local player, the world is not a class_638 or no
        // definition is given, so callers must handle a missing preview.
        if (client.field_1724 == null || !(client.field_1687 instanceof class_638 world) || definition == null) {
            return null;
        }

        CharacterSelectionOption kingdomOption = GotCharacterOptions.getByKingdomId(definition.kingdomId());
        // Skin precedence is the definition's own texture, then the kingdom option's preview skin;
        // with neither, the local player's method_52814 result is used unchanged.
        class_2960 skinTexture = definition.skinTexture() != null ? definition.skinTexture() : (kingdomOption != null ? kingdomOption.previewSkinTexture() : null);
        class_8685 skinTextures = skinTexture != null
                ? CustomPlayerSkinResolver.resolve(client, skinTexture, kingdomOption != null && kingdomOption.smallArms(), client.field_1724.method_52814(), "unit_tree_preview")
                : client.field_1724.method_52814();
        CharacterPreviewPlayerEntity preview = new CharacterPreviewPlayerEntity(world, skinTextures, client.field_1724);
        TroopStatResolver.applyTroopAttributes(preview, definition);
        applyLoadout(preview, definition);
        if (definition.unitType() != DynamicTroopUnitType.CAVALRY) {
            // Non-cavalry previews use one entity for both rendering and equipment, with no mount
            // and a scale of 1.
            return new TroopPreview(preview, null, preview, 1.0f);
        }

        class_1498 horse = new class_1498(class_1299.field_6139, world);
        // The horse and the rider are both placed at the origin with zero rotation, then linked to
        // each other in both directions through method_5873 and method_24201.
        horse.method_5808(0.0, 0.0, 0.0, 0.0f, 0.0f);
        DynamicTroopLoadoutApplier.applyMountEquipment(horse, definition);
        preview.method_5808(0.0, 0.0, 0.0, 0.0f, 0.0f);
        preview.method_5873(horse, true);
        horse.method_24201(preview);
        // Cavalry previews use a 0.75 scale; the rider stays both the render entity and the
        // equipment entity, and the horse is returned as the mount.
        return new TroopPreview(preview, horse, preview, 0.75f);
    }

    /**
     * Public so callers can reapply a definition's equipment to an existing entity, such as a
     * preview's equipmentEntity.
     */
    public static void applyLoadout(class_1309 entity, DynamicTroopDefinition definition) {
        DynamicTroopLoadoutApplier.applyEquipment(entity, definition);
    }

    @Environment(EnvType.CLIENT)
    public record TroopPreview(class_1309 renderEntity, class_1498 mountEntity, class_1309 equipmentEntity, float scaleMultiplier) {
    }
}
