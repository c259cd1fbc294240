/*
 * Hostile Iron Islands raider event NPC that takes one of three peasant textures from its skin
 * variant. When its loadout is applied, it gets a main-hand weapon plus the Iron Islands armor
 * set, if GotKingdomArmor has one.
 */
package trep.got.entity;

import net.minecraft.class_1299;
import net.minecraft.class_1304;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2960;

import trep.got.registry.GotKingdomArmor;

public final class IronBornRaidersNpcEntity extends AbstractHostileWorldEventNpcEntity {
    private static final class_2960[] TEXTURES = new class_2960[] {
            class_2960.method_60655("agob", "textures/entity/npc/event/peasant_1.png"),
            class_2960.method_60655("agob", "textures/entity/npc/event/peasant_2.png"),
            class_2960.method_60655("agob", "textures/entity/npc/event/peasant_3.png")
    };

    public IronBornRaidersNpcEntity(class_1299<? extends AbstractWorldEventNpcEntity> entityType, class_1937 world) {
        super(entityType, world);
    }

    @Override
    public class_2960 getTextureId() {
        // floorMod keeps the index in range for any variant, negative ones included: -1 maps to 2
        // and 4 maps to 1.
        return TEXTURES[Math.floorMod(this.getSkinVariant(), TEXTURES.length)];
    }

    @Override
    public class_2960 getKingdomId() {
        return class_2960.method_60655("agob", "iron_islands");
    }

    @Override
    protected int variantCount() {
        // Tied to the texture array, so the variant count and the textures stay matched.
        return TEXTURES.length;
    }

    @Override
    protected void applyWorldEventLoadout() {
        this.method_5673(class_1304.field_6173, new class_1799(class_1802.field_8371));

        class_1792[] armor = GotKingdomArmor.armorForKingdom(this.getKingdomId());
        // With no armor set for the kingdom, the raider keeps only its weapon.
        if (armor == null) {
            return;
        }

        // Array order is head, chest, legs, feet, so the array needs at least four entries.
        this.method_5673(class_1304.field_6169, new class_1799(armor[0]));
        this.method_5673(class_1304.field_6174, new class_1799(armor[1]));
        this.method_5673(class_1304.field_6172, new class_1799(armor[2]));
        this.method_5673(class_1304.field_6166, new class_1799(armor[3]));
    }
}
