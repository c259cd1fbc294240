/*
 * Stores and reads a pledge quest's state inside its metadata tag, and maps pledge routes to
 * titles and invasion modes. createMetadata writes the objective action, pledged title and giver
 * ids when a quest is built. requiredMode, pledgedTitle and isObjectiveComplete read those values
 * back. markResolved sets the completion flags and the rewards. Each reader first checks the
 * template id, so a non-pledge quest yields null or false, or is returned unchanged.
 */
package trep.got.quest;

import net.minecraft.class_2487;

import trep.got.castle.CastleInvasionMode;
import trep.got.kingdom.ReputationPledgeOption;
import trep.got.kingdom.ReputationProfile;
import trep.got.kingdom.ReputationProgressionService;
import trep.got.kingdom.ReputationRulesRegistry;
import trep.got.kingdom.ReputationTitle;

public final class PledgeQuestLogic {
    public static final String GOLDEN_COMPANY_KINGDOM_ID = "agob:golden_company";
    public static final String TEMPLATE_ID = "main_pledge";
    /**
     * createMetadata writes all six metadata keys; markResolved later sets the completion flag to
     * true and records the outcome in the success flag.
     */
    public static final String METADATA_OBJECTIVE_COMPLETE = "pledge_objective_complete";
    public static final String METADATA_OBJECTIVE_SUCCESS = "pledge_objective_success";
    public static final String METADATA_OBJECTIVE_ACTION = "pledge_objective_action";
    public static final String METADATA_PLEDGED_TITLE = "pledged_title";
    public static final String METADATA_GIVER_CASTLE_ID = "giver_castle_id";
    public static final String METADATA_GIVER_KINGDOM_ID = "giver_kingdom_id";

    private PledgeQuestLogic() {
    }

    /**
     * Delegates to ReputationProgressionService, so quest code and reputation progression use one
     * crossroads rule.
     */
    public static boolean hasReachedSoldierCrossroads(ReputationProfile profile) {
        return ReputationProgressionService.hasReachedSoldierCrossroads(profile);
    }

    public static boolean isPledgeQuest(QuestInstance quest) {
        return quest != null && TEMPLATE_ID.equals(quest.templateId());
    }

    public static boolean isObjectiveComplete(QuestInstance quest) {
        // False for any non-pledge quest; otherwise reads the completion flag that markResolved
        // sets.
        return isPledgeQuest(quest) && quest.metadata().method_10577(METADATA_OBJECTIVE_COMPLETE);
    }

    public static CastleInvasionMode requiredMode(QuestInstance quest) {
        if (!isPledgeQuest(quest)) {
            return null;
        }

        // Reads the action id that createMetadata stored from path.mode(); CastleInvasionMode.byId
        // decides which mode that id maps to.
        return CastleInvasionMode.byId(quest.metadata().method_10558(METADATA_OBJECTIVE_ACTION));
    }

    public static ReputationTitle pledgedTitle(QuestInstance quest) {
        if (!isPledgeQuest(quest)) {
            return null;
        }

        return ReputationTitle.byId(quest.metadata().method_10558(METADATA_PLEDGED_TITLE));
    }

    public static QuestInstance markResolved(QuestInstance quest, boolean success) {
        if (!isPledgeQuest(quest)) {
            return quest;
        }

        class_2487 metadata = quest.metadata().method_10553();
        metadata.method_10556(METADATA_OBJECTIVE_COMPLETE, true);
        metadata.method_10556(METADATA_OBJECTIVE_SUCCESS, success);
        // Success pays 50 reputation experience and 10 gold, failure 5 and 1. Iron and skill
        // points become 0 and the skill type becomes empty, while the bonus skill fields are kept.
        // withRewards runs first, then withMetadata puts in the flagged metadata, giving a new
        // instance.
        return quest
                .withRewards(success ? 50 : 5, success ? 10 : 1, 0, "", 0)
                .withMetadata(metadata);
    }

    /**
     * path must be non-null because its mode and title are dereferenced. A null castle or kingdom
     * id is stored as an empty string, so this method writes every key.
     */
    public static class_2487 createMetadata(PledgePath path, String castleId, String kingdomId) {
        class_2487 metadata = new class_2487();
        metadata.method_10556(METADATA_OBJECTIVE_COMPLETE, false);
        metadata.method_10556(METADATA_OBJECTIVE_SUCCESS, false);
        metadata.method_10582(METADATA_OBJECTIVE_ACTION, path.mode().getId());
        metadata.method_10582(METADATA_PLEDGED_TITLE, path.title().getId());
        metadata.method_10582(METADATA_GIVER_CASTLE_ID, castleId == null ? "" : castleId);
        metadata.method_10582(METADATA_GIVER_KINGDOM_ID, kingdomId == null ? "" : kingdomId);
        return metadata;
    }

    /**
     * A null path is rejected; otherwise the path is allowed only if the rules registry has a
     * pledge option with the path's id for that kingdom.
     */
    public static boolean isPathAllowedForKingdom(PledgePath path, String kingdomId) {
        return path != null && ReputationRulesRegistry.findPledgeOption(kingdomId, path.id()) != null;
    }

    /**
     * Pledge route action ids are this prefix followed by an option id, for example
     * pledge_route:knight.
     */
    private static final String ACTION_PREFIX = "pledge_route:";

    public static boolean isActionId(String actionId) {
        return actionId != null && actionId.startsWith(ACTION_PREFIX);
    }

    /**
     * Strips the prefix, turning pledge_route:knight into knight; a null or non-matching id gives
     * an empty string rather than null.
     */
    public static String optionIdFromActionId(String actionId) {
        return !isActionId(actionId) ? "" : actionId.substring(ACTION_PREFIX.length());
    }

    /**
     * Pairs an option id with the title it grants and the invasion mode used as its objective
     * action: knight uses CONQUER, hedge knight uses RAID and priest uses CRUSADE.
     */
    public record PledgePath(String id, ReputationTitle title, CastleInvasionMode mode) {
        public static final PledgePath KNIGHT = new PledgePath("knight", ReputationTitle.KNIGHT, CastleInvasionMode.CONQUER);
        public static final PledgePath HEDGE_KNIGHT = new PledgePath("hedge_knight", ReputationTitle.HEDGE_KNIGHT, CastleInvasionMode.RAID);
        public static final PledgePath PRIEST = new PledgePath("priest", ReputationTitle.PRIEST, CastleInvasionMode.CRUSADE);

        /**
         * Builds a path from a rules option, so a route defined in the reputation rules need not
         * match one of the three constants.
         */
        public static PledgePath fromOption(ReputationPledgeOption option) {
            return new PledgePath(option.id(), option.title(), option.objectiveMode());
        }
    }
}
