package trep.got.client.dialogue;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ThreadLocalRandom;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1109;
import net.minecraft.class_1297;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3414;
import net.minecraft.class_3532;

import org.jetbrains.annotations.Nullable;
import trep.got.character.CharacterSelectionOption;
import trep.got.client.character.CharacterSelectionClientState;
import trep.got.client.troop.TroopRosterClientState;
import trep.got.economy.GotEconomy;
import trep.got.entity.AbstractKingdomNpcEntity;
import trep.got.entity.HireableUnitEntity;
import trep.got.entity.KingdomNpcRole;
import trep.got.kingdom.Kingdom;
import trep.got.kingdom.ReputationTitle;
import trep.got.registry.GotCharacterOptions;
import trep.got.registry.GotKingdoms;
import trep.got.registry.GotReligionOptions;
import trep.got.registry.GotSounds;
import trep.got.relations.NpcRelationTier;
import trep.got.religion.ReligionSelectionOption;
import trep.got.skill.SkillAttributeType;
import trep.got.troop.DynamicTroopDefinition;
import trep.got.troop.GotTroops;

/**
 * Stateful dialogue HUD controller for the interaction overlay.
 */
@Environment(EnvType.CLIENT)
public final class DialogueSceneClientState {
    private static final class_2960 RELATION_ENEMY = class_2960.method_60655("agob", "textures/ui/kingdom/kingdom_relation_enemy.png");
    private static final class_2960 RELATION_SUSPICIOUS = class_2960.method_60655("agob", "textures/ui/kingdom/kingdom_relation_suspicious.png");
    private static final class_2960 RELATION_NEUTRAL = class_2960.method_60655("agob", "textures/ui/kingdom/kingdom_relation_neutral.png");
    private static final class_2960 RELATION_FRIEND = class_2960.method_60655("agob", "textures/ui/kingdom/kingdom_relation_friend.png");
    private static final class_2960 RELATION_ALLY = class_2960.method_60655("agob", "textures/ui/kingdom/kingdom_relation_ally.png");
    private static final class_3414[] DIALOGUE_TYPING_SOUNDS = new class_3414[]{
            GotSounds.DIALOGUE_WRITING_1,
            GotSounds.DIALOGUE_WRITING_2
    };

    private static int sceneTicks;
    /**
     * Starts as an empty reply, so typing sounds and layout have valid content before any dialogue
     * opens.
     */
    private static BubbleContent activeBubbleContent = BubbleContent.ofText("");

    private static int responseStartedAtTick;
    private static int lastTypedCharacterCount;
    private static int nextTypingSoundTick;
    /**
     * A value of -1 means no sound has played yet in this reply, so no index is excluded from the
     * first pick.
     */
    private static int lastTypingSoundIndex = -1;
    private static int currentTitleChallengeCooldownSeconds;
    private static boolean currentTourneyAttended;

    @Environment(EnvType.CLIENT)
    private record BubbleRenderLine(List<BubbleRenderSegment> segments) {
    }

    private static void tickTypingSound(class_310 client) {
        // This needs both a player and a sound manager. Without them the tick does nothing, and
        // the typing state is left unchanged.
        if (client.field_1724 == null || client.method_1483() == null) {
            return;
        }

        // An empty reply resets the counter so the next reply's reveal is tracked from zero.
        int totalCharacters = activeBubbleContent.visibleCharacterCount();
        if (totalCharacters <= 0) {
            lastTypedCharacterCount = 0;
            return;
        }

        int visibleCharacters = getVisibleCharacterCount();
        // The sound fires only when the revealed count grows. A paused or restarted reveal stays
        // silent until new characters appear.
        if (visibleCharacters <= lastTypedCharacterCount) {
            return;
        }

        // The count is recorded before the cooldown check, so characters revealed during the
        // cooldown are skipped rather than queued for later.
        lastTypedCharacterCount = visibleCharacters;
        // The last character of a reply never plays a sound. Sounds are also spaced at least 20
        // ticks apart, so a fast reveal makes roughly one click per second, not one per character.
        if (visibleCharacters >= totalCharacters || sceneTicks < nextTypingSoundTick) {
            return;
        }

        int soundIndex = pickTypingSoundIndex();
        float pitch = ThreadLocalRandom.current().nextFloat(0.96F, 1.04F);
        client.method_1483().method_4873(class_1109.method_4757(DIALOGUE_TYPING_SOUNDS[soundIndex], 0.55F, pitch));
        nextTypingSoundTick = sceneTicks + 20;
    }

    private static int getVisibleCharacterCount() {
        // Characters are revealed at one per scene tick since the reply started. The result is
        // clamped at zero in case the start tick is ahead of the scene counter.
        return Math.max(0, ((sceneTicks - responseStartedAtTick) / 1));
    }

    /**
     * Call this whenever a new reply starts. It restarts the reveal from the current tick and lets
     * the first typing sound play at once. Clearing the last sound index lets either sound be
     * picked first.
     */
    private static void resetTypewriterState() {
        responseStartedAtTick = sceneTicks;
        lastTypedCharacterCount = 0;
        nextTypingSoundTick = sceneTicks;
        lastTypingSoundIndex = -1;
    }

    private static int pickTypingSoundIndex() {
        // With zero or one sound there is nothing to alternate between, and index 0 is returned
        // without touching the random source.
        if (DIALOGUE_TYPING_SOUNDS.length <= 1) {
            return 0;
        }

        // A random pick that repeats the previous sound moves to the next index, wrapping around,
        // so the same sound never plays twice in a row when two or more exist.
        int nextIndex = ThreadLocalRandom.current().nextInt(DIALOGUE_TYPING_SOUNDS.length);
        if (nextIndex == lastTypingSoundIndex) {
            nextIndex = (nextIndex + 1) % DIALOGUE_TYPING_SOUNDS.length;
        }

        lastTypingSoundIndex = nextIndex;
        return nextIndex;
    }

    private static List<BubbleRenderLine> getVisibleBubbleLines(class_310 client) {
        // Without a text renderer no layout is possible, so an empty list is returned instead of
        // failing.
        if (client == null || client.field_1772 == null) {
            return List.of();
        }

        return activeBubbleContent.layout(client, getVisibleCharacterCount());
    }

    private static List<BubbleRenderLine> getAllBubbleLines(class_310 client) {
        if (client == null || client.field_1772 == null) {
            return List.of();
        }

        // Lays out the whole reply regardless of reveal progress. This lets callers size the
        // bubble to the final text, so it does not grow while typing.
        return activeBubbleContent.layout(client, Integer.MAX_VALUE);
    }

    private static int getBubbleHeight(class_310 client, List<BubbleRenderLine> lines) {
        int lineHeight = client.field_1772.field_2000 + 1;
        int contentHeight = Math.max(lineHeight, lines.size() * lineHeight);
        int totalInnerHeight = 8 + contentHeight + 8;
        // The inner height is rounded up to whole 16-pixel middle sections and 8-pixel caps are
        // added back. For example, 3 lines at a font height of 9 give 8 + 30 + 8 = 46, which
        // rounds up to 3 sections, for a bubble 64 pixels high.
        int middleSectionCount = Math.max(1, class_3532.method_15386(totalInnerHeight / 16.0F));
        return 8 + middleSectionCount * 16 + 8;
    }

    private static class_2960 relationTexture(NpcRelationTier tier) {
        // This switch covers every tier with no default, so adding a tier fails to compile until a
        // texture is mapped here.
        return switch (tier) {
            case HOSTILE -> RELATION_ENEMY;
            case UNFRIENDLY -> RELATION_SUSPICIOUS;
            case FRIENDLY -> RELATION_FRIEND;
            case TRUSTED -> RELATION_ALLY;
            case NEUTRAL -> RELATION_NEUTRAL;
        };
    }

    private static String formatRelationValue(int relation) {
        // Positive values get an explicit plus sign. Zero and negative values keep their plain
        // form, for example "+5", "0" and "-3".
        return relation > 0 ? "+" + relation : Integer.toString(relation);
    }

    @Environment(EnvType.CLIENT)
    private record DialogueLayout(int portraitX, int portraitY, int optionsX, int optionsY, int bubbleX, int bubbleY, int maxOptionWidth) {
    }

    private static boolean isHireDialogue(class_310 client) {
        return getTargetEntity(client) instanceof HireableUnitEntity;
    }

    private static boolean canHireDisplayedTroop(class_310 client) {
        class_1297 entity = getTargetEntity(client);
        if (!(entity instanceof HireableUnitEntity hireableUnit) || client.field_1724 == null) {
            return false;
        }

        // The cheap roster-capacity check runs before any lookups. Every later check must also
        // pass, and they are tested in the same order the tooltip lists them.
        if (!TroopRosterClientState.hasCapacityForOneMore()) {
            return false;
        }

        DynamicTroopDefinition definition = hireableUnit.getTroopDefinition();
        if (definition == null) {
            return false;
        }

        if (!definition.meetsReputationRequirement(CharacterSelectionClientState.getReputationTitle())) {
            return false;
        }
        if (!definition.meetsReligionRequirement(CharacterSelectionClientState.getSelectedReligionId())) {
            return false;
        }
        if (!definition.canBeHiredByKingdom(CharacterSelectionClientState.getSelectedKingdomId())) {
            return false;
        }
        if (!definition.meetsHouseRequirement(CharacterSelectionClientState.getSelectedOptionId())) {
            return false;
        }

        class_1792 costItem = GotTroops.resolveHireCostItem(definition);
        int costAmount = GotTroops.resolveHireCostAmount(definition);
        // Currency costs are compared by total value, so mixed coin items can pay. Any other cost
        // item is counted stack by stack across every inventory slot.
        if (GotEconomy.isCurrency(costItem)) {
            return GotEconomy.hasCurrencyValue(client.field_1724, GotEconomy.priceValue(costItem, costAmount));
        }
        int count = 0;
        for (int slot = 0; slot < client.field_1724.method_31548().method_5439(); slot++) {
            class_1799 stack = client.field_1724.method_31548().method_5438(slot);
            if (stack.method_31574(costItem)) {
                count += stack.method_7947();
            }
        }
        return count >= costAmount;
    }

    @Nullable
    private static HireRequirementTooltip getLockedHireTooltip(class_310 client,
                                                               DialogueLayout layout,
                                                               List<DialogueOption> options,
                                                               double scaledMouseX,
                                                               double scaledMouseY) {
        // Only the first option is checked. A hire dialogue is expected to lead with the hire
        // option, and its tooltip appears only while that option is disabled.
        if (!isHireDialogue(client) || options.isEmpty()) {
            return null;
        }

        DialogueOption option = options.getFirst();
        if (option.enabled()) {
            return null;
        }

        int width = option.wide() ? 96 : 64;
        int height = 16;
        // The hit box must match where options are drawn. Wide options span 96 pixels from the
        // column's left edge. Narrow 64-pixel options are centered in the widest option's width.
        int x = layout.optionsX() + (option.wide() ? 0 : ((layout.maxOptionWidth() - 64) / 2));
        int y = layout.optionsY();
        if (!isWithin(scaledMouseX, scaledMouseY, x, y, width, height)) {
            return null;
        }

        class_1297 entity = getTargetEntity(client);
        if (!(entity instanceof HireableUnitEntity hireableUnit) || client.field_1724 == null) {
            return null;
        }

        DynamicTroopDefinition definition = hireableUnit.getTroopDefinition();
        if (definition == null) {
            return null;
        }

        List<HireRequirementLine> lines = new ArrayList<>();
        lines.add(new HireRequirementLine("Requirements:", true, null, class_1799.field_8037));

        class_1792 costItem = GotTroops.resolveHireCostItem(definition);
        int costAmount = GotTroops.resolveHireCostAmount(definition);
        String costLabel = "  " + costAmount + " " + new class_1799(costItem).method_7964().getString();
        // These checks mirror the ones in canHireDisplayedTroop, so each tooltip line shows green
        // or red for the same reason the hire button is enabled or disabled.
        boolean canAffordCost = GotEconomy.isCurrency(costItem)
                ? GotEconomy.hasCurrencyValue(client.field_1724, GotEconomy.priceValue(costItem, costAmount))
                : inventoryCount(client, costItem) >= costAmount;
        lines.add(new HireRequirementLine(costLabel, canAffordCost, null, new class_1799(costItem)));
        if (definition.hasReputationRequirement()) {
            // Turns a label such as "Requires X+ Title" into "X Title" for the compact tooltip.
            String label = definition.reputationRequirementLabel()
                    .replace("Requires ", "")
                    .replace("+ Title", " Title");
            lines.add(new HireRequirementLine(
                    label,
                    definition.meetsReputationRequirement(CharacterSelectionClientState.getReputationTitle()),
                    null,
                    class_1799.field_8037
            ));
        }
        if (definition.hasReligionRequirement()) {
            ReligionSelectionOption religionOption = GotReligionOptions.get(definition.requiredReligionId());
            String label = religionOption != null
                    ? religionOption.displayName() + " Religion"
                    : definition.religionRequirementLabel().replace("Requires ", "");
            class_2960 icon = religionOption != null ? religionOption.texture() : null;
            lines.add(new HireRequirementLine(
                    label,
                    definition.meetsReligionRequirement(CharacterSelectionClientState.getSelectedReligionId()),
                    icon,
                    class_1799.field_8037
            ));
        }
        if (definition.hasDisallowedHireKingdoms()) {
            String selectedKingdomId = CharacterSelectionClientState.getSelectedKingdomId();
            // Each banned kingdom gets its own line. The line is met unless it names the player's
            // own kingdom. The name comes from the character option first, then from the kingdom
            // registry, and last from the raw id. This covers ids that cannot be parsed or are not
            // registered.
            for (String kingdomId : definition.disallowedHireKingdomIds()) {
                class_2960 kingdomIdentifier = class_2960.method_12829(kingdomId);
                CharacterSelectionOption kingdomOption = kingdomIdentifier == null ? null : GotCharacterOptions.getByKingdomId(kingdomIdentifier);
                Kingdom kingdom = kingdomIdentifier == null ? null : GotKingdoms.get(kingdomIdentifier);
                String kingdomName = kingdomOption != null && !kingdomOption.displayName().isBlank()
                        ? kingdomOption.displayName()
                        : kingdom != null && !kingdom.getName().isBlank() ? kingdom.getName() : kingdomId;
                String label = "Cannot be " + kingdomName;
                class_2960 icon = kingdomOption != null ? kingdomOption.texture() : null;
                lines.add(new HireRequirementLine(label, !kingdomId.equals(selectedKingdomId), icon, class_1799.field_8037));
            }
        }
        if (definition.hasHouseRequirement()) {
            CharacterSelectionOption houseOption = GotCharacterOptions.get(definition.requiredHouseId());
            String label = houseOption != null && !houseOption.houseDisplayName().isBlank()
                    ? houseOption.houseDisplayName()
                    : definition.houseRequirementLabel().replace("Requires ", "");
            class_2960 icon = houseOption != null ? houseOption.texture() : null;
            lines.add(new HireRequirementLine(
                    label,
                    definition.meetsHouseRequirement(CharacterSelectionClientState.getSelectedOptionId()),
                    icon,
                    class_1799.field_8037
            ));
        }

        return new HireRequirementTooltip(lines);
    }

    @Nullable
    private static HireRequirementTooltip getOptionTooltip(DialogueLayout layout,
                                                           List<DialogueOption> options,
                                                           double scaledMouseX,
                                                           double scaledMouseY) {
        for (int index = 0; index < options.size(); index++) {
            DialogueOption option = options.get(index);
            if (option.tooltip() == null) {
                continue;
            }

            int width = option.wide() ? 96 : 64;
            int height = 16;
            int x = layout.optionsX() + (option.wide() ? 0 : ((layout.maxOptionWidth() - 64) / 2));
            // Options are stacked 20 pixels apart: a 16-pixel button plus a 4-pixel gap. The first
            // option whose box holds the cursor wins.
            int y = layout.optionsY() + (index * 20);
            if (isWithin(scaledMouseX, scaledMouseY, x, y, width, height)) {
                return option.tooltip();
            }
        }

        return null;
    }

    private static HireRequirementTooltip buildValyrianClaimTooltip() {
        int charisma = CharacterSelectionClientState.getSkillPoints(SkillAttributeType.CHARISMA);
        return new HireRequirementTooltip(List.of(
                new HireRequirementLine("Chance 1: Charisma 36+", charisma > 35, SkillAttributeType.CHARISMA.getIconTexture(), class_1799.field_8037),
                new HireRequirementLine("Response 1: Lord believes you", true, null, class_1799.field_8037),
                new HireRequirementLine("Response 2: Lord refuses proof", false, null, class_1799.field_8037)
        ));
    }

    private static HireRequirementTooltip buildGoldCostTooltip(int cost) {
        boolean owned = GotEconomy.hasLegacyGoldIngots(class_310.method_1551().field_1724, cost);
        return new HireRequirementTooltip(List.of(
                new HireRequirementLine("Requires:", true, null, class_1799.field_8037),
                new HireRequirementLine("  " + GotEconomy.formatLegacyGoldIngots(cost), owned, null, GotEconomy.itemStackForLegacyGoldIngots(cost))
        ));
    }

    @Nullable
    private static HireRequirementTooltip buildTitleChallengeCooldownTooltip() {
        // A cooldown of zero or less means no tooltip, so the challenge option shows none.
        if (currentTitleChallengeCooldownSeconds <= 0) {
            return null;
        }
        return new HireRequirementTooltip(List.of(
                new HireRequirementLine("Cooldown " + formatCooldownLabel(currentTitleChallengeCooldownSeconds), false, null, class_1799.field_8037)
        ));
    }

    private static HireRequirementTooltip buildTourneyTooltip(String line) {
        return new HireRequirementTooltip(List.of(
                new HireRequirementLine(line, true, null, class_1799.field_8037)
        ));
    }

    private static HireRequirementTooltip buildTourneyLockedTooltip() {
        // Attending takes priority. An attended tourney is reported as already attempted even if
        // none is hosted.
        String line = currentTourneyAttended ? "Already attempted this tourney." : "No tourney is hosted here today.";
        return new HireRequirementTooltip(List.of(
                new HireRequirementLine(line, false, null, class_1799.field_8037)
        ));
    }

    private static String formatCooldownLabel(int totalSeconds) {
        // Negative input shows as 00:00. Minutes are not capped, so 3725 seconds formats as 62:05.
        int clamped = Math.max(0, totalSeconds);
        int minutes = clamped / 60;
        int seconds = clamped % 60;
        return String.format(Locale.ROOT, "%02d:%02d", minutes, seconds);
    }

    private static boolean shouldShowTitleChallengeOption(class_310 client) {
        class_1297 target = getTargetEntity(client);
        if (!(target instanceof AbstractKingdomNpcEntity npc)) {
            return false;
        }
        if (npc.getNpcRole() != KingdomNpcRole.LORD || npc.isNobleSpouse()) {
            return false;
        }
        ReputationTitle title = CharacterSelectionClientState.getReputationTitle();
        // A missing title hides the option. Otherwise the player needs at least the LORD title,
        // and the target must be a lord who is not a noble spouse.
        return title != null && title.isAtLeast(ReputationTitle.LORD);
    }

    private static boolean shouldShowTourneyOption(class_310 client) {
        class_1297 target = getTargetEntity(client);
        return target instanceof AbstractKingdomNpcEntity npc && npc.getNpcRole() == KingdomNpcRole.ARENA_MASTER;
    }

    private static void drawHireRequirementTooltip(class_332 context,
                                                   class_310 client,
                                                   double scaledMouseX,
                                                   double scaledMouseY,
                                                   HireRequirementTooltip tooltip) {
        int iconSize = 9;
        int lineHeight = client.field_1772.field_2000 + 3;
        int padding = 6;
        int width = 0;
        for (HireRequirementLine line : tooltip.lines()) {
            int lineWidth = client.field_1772.method_1727(line.text());
            // Width must reserve icon space under the same rule the draw loop uses. An item icon
            // takes priority over a texture icon, and both use 9 pixels plus a 4-pixel gap.
            if (!line.itemIcon().method_7960() || line.textureIcon() != null) {
                lineWidth += iconSize + 4;
            }
            width = Math.max(width, lineWidth);
        }
        width += padding * 2;
        // The trailing -1 drops the spacing under the last line so the bottom padding looks even.
        int height = (tooltip.lines().size() * lineHeight) + (padding * 2) - 1;
        // The tooltip sits 12 pixels right of and 8 above the cursor, then is clamped to keep an
        // 8-pixel margin inside the scaled window.
        int x = class_3532.method_15340((int) scaledMouseX + 12, 8, client.method_22683().method_4486() - width - 8);
        int y = class_3532.method_15340((int) scaledMouseY - height - 8, 8, client.method_22683().method_4502() - height - 8);

        context.method_51448().method_22903();
        // Pushes the tooltip forward in depth so it draws over the bubble, options and item icons,
        // then pops the matrix back at the end.
        context.method_51448().method_46416(0.0F, 0.0F, 600.0F);
        context.method_25294(x, y, x + width, y + height, 0xF0100010);
        context.method_49601(x, y, width, height, 0xFF505050);

        int lineY = y + padding;
        for (HireRequirementLine line : tooltip.lines()) {
            int lineX = x + padding;
            if (!line.itemIcon().method_7960()) {
                context.method_51427(line.itemIcon(), lineX, lineY - 2);
                lineX += iconSize + 4;
            } else if (line.textureIcon() != null) {
                context.method_25291(line.textureIcon(), lineX, lineY - 1, 0, 0.0F, 0.0F, iconSize, iconSize, iconSize, iconSize);
                lineX += iconSize + 4;
            }
            // Lines starting with the two response prefixes are colored by outcome and ignore the
            // met flag. All other lines are white when met and red when not.
            int color = line.text().startsWith("Response 1:")
                    ? 0xFF80FF80
                    : line.text().startsWith("Response 2:")
                            ? 0xFFFF8080
                            : line.met() ? 0xFFFFFFFF : 0xFFFF8080;
            context.method_27535(client.field_1772, class_2561.method_43470(line.text()), lineX, lineY, color);
            lineY += lineHeight;
        }
        context.method_51448().method_22909();
    }

    @Environment(EnvType.CLIENT)
    private record DialogueOption(String label,
                                  DialogueOptionAction action,
                                  boolean enabled,
                                  boolean showDisabledOverlay,
                                  @Nullable class_2960 iconTexture,
                                  boolean wide,
                                  @Nullable HireRequirementTooltip tooltip,
                                  @Nullable String actionData) {
        /**
         * Shorthand constructor for options with no tooltip and no action data.
         */
        private DialogueOption(String label,
                               DialogueOptionAction action,
                               boolean enabled,
                               boolean showDisabledOverlay,
                               @Nullable class_2960 iconTexture,
                               boolean wide) {
            this(label, action, enabled, showDisabledOverlay, iconTexture, wide, null, null);
        }

        /**
         * Shorthand constructor for options with a tooltip but no action data.
         */
        private DialogueOption(String label,
                               DialogueOptionAction action,
                               boolean enabled,
                               boolean showDisabledOverlay,
                               @Nullable class_2960 iconTexture,
                               boolean wide,
                               @Nullable HireRequirementTooltip tooltip) {
            this(label, action, enabled, showDisabledOverlay, iconTexture, wide, tooltip, null);
        }
    }

    @Environment(EnvType.CLIENT)
    private enum DialogueOptionAction {
        NONE,
        CHAT_OPEN,
        CHAT_TALK,
        CHAT_INTIMIDATE,
        CHAT_CHALLENGE_FOR_TITLE,
        TOURNEY_OPEN,
        TOURNEY_EASY,
        TOURNEY_MEDIUM,
        TOURNEY_HARD,
        CHAT_COMPLIMENT,
        CHAT_FLIRT,
        CHAT_TRY_FOR_BABY,
        CHAT_MARRY,
        CHAT_DIVORCE,
        CHAT_TAKE_TO_PARTY,
        CHAT_ASK_TO_LEAVE,
        QUEST,
        QUEST_NEGOTIATE,
        QUEST_ACCEPT,
        QUEST_REJECT,
        QUEST_DELIVER,
        VALYRIAN_TARGARYEN_CLAIM,
        VALYRIAN_CONFIRM_IDENTITY,
        VALYRIAN_DELIVER_NEWS,
        VALYRIAN_DELIVER_DRAGON,
        ROBBER_ACCEPT,
        ROBBER_REJECT,
        BANDIT_ATTACK,
        BANDIT_NEGOTIATE,
        LOCKPICKING_LOST,
        LOCKPICKING_INTIMIDATE,
        LOCKPICKING_LIE,
        GATE_WALK_AWAY,
        GATE_BRIBE,
        PLEDGE,
        PLEDGE_KNIGHT,
        PLEDGE_HEDGE_KNIGHT,
        PLEDGE_PRIEST,
        PLEDGE_ROUTE,
        PLEDGE_COMPLETE_LORD_SIGIL,
        PLEDGE_CREATE_SIGIL,
        REVOKE_PLEDGE,
        REVOKE_PLEDGE_CONFIRM,
        VOYAGE,
        VOYAGE_CONFIRM,
        BLACKSMITH_UPGRADE,
        BLACKSMITH_UPGRADE_CONFIRM,
        TRADE,
        RETURN,
        KNIGHTHOOD,
        HIRE,
        SETTLER_ACCEPT,
        SETTLER_REJECT,
        EXIT
    }

    /**
     * One tooltip row. An empty item stack means no item icon, and the texture icon is used only
     * when the item stack is empty.
     */
    @Environment(EnvType.CLIENT)
    private record HireRequirementLine(String text,
                                       boolean met,
                                       @Nullable class_2960 textureIcon,
                                       class_1799 itemIcon) {
    }

    @Environment(EnvType.CLIENT)
    private record HireRequirementTooltip(List<HireRequirementLine> lines) {
    }

    @Environment(EnvType.CLIENT)
    private record NpcAttributeTooltipLine(@Nullable class_2960 iconTexture, String text, int color, boolean gapBefore) {
    }

}
