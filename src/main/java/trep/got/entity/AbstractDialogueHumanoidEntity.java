/*
 * Keeps a humanoid kingdom entity in a one-to-one dialogue with a server player, identified by
 * UUID. A dialogue starts through beginDialogue, which needs the player within 7 blocks, or
 * forceBeginDialogue, which needs only the same world. Both stop navigation and play an
 * interaction animation. Each server tick then looks the player up again, holds the entity still
 * and eases its yaw toward the player's eyes. The dialogue is dropped once the player is gone,
 * dead, in another world or out of range. Subclasses opt in by overriding
 * supportsDialogueInteraction, which returns false here.
 */
package trep.got.entity;

import java.util.UUID;

import net.minecraft.class_1299;
import net.minecraft.class_1314;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3532;

import trep.got.character.PlayerCharacterHolder;
import trep.got.kingdom.PlayerReputationHolder;
import trep.got.kingdom.ReputationTitle;

public abstract class AbstractDialogueHumanoidEntity extends AbstractKingdomHumanoidEntity {
    /**
     * Maximum distance in blocks, compared squared against method_5858, so 7.0 gives a squared
     * limit of 49.
     */
    private static final double DIALOGUE_HOLD_RANGE = 7.0D;

    /**
     * UUID of the player in the current dialogue, or null when there is none; isInDialogueScene
     * reports exactly whether this is set.
     */
    private UUID dialoguePlayerUuid;

    protected AbstractDialogueHumanoidEntity(class_1299<? extends class_1314> entityType, class_1937 world) {
        super(entityType, world);
    }

    @Override
    public void method_5773() {
        super.method_5773();
        // Dialogue state is only advanced off the client; tickDialogueState additionally needs a
        // server world to find the player.
        if (this.method_37908().method_8608()) {
            return;
        }

        this.tickDialogueState();
    }

    public boolean isInDialogueScene() {
        return this.dialoguePlayerUuid != null;
    }

    public boolean supportsDialogueInteraction() {
        return false;
    }

    public boolean beginDialogue(class_3222 player) {
        if (!this.supportsDialogueInteraction()) {
            return false;
        }
        // The squared distance is compared with 49, so a player 7.5 blocks away (56.25) is
        // refused.
        if (player == null || !player.method_5805() || this.method_5858(player) > DIALOGUE_HOLD_RANGE * DIALOGUE_HOLD_RANGE) {
            return false;
        }

        return this.beginDialogueInternal(player);
    }

    public boolean forceBeginDialogue(class_3222 player) {
        if (!this.supportsDialogueInteraction()) {
            return false;
        }
        // Unlike beginDialogue, no distance is checked here, but the next tick still ends the
        // dialogue if the player is farther than 7 blocks.
        if (player == null || !player.method_5805() || player.method_37908() != this.method_37908()) {
            return false;
        }

        return this.beginDialogueInternal(player);
    }

    /**
     * Records the player and stops pathing; an existing dialogue with another player is
     * overwritten rather than refused.
     */
    private boolean beginDialogueInternal(class_3222 player) {
        this.dialoguePlayerUuid = player.method_5667();
        this.method_5942().method_6340();
        this.agob$playHumanoidAnimation(this.resolvePlayerInteractionAnimation(player));
        return true;
    }

    /**
     * Animation id 3 is used when shouldBowToPlayer holds; otherwise ids 1 and 2 are chosen by a
     * random boolean.
     */
    protected int resolvePlayerInteractionAnimation(class_3222 player) {
        if (this.shouldBowToPlayer(player)) {
            return 3;
        }

        return this.method_59922().method_43056() ? 1 : 2;
    }

    /**
     * True only when the player's title tier is at least LORD's and the kingdom selected on their
     * character profile equals this entity's kingdom id as a string; a blank selection never
     * matches.
     */
    private boolean shouldBowToPlayer(class_3222 player) {
        class_2960 kingdomId = this.getKingdomId();
        if (player == null
                || kingdomId == null
                || !(player instanceof PlayerCharacterHolder characterHolder)
                || !(player instanceof PlayerReputationHolder reputationHolder)) {
            return false;
        }

        ReputationTitle title = reputationHolder.got$getReputationProfile().getTitle();
        if (title == null || title.getTier() < ReputationTitle.LORD.getTier()) {
            return false;
        }

        String selectedKingdomId = characterHolder.got$getCharacterProfile().getSelectedKingdomId();
        return !selectedKingdomId.isBlank() && selectedKingdomId.equals(kingdomId.toString());
    }

    /**
     * Only the player currently in dialogue can end it; a null or different UUID leaves the
     * dialogue running.
     */
    public void endDialogue(UUID playerUuid) {
        if (playerUuid == null || !playerUuid.equals(this.dialoguePlayerUuid)) {
            return;
        }

        this.dialoguePlayerUuid = null;
    }

    public class_1799 getIndicatorStack() {
        return class_1799.field_8037;
    }

    /**
     * Returns whether a dialogue is still active after this tick; method_5773 ignores the result.
     */
    private boolean tickDialogueState() {
        if (this.dialoguePlayerUuid == null) {
            return false;
        }
        if (!(this.method_37908() instanceof class_3218 serverWorld)) {
            return false;
        }

        class_3222 player = serverWorld.method_8503().method_3760().method_14602(this.dialoguePlayerUuid);
        if (player == null || !player.method_5805() || player.method_37908() != this.method_37908() || this.method_5858(player) > DIALOGUE_HOLD_RANGE * DIALOGUE_HOLD_RANGE) {
            this.dialoguePlayerUuid = null;
            return false;
        }

        // Stopping navigation and zeroing velocity on every tick keeps the entity in place for the
        // whole dialogue.
        this.method_5942().method_6340();
        this.method_18800(0.0D, 0.0D, 0.0D);
        // Looks from a point at most 2 blocks above the feet, capped by the entity's height,
        // toward the player's eye position.
        class_243 from = this.method_19538().method_1031(0.0D, Math.min(2.0D, this.method_17682()), 0.0D);
        class_243 to = player.method_33571();
        double dx = to.field_1352 - from.field_1352;
        double dz = to.field_1350 - from.field_1350;
        // atan2 measures from the +X axis, and subtracting 90 turns it into yaw: a target straight
        // along +Z (dx 0, dz 1) gives atan2 90 and yaw 0.
        float targetYaw = (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0D);
        // The wrapped difference keeps the turn on the short side, and only 35% is applied per
        // tick: a 100-degree gap closes by 35, then about 22.75, easing in.
        float yaw = this.method_36454() + class_3532.method_15393(targetYaw - this.method_36454()) * 0.35F;
        this.method_36456(yaw);
        // The same yaw is also set for head and body so the whole model faces the player.
        this.method_5847(yaw);
        this.method_5636(yaw);
        return true;
    }
}
