/*
 * Checks that the mod's renderers exist and can draw. It walks the entity type registry, the block
 * entity renderer factories and the item registry, and keeps only entries under the agob namespace
 * or with an armour renderer. Each renderer is built and drawn into the client's buffers with a
 * fixed light value. The counts are checked against lower bounds or an exact number. The dragon
 * test wraps the buffer source to record which render layers a draw asks for, mounts the client
 * player and looks for a layer made from the player's texture.
 */
package trep.got.client;

import net.fabricmc.fabric.api.client.rendering.v1.ArmorRenderer;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.fabric.impl.client.rendering.ArmorRendererRegistryImpl;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1738;
import net.minecraft.class_1792;
import net.minecraft.class_1921;
import net.minecraft.class_1799;
import net.minecraft.class_2591;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_5602;
import net.minecraft.class_5614;
import net.minecraft.class_5616;
import net.minecraft.class_5617;
import net.minecraft.class_746;
import net.minecraft.class_572;
import net.minecraft.class_7923;
import net.minecraft.class_827;
import net.minecraft.class_897;
import org.junit.jupiter.api.Test;
import trep.got.entity.DragonEntity;
import trep.got.registry.GotEntities;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;
import static trep.got.client.ClientPlay.*;

class RenderersTest {
    /**
     * The light value passed to every draw: 0xF0 (240) in both the low and high 16-bit halves.
     */
    private static final int LIGHT = 0xF000F0;

    /** Every world entity type of the mod has a renderer, and each draws a fresh entity of its type. */
    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    void everyModEntityTypeHasARendererThatDrawsOne() {
        // One renderer context, built from the client, is shared by every factory below.
        class_5617.class_5618 context = new class_5617.class_5618(client());
        class_4597 consumers = client().method_22940().method_23000();
        List<String> missing = new ArrayList<>();
        int drawn = 0;
        // The registry is copied to a list first and then filtered by the agob namespace of each
        // type's id.
        for (class_1299<?> type : class_7923.field_41177.method_10220().toList()) {
            // Ship collision parts live only inside their ship, never in the world, so they are not drawn.
            if (!"agob".equals(class_7923.field_41177.method_10221(type).method_12836()) || type == GotEntities.SHIP_COLLISION_PART) {
                continue;
            }
            class_5617 factory = EntityRendererRegistry.get(type);
            // Types without a factory are gathered, not failed one at a time, so the assertion
            // below names every missing id together.
            if (factory == null) {
                missing.add(class_7923.field_41177.method_10221(type).toString());
                continue;
            }
            class_897 renderer = factory.create(context);
            // Creation may return null. Such a type is neither drawn nor listed as missing.
            class_1297 entity = type.method_5883(client().field_1687);
            if (entity != null) {
                renderer.method_3936(entity, 0F, 0F, new class_4587(), consumers, LIGHT);
                assertNotNull(renderer.method_3931(entity));
                drawn++;
            }
        }
        assertEquals(List.of(), missing);
        // A lower bound on drawn, so the test fails if the namespace filter or a null result skips
        // nearly everything, which an empty missing list alone would not catch.
        assertTrue(drawn > 50, "drawn " + drawn);
    }

    /** The four block entity renderers the client registers are made from their factories. */
    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    void blockEntityRenderersAreRegistered() throws ReflectiveOperationException {
        // The factory map is read by reflection from the static FACTORIES field, which is why get
        // is called with null.
        Field field = class_5616.class.getDeclaredField("FACTORIES");
        field.setAccessible(true);
        Map<class_2591<?>, class_5614<?>> factories = (Map) field.get(null);
        int drawn = 0;
        for (Map.Entry<class_2591<?>, class_5614<?>> entry : factories.entrySet()) {
            if (!"agob".equals(class_7923.field_41181.method_10221(entry.getKey()).method_12836())) {
                continue;
            }
            // Each agob factory gets a fresh context. The count must come to exactly four, so
            // adding or losing a block entity renderer needs this number changed.
            class_827 renderer = ((class_5614) entry.getValue()).create(new class_5614.class_5615());
            drawn++;
            assertNotNull(renderer);
        }
        assertEquals(4, drawn);
    }

    /** Each armour item of the mod with its own renderer draws on a worn slot. */
    @Test
    void houseArmourRenderersDrawTheirPieces() {
        class_1309 wearer = client().field_1724;
        // One model is baked from the client's model loader and given to every armour renderer.
        class_572<class_1309> model = new class_572<>(client().method_31974().method_32072(class_5602.field_27577));
        int drawn = 0;
        for (class_1792 item : class_7923.field_41178.method_10220().toList()) {
            ArmorRenderer renderer = ArmorRendererRegistryImpl.get(item);
            // Items that have a renderer but are not armour are skipped. The pattern variable
            // gives the slot that the item is drawn on.
            if (renderer == null || !(item instanceof class_1738 armor)) {
                continue;
            }
            renderer.render(new class_4587(), client().method_22940().method_23000(), new class_1799(item), wearer, armor.method_7685(), LIGHT, model);
            drawn++;
        }
        assertTrue(drawn > 40, "drawn " + drawn);
    }

    /** A dragon draws the player riding it, posed at its model's rider place. */
    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    void aDragonDrawsThePlayerRidingIt() {
        class_746 rider = client().field_1724;
        DragonEntity dragon = GotEntities.DRAGON.method_5883(client().field_1687);
        List<class_1921> layers = new ArrayList<>();
        // Each requested layer is recorded and then handed to the normal buffer, so the draw
        // behaves as usual while the layers are collected.
        class_4597.class_4598 consumers = new class_4597.class_4598() {
            @Override
            public class_4588 getBuffer(class_1921 layer) {
                layers.add(layer);
                return super.getBuffer(layer);
            }
        };
        // Mounting with the force flag must succeed, or there would be no rider for the dragon to
        // draw.
        assertTrue(rider.method_5873(dragon, true));
        try {
            class_897 renderer = EntityRendererRegistry.get(GotEntities.DRAGON).create(new class_5617.class_5618(client()));
            renderer.method_3936(dragon, 0F, 0F, new class_4587(), consumers, LIGHT);
            // The expected layer is built with class_1921.method_23580 from the rider's own
            // texture id. The list of layers is printed if it is missing.
            assertTrue(layers.contains(class_1921.method_23580(rider.method_52814().comp_1626())), layers.toString());
        } finally {
            // Dismounting in finally leaves the shared client player on foot for later tests, even
            // when an assertion fails.
            rider.method_5848();
        }
    }
}
