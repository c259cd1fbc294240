/*
 * Shows a client-side menu of three invasion modes for one claimed castle and sends the chosen
 * mode to the server. The constructor builds the three options once from the claim and the
 * player's selected religion, kingdom, reputation title and active pledge objective, so changes to
 * that client state are not picked up while the screen stays open. Each frame, button positions
 * are recomputed from the current screen size and used for both drawing and click hit-testing.
 * Clicking an unlocked option sends RequestCastleInvasionPayload, runs the optional onConfirm
 * callback, then returns to the parent screen.
 */
package trep.got.client.screen;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;

import trep.got.castle.CastleInvasionMode;
import trep.got.client.character.CharacterSelectionClientState;
import trep.got.client.quest.QuestJournalClientState;
import trep.got.kingdom.ReputationTitle;
import trep.got.network.ClaimOutlinePayload;
import trep.got.network.RequestCastleInvasionPayload;

@Environment(EnvType.CLIENT)
public final class CastleInvasionScreen extends class_437 {
   private static final class_2960 CRUSADE = class_2960.method_60655("agob", "textures/ui/claim_crusade.png");
   private static final class_2960 CRUSADE_HOVER = class_2960.method_60655("agob", "textures/ui/claim_crusade_hover.png");
   private static final class_2960 CRUSADE_LOCKED = class_2960.method_60655("agob", "textures/ui/claim_crusade_locked.png");
   private static final class_2960 RAID = class_2960.method_60655("agob", "textures/ui/claim_raid.png");
   private static final class_2960 RAID_HOVER = class_2960.method_60655("agob", "textures/ui/claim_raid_hover.png");
   private static final class_2960 RAID_LOCKED = class_2960.method_60655("agob", "textures/ui/claim_raid_locked.png");
   private static final class_2960 CONQUER = class_2960.method_60655("agob", "textures/ui/claim_conquer.png");
   private static final class_2960 CONQUER_HOVER = class_2960.method_60655("agob", "textures/ui/claim_conquer_hover.png");
   private static final class_2960 CONQUER_LOCKED = class_2960.method_60655("agob", "textures/ui/claim_conquer_locked.png");
   /**
    * Each button occupies a 72-pixel square slot with 42 pixels between slots; HOVER_SCALE
    * enlarges only the drawn image, not the clickable area.
    */
   private static final int BUTTON_SIZE = 72;
   private static final int BUTTON_GAP = 42;
   private static final float HOVER_SCALE = 1.1F;
   private final ClaimOutlinePayload.Entry claim;
   private final class_437 parent;
   /**
    * Always exactly three entries in the order crusade, raid, then challenge or conquer;
    * positionedOptions reads indexes 0 to 2 directly.
    */
   private final List<CastleInvasionScreen.Option> options;
   /**
    * May be null; it runs only after an unlocked option is clicked and its request has been sent.
    */
   private final Runnable onConfirm;

   public CastleInvasionScreen(ClaimOutlinePayload.Entry claim, class_437 parent) {
      this(claim, parent, null);
   }

   public CastleInvasionScreen(ClaimOutlinePayload.Entry claim, class_437 parent, Runnable onConfirm) {
      super(class_2561.method_43470("Invasion"));
      this.claim = claim;
      this.parent = parent;
      this.onConfirm = onConfirm;
      // The third slot depends on whether the player's kingdom already owns the claim, so the mode
      // is decided before the options are built.
      CastleInvasionMode finalOwnershipMode = this.resolveFinalOwnershipMode();
      this.options = List.of(
         this.buildOption(CastleInvasionMode.CRUSADE),
         this.buildOption(CastleInvasionMode.RAID),
         this.buildOption(finalOwnershipMode)
      );
   }

   public static void open(ClaimOutlinePayload.Entry claim, class_437 parent) {
      open(claim, parent, null);
   }

   public static void open(ClaimOutlinePayload.Entry claim, class_437 parent, Runnable onConfirm) {
      class_310.method_1551().method_1507(new CastleInvasionScreen(claim, parent, onConfirm));
   }

   @Override
   public boolean method_25421() {
      return false;
   }

   @Override
   protected void method_57734(float delta) {
   }

   @Override
   public void method_25419() {
      // Closing goes back to the stored parent screen; nothing happens while field_22787 is unset.
      if (this.field_22787 != null) {
         this.field_22787.method_1507(this.parent);
      }
   }

   @Override
   public boolean method_25402(double mouseX, double mouseY, int button) {
      // Only button 0 is handled here; every other button passes straight to the superclass.
      if (button != 0) {
         return super.method_25402(mouseX, mouseY, button);
      } else {
         for (CastleInvasionScreen.PositionedOption option : this.positionedOptions()) {
            if (isWithin(mouseX, mouseY, option.x(), option.y(), option.size(), option.size())) {
               // A click on a locked option still returns true, so it is consumed without sending
               // a request or closing.
               if (option.option().unlocked()) {
                  ClientPlayNetworking.send(
                     new RequestCastleInvasionPayload(this.claim.id(), option.option().mode().getId())
                  );
                  if (this.onConfirm != null) {
                     this.onConfirm.run();
                  }

                  // Sending and the callback come before closing, so the callback runs while this
                  // screen is still the current one.
                  this.method_25419();
               }

               return true;
            }
         }

         return super.method_25402(mouseX, mouseY, button);
      }
   }

   @Override
   public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
      super.method_25394(context, mouseX, mouseY, delta);
      // The heading sits 72 pixels above the vertical centre and the claim name 14 below it; at
      // height 240 these land at 48 and 62, while the buttons start at 120 - 36 = 84.
      int titleY = this.field_22790 / 2 - 72;
      context.method_27534(this.field_22793, class_2561.method_43470("Invasion Mode"), this.field_22789 / 2, titleY, -727358);
      context.method_27534(this.field_22793, class_2561.method_43470(this.claim.name()), this.field_22789 / 2, titleY + 14, -1);

      for (CastleInvasionScreen.PositionedOption option : this.positionedOptions()) {
         // Hover uses the same unscaled bounds as clicking, so the extra margin of an enlarged
         // image does not count as hovered.
         boolean hovered = isWithin(mouseX, mouseY, option.x(), option.y(), option.size(), option.size());
         this.drawOption(context, option, hovered);
      }
   }

   private void drawOption(class_332 context, CastleInvasionScreen.PositionedOption option, boolean hovered) {
      CastleInvasionScreen.Option data = option.option();
      boolean enlarge = hovered;
      float scale = enlarge ? HOVER_SCALE : 1.0F;
      // Hovered buttons draw at round(72 * 1.1) = 79 pixels around the same centre: drawX becomes
      // centerX - 39, three pixels left of the normal centerX - 36.
      int drawSize = Math.round(option.size() * scale);
      int drawX = option.centerX() - drawSize / 2;
      int drawY = option.centerY() - drawSize / 2;
      // Locked options show the locked texture even while hovered, though they still grow on
      // hover.
      class_2960 texture = data.unlocked() ? (hovered ? data.hoverTexture() : data.texture()) : data.lockedTexture();
      // The push and pop pair keeps the translate and scale from affecting the text drawn
      // afterwards; the 48-pixel texture is scaled by drawSize / 48, which is 1.5 for a 72-pixel
      // button.
      context.method_51448().method_22903();
      context.method_51448().method_46416(drawX, drawY, 0.0F);
      context.method_51448().method_22905(drawSize / 48.0F, drawSize / 48.0F, 1.0F);
      context.method_25291(texture, 0, 0, 0, 0.0F, 0.0F, 48, 48, 48, 48);
      context.method_51448().method_22909();
      // Labels are placed from the unscaled button bottom, so they stay put on hover; the lock
      // reason goes 10 pixels lower and only for locked options.
      int textY = option.y() + option.size() + 8;
      context.method_27534(this.field_22793, class_2561.method_43470(data.label()), option.centerX(), textY, -1);
      if (!data.unlocked()) {
         context.method_27534(this.field_22793, class_2561.method_43470(data.lockReason()), option.centerX(), textY + 10, -38037);
      }
   }

   private List<CastleInvasionScreen.PositionedOption> positionedOptions() {
      // With three options the row is 72 * 3 + 42 * 2 = 300 pixels wide, so on a 400-pixel screen
      // startX is 50 and the slots begin at 50, 164 and 278.
      int totalWidth = BUTTON_SIZE * this.options.size() + BUTTON_GAP * (this.options.size() - 1);
      int startX = (this.field_22789 - totalWidth) / 2;
      int centerY = this.field_22790 / 2;
      // Entries are fixed to indexes 0, 1 and 2, matching the three-element list built in the
      // constructor.
      return List.of(
         new CastleInvasionScreen.PositionedOption(this.options.get(0), startX, centerY, BUTTON_SIZE),
         new CastleInvasionScreen.PositionedOption(this.options.get(1), startX + BUTTON_SIZE + BUTTON_GAP, centerY, BUTTON_SIZE),
         new CastleInvasionScreen.PositionedOption(this.options.get(2), startX + BUTTON_SIZE + BUTTON_GAP + BUTTON_SIZE + BUTTON_GAP, centerY, BUTTON_SIZE)
      );
   }

   private CastleInvasionScreen.Option buildOption(CastleInvasionMode mode) {
      // Client selection state is read on every call; the checks below treat a blank id as
      // matching nothing.
      String playerReligion = CharacterSelectionClientState.getSelectedReligionId();
      String playerKingdom = CharacterSelectionClientState.getSelectedKingdomId();
      ReputationTitle title = CharacterSelectionClientState.getReputationTitle();
      String activePledgeObjective = QuestJournalClientState.getActivePledgeObjectiveActionId();
      // In every branch a positive cooldown locks the option first, with the same reason, before
      // faith, kingdom or title are checked; a lock reason is only drawn when unlocked is false.
      return switch (mode) {
         case CRUSADE -> {
            if (this.claim.cooldownSeconds() > 0) {
               yield new CastleInvasionScreen.Option(mode, "Crusade", false, "Attacked recently", CRUSADE, CRUSADE_HOVER, CRUSADE_LOCKED);
            } else {
               // Crusade needs both religions set and different; a blank religion on either side
               // gives no mismatch, so the reason becomes Need different faith.
               boolean faithMismatch = !playerReligion.isBlank() && !this.claim.religionId().isBlank() && !playerReligion.equals(this.claim.religionId());
               // Once faith differs, either the title allows the mode or the active pledge
               // objective equals this mode's id.
               boolean unlocked = faithMismatch && (title.canPerformInvasion(mode) || mode.getId().equals(activePledgeObjective));
               String reason = !faithMismatch ? "Need different faith" : "Title cannot Crusade";
               yield new CastleInvasionScreen.Option(mode, "Crusade", unlocked, reason, CRUSADE, CRUSADE_HOVER, CRUSADE_LOCKED);
            }
         }
         case RAID -> {
            if (this.claim.cooldownSeconds() > 0) {
               yield new CastleInvasionScreen.Option(mode, "Raid", false, "Attacked recently", RAID, RAID_HOVER, RAID_LOCKED);
            } else {
               // Raid has no faith or kingdom condition; only the title or a matching pledge
               // objective unlocks it.
               boolean unlocked = title.canPerformInvasion(mode) || mode.getId().equals(activePledgeObjective);
               yield new CastleInvasionScreen.Option(mode, "Raid", unlocked, "Title cannot Raid", RAID, RAID_HOVER, RAID_LOCKED);
            }
         }
         case CHALLENGE -> {
            if (this.claim.cooldownSeconds() > 0) {
               yield new CastleInvasionScreen.Option(
                  mode, "Challenge", false, "Attacked recently", CONQUER, CONQUER_HOVER, CONQUER_LOCKED
               );
            } else if (this.claim.kingdomId().isBlank()) {
               yield new CastleInvasionScreen.Option(
                  mode, "Challenge", false, "Need captured castle", CONQUER, CONQUER_HOVER, CONQUER_LOCKED
               );
            } else {
               boolean sameKingdom = !playerKingdom.isBlank() && !this.claim.kingdomId().isBlank() && playerKingdom.equals(this.claim.kingdomId());
               // The pledge shortcut compares against CONQUER's id rather than CHALLENGE's, so an
               // active conquer objective also unlocks a challenge.
               boolean unlocked = sameKingdom && (title.canPerformInvasion(mode) || CastleInvasionMode.CONQUER.getId().equals(activePledgeObjective));
               String reason = !sameKingdom ? "Need own kingdom" : "Title cannot Conquer";
               yield new CastleInvasionScreen.Option(mode, "Challenge", unlocked, reason, CONQUER, CONQUER_HOVER, CONQUER_LOCKED);
            }
         }
         case CONQUER -> {
            if (this.claim.cooldownSeconds() > 0) {
               yield new CastleInvasionScreen.Option(
                  mode, "Conquer", false, "Attacked recently", CONQUER, CONQUER_HOVER, CONQUER_LOCKED
               );
            } else {
               boolean uncaptured = this.claim.kingdomId().isBlank();
               // An uncaptured claim counts as foreign even when the player has no kingdom; a
               // captured claim paired with a blank player kingdom does not, giving Need foreign
               // kingdom.
               boolean differentKingdom = uncaptured
                  || !playerKingdom.isBlank() && !this.claim.kingdomId().isBlank() && !playerKingdom.equals(this.claim.kingdomId());
               boolean unlocked = differentKingdom && (title.canPerformInvasion(mode) || mode.getId().equals(activePledgeObjective));
               // For an uncaptured claim differentKingdom is already true, so the title is the
               // only possible cause of a lock.
               String reason = uncaptured ? "Title cannot Conquer" : (!differentKingdom ? "Need foreign kingdom" : "Title cannot Conquer");
               yield new CastleInvasionScreen.Option(mode, "Conquer", unlocked, reason, CONQUER, CONQUER_HOVER, CONQUER_LOCKED);
            }
         }
      };
   }

   private CastleInvasionMode resolveFinalOwnershipMode() {
      String playerKingdom = CharacterSelectionClientState.getSelectedKingdomId();
      // CHALLENGE only when both kingdom ids are set and equal; a blank id on either side or a
      // different kingdom yields CONQUER.
      boolean sameKingdom = !this.claim.kingdomId().isBlank()
         && !playerKingdom.isBlank()
         && playerKingdom.equals(this.claim.kingdomId());
      return sameKingdom ? CastleInvasionMode.CHALLENGE : CastleInvasionMode.CONQUER;
   }

   private static boolean isWithin(double mouseX, double mouseY, int x, int y, int width, int height) {
      // Left and top edges count as inside, right and bottom do not: with x 50 and width 72, 50
      // hits and 122 misses.
      return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
   }

   /**
    * Holds the mode, caption, clickability and lock text of one button, plus the three textures
    * that drawOption picks between by state.
    */
   @Environment(EnvType.CLIENT)
   private record Option(
      CastleInvasionMode mode,
      String label,
      boolean unlocked,
      String lockReason,
      class_2960 texture,
      class_2960 hoverTexture,
      class_2960 lockedTexture
   ) {
   }

   @Environment(EnvType.CLIENT)
   private record PositionedOption(CastleInvasionScreen.Option option, int x, int centerY, int size) {
      int y() {
         return this.centerY - this.size / 2;
      }

      int centerX() {
         return this.x + this.size / 2;
      }
   }
}
