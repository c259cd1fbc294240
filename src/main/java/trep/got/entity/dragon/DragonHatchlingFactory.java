package trep.got.entity.dragon;

import java.util.UUID;

import net.minecraft.class_2338;
import net.minecraft.class_2586;
import net.minecraft.class_3218;
import net.minecraft.class_3730;

import org.jetbrains.annotations.Nullable;

import trep.got.block.entity.DragonCradleBlockEntity;
import trep.got.entity.DragonAge;
import trep.got.entity.DragonEntity;
import trep.got.item.DragonEggItem;
import trep.got.registry.GotEntities;

/**
 * Builds a freshly hatched dragon above the given block, not yet added to the world: a baby of
 * random origin and model, coloured like the egg in a cradle at that spot, and bound to the owner
 * when one is given.
 */
public final class DragonHatchlingFactory {
    private DragonHatchlingFactory() {
    }

    @Nullable
    public static DragonEntity create(class_3218 world, class_2338 pos, @Nullable UUID ownerUuid) {
        if (world == null || pos == null) {
            return null;
        }
        // If the entity type yields no entity, the caller gets null and nothing is spawned.
        DragonEntity dragon = GotEntities.DRAGON.method_5883(world);
        if (dragon == null) {
            return null;
        }
        // Centred on the block, one block above it, with a random yaw from 0 to 360 and level
        // pitch.
        dragon.method_5808(pos.method_10263() + 0.5D, pos.method_10264() + 1.0D, pos.method_10260() + 0.5D, world.field_9229.method_43057() * 360.0F, 0.0F);
        // Initialisation rolls the origin, the colour variant and the model type.
        dragon.method_5943(world, world.method_8404(pos), class_3730.field_16474, null);
        // An egg still lying in a cradle at this spot decides the colour; the variant ids match
        // the egg colour ids.
        class_2586 blockEntity = world.method_8321(pos);
        if (blockEntity instanceof DragonCradleBlockEntity cradle && cradle.hasEgg()) {
            // Without an egg in a cradle here, the variant rolled during initialisation stays.
            dragon.setVariant(DragonEggItem.getColor(cradle.getEggStack()).id());
        }
        // Age and owner are set after initialisation, so they override anything it rolled.
        dragon.setDragonAge(DragonAge.BABY);
        dragon.setBoundPlayerUuid(ownerUuid);
        return dragon;
    }
}
