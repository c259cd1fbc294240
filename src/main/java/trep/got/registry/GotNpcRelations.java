/*
 * Routes NPC dialogue between each player's NPC relations profile, the castle, marriage and
 * dynasty helpers, and the client. initialize sets up marriage handling and copies the relations
 * profile onto the replacement player object on COPY_FROM. getRelation and addRelation read and
 * change that profile through the NPC's persistent id. sendDialogueRelation pushes a full dialogue
 * snapshot to the player. handleChatAction checks a chat request, either hands it to another
 * helper or rolls a relation change, and replies with a chat result built from the updated
 * relation.
 */
package trep.got.registry;

import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1297;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5819;

import trep.got.dialogue.NpcChatAction;
import trep.got.entity.AbstractKingdomNpcEntity;
import trep.got.entity.KingdomNpcRole;
import trep.got.network.NpcChatResultPayload;
import trep.got.network.NpcDialogueRelationPayload;
import trep.got.relations.NpcRelationTier;
import trep.got.relations.PlayerNpcRelationsHolder;
import trep.got.relations.PlayerNpcRelationsProfile;

public final class GotNpcRelations {
    private GotNpcRelations() {
    }

    public static void initialize() {
        GotNpcMarriage.initialize();

        // The alive flag is ignored, so the relations profile carries over to the new player
        // object whenever COPY_FROM fires.
        ServerPlayerEvents.COPY_FROM.register((oldPlayer, newPlayer, alive) -> {
            PlayerNpcRelationsProfile source =
                    ((PlayerNpcRelationsHolder) oldPlayer).got$getNpcRelationsProfile();
            ((PlayerNpcRelationsHolder) newPlayer).got$getNpcRelationsProfile().copyFrom(source);
        });
    }

    /**
     * Returns 0 when either argument is null; otherwise the profile value stored under the NPC's
     * persistent id.
     */
    public static int getRelation(class_3222 player, AbstractKingdomNpcEntity npc) {
        if (player == null || npc == null) {
            return 0;
        }
        return ((PlayerNpcRelationsHolder) player)
                .got$getNpcRelationsProfile()
                .getRelation(npc.getPersistentNpcId());
    }

    /**
     * Returns 0 without touching the profile for a null player, a null or blank id, or a zero
     * delta; otherwise returns whatever the profile's addRelation returns, which handleChatAction
     * treats as the new relation.
     */
    public static int addRelation(class_3222 player, String npcId, int delta) {
        if (player == null || npcId == null || npcId.isBlank() || delta == 0) {
            return 0;
        }
        return ((PlayerNpcRelationsHolder) player)
                .got$getNpcRelationsProfile()
                .addRelation(npcId, delta);
    }

    public static void sendDialogueRelation(class_3222 player, AbstractKingdomNpcEntity npc) {
        if (player == null || npc == null) {
            return;
        }
        // Identity is ensured before the persistent id is read below, but only when the player's
        // world is a class_3218.
        if (player.method_37908() instanceof class_3218 world) {
            GotCastles.ensureCastleNpcIdentity(world, npc);
        }
        GotCastles.TitleChallengeAvailability availability =
                GotCastles.describeTitleChallenge(player, npc);
        GotCastles.TourneyAvailability tourneyAvailability =
                GotCastles.describeTourney(player, npc);
        int relation = getRelation(player, npc);
        // A missing kingdom becomes "", which chooseDialogueContext treats as blank and answers
        // with DialogueContext.EMPTY.
        String npcKingdomId = npc.getKingdomId() == null ? "" : npc.getKingdomId().toString();
        // The context seed mixes the method_8510 value of the world with the NPC's UUID high bits
        // and the player's UUID low bits; chooseDialogueContext folds it to pick among its top
        // candidates.
        long contextSeed = player.method_37908().method_8510()
                ^ npc.method_5667().getMostSignificantBits()
                ^ player.method_5667().getLeastSignificantBits();
        GotPlayerKingdomActions.DialogueContext actionContext =
                GotPlayerKingdomActions.chooseDialogueContext(player, npcKingdomId, relation, contextSeed);
        ServerPlayNetworking.send(
                player,
                new NpcDialogueRelationPayload(
                        npc.method_5628(),
                        npc.getPersistentNpcId(),
                        relation,
                        npcKingdomId,
                        actionContext.contextId(),
                        actionContext.subjectName(),
                        npc.getNpcAttributes(),
                        availability.available(),
                        availability.cooldownSeconds(),
                        tourneyAvailability.available(),
                        tourneyAvailability.attended()
                )
        );
    }

    public static void handleChatAction(class_3222 player, int targetEntityId, NpcChatAction action) {
        if (player == null || action == null) {
            return;
        }
        // The target comes from an entity id sent by the client; anything that is not a kingdom
        // NPC supporting dialogue is dropped without a reply.
        class_1297 target = player.method_37908().method_8469(targetEntityId);
        if (!(target instanceof AbstractKingdomNpcEntity npc) || !npc.supportsDialogueInteraction()) {
            return;
        }
        // The request is also dropped unless method_5805 holds for the player and method_5858 to
        // the NPC is at most 49.0.
        if (!player.method_5805() || player.method_5858(npc) > 49.0D) {
            return;
        }
        if (player.method_37908() instanceof class_3218 world) {
            GotCastles.ensureCastleNpcIdentity(world, npc);
        }

        int currentRelation = getRelation(player, npc);
        // Flirting is refused silently for child NPCs and for any tier ordered below FRIENDLY; no
        // payload is sent.
        if (action == NpcChatAction.FLIRT && GotDynastyNpcs.isChildNpc(npc)) {
            return;
        }
        if (action == NpcChatAction.FLIRT
                && NpcRelationTier.fromValue(currentRelation).ordinal()
                < NpcRelationTier.FRIENDLY.ordinal()) {
            return;
        }
        class_5819 random = player.method_59922();
        // Defaults used when no roll succeeds: delta 0 leaves the relation unchanged and the
        // fallback response stays "neutral".
        int delta = 0;
        String fallbackResponseId = "neutral";
        float charismaBonus = GotNpcMarriage.charismaSuccessBonus(player);
        switch (action) {
            case TALK -> {
                // The chance is capped at 1.0; with a charisma bonus of 0.10, a talk succeeds on a
                // roll below 0.15 and adds 1.
                if (random.method_43057() < Math.min(1.0F, 0.05F + charismaBonus)) {
                    delta = 1;
                    fallbackResponseId = "positive";
                }
            }
            case INTIMIDATE -> {
                // Intimidation always costs 3 and rolls nothing.
                delta = -3;
                fallbackResponseId = "negative";
            }
            case COMPLIMENT -> {
                // A compliment succeeds below 0.20 plus the bonus and adds 2.
                if (random.method_43057() < Math.min(1.0F, 0.20F + charismaBonus)) {
                    delta = 2;
                    fallbackResponseId = "positive";
                }
            }
            case FLIRT -> {
                // A lord starts at 0.20 and anyone else at 0.50; a non-lord with a bonus of 0.60
                // hits the 1.0 cap and always gains 3, and a failed flirt costs 1.
                float baseFlirtChance = npc.getNpcRole() == KingdomNpcRole.LORD ? 0.20F : 0.50F;
                boolean flirtSucceeded = random.method_43057() < Math.min(1.0F, baseFlirtChance + charismaBonus);
                delta = flirtSucceeded ? 3 : -1;
                fallbackResponseId = flirtSucceeded ? "positive" : "negative";
            }
            case CHALLENGE_FOR_TITLE -> {
                // Challenge and tourney actions resend the dialogue snapshot so the client sees
                // the new availability; they send no chat result.
                GotCastles.handleTitleChallengeRequest(player, npc);
                sendDialogueRelation(player, npc);
                return;
            }
            case TOURNEY_EASY -> {
                GotCastles.handleTourneyRequest(player, npc, GotCastles.TourneyDifficulty.EASY);
                sendDialogueRelation(player, npc);
                return;
            }
            case TOURNEY_MEDIUM -> {
                GotCastles.handleTourneyRequest(player, npc, GotCastles.TourneyDifficulty.MEDIUM);
                sendDialogueRelation(player, npc);
                return;
            }
            case TOURNEY_HARD -> {
                GotCastles.handleTourneyRequest(player, npc, GotCastles.TourneyDifficulty.HARD);
                sendDialogueRelation(player, npc);
                return;
            }
            case TRY_FOR_BABY -> {
                // These actions are handled entirely by the dynasty and marriage helpers; nothing
                // more is sent from here.
                GotDynastyNpcs.handleTryForBabyAction(player, npc);
                return;
            }
            case MARRY -> {
                GotNpcMarriage.handleMarryAction(player, npc);
                return;
            }
            case DIVORCE -> {
                GotNpcMarriage.handleDivorceAction(player, npc);
                return;
            }
            case TAKE_TO_PARTY -> {
                GotNpcMarriage.handleTakeToPartyAction(player, npc);
                return;
            }
            case ASK_TO_LEAVE -> {
                GotNpcMarriage.handleAskToLeaveAction(player, npc);
                return;
            }
        }

        int updatedRelation = delta == 0
                ? currentRelation
                : addRelation(player, npc.getPersistentNpcId(), delta);
        // The tier overrides the fallback, so a failed talk with a FRIENDLY NPC still yields
        // "positive" and only NEUTRAL keeps the rolled response.
        String responseId = responseTypeForRelation(updatedRelation, fallbackResponseId);
        // The response seed goes to the client in the payload and also chooses the dialogue
        // context, so both use the same value.
        long responseSeed = random.method_43055()
                ^ npc.method_5667().getLeastSignificantBits()
                ^ player.method_37908().method_8510();
        String npcKingdomId = npc.getKingdomId() == null ? "" : npc.getKingdomId().toString();
        GotPlayerKingdomActions.DialogueContext actionContext =
                GotPlayerKingdomActions.chooseDialogueContext(player, npcKingdomId, updatedRelation, responseSeed);
        ServerPlayNetworking.send(
                player,
                new NpcChatResultPayload(
                        targetEntityId,
                        responseId,
                        responseSeed,
                        updatedRelation,
                        npcKingdomId,
                        actionContext.contextId(),
                        actionContext.subjectName()
                )
        );
    }

    /**
     * HOSTILE and UNFRIENDLY map to "negative", FRIENDLY and TRUSTED to "positive", and NEUTRAL
     * uses the fallback unless it is null or blank, in which case it uses "neutral".
     */
    private static String responseTypeForRelation(int relation, String fallbackResponseId) {
        return switch (NpcRelationTier.fromValue(relation)) {
            case HOSTILE, UNFRIENDLY -> "negative";
            case FRIENDLY, TRUSTED -> "positive";
            case NEUTRAL -> fallbackResponseId == null || fallbackResponseId.isBlank()
                    ? "neutral"
                    : fallbackResponseId;
        };
    }
}
