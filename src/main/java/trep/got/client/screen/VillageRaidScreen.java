/*
 * Shows a raid prompt for one claim with a single centered button of 72 pixels. The constructor
 * decides once, from the claim's cooldown and the reputation title and kingdom stored in
 * CharacterSelectionClientState, whether raiding is allowed and which reason to show if not.
 * Drawing and click handling compute the same square, so the drawn button and the hit box stay
 * aligned. A left click inside the square while allowed sends a RequestVillageRaidPayload with the
 * claim id, runs the optional callback, then goes back to the parent screen through method_25419.
 */
package trep.got.client.screen;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;

import trep.got.client.character.CharacterSelectionClientState;
import trep.got.kingdom.ReputationTitle;
import trep.got.network.ClaimOutlinePayload;
import trep.got.network.RequestVillageRaidPayload;

@Environment(EnvType.CLIENT)
public final class VillageRaidScreen extends class_437 {
    private static final class_2960 RAID = class_2960.method_60655("agob", "textures/ui/claim_raid.png");
    private static final class_2960 RAID_HOVER = class_2960.method_60655("agob", "textures/ui/claim_raid_hover.png");
    private static final class_2960 RAID_LOCKED = class_2960.method_60655("agob", "textures/ui/claim_raid_locked.png");

    /**
     * Side of both the drawn button and its hit box. The hover scale only enlarges the drawing (72
     * * 1.10 = 79.2, rounded to 79), so the clickable area stays 72 square.
     */
    private static final int BUTTON_SIZE = 72;
    private static final float HOVER_SCALE = 1.10F;

    private final ClaimOutlinePayload.Entry claim;
    private final class_437 parent;
    /**
     * unlocked and lockReason are fixed in the constructor, so a cooldown or title change while
     * the screen is open is not picked up until it is reopened.
     */
    private final boolean unlocked;
    private final String lockReason;
    /**
     * May be null, because the two-argument open passes null; mouse handling checks for that
     * before running it.
     */
    private final Runnable onConfirm;

    public VillageRaidScreen(ClaimOutlinePayload.Entry claim, class_437 parent, Runnable onConfirm) {
        super(class_2561.method_43470("Village Raid"));
        this.claim = claim;
        this.parent = parent;
        this.onConfirm = onConfirm;

        ReputationTitle title = CharacterSelectionClientState.getReputationTitle();
        String playerKingdom = CharacterSelectionClientState.getSelectedKingdomId();

        // Checks run in order and the first failing one sets the reason, so a claim with a
        // cooldown shows "Village recovering" even when the title is also too low.
        if (claim.cooldownSeconds() > 0) {
            this.unlocked = false;
            this.lockReason = "Village recovering";
        } else if (!title.isAtLeast(ReputationTitle.SOLDIER)) {
            this.unlocked = false;
            this.lockReason = "Need Soldier title";
        } else if (playerKingdom.isBlank() || playerKingdom.equals(claim.kingdomId())) {
            this.unlocked = false;
            this.lockReason = "Cannot raid own kingdom";
        } else {
            this.unlocked = true;
            this.lockReason = "";
        }
    }

    public static void open(ClaimOutlinePayload.Entry claim, class_437 parent) {
        open(claim, parent, null);
    }

    public static void open(ClaimOutlinePayload.Entry claim, class_437 parent, Runnable onConfirm) {
        class_310.method_1551().method_1507(new VillageRaidScreen(claim, parent, onConfirm));
    }

    public boolean method_25421() {
        return false;
    }

    protected void method_57734(float delta) {}

    @Override
    public void method_25419() {
        // field_22787 is checked for null before the parent is handed to method_1507, the same
        // call open uses to show this screen.
        if (this.field_22787 != null) {
            this.field_22787.method_1507(this.parent);
        }
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Only button 0 is handled here; other buttons, and clicks outside the square, fall
        // through to the superclass.
        if (button != 0) return super.method_25402(mouseX, mouseY, button);
        // Same formula as in method_25394; for example, a width of 320 and a height of 240 give x
        // = 124 and y = 84.
        int x = (this.field_22789 - BUTTON_SIZE) / 2;
        int y = this.field_22790 / 2 - BUTTON_SIZE / 2;
        if (!isWithin(mouseX, mouseY, x, y, BUTTON_SIZE, BUTTON_SIZE)) return super.method_25402(mouseX, mouseY, button);
        // A locked click inside the square still returns true, so the click is consumed without
        // sending anything.
        if (!unlocked) return true;

        // The request is sent first, then the callback runs, then the screen goes back to the
        // parent.
        ClientPlayNetworking.send(new RequestVillageRaidPayload(claim.id()));
        if (this.onConfirm != null) {
            this.onConfirm.run();
        }
        method_25419();
        return true;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);

        // The title sits 72 pixels above the vertical center and the claim name 14 below it, above
        // the button, which starts 36 above center.
        int titleY = this.field_22790 / 2 - 72;
        context.method_27534(this.field_22793, class_2561.method_43470("Village Raid"), this.field_22789 / 2, titleY, 0xFFF4E6C2);
        context.method_27534(this.field_22793, class_2561.method_43470(claim.name()), this.field_22789 / 2, titleY + 14, 0xFFFFFFFF);

        int x = (this.field_22789 - BUTTON_SIZE) / 2;
        int y = this.field_22790 / 2 - BUTTON_SIZE / 2;
        boolean hovered = isWithin(mouseX, mouseY, x, y, BUTTON_SIZE, BUTTON_SIZE);
        drawOption(context, x, y, hovered);
    }

    private void drawOption(class_332 context, int x, int y, boolean hovered) {
        float scale = hovered ? HOVER_SCALE : 1.0F;
        int drawSize = Math.round(BUTTON_SIZE * scale);
        // When hovered, (72 - 79) / 2 is -3 under integer division, so the enlarged image grows
        // outward about the same center.
        int drawX = x + (BUTTON_SIZE - drawSize) / 2;
        int drawY = y + (BUTTON_SIZE - drawSize) / 2;
        // The locked texture is shown whether or not the button is hovered.
        class_2960 texture = unlocked ? (hovered ? RAID_HOVER : RAID) : RAID_LOCKED;

        // The source texture is 48x48; scale it to the (possibly hover-enlarged) button size.
        context.method_51448().method_22903();
        context.method_51448().method_46416(drawX, drawY, 0.0F);
        // Maps the 48 source pixels onto drawSize, for example 79 / 48 ≈ 1.646 while hovered.
        context.method_51448().method_22905(drawSize / 48.0F, drawSize / 48.0F, 1.0F);
        context.method_25291(texture, 0, 0, 0, 0.0F, 0.0F, 48, 48, 48, 48);
        context.method_51448().method_22909();

        // The label goes 8 pixels below the unscaled button, and the lock reason 10 pixels below
        // that, so hover growth does not move the text.
        int textY = y + BUTTON_SIZE + 8;
        context.method_27534(this.field_22793, class_2561.method_43470("Raid Village"), this.field_22789 / 2, textY, 0xFFFFFFFF);
        if (!unlocked) {
            context.method_27534(this.field_22793, class_2561.method_43470(lockReason), this.field_22789 / 2, textY + 10, 0xFFFF6B6B);
        }
    }

    private static boolean isWithin(double mouseX, double mouseY, int x, int y, int width, int height) {
        // Bounds are half-open, so a pointer exactly at x + width counts as outside.
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }
}
