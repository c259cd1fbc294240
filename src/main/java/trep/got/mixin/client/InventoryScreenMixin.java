/*
 * Adds character and party toggle buttons and side panels to class_490. Open state is kept in
 * CharacterMenuClientState, and drawing is done by CharacterMenuPanelRenderer and
 * PartyMenuPanelRenderer. While a panel is open and field_2931 is false, field_2776 moves left by
 * GOT_PANEL_SHIFT and the panel sits to its right. This layout is recomputed on init, at the start
 * of each method_25394, on each toggle, and when field_2929.method_2605() changes. A true
 * method_2605() at init or in method_37432 closes both panels, and opening a panel while it is
 * true calls field_2929.method_2591() first.
 */
package trep.got.mixin.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1661;
import net.minecraft.class_1723;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_485;
import net.minecraft.class_490;
import net.minecraft.class_507;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import trep.got.client.gui.CharacterMenuButtonWidget;
import trep.got.client.gui.CharacterMenuClientState;
import trep.got.client.gui.CharacterMenuPanelRenderer;
import trep.got.client.gui.PartyMenuPanelRenderer;

@Environment(EnvType.CLIENT)
@Mixin(class_490.class)
public abstract class InventoryScreenMixin extends class_485<class_1723>
{

    @Unique
    private static final class_2960 GOT_CHARACTER_ICON =
            class_2960.method_60655("agob", "textures/item/world_map.png");
    @Unique
    private static final class_2960 GOT_PARTY_ICON =
            class_2960.method_60655("agob", "textures/ui/icon_soldier.png");

    @Shadow
    private class_507 field_2929;

    @Shadow
    private boolean field_2931;

    /**
     * Number of pixels field_2776 moves left while a panel is open with field_2931 false.
     */
    @Unique
    private static final int GOT_PANEL_SHIFT = 86;

    @Unique
    private CharacterMenuButtonWidget got$characterButton;

    @Unique
    private CharacterMenuButtonWidget got$partyButton;

    /**
     * Value of field_2929.method_2605() seen at the last init or method_37432 call, used to detect
     * a change between calls.
     */
    @Unique
    private boolean got$lastRecipeOpen;

    /**
     * Exists only so the class compiles against class_485's constructor; Mixin never instantiates
     * the mixin class itself.
     */
    private InventoryScreenMixin(class_1723 handler, class_1661 inventory, class_2561 title)
    {
        super(handler, inventory, title);
    }

    @Inject(method = "method_25426", at = @At("TAIL"))
    private void got$initCharacterMenu(CallbackInfo ci)
    {
        // A panel flagged open in CharacterMenuClientState is closed if field_2929.method_2605()
        // is already true at init.
        if (CharacterMenuClientState.isInventoryOpen() && this.field_2929.method_2605())
        {
            CharacterMenuClientState.setInventoryOpen(this.field_22787, false);
        }

        if (CharacterMenuClientState.isPartyOpen() && this.field_2929.method_2605())
        {
            CharacterMenuClientState.setPartyOpen(this.field_22787, false);
        }

        // Layout runs before the buttons are placed, because their x position is derived from
        // field_2776.
        got$updateInventoryLayout();

        // Both buttons start at (0, 0) and are moved into place by
        // got$updateCharacterButtonPosition once both exist.
        this.got$characterButton = new CharacterMenuButtonWidget(
                0,
                0,
                GOT_CHARACTER_ICON,
                class_2561.method_43470("Character Menu"),
                this::got$toggleCharacterMenu
        );
        this.got$partyButton = new CharacterMenuButtonWidget(
                0,
                0,
                GOT_PARTY_ICON,
                class_2561.method_43470("Troop Party"),
                this::got$togglePartyMenu
        );
        got$updateCharacterButtonPosition();
        this.method_37063(this.got$characterButton);
        this.method_37063(this.got$partyButton);
        // Seeds the change detector so the next method_37432 call only relayouts on a real change.
        this.got$lastRecipeOpen = this.field_2929.method_2605();
    }

    @Inject(method = "method_37432", at = @At("TAIL"))
    private void got$syncRecipeConflict(CallbackInfo ci)
    {
        boolean recipeOpen = this.field_2929.method_2605();
        // If method_2605() is true while either panel is open, both panels are closed and the
        // layout is redone immediately.
        if (recipeOpen && (CharacterMenuClientState.isInventoryOpen() || CharacterMenuClientState.isPartyOpen()))
        {
            CharacterMenuClientState.setInventoryOpen(this.field_22787, false);
            CharacterMenuClientState.setPartyOpen(this.field_22787, false);
            got$updateInventoryLayout();
            got$updateCharacterButtonPosition();
        }

        // Any flip of method_2605() changes which branch of got$updateInventoryLayout applies, so
        // positions are refreshed.
        if (this.got$lastRecipeOpen != recipeOpen)
        {
            got$updateInventoryLayout();
            got$updateCharacterButtonPosition();
        }
        this.got$lastRecipeOpen = recipeOpen;
    }

    /**
     * Recomputes layout before the original method_25394 body runs, so state changes made
     * elsewhere apply within the same call.
     */
    @Inject(method = "method_25394", at = @At("HEAD"))
    private void got$syncCharacterButtonLayout(class_332 context, int mouseX, int mouseY, float delta,
                                               CallbackInfo ci)
    {
        got$updateInventoryLayout();
        got$updateCharacterButtonPosition();
    }

    /**
     * Open panels are drawn after the original method_25394 body has run.
     */
    @Inject(method = "method_25394", at = @At("TAIL"))
    private void got$renderCharacterMenu(class_332 context, int mouseX, int mouseY, float delta, CallbackInfo ci)
    {
        if (CharacterMenuClientState.isInventoryOpen())
        {
            int panelX = got$getPanelX();
            int panelY = got$getPanelY();
            CharacterMenuPanelRenderer.render(context, panelX, panelY, mouseX, mouseY);
        }

        if (CharacterMenuClientState.isPartyOpen())
        {
            int panelX = got$getPartyPanelX();
            int panelY = got$getPanelY();
            PartyMenuPanelRenderer.render(context, panelX, panelY, mouseX, mouseY);
        }
    }

    /**
     * For points inside an open panel, the original method_2381 is cancelled with false. Elsewhere
     * it runs as usual.
     */
    @Inject(method = "method_2381", at = @At("HEAD"), cancellable = true)
    private void got$keepPanelClicksInside(double mouseX, double mouseY, int left, int top, int button,
                                           CallbackInfoReturnable<Boolean> cir)
    {
        if (CharacterMenuClientState.isInventoryOpen() && got$isWithinCharacterPanel(mouseX, mouseY))
        {
            cir.setReturnValue(false);
            return;
        }

        if (CharacterMenuClientState.isPartyOpen() && got$isWithinPartyPanel(mouseX, mouseY))
        {
            cir.setReturnValue(false);
        }
    }

    @Inject(method = "method_25402", at = @At("HEAD"), cancellable = true)
    private void got$handlePartyPanelClick(double mouseX, double mouseY, int button,
                                           CallbackInfoReturnable<Boolean> cir)
    {
        // Only button 0 with the party panel open reaches PartyMenuPanelRenderer. The character
        // panel gets no click handling here.
        if (button != 0 || !CharacterMenuClientState.isPartyOpen())
        {
            return;
        }

        // A true result from handleClick cancels the original method_25402 and returns true. A
        // false result lets the original run.
        if (PartyMenuPanelRenderer.handleClick(got$getPartyPanelX(), got$getPanelY(), mouseX, mouseY))
        {
            cir.setReturnValue(true);
        }
    }

    @Unique
    private void got$toggleCharacterMenu(class_4185 button)
    {
        // opening inverts the current state, so one button both opens and closes its panel.
        // Opening a panel closes the other one, while closing leaves the other as it is.
        boolean opening = !CharacterMenuClientState.isInventoryOpen();
        if (opening && this.field_2929.method_2605())
        {
            this.field_2929.method_2591();
        }

        CharacterMenuClientState.setInventoryOpen(this.field_22787, opening);
        if (opening)
        {
            CharacterMenuClientState.setPartyOpen(this.field_22787, false);
        }
        got$updateInventoryLayout();
        got$updateCharacterButtonPosition();
    }

    @Unique
    private void got$togglePartyMenu(class_4185 button)
    {
        boolean opening = !CharacterMenuClientState.isPartyOpen();
        if (opening && this.field_2929.method_2605())
        {
            this.field_2929.method_2591();
        }

        CharacterMenuClientState.setPartyOpen(this.field_22787, opening);
        if (opening)
        {
            CharacterMenuClientState.setInventoryOpen(this.field_22787, false);
        }
        got$updateInventoryLayout();
        got$updateCharacterButtonPosition();
    }

    /**
     * Example with field_22789 = 400 and field_2792 = 176: baseX = 112, so an open panel sets
     * field_2776 to 26. With field_2931 true or no panel open, field_2776 comes from
     * field_2929.method_2595 instead.
     */
    @Unique
    private void got$updateInventoryLayout()
    {
        int baseX = (this.field_22789 - this.field_2792) / 2;
        if ((CharacterMenuClientState.isInventoryOpen() || CharacterMenuClientState.isPartyOpen()) && !this.field_2931)
        {
            this.field_2776 = baseX - GOT_PANEL_SHIFT;
            return;
        }

        this.field_2776 = this.field_2929.method_2595(this.field_22789, this.field_2792);
    }

    @Unique
    private void got$updateCharacterButtonPosition()
    {
        // The buttons sit 126 and 147 pixels right of field_2776, and 22 above half of
        // field_22790. Both field_22764 and field_22763 are false while method_2605() is true. The
        // null checks skip a button that has not been created yet.
        if (this.got$characterButton != null)
        {
            this.got$characterButton.method_48229(this.field_2776 + 126, this.field_22790 / 2 - 22);
            boolean visible = !this.field_2929.method_2605();
            this.got$characterButton.field_22764 = visible;
            this.got$characterButton.field_22763 = visible;
        }
        if (this.got$partyButton != null)
        {
            this.got$partyButton.method_48229(this.field_2776 + 147, this.field_22790 / 2 - 22);
            boolean visible = !this.field_2929.method_2605();
            this.got$partyButton.field_22764 = visible;
            this.got$partyButton.field_22763 = visible;
        }
    }

    /**
     * The panel is 144 pixels wide. With field_2931 true, it ends 8 pixels from the right:
     * field_22789 = 400 gives x = 248. Otherwise it starts 4 pixels past field_2776 + field_2792,
     * for example 26 + 176 + 4 = 206.
     */
    @Unique
    private int got$getPanelX()
    {
        if (this.field_2931)
        {
            return this.field_22789 - 144 - 8;
        }

        return this.field_2776 + this.field_2792 + 4;
    }

    /**
     * Uses the same formula as got$getPanelX, so both panels occupy the same spot.
     */
    @Unique
    private int got$getPartyPanelX()
    {
        if (this.field_2931)
        {
            return this.field_22789 - 144 - 8;
        }

        return this.field_2776 + this.field_2792 + 4;
    }

    /**
     * Centres the 144-pixel panel vertically, against field_22790 when field_2931 is true, or else
     * against field_2779 starting at field_2800. For example, field_2779 = 166 gives an offset of
     * 11.
     */
    @Unique
    private int got$getPanelY()
    {
        if (this.field_2931)
        {
            return (this.field_22790 - 144) / 2;
        }

        return this.field_2800 + (this.field_2779 - 144) / 2;
    }

    @Unique
    private boolean got$isWithinCharacterPanel(double mouseX, double mouseY)
    {
        int panelX = got$getPanelX();
        int panelY = got$getPanelY();
        // Uses half-open bounds over the same 144 by 144 square the position helpers assume.
        return mouseX >= panelX && mouseX < panelX + 144
                && mouseY >= panelY && mouseY < panelY + 144;
    }

    @Unique
    private boolean got$isWithinPartyPanel(double mouseX, double mouseY)
    {
        // Party hit-testing is left to PartyMenuPanelRenderer, so that class decides the party
        // panel's bounds.
        return PartyMenuPanelRenderer.isWithinPanel(got$getPartyPanelX(), got$getPanelY(), mouseX, mouseY);
    }
}
