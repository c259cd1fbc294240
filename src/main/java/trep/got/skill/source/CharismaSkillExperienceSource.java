/*
 * Grants charisma when a player interacts with a kingdom NPC. A per-NPC cooldown is stored in the
 * player's skill profile, and a successful roll adds a point directly rather than experience. When
 * a point is gained, the character selection state is resent.
 */
package trep.got.skill.source;

import net.minecraft.class_3222;

import trep.got.entity.AbstractKingdomNpcEntity;
import trep.got.registry.GotCharacters;
import trep.got.skill.PlayerSkillHolder;
import trep.got.skill.PlayerSkillProfile;
import trep.got.skill.SkillAttributeType;
import trep.got.skill.SkillExperienceService;

public final class CharismaSkillExperienceSource implements SkillExperienceSource {
    /**
     * Cooldown length in ticks, compared against the overworld-independent world time from
     * method_37908().method_8510().
     */
    private static final long NPC_INTERACTION_COOLDOWN_TICKS = 6000L;

    @Override
    public SkillAttributeType type() {
        return SkillAttributeType.CHARISMA;
    }

    public static void onNpcInteraction(class_3222 player, AbstractKingdomNpcEntity npc) {
        if (player == null || npc == null) {
            return;
        }

        PlayerSkillProfile profile = ((PlayerSkillHolder) player).got$getSkillProfile();
        long currentTick = player.method_37908().method_8510();
        if (!profile.canTriggerCharismaInteraction(npc.method_5667(), currentTick)) {
            return;
        }

        // The cooldown is set before the roll, so a failed roll still uses up the interaction for
        // this NPC.
        profile.setCharismaInteractionCooldown(npc.method_5667(), currentTick, NPC_INTERACTION_COOLDOWN_TICKS);
        // Each interaction outside the cooldown has a 50% chance to grant a point
        if (player.method_59922().method_43056() && SkillExperienceService.addPoints(player, SkillAttributeType.CHARISMA, 1) > 0) {
            // Runs only when addPoints reports a real gain, so a player with no change gets no
            // extra update.
            GotCharacters.sendCharacterSelectionState(player);
        }
    }
}
