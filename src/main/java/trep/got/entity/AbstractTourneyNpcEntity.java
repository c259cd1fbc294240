/*
 * Tourney NPC that keeps one target player by UUID and, on the server, points its target at that
 * player on each tick while the player is present. configureForTourney sets the target, texture,
 * health, speed and five equipment slots, then marks the event presentation ready so the base
 * class's first-tick setup never runs over it. The texture string is tracked data saved to nbt
 * together with the UUID, and getTextureId parses it back with a fallback. A death on the server
 * is reported to GotCastles.onTourneyNpcDefeated.
 */
package trep.got.entity;

import java.util.UUID;

import net.minecraft.class_1282;
import net.minecraft.class_1299;
import net.minecraft.class_1304;
import net.minecraft.class_1320;
import net.minecraft.class_1324;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2487;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5132;
import net.minecraft.class_5134;
import net.minecraft.class_6880;

import org.jetbrains.annotations.Nullable;

import trep.got.registry.GotCastles;

public class AbstractTourneyNpcEntity extends AbstractHostileWorldEventNpcEntity {
    /**
     * Defaults to the agob peasant_1 texture, the same fallback used by getTextureId and
     * configureForTourney.
     */
    private static final class_2940<String> TEXTURE_ID = class_2945.method_12791(
            AbstractTourneyNpcEntity.class,
            class_2943.field_13326
    );
    private static final String TARGET_PLAYER_KEY = "gotmod.tourney_target_player";
    private static final String TEXTURE_ID_KEY = "gotmod.tourney_texture_id";

    @Nullable
    private UUID targetPlayerUuid;

    public AbstractTourneyNpcEntity(class_1299<? extends AbstractWorldEventNpcEntity> entityType, class_1937 world) {
        super(entityType, world);
    }

    public static class_5132.class_5133 createTourneyAttributes() {
        // Same attributes as other world-event NPCs except class_5134.field_23719, which is set to
        // 0.1D here and can be replaced per NPC by configureForTourney.
        return AbstractWorldEventNpcEntity.createWorldEventNpcAttributes()
                .method_26868(class_5134.field_23719, 0.1D);
    }

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
        super.method_5693(builder);
        builder.method_56912(TEXTURE_ID, class_2960.method_60655("agob", "textures/entity/npc/event/peasant_1.png").toString());
    }

    @Override
    public void method_5652(class_2487 nbt) {
        super.method_5652(nbt);
        // The UUID is written only when set, and method_5749 leaves targetPlayerUuid as it was
        // when the key is absent.
        if (this.targetPlayerUuid != null) {
            nbt.method_25927(TARGET_PLAYER_KEY, this.targetPlayerUuid);
        }
        nbt.method_10582(TEXTURE_ID_KEY, this.field_6011.method_12789(TEXTURE_ID));
    }

    @Override
    public void method_5749(class_2487 nbt) {
        super.method_5749(nbt);
        if (nbt.method_25928(TARGET_PLAYER_KEY)) {
            this.targetPlayerUuid = nbt.method_25926(TARGET_PLAYER_KEY);
        }
        if (nbt.method_10545(TEXTURE_ID_KEY)) {
            this.field_6011.method_12778(TEXTURE_ID, nbt.method_10558(TEXTURE_ID_KEY));
        }
    }

    @Override
    public void method_5773() {
        super.method_5773();
        // Retargeting runs only on the server, only with a stored UUID, and only while method_5805
        // holds for this NPC.
        if (this.method_37908().method_8608() || this.targetPlayerUuid == null || !this.method_5805()) {
            return;
        }

        // The player is looked up by UUID again on every tick, and a null method_5682 also yields
        // no player.
        class_3222 player = this.method_5682() == null
                ? null
                : this.method_5682().method_3760().method_14602(this.targetPlayerUuid);
        // If the player is absent, not alive, or in another world, only the current target is
        // cleared; the UUID stays, so the player is picked up again once back alive in this world.
        if (player == null || !player.method_5805() || player.method_37908() != this.method_37908()) {
            this.method_5980(null);
            return;
        }

        // method_5980 is called only when the current target differs from the stored UUID, so a
        // correct target is not reset each tick.
        if (this.method_5968() == null || !this.targetPlayerUuid.equals(this.method_5968().method_5667())) {
            this.method_5980(player);
        }
    }

    /**
     * Targeting of the tourney player comes from method_5773 independently of this flag.
     */
    @Override
    protected boolean isHostileToPlayers() {
        return false;
    }

    @Override
    public class_2960 getTextureId() {
        // When method_12829 gives null for the stored string, the peasant_1 texture is returned
        // instead.
        class_2960 textureId = class_2960.method_12829(this.field_6011.method_12789(TEXTURE_ID));
        return textureId == null ? class_2960.method_60655("agob", "textures/entity/npc/event/peasant_1.png") : textureId;
    }

    /**
     * Left empty, so if the base class's setup runs before configureForTourney, the NPC is left
     * with the empty slots that clearEquipment produced.
     */
    @Override
    protected void applyWorldEventLoadout() {
    }

    public void configureForTourney(
            class_3222 target,
            class_2960 textureId,
            double health,
            double movementSpeed,
            class_1799 weapon,
            class_1799 helmet,
            class_1799 chestplate,
            class_1799 leggings,
            class_1799 boots
    ) {
        // A null target clears the UUID, which switches off the per-tick targeting in method_5773.
        this.targetPlayerUuid = target == null ? null : target.method_5667();
        this.field_6011.method_12778(TEXTURE_ID, textureId == null
                ? class_2960.method_60655("agob", "textures/entity/npc/event/peasant_1.png").toString()
                : textureId.toString());
        // The same number goes to attribute field_23716 and, as a float, to method_6033, so 40.0
        // becomes 40.0f.
        this.setAttribute(class_5134.field_23716, health);
        this.method_6033((float) health);
        this.setAttribute(class_5134.field_23719, movementSpeed);
        this.method_5673(class_1304.field_6173, weapon);
        this.method_5673(class_1304.field_6169, helmet);
        this.method_5673(class_1304.field_6174, chestplate);
        this.method_5673(class_1304.field_6172, leggings);
        this.method_5673(class_1304.field_6166, boots);
        // Set last, so the base class's first-tick setup, which would clear these five slots and
        // reroll the skin variant, is skipped.
        this.setEventPresentationReady(true);
    }

    @Override
    public void method_6078(class_1282 damageSource) {
        super.method_6078(damageSource);
        // super.method_6078 runs first; the defeat is then reported only on the server and only
        // when the world is a class_3218.
        if (!this.method_37908().method_8608() && this.method_37908() instanceof class_3218 serverWorld) {
            GotCastles.onTourneyNpcDefeated(serverWorld, this);
        }
    }

    private void setAttribute(class_6880<class_1320> attribute, double value) {
        class_1324 instance = this.method_5996(attribute);
        // When method_5996 returns null for the attribute, the value is dropped with no error.
        if (instance != null) {
            instance.method_6192(value);
        }
    }
}
