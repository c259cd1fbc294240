package trep.got.client.dialogue;

import com.mojang.blaze3d.systems.RenderSystem;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1297;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_746;
import net.minecraft.class_9779;

import org.jetbrains.annotations.Nullable;

import trep.got.GotMod;
import trep.got.entity.AbstractDialogueHumanoidEntity;
import trep.got.network.CastleMapPayload;
import trep.got.network.SetNpcDialogueStatePayload;
import trep.got.relations.NpcRelationTier;
import trep.got.troop.DynamicTroopDefinition;

@Environment(EnvType.CLIENT)
public final class DialogueSceneClientState {
    private static final class_2960 OPTION_TEXTURE = class_2960.method_60655("agob", "textures/ui/dialogue_option.png");
    private static final class_2960 OPTION_WIDE_TEXTURE = class_2960.method_60655("agob", "textures/ui/dialogue_option_wide.png");
    private static final class_2960 PAGE_BACKWARD_TEXTURE = class_2960.method_60655("minecraft", "textures/gui/sprites/recipe_book/page_backward.png");
    private static final class_2960 PAGE_BACKWARD_HIGHLIGHTED_TEXTURE = class_2960.method_60655("minecraft", "textures/gui/sprites/recipe_book/page_backward_highlighted.png");
    private static final class_2960 PAGE_FORWARD_TEXTURE = class_2960.method_60655("minecraft", "textures/gui/sprites/recipe_book/page_forward.png");
    private static final class_2960 PAGE_FORWARD_HIGHLIGHTED_TEXTURE = class_2960.method_60655("minecraft", "textures/gui/sprites/recipe_book/page_forward_highlighted.png");
    private static final class_2960 CHAT_BUBBLE_TOP = class_2960.method_60655("agob", "textures/ui/chat_bubble_top.png");
    private static final class_2960 CHAT_BUBBLE_MIDDLE = class_2960.method_60655("agob", "textures/ui/chat_bubble_middle.png");
    private static final class_2960 CHAT_BUBBLE_BOTTOM = class_2960.method_60655("agob", "textures/ui/chat_bubble_bottom.png");
    private static boolean active;
    private static int targetEntityId = -1;
    private static int sceneTicks;
    private static boolean cursorUnlockedByDialogue;
    private static int reopenCooldownTicks;
    private static int blockedEntityId = -1;
    private static int pendingAutoCloseTick = -1;
    private static DialoguePage currentPage = DialoguePage.ROOT;
    private static int currentVoyageIndex;
    private static int currentVoyageShipIndex;
    private static int currentUpgradeTroopIndex;
    private static int currentUpgradeTargetIndex;
    private static String currentNpcRelationId = "";
    private static int currentNpcRelationValue;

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
    private record VoyagePageState(List<CastleMapPayload.Entry> destinations, List<VoyageShipType> shipTypes, @Nullable VoyageSelection selection) {
        private boolean canCycleDestination() {
            return this.selection != null && this.destinations.size() > 1;
        }

        private boolean canCycleShipType() {
            return this.selection != null && this.shipTypes.size() > 1;
        }
    }

    @Environment(EnvType.CLIENT)
    private record HireRequirementTooltip(List<HireRequirementLine> lines) {
    }

    @Environment(EnvType.CLIENT)
    private record BlacksmithUpgradePageState(List<DynamicTroopDefinition> sourceTroops, List<DynamicTroopDefinition> targets, @Nullable BlacksmithUpgradeSelection selection) {
        private boolean canCycleTroops() {
            return this.sourceTroops.size() > 1;
        }

        private boolean canCycleTargets() {
            return this.targets.size() > 1;
        }
    }

    private static void start(class_1297 entity, boolean notifyServer, boolean bypassCooldown) {
        class_310 client = class_310.method_1551();
        if (bypassCooldown) {
            reopenCooldownTicks = 0;
            blockedEntityId = -1;
        }
        // While the reopen cooldown runs, every start request is dropped, whatever entity it
        // targets; bypassCooldown is the only way past it, and it also lifts the blocked entity.
        if (reopenCooldownTicks > 0) {
            GotMod.LOGGER.info("Dialogue start ignored by cooldown: entityId={} blockedEntityId={} cooldownTicks={}",
                    entity.method_5628(), blockedEntityId, reopenCooldownTicks);
            // Both branches return, so a match on blockedEntityId changes nothing here; the id is
            // only logged.
            if (blockedEntityId == entity.method_5628()) {
                return;
            }
            return;
        }
        if (active && targetEntityId == entity.method_5628()) {
            GotMod.LOGGER.info("Dialogue start ignored because already active for entityId={}", entity.method_5628());
            return;
        }
        // Switching to another NPC clears the old scene first without telling the server, then
        // falls through to open the new one from a fresh ROOT page.
        if (active && targetEntityId != entity.method_5628()) {
            GotMod.LOGGER.info("Dialogue retargeting from entityId={} to entityId={}", targetEntityId, entity.method_5628());
            clear(false);
        }
        active = true;
        targetEntityId = entity.method_5628();
        // The entity just opened is recorded as blocked, so the reopen cooldown refers to it once
        // it starts counting.
        blockedEntityId = entity.method_5628();
        sceneTicks = 0;
        currentPage = DialoguePage.ROOT;
        currentVoyageIndex = 0;
        currentVoyageShipIndex = 0;
        currentUpgradeTroopIndex = 0;
        currentUpgradeTargetIndex = 0;
        pendingAutoCloseTick = -1;
        // The key state is forced off and the player's movement is stopped so the player does not
        // keep walking once the dialogue takes over.
        client.field_1690.field_1904.method_23481(false);
        if (client.field_1724 != null) {
            client.field_1724.method_6075();
        }
        setOpeningResponse(entity);
        GotMod.LOGGER.info("Dialogue opened: entityId={} blockedEntityId={}", targetEntityId, blockedEntityId);
        if (notifyServer) {
            ClientPlayNetworking.send(new SetNpcDialogueStatePayload(targetEntityId, true));
        }
        // The cursor is unlocked only once per scene; the flag keeps a retarget or a repeated
        // start from unlocking it again.
        if (!cursorUnlockedByDialogue) {
            client.field_1729.method_1610();
            cursorUnlockedByDialogue = true;
        }
    }

    private static void tick(class_310 client) {
        // The cooldown counts down before the active check, so it keeps running after the dialogue
        // has closed; when it reaches zero the blocked entity is released.
        if (reopenCooldownTicks > 0) {
            reopenCooldownTicks--;
            if (reopenCooldownTicks == 0) {
                blockedEntityId = -1;
            }
        }
        if (!active) {
            return;
        }
        class_746 player = client.field_1724;
        class_1297 entity = getTargetEntity(client);
        // A missing player, target entity or world ends the scene at once, because every later
        // step reads from all three.
        if (player == null || entity == null || client.field_1687 == null) {
            GotMod.LOGGER.info("Dialogue clearing because scene references are invalid: playerPresent={} entityPresent={} worldPresent={} targetEntityId={}",
                    player != null, entity != null, client.field_1687 != null, targetEntityId);
            clear(false);
            return;
        }
        // Any other screen that opens takes priority, and the scene is cleared without notifying
        // the server.
        if (client.field_1755 != null) {
            GotMod.LOGGER.info("Dialogue clearing because another screen is open: screenClass={} targetEntityId={}",
                    client.field_1755.getClass().getName(), targetEntityId);
            clear(false);
            return;
        }

        double dialogueRange = activeDialogueRange();
        // Squared distances are compared so no square root is needed; for a range of 6, distanceSq
        // must stay at or under 36.
        if (player.method_5858(entity) > dialogueRange * dialogueRange || !entity.method_5805()) {
            GotMod.LOGGER.info("Dialogue clearing because target is invalid: entityId={} alive={} distanceSq={}",
                    targetEntityId, entity.method_5805(), player.method_5858(entity));
            clear(false);
            return;
        }

        // The tick count drives the transition progress, text scrolling in drawOption and the
        // auto-close deadline, so it must advance before those are read.
        sceneTicks++;
        tickTypingSound(client);
        float progress = getTransitionProgress();

        class_243 playerLookTarget = getNpcLookPosition(entity);
        float targetPlayerYaw = getYawTowards(player.method_33571(), playerLookTarget);
        float targetPlayerPitch = getPitchTowards(player.method_33571(), playerLookTarget);
        // Yaw is eased with lerpAngle so it turns the short way across the ±180 boundary; pitch
        // never wraps and uses a plain lerp.
        player.method_36456(lerpAngle(player.method_36454(), targetPlayerYaw, progress));
        player.method_5847(player.method_36454());
        player.method_5636(player.method_36454());
        player.method_36457(class_3532.method_16439(progress, player.method_36455(), targetPlayerPitch));
        // Velocity is zeroed every tick so the player stays put for the whole scene.
        player.method_18800(0.0D, 0.0D, 0.0D);

        if (entity instanceof AbstractDialogueHumanoidEntity npc) {
            // The NPC looks from at most 2 blocks above its feet, so very tall entities do not aim
            // from above their head.
            class_243 npcLookStart = npc.method_19538().method_1031(0.0D, Math.min(2.0D, npc.method_17682()), 0.0D);
            float targetNpcYaw = getYawTowards(npcLookStart, player.method_33571());
            float currentHeadYaw = npc.method_5791();
            float newHeadYaw = lerpAngle(currentHeadYaw, targetNpcYaw, progress);
            npc.method_36456(lerpAngle(npc.method_36454(), targetNpcYaw, progress));
            npc.method_5847(newHeadYaw);
            // The body turns at 60% of the head's progress, so the head leads and the body follows
            // behind it.
            npc.method_5636(lerpAngle(npc.field_6283, targetNpcYaw, progress * 0.6F));
        }

        // An auto-close tick of -1 means none is pending; start resets it to -1.
        if (pendingAutoCloseTick >= 0 && sceneTicks >= pendingAutoCloseTick) {
            close();
        }
    }

    private static void renderHud(class_332 context, class_9779 tickCounter) {
        class_310 client = class_310.method_1551();
        if (!active || client.field_1724 == null) {
            return;
        }
        List<DialogueOption> options = getOptions(client);
        DialogueLayout layout = getLayout(client);
        double scaledMouseX = getScaledMouseX(client, client.field_1729.method_1603());
        double scaledMouseY = getScaledMouseY(client, client.field_1729.method_1604());

        drawSpeechBubble(context, client, layout.bubbleX(), layout.bubbleY());
        for (int index = 0; index < options.size(); index++) {
            DialogueOption option = options.get(index);
            // Options are stacked 20 pixels apart, which leaves a 4 pixel gap under each 16 pixel
            // high button.
            int y = layout.optionsY() + index * 20;
            // Wide options start at the left edge of the column; narrow ones are centred in it,
            // e.g. with a column width of 96 they shift right by (96 - 64) / 2 = 16.
            int x = layout.optionsX() + ((option.wide() ? 0 : (layout.maxOptionWidth() - 64) / 2));
            int width = option.wide() ? 96 : 64;
            boolean hovered = isWithin(scaledMouseX, scaledMouseY, x, y, width, 16);
            drawOption(context, client, x, y, option, hovered);
        }
        if (currentPage == DialoguePage.VOYAGE_SELECT) {
            drawVoyageArrows(context, client, layout, scaledMouseX, scaledMouseY);
        }
        if (currentPage == DialoguePage.BLACKSMITH_UPGRADE_SELECT) {
            drawBlacksmithUpgradeArrows(context, client, layout, scaledMouseX, scaledMouseY);
        }
        // The locked-hire tooltip and the per-option tooltip are checked separately, and both are
        // drawn if both return one.
        HireRequirementTooltip hireTooltip = getLockedHireTooltip(client, layout, options, scaledMouseX, scaledMouseY);
        if (hireTooltip != null) {
            drawHireRequirementTooltip(context, client, scaledMouseX, scaledMouseY, hireTooltip);
        }
        HireRequirementTooltip optionTooltip = getOptionTooltip(layout, options, scaledMouseX, scaledMouseY);
        if (optionTooltip != null) {
            drawHireRequirementTooltip(context, client, scaledMouseX, scaledMouseY, optionTooltip);
        }
        // The name and relation badge are drawn last so they stay on top of the options and
        // tooltips.
        drawDialogueTargetName(context, client, layout, scaledMouseX, scaledMouseY);
        drawNpcRelation(context, client, layout, scaledMouseX, scaledMouseY);
    }

    private static void drawOption(class_332 context, class_310 client, int x, int y, DialogueOption option, boolean hovered) {
        String label = option.label();
        boolean enabled = option.enabled();
        int currentWidth = option.wide() ? 96 : 64;
        class_2960 texture = option.wide() ? OPTION_WIDE_TEXTURE : OPTION_TEXTURE;
        float brightness = hovered && enabled ? 1.12F : 1.0F;
        // Hovering brightens only enabled options; the shader color is reset right after so later
        // draws are not tinted.
        RenderSystem.setShaderColor(brightness, brightness, brightness, 1.0F);
        context.method_25291(texture, x, y, 0, 0.0F, 0.0F, currentWidth, 16, currentWidth, 16);
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        if (!enabled && option.showDisabledOverlay()) {
            // This color is black at about 60% alpha, so the disabled overlay darkens the button
            // without hiding it.
            context.method_25294(x, y, x + currentWidth, y + 16, -1728053248);
        }
        class_2960 iconTexture = option.iconTexture();
        int iconWidth = iconTexture != null ? 11 : 0;
        int textWidth = client.field_1772.method_1727(label);
        int padding = 4;
        int maxTextWidth = currentWidth - (padding * 2) - iconWidth;
        // Labels that do not fit scroll back and forth: they hold 40 ticks at each end and move
        // one pixel per tick. With an overflow of 10 the cycle is 10*2 + 40*2 = 100 ticks, and the
        // offset goes 0, then 0 to 10, then 10, then back to 0.
        if (textWidth > maxTextWidth) {
            int overflow = textWidth - maxTextWidth;
            int stopTicks = 40;
            int totalTicks = (overflow * 2) + (stopTicks * 2);
            int time = sceneTicks % totalTicks;
            int offset;
            if (time < stopTicks) {
                offset = 0;
            } else if (time < stopTicks + overflow) {
                offset = time - stopTicks;
            } else if (time < (stopTicks * 2) + overflow) {
                offset = overflow;
            } else {
                offset = overflow - (time - ((stopTicks * 2) + overflow));
            }
            int textX = x + padding + iconWidth;
            int textY = y + 4;
            if (iconTexture != null) {
                context.method_25291(iconTexture, x + padding, y + 4, 0, 0.0F, 0.0F, 8, 8, 8, 8);
            }
            // Scissoring clips the scrolled text to the space between the icon and the right
            // padding; it is closed again right after the draw.
            context.method_44379(textX, y, textX + maxTextWidth, y + 16);
            int textColor = !enabled && option.showDisabledOverlay() ? 10526880 : 16777215;
            context.method_27535(client.field_1772, class_2561.method_43470(label), textX - offset, textY, textColor);
            context.method_44380();
        } else {
            int contentWidth = iconWidth + textWidth;
            // Text that fits is centred together with its icon. The icon sits 3 pixels before the
            // text and is 8 wide, which takes up the 11 pixels kept for it.
            int textX = x + (currentWidth - contentWidth) / 2 + iconWidth;
            int textY = y + 4;
            if (iconTexture != null) {
                context.method_25291(iconTexture, textX - 3 - 8, y + 4, 0, 0.0F, 0.0F, 8, 8, 8, 8);
            }
            int textColor = !enabled && option.showDisabledOverlay() ? 10526880 : 16777215;
            context.method_27535(client.field_1772, class_2561.method_43470(label), textX, textY, textColor);
        }
    }

    private static void drawVoyageArrows(class_332 context, class_310 client, DialogueLayout layout, double scaledMouseX, double scaledMouseY) {
        VoyagePageState voyageState = getVoyagePageState(client);
        // The arrows sit 6 pixels outside the 64 pixel option column and are 12 by 17 pixels each.
        int leftX = layout.optionsX() - 12 - 6;
        int rightX = layout.optionsX() + 64 + 6;
        // The ship-type arrows go on the first option row and the destination arrows on the
        // second; a pair is shown only when its list has more than one entry and a selection
        // exists.
        if (voyageState.canCycleShipType()) {
            int y = layout.optionsY();
            boolean leftHovered = isWithin(scaledMouseX, scaledMouseY, leftX, y, 12, 17);
            boolean rightHovered = isWithin(scaledMouseX, scaledMouseY, rightX, y, 12, 17);
            context.method_25291(leftHovered ? PAGE_BACKWARD_HIGHLIGHTED_TEXTURE : PAGE_BACKWARD_TEXTURE, leftX, y, 0, 0.0F, 0.0F, 12, 17, 12, 17);
            context.method_25291(rightHovered ? PAGE_FORWARD_HIGHLIGHTED_TEXTURE : PAGE_FORWARD_TEXTURE, rightX, y, 0, 0.0F, 0.0F, 12, 17, 12, 17);
        }
        if (voyageState.canCycleDestination()) {
            int y = layout.optionsY() + 16 + 4;
            boolean leftHovered = isWithin(scaledMouseX, scaledMouseY, leftX, y, 12, 17);
            boolean rightHovered = isWithin(scaledMouseX, scaledMouseY, rightX, y, 12, 17);
            context.method_25291(leftHovered ? PAGE_BACKWARD_HIGHLIGHTED_TEXTURE : PAGE_BACKWARD_TEXTURE, leftX, y, 0, 0.0F, 0.0F, 12, 17, 12, 17);
            context.method_25291(rightHovered ? PAGE_FORWARD_HIGHLIGHTED_TEXTURE : PAGE_FORWARD_TEXTURE, rightX, y, 0, 0.0F, 0.0F, 12, 17, 12, 17);
        }
    }

    private static void drawBlacksmithUpgradeArrows(class_332 context, class_310 client, DialogueLayout layout, double scaledMouseX, double scaledMouseY) {
        BlacksmithUpgradePageState upgradeState = getBlacksmithUpgradePageState(client);
        int leftX = layout.optionsX() - 12 - 6;
        // Blacksmith rows use the 96 pixel wide option, so the right arrow is placed further out
        // than on the voyage page.
        int rightXWide = layout.optionsX() + 96 + 6;
        // Unlike the voyage arrows, blacksmith arrows are always drawn; when they cannot cycle,
        // they are dimmed and never shown as hovered.
        drawArrowPair(context, leftX, rightXWide, layout.optionsY(), scaledMouseX, scaledMouseY, upgradeState.canCycleTroops());
        drawArrowPair(context, leftX, rightXWide, layout.optionsY() + 16 + 4, scaledMouseX, scaledMouseY, upgradeState.canCycleTargets());
    }

    private static void drawArrowPair(class_332 context, int leftX, int rightX, int y, double scaledMouseX, double scaledMouseY, boolean enabled) {
        boolean leftHovered = enabled && isWithin(scaledMouseX, scaledMouseY, leftX, y, 12, 17);
        boolean rightHovered = enabled && isWithin(scaledMouseX, scaledMouseY, rightX, y, 12, 17);
        context.method_25291(leftHovered ? PAGE_BACKWARD_HIGHLIGHTED_TEXTURE : PAGE_BACKWARD_TEXTURE, leftX, y, 0, 0.0F, 0.0F, 12, 17, 12, 17);
        context.method_25291(rightHovered ? PAGE_FORWARD_HIGHLIGHTED_TEXTURE : PAGE_FORWARD_TEXTURE, rightX, y, 0, 0.0F, 0.0F, 12, 17, 12, 17);
        if (!enabled) {
            context.method_25294(leftX, y, leftX + 12, y + 17, -1728053248);
            context.method_25294(rightX, y, rightX + 12, y + 17, -1728053248);
        }
    }

    private static void drawSpeechBubble(class_332 context, class_310 client, int x, int y) {
        List<BubbleRenderLine> allLines = getAllBubbleLines(client);
        int lineHeight = client.field_1772.field_2000 + 1;
        int bubbleHeight = getBubbleHeight(client, allLines);
        // The inner height is at least one line tall plus 8 pixels of padding above and below, so
        // an empty bubble still has some body.
        int totalInnerHeight = 8 + Math.max(lineHeight, allLines.size() * lineHeight) + 8;
        // The middle texture repeats in 16 pixel slices, rounded up; for example, an inner height
        // of 40 takes 3 slices.
        int middleSectionCount = Math.max(1, class_3532.method_15386(totalInnerHeight / 16.0F));
        drawBubbleSection(context, CHAT_BUBBLE_TOP, x, y, 32, 4, 256, 8);
        for (int index = 0; index < middleSectionCount; index++) {
            drawBubbleSection(context, CHAT_BUBBLE_MIDDLE, x, y + 8 + (index * 16), 128, 8, 256, 16);
        }
        // The bottom cap is placed from the total bubble height, not from the slice count, so it
        // lines up with the relation badge, which uses the same height.
        drawBubbleSection(context, CHAT_BUBBLE_BOTTOM, x, y + bubbleHeight - 8, 128, 4, 256, 8);

        int textX = x + 16;
        int textY = y + 8;
        // All lines are used for sizing but only the visible ones are drawn, so the bubble does
        // not change size as the text types in.
        for (BubbleRenderLine line : getVisibleBubbleLines(client)) {
            int lineX = textX;
            for (BubbleRenderSegment segment : line.segments()) {
                if (segment.item() != null) {
                    // Item icons are drawn 4 pixels higher so the 16 pixel icon is centred on the
                    // text line.
                    context.method_51427(new class_1799(segment.item()), lineX, textY - 4);
                    lineX += segment.width();
                    continue;
                }
                context.method_51439(client.field_1772, class_2561.method_43470(segment.text()), lineX, textY, -16777216, false);
                lineX += segment.width();
            }
            textY += lineHeight;
        }
    }

    private static void drawNpcRelation(class_332 context, class_310 client, DialogueLayout layout, double scaledMouseX, double scaledMouseY) {
        // When there is no relation id, no relation badge is shown.
        if (currentNpcRelationId.isBlank()) {
            return;
        }
        int bubbleHeight = getBubbleHeight(client, getAllBubbleLines(client));
        int width = 40;
        int height = 10;
        // The badge sits in the lower right of the 256 pixel wide bubble, 12 pixels in from the
        // right edge and 10 pixels up from the bottom.
        int x = layout.bubbleX() + 256 - width - 12;
        int y = layout.bubbleY() + bubbleHeight - height - 10;
        NpcRelationTier tier = NpcRelationTier.fromValue(currentNpcRelationValue);
        context.method_25291(relationTexture(tier), x, y + 1, 0, 0.0F, 0.0F, 8, 8, 8, 8);
        context.method_27535(client.field_1772, class_2561.method_43470(formatRelationValue(currentNpcRelationValue)), x + 11, y, -1);
        if (isWithin(scaledMouseX, scaledMouseY, x, y, width, height)) {
            context.method_51438(
                    client.field_1772,
                    class_2561.method_43470("Relation: " + tier.displayName() + " (" + formatRelationValue(currentNpcRelationValue) + ")"),
                    (int) scaledMouseX,
                    (int) scaledMouseY
            );
        }
    }

    @Environment(EnvType.CLIENT)
    private record BubbleRenderSegment(String text, @Nullable class_1792 item, int width) {
    }

    @Environment(EnvType.CLIENT)
    private record BubbleRenderLine(List<BubbleRenderSegment> segments) {
    }

    @Environment(EnvType.CLIENT)
    private record DialogueLayout(int portraitX, int portraitY, int optionsX, int optionsY, int bubbleX, int bubbleY, int maxOptionWidth) {
    }
}
