package trep.got;

import agob.host.Host;
import net.minecraft.class_2378;
import net.minecraft.class_7923;
import org.junit.jupiter.api.Test;
import trep.got.entity.AbstractKingdomHumanoidEntity;
import trep.got.entity.DynamicTroopEntity;
import trep.got.registry.GotBlocks;
import trep.got.registry.GotEntities;
import trep.got.registry.GotItems;
import trep.got.registry.GotRecipes;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class GotModStartTest {
    /**
     * The mod starts through its entry points as the host starts it, and its registries take
     * effect (the screens, payloads, keys, renderers and JEI plugin are each used by their own
     * tests).
     */
    @Test
    void modStartsWithEveryKindOfRegistration() {
        Host host = Host.get();
        // Checked first so the later checks never run against a mod whose start reported failures.
        assertEquals(List.of(), host.failures());

        // Registries: a block, an item, a recipe type and serializer (the server read the mod's recipes through them).
        assertRegistered(class_7923.field_41175, GotBlocks.BREWER);
        assertRegistered(class_7923.field_41178, GotItems.VALYRIAN_STEEL_INGOT);
        assertRegistered(class_7923.field_41189, GotRecipes.BEER_BREWING_SERIALIZER);
        // A non-empty list for the type shows the server read at least one of the mod's recipes
        // through the serializer.
        assertFalse(host.server().getRecipeManager().method_30027(GotRecipes.BEER_BREWING_TYPE).isEmpty());

        // An entity type with its attributes: a new troop starts from the attributes the mod registered.
        DynamicTroopEntity troop = GotEntities.DYNAMIC_TROOP.method_5883(host.server().method_30002());
        AbstractKingdomHumanoidEntity.createKingdomHumanoidAttributes().build().getBaseValues()
                .forEach((attribute, base) -> assertEquals(base, troop.method_5996(attribute).method_6201(), attribute.toString()));
    }

    private static <T> void assertRegistered(class_2378<T> registry, T entry) {
        // The namespace check plus the same-instance lookup prove the entry sits under its own id
        // in this registry.
        assertEquals("agob", registry.method_10221(entry).method_12836());
        assertSame(entry, registry.method_10223(registry.method_10221(entry)));
    }
}
