/*
 * Draws a client-side container screen for BrewerScreenHandler: a fixed 175 by 165 panel taken
 * from one 256 by 256 texture, a horizontal progress strip whose width follows the handler's
 * getScaledProgress value, and a title centred over the panel.
 */
package trep.got.client.screen;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1661;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_465;

import trep.got.screen.BrewerScreenHandler;

@Environment(EnvType.CLIENT)
public final class BrewerScreen extends class_465<BrewerScreenHandler> {
   private static final class_2960 TEXTURE = class_2960.method_60655("agob", "textures/ui/barrel_gui.png");

   public BrewerScreen(BrewerScreenHandler handler, class_1661 inventory, class_2561 title) {
      super(handler, inventory, title);
      this.field_2792 = 175;
      this.field_2779 = 165;
      // Set as an offset of 94 from field_2779, so with the 165 above it becomes 71.
      this.field_25270 = this.field_2779 - 94;
   }

   @Override
   protected void method_25426() {
      super.method_25426();
      // Centres the title: field_2792 minus the text width, halved; a title 55 pixels wide gives
      // (175 - 55) / 2 = 60.
      this.field_25267 = (this.field_2792 - this.field_22793.method_27525(this.field_22785)) / 2;
      this.field_25268 = 6;
   }

   @Override
   protected void method_2389(class_332 context, float delta, int mouseX, int mouseY) {
      int x = this.field_2776;
      int y = this.field_2800;
      context.method_25291(TEXTURE, x, y, 0, 0.0F, 0.0F, this.field_2792, this.field_2779, 256, 256);
      int progress = this.field_2797.getScaledProgress();
      // Copies a strip 17 pixels tall from column 176 of the texture to offset 96,34 on the panel;
      // the width is progress + 1, so a progress of 0 still shows one column and 20 shows 21.
      context.method_25290(TEXTURE, x + 96, y + 34, 176.0F, 0.0F, progress + 1, 17, 256, 256);
   }

   @Override
   public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
      // Super draws the background first and the slots and items on top of it; tooltips go last
      // so they overlay everything.
      super.method_25394(context, mouseX, mouseY, delta);
      this.method_2380(context, mouseX, mouseY);
   }
}
