package trep.got;

import agob.host.Host;
import mezz.jei.api.recipe.category.IRecipeCategory;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.impl.base.event.ArrayBackedEvent;
import net.fabricmc.fabric.impl.networking.LocalNetworking;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2378;
import net.minecraft.class_2586;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3908;
import net.minecraft.class_7923;
import org.junit.jupiter.api.Test;
import trep.got.client.integration.jei.BeerBrewingJeiCategory;
import trep.got.client.registry.GotKeyBindings;
import trep.got.client.screen.BrewerScreen;
import trep.got.entity.AbstractKingdomHumanoidEntity;
import trep.got.entity.DynamicTroopEntity;
import trep.got.network.CharacterSelectionStatePayload;
import trep.got.network.TeleportMapPayload;
import trep.got.registry.GotBlockEntities;
import trep.got.registry.GotBlocks;
import trep.got.registry.GotEntities;
import trep.got.registry.GotItems;
import trep.got.registry.GotRecipes;
import trep.got.registry.GotScreenHandlers;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class GotModStartTest {
    /** The mod starts through its entry points as the host starts it, and each kind of registration takes effect. */
    @Test
    void modStartsWithEveryKindOfRegistration() {
        Host host = Host.get();
        assertEquals(List.of(), host.failures());

        // Registries: a block, an item, a recipe type and serializer (the server read the mod's recipes through them).
        assertRegistered(class_7923.field_41175, GotBlocks.BREWER);
        assertRegistered(class_7923.field_41178, GotItems.VALYRIAN_STEEL_INGOT);
        assertRegistered(class_7923.field_41189, GotRecipes.BEER_BREWING_SERIALIZER);
        assertFalse(host.server().getRecipeManager().method_30027(GotRecipes.BEER_BREWING_TYPE).isEmpty());

        // An entity type with its attributes: a new troop starts from the attributes the mod registered.
        class_3218 world = host.server().method_30002();
        DynamicTroopEntity troop = GotEntities.DYNAMIC_TROOP.method_5883(world);
        AbstractKingdomHumanoidEntity.createKingdomHumanoidAttributes().build().getBaseValues()
                .forEach((attribute, base) -> assertEquals(base, troop.method_5996(attribute).method_6201(), attribute.toString()));
        assertNotNull(EntityRendererRegistry.get(GotEntities.DYNAMIC_TROOP));

        // A block entity type and a screen handler type, and the client's screen for it.
        class_2338 pos = new class_2338(-7000, 70, 7000);
        class_3222 player = host.player();
        world.method_8652(pos, GotBlocks.BREWER.method_9564(), 3);
        try {
            class_2586 brewer = world.method_8321(pos);
            assertSame(GotBlockEntities.BREWER, brewer.getType());
            assertTrue(player.method_17355((class_3908) brewer).isPresent());
            assertSame(GotScreenHandlers.BREWER, player.field_7512.getType());
            assertInstanceOf(BrewerScreen.class, host.client().field_1755);
        } finally {
            player.method_7346();
            host.client().method_1507(null);
            world.method_8652(pos, class_2246.field_10124.method_9564(), 3);
        }

        // Payload types with their receivers on both sides, a tick listener and a key binding.
        assertTrue(LocalNetworking.PLAY_C2S.contains(TeleportMapPayload.ID) && LocalNetworking.hasServerReceiver(TeleportMapPayload.ID));
        assertTrue(LocalNetworking.PLAY_S2C.contains(CharacterSelectionStatePayload.ID)
                && LocalNetworking.hasClientReceiver(CharacterSelectionStatePayload.ID));
        assertTrue(((ArrayBackedEvent<?>) ServerTickEvents.END_SERVER_TICK).listenerCount() > 0);
        assertTrue(KeyBindingHelper.registered().contains(GotKeyBindings.COMMANDER_MODE));

        // JEI loaded the plugin's categories.
        assertTrue(host.jeiPlugins().stream().flatMap(records -> records.categories.stream()).map(IRecipeCategory::getRecipeType)
               .anyMatch(BeerBrewingJeiCategory.TYPE::equals));

        // The commands: a typed one runs its executor, a line the dispatcher cannot parse prints its error.
        String reply = host.runLine("house leave");
        assertFalse(reply.isBlank() || reply.startsWith("error:"), reply);
        assertTrue(host.runLine("no-such-command").startsWith("error:"));
    }

    private static <T> void assertRegistered(class_2378<T> registry, T entry) {
        assertEquals("agob", registry.method_10221(entry).method_12836());
        assertSame(entry, registry.method_10223(registry.method_10221(entry)));
    }
}
