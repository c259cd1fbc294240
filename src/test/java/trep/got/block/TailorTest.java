package trep.got.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1268;
import net.minecraft.class_1799;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import org.junit.jupiter.api.Test;
import trep.got.character.PlayerCharacterHolder;
import trep.got.character.PlayerTailorProfile;
import trep.got.item.ClothingFabricItem;
import trep.got.network.RequestTailorActionPayload;
import trep.got.registry.GotItems;

class TailorTest extends SharedPlayer {
    @Test
    void fabricTeachesAPatternAndTheLoomCraftsIt() {
        PlayerTailorProfile tailor = ((PlayerCharacterHolder) Play.player()).got$getCharacterProfile().getTailorProfile();
        class_1799 fabric = new class_1799(GotItems.FABRIC, 1);
        ClothingFabricItem.applyClothingData(fabric, "shirt", "linen_tunic");
        Play.player().setStackInHand(class_1268.field_5808, fabric);
        Play.useItem();
        assertTrue(tailor.isDiscovered("shirt", "linen_tunic"));
        assertTrue(Play.player().method_6047().method_7960());

        class_2338 loom = Play.pos(40, 0);
        Play.world().method_8652(loom, class_2246.field_10083.method_9564(), 3);
        Play.player().method_5814(loom.method_10263() + 2.5, loom.method_10264(), loom.method_10260() + 0.5);
        Play.player().method_31548().method_7394(new class_1799(GotItems.FABRIC, 3));
        ClientPlayNetworking.send(new RequestTailorActionPayload("craft", "shirt", "linen_tunic", "none"));
        assertTrue(tailor.isUnlocked("shirt", "linen_tunic"));
        assertEquals(0, Play.count(GotItems.FABRIC));
    }
}
