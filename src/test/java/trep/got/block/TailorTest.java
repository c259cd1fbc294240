/*
 * Tests the tailor flow from end to end. Using a fabric stack that carries shirt and linen_tunic
 * data marks that pattern as discovered but not unlocked, and uses up the stack. Then, standing by
 * a loom with three more fabric, the player requests the tailor screen and clicks through it. The
 * click helper finds each button by drawing the screen into a context that only records where
 * textures with a given path land.
 */
package trep.got.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import agob.host.Host;
import java.util.ArrayList;
import java.util.List;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1268;
import net.minecraft.class_1799;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;
import org.junit.jupiter.api.Test;
import trep.got.character.PlayerCharacterHolder;
import trep.got.character.PlayerTailorProfile;
import trep.got.client.screen.TailorScreen;
import trep.got.item.ClothingFabricItem;
import trep.got.kingdom.KingdomsPlay;
import trep.got.network.RequestTailorScreenPayload;
import trep.got.registry.GotItems;

class TailorTest extends SharedPlayer {
    /** Fabric teaches its pattern; at a loom, the player filters the tailor screen to shirts, picks the pattern's card and clicks craft. */
    @Test
    void fabricTeachesAPatternThatTheTailorScreenCraftsAtTheLoom() {
        KingdomsPlay.chosenPlayer();
        PlayerTailorProfile tailor = ((PlayerCharacterHolder) Play.player()).got$getCharacterProfile().getTailorProfile();
        class_1799 fabric = new class_1799(GotItems.FABRIC, 1);
        ClothingFabricItem.applyClothingData(fabric, "shirt", "linen_tunic");
        Play.player().setStackInHand(class_1268.field_5808, fabric);
        Play.useItem();
        assertTrue(tailor.isDiscovered("shirt", "linen_tunic"));
        assertFalse(tailor.isUnlocked("shirt", "linen_tunic"));
        // The single fabric that was held must be gone once the pattern is learned.
        assertTrue(Play.player().method_6047().method_7960());

        class_2338 loom = Play.pos(44, 0);
        Play.world().method_8652(loom, class_2246.field_10083.method_9564(), 3);
        // The player stands 2 blocks east of the loom's centre, at x 20046.5, z 0.5.
        Play.player().method_5814(loom.method_10263() + 2.5, loom.method_10264(), loom.method_10260() + 0.5);
        // These three fabric pay for the craft, so the count falls to 0 after craft is clicked.
        Play.player().method_31548().method_7394(new class_1799(GotItems.FABRIC, 3));
        Host.get().run(() -> ClientPlayNetworking.send(new RequestTailorScreenPayload()));
        class_437 screen = assertInstanceOf(TailorScreen.class, Host.get().client().field_1755);
        // Each click draws the screen again first, so a button that shows up only after the
        // previous click can still be found.
        click(screen, "tailor/shirt.png");
        click(screen, "tailor/clothing_option");
        click(screen, "tailor/craft.png");
        assertTrue(tailor.isUnlocked("shirt", "linen_tunic"));
        assertEquals(0, Play.count(GotItems.FABRIC));
    }

    /** Draws the screen once and clicks the middle of the one texture drawn from that path. */
    private static void click(class_437 screen, String path) {
        // Centres of the matching textures drawn in one frame.
        List<int[]> drawn = new ArrayList<>();
        class_310 client = Host.get().client();
        // Only this one texture-drawing method is overridden; it records the centre of each draw
        // whose texture path contains the text, so x 10 and width 20 give 20.
        screen.method_25394(new class_332(client, client.method_22940().method_23000()) {
            @Override
            public void method_25293(class_2960 texture, int x, int y, int width, int height, float u, float v, int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
                if (texture.method_12832().contains(path)) {
                    drawn.add(new int[] {x + width / 2, y + height / 2});
                }
            }
        }, 0, 0, 0F);
        // Exactly one match is required, so a path that matches no button or two buttons fails,
        // with the path as the message.
        assertEquals(1, drawn.size(), path);
        // Presses button 0 at the recorded centre, run through the host.
        Host.get().run(() -> screen.method_25402(drawn.getFirst()[0], drawn.getFirst()[1], 0));
    }
}
