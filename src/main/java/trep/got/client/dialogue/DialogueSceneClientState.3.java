package trep.got.client.dialogue;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3532;

import org.jetbrains.annotations.Nullable;
import trep.got.character.NpcAttributeProfile;
import trep.got.character.PlayerGeneticTrait;
import trep.got.character.PlayerPersonalityTrait;
import trep.got.economy.GotEconomy;
import trep.got.entity.AbstractKingdomNpcEntity;
import trep.got.kingdom.ReputationPledgeOption;
import trep.got.network.CastleMapPayload;
import trep.got.skill.SkillAttributeType;
import trep.got.troop.DynamicTroopDefinition;

@Environment(EnvType.CLIENT)
public final class DialogueSceneClientState {
    private static DialoguePage currentPage = DialoguePage.ROOT;
    private static boolean currentTitleChallengeAvailable;
    private static int currentTitleChallengeCooldownSeconds;
    private static boolean currentTourneyAvailable;
    private static boolean currentTourneyAttended;
    private static NpcAttributeProfile currentNpcAttributes = NpcAttributeProfile.EMPTY;

    @Environment(EnvType.CLIENT)
    private record DialogueLayout(
            int portraitX,
            int portraitY,
            int optionsX,
            int optionsY,
            int bubbleX,
            int bubbleY,
            int maxOptionWidth
    ) {
    }
	@Environment(EnvType.CLIENT)
	private enum DialoguePage {
		ROOT,
		CHAT_SELECT,
		CHAT_RESULT,
		TOURNEY_SELECT,
		QUEST_OFFER,
		PLEDGE_PATH,
		PLEDGE_REWARD_SELECT,
		REVOKE_PLEDGE_CONFIRM,
		VOYAGE_SELECT,
		BLACKSMITH_UPGRADE_SELECT,
		ROBBER_AMBUSH,
		QUEST_BANDIT_CAMP,
		QUEST_BANDIT_CAMP_RESULT,
		LOCKPICKING_CAUGHT,
		GATE_WARNING
	}

    @Environment(EnvType.CLIENT)
    private record BlacksmithUpgradePageState(
            List<DynamicTroopDefinition> sourceTroops,
            List<DynamicTroopDefinition> targets,
            @Nullable BlacksmithUpgradeSelection selection
    ) {
        private boolean canCycleTroops() {
            return sourceTroops.size() > 1;
        }

        private boolean canCycleTargets() {
            return targets.size() > 1;
        }
    }

    @Environment(EnvType.CLIENT)
    private record VoyagePageState(
            List<CastleMapPayload.Entry> destinations,
            List<VoyageShipType> shipTypes,
            @Nullable VoyageSelection selection
    ) {
        private boolean canCycleDestination() {
            // Cycling is only offered once a selection exists and there is more than one choice to
            // rotate through.
            return selection != null && destinations.size() > 1;
        }

        private boolean canCycleShipType() {
            return selection != null && shipTypes.size() > 1;
        }
    }

    @Environment(EnvType.CLIENT)
    private record NpcAttributeTooltipLine(@Nullable class_2960 iconTexture, String text, int color, boolean gapBefore) {
    }

    @Environment(EnvType.CLIENT)
    private record BubbleRenderLine(List<BubbleRenderSegment> segments) {
    }

    private static void drawDialogueTargetName(class_332 context, class_310 client, DialogueLayout layout, double scaledMouseX, double scaledMouseY) {
        class_1297 entity = getTargetEntity(client);
        if (!(entity instanceof AbstractKingdomNpcEntity npc)) {
            return;
        }

        String name = npc.method_5476().getString();
        // NPCs with a blank display name get neither a label nor an attribute tooltip.
        if (name.isBlank()) {
            return;
        }

        int x = layout.bubbleX() + 4;
        // Places the name one font line plus 6 px above the bubble's top edge, 4 px in from its
        // left edge.
        int y = layout.bubbleY() - client.field_1772.field_1711 - 6;
        context.method_27535(client.field_1772, class_2561.method_43470(name), x, y, 0xFFFFFFFF);
        int width = client.field_1772.method_1727(name);
        // The tooltip only appears while the cursor is over the drawn name, and only after
        // attributes have been assigned. The default EMPTY profile never shows one.
        if (currentNpcAttributes.isAssigned() && isWithin(scaledMouseX, scaledMouseY, x, y, width, client.field_1772.field_1711)) {
            drawNpcAttributeTooltip(context, client, scaledMouseX, scaledMouseY, currentNpcAttributes);
        }
    }

    private static void drawNpcAttributeTooltip(class_332 context, class_310 client, double scaledMouseX, double scaledMouseY, NpcAttributeProfile attributes) {
        List<NpcAttributeTooltipLine> lines = new ArrayList<>();
        PlayerGeneticTrait geneticTrait = attributes.geneticTrait();
        if (geneticTrait != null) {
            lines.add(new NpcAttributeTooltipLine(null, geneticTrait.displayName(), 0xFFD8C58A, false));
        }
        for (PlayerPersonalityTrait trait : attributes.personalityTraits()) {
            lines.add(new NpcAttributeTooltipLine(null, trait.displayName(), 0xFFD8C58A, false));
        }
        // The gap is only placed above the first skill row, and only when trait rows precede it.
        // With no traits the skills start flush at the top padding.
        boolean gapBeforeAttributes = !lines.isEmpty();
        for (SkillAttributeType type : SkillAttributeType.ALL) {
            int amount = attributes.skillPoints().getOrDefault(type, 0);
            // Each skill is shown against a base cap of 100, shifted by the genetic trait's
            // per-skill cap modifier. Example: a trait giving +10 to a skill shows "… 42 / 110".
            int max = 100;
            if (geneticTrait != null) {
                max += geneticTrait.maxCapModifiers().getOrDefault(type, 0);
            }
            lines.add(new NpcAttributeTooltipLine(type.getIconTexture(), type.getDisplayName() + " " + amount + " / " + max, 0xFFFFFFFF, gapBeforeAttributes));
            gapBeforeAttributes = false;
        }
        // Skips drawing when no rows were built. This can only happen if SkillAttributeType.ALL is
        // empty, since every skill adds a row.
        if (lines.isEmpty()) {
            return;
        }

        int iconSize = 9;
        int lineHeight = client.field_1772.field_1711 + 3;
        int padding = 6;
        int width = 0;
        // Starts at two paddings minus one. Each line then adds lineHeight plus 3 when it has a
        // gap, so the box covers exactly what the draw loop below advances. Example with a 9 px
        // font, one trait and five skills: 11 + 6 × 12 + 3 = 86.
        int height = padding * 2 - 1;
        for (NpcAttributeTooltipLine line : lines) {
            int lineWidth = client.field_1772.method_1727(line.text());
            if (line.iconTexture() != null) {
                lineWidth += iconSize + 4;
            }
            width = Math.max(width, lineWidth);
            height += lineHeight + (line.gapBefore() ? 3 : 0);
        }
        width += padding * 2;
        // Anchored 12 px right of the cursor and clamped so the box keeps an 8 px margin from both
        // screen edges. If the box is wider than the screen minus 16, the upper bound falls below
        // 8 and the result depends on how method_15340 orders its checks.
        int x = class_3532.method_15340((int) scaledMouseX + 12, 8, client.method_22683().method_4486() - width - 8);
        // Placed above the cursor (height plus 8 px up), then clamped into the screen with an 8 px
        // margin. Near the top edge this pushes the tooltip down to y = 8, over the cursor.
        int y = class_3532.method_15340((int) scaledMouseY - height - 8, 8, client.method_22683().method_4502() - height - 8);

        context.method_51448().method_22903();
        // Raises the tooltip to z = 620 so it draws over the portrait, bubble and option buttons
        // drawn earlier in the same frame. The push/pop pair must stay balanced or later draws
        // inherit this offset.
        context.method_51448().method_46416(0.0f, 0.0f, 620.0f);
        context.method_25294(x, y, x + width, y + height, 0xF0100010);
        context.method_49601(x, y, width, height, 0xFF505050);

        int lineY = y + padding;
        for (NpcAttributeTooltipLine line : lines) {
            if (line.gapBefore()) {
                lineY += 3;
            }
            int lineX = x + padding;
            if (line.iconTexture() != null) {
                context.method_25291(line.iconTexture(), lineX, lineY - 1, 0, 0.0f, 0.0f, iconSize, iconSize, iconSize, iconSize);
                lineX += iconSize + 4;
            }
            context.method_27535(client.field_1772, class_2561.method_43470(line.text()), lineX, lineY, line.color());
            lineY += lineHeight;
        }
        context.method_51448().method_22909();
    }

    private static void drawBubbleSection(
            class_332 context,
            class_2960 texture,
            int x,
            int y,
            int sourceWidth,
            int sourceHeight,
            int drawWidth,
            int drawHeight
    ) {
        context.method_51448().method_22903();
        context.method_51448().method_46416(x, y, 0.0f);
        // Scales the source rectangle to the requested size, so a section can be stretched without
        // a separate texture. The cast to float avoids integer division, which would round most
        // ratios to 0 or 1; sourceWidth and sourceHeight must be non-zero.
        context.method_51448().method_22905((float) drawWidth / sourceWidth, (float) drawHeight / sourceHeight, 1.0f);
        // Drawn at 0,0 because the translation above already placed it at x,y. The scale then
        // applies around that corner.
        context.method_25291(texture, 0, 0, 0, 0.0f, 0.0f, sourceWidth, sourceHeight, sourceWidth, sourceHeight);
        context.method_51448().method_22909();
    }

    private static DialogueLayout getLayout(class_310 client) {
        List<DialogueOption> options = getOptions(client);
        // Option buttons are 64 px wide unless any option is marked wide, in which case all of
        // them widen to 96. Because of this, one long label changes the whole column's position.
        int maxOptionWidth = 64;
        for (DialogueOption option : options) {
            if (option.wide()) {
                maxOptionWidth = Math.max(maxOptionWidth, 96);
            }
        }

        float progress = getTransitionProgress();
        int baseX = client.method_22683().method_4486() - 28 - maxOptionWidth;
        // Each row is 16 px high with 4 px between rows. Example: 4 options take 16 × 4 + 4 × 3 =
        // 76 px. The Math.max keeps an empty list, as on CHAT_RESULT, at 0 instead of -4.
        int totalHeight = 16 * options.size() + 4 * Math.max(0, options.size() - 1);
        // While the transition runs, the column slides in from up to 12 px right of its final
        // spot. At progress 1 it sits exactly at baseX.
        int optionsX = baseX + Math.round((1.0f - progress) * 12.0f);
        int optionsY = client.method_22683().method_4502() - 56 - totalHeight - 16 + 2;
        List<BubbleRenderLine> lines = getAllBubbleLines(client);
        int bubbleHeight = getBubbleHeight(client, lines);
        // Centres a 256 px bubble horizontally, then shifts it 16 px left.
        int bubbleX = (client.method_22683().method_4486() - 256) / 2 - 16;
        // The bubble grows upward from a fixed bottom 38 px above the screen edge, so longer text
        // moves bubbleY and the name above it.
        int bubbleY = client.method_22683().method_4502() - 38 - bubbleHeight;
        // The portrait position is returned as 0,0 here.
        return new DialogueLayout(0, 0, optionsX, optionsY, bubbleX, bubbleY, maxOptionWidth);
    }

    private static List<DialogueOption> getOptions(class_310 client) {
        List<DialogueOption> options = new ArrayList<>();
        // The hire dialogue takes precedence over every page, including currentPage. While it
        // applies, only Hire and Exit are offered.
        if (isHireDialogue(client)) {
            options.add(new DialogueOption("Hire", DialogueOptionAction.HIRE, canHireDisplayedTroop(client), true, null, false));
            options.add(new DialogueOption("Exit", DialogueOptionAction.EXIT, true, true, null, false));
            return options;
        }

        if (currentPage == DialoguePage.VOYAGE_SELECT) {
            VoyagePageState voyageState = getVoyagePageState(client);
            // With no selection, only Return is listed, so the page still has a way out.
            if (voyageState.selection() != null) {
                // The ship-type row is a non-clickable label that shows the icon. The destination
                // row beneath it is the actual confirm button and is disabled when the fare cannot
                // be paid.
                options.add(new DialogueOption(voyageState.selection().shipType().displayName(), DialogueOptionAction.NONE, false, false, voyageState.selection().shipType().iconTexture(), false));
                boolean canAfford = canAffordVoyageSelection(client, voyageState.selection());
                String destinationLabel = voyageState.selection().castle().name();
                options.add(new DialogueOption(
                        destinationLabel,
                        DialogueOptionAction.VOYAGE_CONFIRM,
                        canAfford,
                        true,
                        null,
                        shouldUseWideOption(destinationLabel)
                ));
            }
            options.add(new DialogueOption("Return", DialogueOptionAction.RETURN, true, true, null, false));
            return options;
        }

        if (currentPage == DialoguePage.BLACKSMITH_UPGRADE_SELECT) {
            BlacksmithUpgradePageState upgradeState = getBlacksmithUpgradePageState(client);
            if (upgradeState.selection() != null) {
                options.add(new DialogueOption(upgradeState.selection().source().displayName(), DialogueOptionAction.NONE, false, false, null, true));
                options.add(new DialogueOption(upgradeState.selection().target().displayName(), DialogueOptionAction.NONE, false, false, null, true));
                options.add(new DialogueOption(
                        "Confirm",
                        DialogueOptionAction.BLACKSMITH_UPGRADE_CONFIRM,
                        canAffordBlacksmithUpgradeSelection(client, upgradeState.selection()),
                        true,
                        null,
                        false
                ));
            } else {
                options.add(new DialogueOption("No Troops Ready", DialogueOptionAction.NONE, false, true, null, true));
                options.add(new DialogueOption("No Targets", DialogueOptionAction.NONE, false, true, null, true));
                options.add(new DialogueOption("Confirm", DialogueOptionAction.BLACKSMITH_UPGRADE_CONFIRM, false, true, null, false));
            }
            options.add(new DialogueOption("Back", DialogueOptionAction.RETURN, true, true, null, false));
            return options;
        }

        if (currentPage == DialoguePage.CHAT_SELECT) {
            options.add(new DialogueOption("Talk", DialogueOptionAction.CHAT_TALK, true, true, null, false));
            options.add(new DialogueOption("Intimidate", DialogueOptionAction.CHAT_INTIMIDATE, true, true, null, true));
            if (isChildNpc()) {
                options.add(new DialogueOption("Compliment", DialogueOptionAction.CHAT_COMPLIMENT, true, true, null, false));
            } else {
                options.add(new DialogueOption("Flirt", DialogueOptionAction.CHAT_FLIRT, canFlirtWithNpc(), true, null, false));
            }
            if (canTryForBabyCurrentNpc()) {
                long remainingDays = remainingTryForBabyDays(client);
                // Shows the remaining cooldown in days and keeps the option disabled until it
                // reaches zero or below.
                String label = remainingDays > 0L ? "Try for Baby (" + remainingDays + "d)" : "Try for Baby";
                options.add(new DialogueOption(label, DialogueOptionAction.CHAT_TRY_FOR_BABY, remainingDays <= 0L, true, null, true));
            }
            if (canMarryCurrentNpc()) {
                options.add(new DialogueOption("Marry", DialogueOptionAction.CHAT_MARRY, true, true, null, false));
            }
            if (canDivorceCurrentNpc()) {
                options.add(new DialogueOption("Divorce", DialogueOptionAction.CHAT_DIVORCE, true, true, null, true));
            }
            if (canTakeToPartyCurrentNpc()) {
                options.add(new DialogueOption("Take to Party", DialogueOptionAction.CHAT_TAKE_TO_PARTY, true, true, null, true));
            }
            if (canAskToLeaveCurrentNpc()) {
                options.add(new DialogueOption("Ask to Leave", DialogueOptionAction.CHAT_ASK_TO_LEAVE, true, true, null, true));
            }
            options.add(new DialogueOption("Return", DialogueOptionAction.RETURN, true, true, null, false));
            return options;
        }

        // The chat result page deliberately has no options. getLayout then sizes the column to
        // zero height.
        if (currentPage == DialoguePage.CHAT_RESULT) {
            return options;
        }

        if (currentPage == DialoguePage.TOURNEY_SELECT) {
            options.add(new DialogueOption("Easy", DialogueOptionAction.TOURNEY_EASY, true, true, null, false,
                    buildTourneyTooltip("1 opponent, iron weapon, full iron armor, 20 health.")));
            options.add(new DialogueOption("Medium", DialogueOptionAction.TOURNEY_MEDIUM, true, true, null, true,
                    buildTourneyTooltip("2 opponents, steel weapons, matching armor, 30 health.")));
            options.add(new DialogueOption("Hard", DialogueOptionAction.TOURNEY_HARD, true, true, null, false,
                    buildTourneyTooltip("4 opponents, steel swords, Kingsguard armor, 35 health.")));
            options.add(new DialogueOption("Return", DialogueOptionAction.RETURN, true, true, null, false));
            return options;
        }

        if (currentPage == DialoguePage.LOCKPICKING_CAUGHT) {
            options.add(new DialogueOption("I'm lost", DialogueOptionAction.LOCKPICKING_LOST, true, true, SkillAttributeType.CHARISMA.getIconTexture(), true));
            options.add(new DialogueOption("Intimidate", DialogueOptionAction.LOCKPICKING_INTIMIDATE, true, true, SkillAttributeType.INTELLIGENCE.getIconTexture(), true));
            options.add(new DialogueOption("Lie", DialogueOptionAction.LOCKPICKING_LIE, true, true, SkillAttributeType.LUCK.getIconTexture(), false));
            return options;
        }

        if (currentPage == DialoguePage.GATE_WARNING) {
            options.add(new DialogueOption("Walk away", DialogueOptionAction.GATE_WALK_AWAY, true, true, null, true));
            // The bribe costs 8 gold. When it cannot be paid, the option stays visible but
            // disabled, with a tooltip giving the cost.
            boolean canBribe = GotEconomy.hasLegacyGoldIngots(client.field_1724, 8);
            options.add(new DialogueOption("Bribe", DialogueOptionAction.GATE_BRIBE, canBribe, true, null, false, canBribe ? null : buildGoldCostTooltip(8)));
            return options;
        }

        if (currentPage == DialoguePage.QUEST_OFFER) {
            // A Valyrian offer replaces the normal Negotiate/Accept/Reject set. A Targaryen origin
            // swaps Accept for a claim option.
            if (isValyrianQuestOffer(client)) {
                if (isOriginTargaryen()) {
                    options.add(new DialogueOption("I'm a Targaryen", DialogueOptionAction.VALYRIAN_TARGARYEN_CLAIM, true, true, SkillAttributeType.CHARISMA.getIconTexture(), true, buildValyrianClaimTooltip()));
                } else {
                    options.add(new DialogueOption("Accept", DialogueOptionAction.QUEST_ACCEPT, true, true, null, false));
                }
                options.add(new DialogueOption("Reject", DialogueOptionAction.QUEST_REJECT, true, true, null, false));
                return options;
            }
            if (shouldShowQuestOption(client)) {
                boolean canNegotiate = hasNegotiationUnlocked();
                options.add(new DialogueOption(canNegotiate ? "Negotiate" : "Locked", DialogueOptionAction.QUEST_NEGOTIATE, canNegotiate, true, null, false));
            }
            options.add(new DialogueOption("Accept", DialogueOptionAction.QUEST_ACCEPT, true, true, null, false));
            options.add(new DialogueOption("Reject", DialogueOptionAction.QUEST_REJECT, true, true, null, false));
            return options;
        }

        if (currentPage == DialoguePage.ROBBER_AMBUSH) {
            options.add(new DialogueOption("Accept", DialogueOptionAction.ROBBER_ACCEPT, true, true, null, false));
            options.add(new DialogueOption("Reject", DialogueOptionAction.ROBBER_REJECT, true, true, null, false));
            return options;
        }

        if (currentPage == DialoguePage.QUEST_BANDIT_CAMP) {
            options.add(new DialogueOption("Attack", DialogueOptionAction.BANDIT_ATTACK, true, true, null, false));
            options.add(new DialogueOption("Negotiate", DialogueOptionAction.BANDIT_NEGOTIATE, true, true, null, false));
            return options;
        }

        if (currentPage == DialoguePage.QUEST_BANDIT_CAMP_RESULT) {
            options.add(new DialogueOption("Exit", DialogueOptionAction.EXIT, true, true, null, false));
            return options;
        }

        // The pending-settler check comes after all the specific page checks above. Those pages
        // win even when a settler is pending, while the pledge pages and ROOT below are pre-empted
        // by it.
        if (isPendingSettler(client)) {
            options.add(new DialogueOption("Accept", DialogueOptionAction.SETTLER_ACCEPT, true, true, null, false));
            options.add(new DialogueOption("Reject", DialogueOptionAction.SETTLER_REJECT, true, true, null, false));
            options.add(new DialogueOption("Exit", DialogueOptionAction.EXIT, true, true, null, false));
            return options;
        }

        if (currentPage == DialoguePage.PLEDGE_PATH) {
            for (ReputationPledgeOption option : visiblePledgeOptions(client)) {
                // Each pledge route carries its own action id, and labels longer than 12
                // characters get the wide button.
                options.add(new DialogueOption(option.label(), DialogueOptionAction.PLEDGE_ROUTE, true, true, null, option.label().length() > 12, null, option.actionId()));
            }
            options.add(new DialogueOption("Return", DialogueOptionAction.RETURN, true, true, null, false));
            return options;
        }

        if (currentPage == DialoguePage.PLEDGE_REWARD_SELECT) {
            options.add(new DialogueOption("Lord's Sigil", DialogueOptionAction.PLEDGE_COMPLETE_LORD_SIGIL, true, true, null, true));
            options.add(new DialogueOption("Create Sigil", DialogueOptionAction.PLEDGE_CREATE_SIGIL, true, true, null, true));
            options.add(new DialogueOption("Return", DialogueOptionAction.RETURN, true, true, null, false));
            return options;
        }

        if (currentPage == DialoguePage.REVOKE_PLEDGE_CONFIRM) {
            options.add(new DialogueOption("Confirm", DialogueOptionAction.REVOKE_PLEDGE_CONFIRM, true, true, null, false));
            options.add(new DialogueOption("Return", DialogueOptionAction.RETURN, true, true, null, false));
            return options;
        }

        // Root page. Options are appended in a fixed order, and Exit is always last.
        options.add(new DialogueOption("Chat", DialogueOptionAction.CHAT_OPEN, true, true, null, false));
        if (shouldShowTitleChallengeOption(client)) {
            // The title challenge needs server-side availability and an expired cooldown.
            // Otherwise it is disabled and explains itself with a tooltip.
            boolean unlocked = currentTitleChallengeAvailable && currentTitleChallengeCooldownSeconds <= 0;
            options.add(new DialogueOption("Challenge for Title", DialogueOptionAction.CHAT_CHALLENGE_FOR_TITLE, unlocked, true, null, true, unlocked ? null : buildTitleChallengeCooldownTooltip()));
        }
        if (shouldShowTourneyOption(client)) {
            boolean unlocked = currentTourneyAvailable && !currentTourneyAttended;
            options.add(new DialogueOption("Attend Tourney", DialogueOptionAction.TOURNEY_OPEN, unlocked, true, null, true, unlocked ? null : buildTourneyLockedTooltip()));
        }
        // At most one of these quest-type options shows, in this priority order. Deliver Dragon is
        // checked separately and can appear alongside them.
        if (shouldShowValyrianConfirmOption(client)) {
            options.add(new DialogueOption("Confirm Identity", DialogueOptionAction.VALYRIAN_CONFIRM_IDENTITY, true, true, null, true));
        } else if (shouldShowValyrianDeliverNewsOption(client)) {
            options.add(new DialogueOption("Deliver News", DialogueOptionAction.VALYRIAN_DELIVER_NEWS, true, true, null, false));
        } else if (shouldShowDeliverOption(client)) {
            options.add(new DialogueOption("Deliver", DialogueOptionAction.QUEST_DELIVER, true, true, null, false));
        } else if (shouldShowQuestOption(client)) {
            options.add(new DialogueOption("Quest", DialogueOptionAction.QUEST, true, true, null, false));
        }
        if (shouldShowValyrianDeliverDragonOption(client)) {
            options.add(new DialogueOption("Deliver Dragon", DialogueOptionAction.VALYRIAN_DELIVER_DRAGON, true, true, null, true));
        }
        if (shouldShowPledgeOption(client)) {
            boolean unlocked = canOpenPledgePage(client);
            options.add(new DialogueOption("Pledge", DialogueOptionAction.PLEDGE, unlocked, true, null, false));
        }
        if (shouldShowRevokePledgeOption(client)) {
            options.add(new DialogueOption("Revoke Pledge", DialogueOptionAction.REVOKE_PLEDGE, true, true, null, true));
        }
        if (shouldShowKnighthoodOption(client)) {
            options.add(new DialogueOption("Knighthood", DialogueOptionAction.KNIGHTHOOD, true, true, null, false));
        }
        if (shouldShowVoyageOption(client)) {
            options.add(new DialogueOption("Voyage", DialogueOptionAction.VOYAGE, true, true, null, false));
        }
        if (shouldShowBlacksmithUpgradeOption(client)) {
            options.add(new DialogueOption("Upgrade", DialogueOptionAction.BLACKSMITH_UPGRADE, true, true, null, false));
        }
        if (shouldShowVillageTradeOption(client)) {
            options.add(new DialogueOption("Trade", DialogueOptionAction.TRADE, true, true, null, false));
        }
        options.add(new DialogueOption("Exit", DialogueOptionAction.EXIT, true, true, null, false));
        return options;
    }
}
