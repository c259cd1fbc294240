package trep.got.client.screen;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1661;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_465;

import trep.got.screen.AgingBarrelScreenHandler;

@Environment(EnvType.CLIENT)
public final class AgingBarrelScreen extends class_465<AgingBarrelScreenHandler> {
   // The game's own three-row container sheet fits the handler's 27 barrel slots.
   private static final class_2960 TEXTURE = class_2960.method_60656("textures/gui/container/generic_54.png");
   private static final int ROWS = 3;

   public AgingBarrelScreen(AgingBarrelScreenHandler handler, class_1661 inventory, class_2561 title) {
      super(handler, inventory, title);
      // The handler puts the barrel rows at y 18 and the player inventory at y 84, the layout of
      // a 176x166 panel.
      this.field_2792 = 176;
      this.field_2779 = 166;
      // Inventory label sits 94 pixels above the bottom edge, so 166 - 94 = 72.
      this.field_25270 = this.field_2779 - 94;
   }

   @Override
   protected void method_2389(class_332 context, float delta, int mouseX, int mouseY) {
      int x = this.field_2776;
      int y = this.field_2800;
      // Top part: the title bar and the three barrel rows, 17 + 3 * 18 = 71 pixels. The player
      // inventory part of the sheet starts 126 pixels down and is drawn right below.
      int topHeight = ROWS * 18 + 17;
      context.method_25302(TEXTURE, x, y, 0, 0, this.field_2792, topHeight);
      context.method_25302(TEXTURE, x, y + topHeight, 0, 126, this.field_2792, 96);
   }

   @Override
   public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
      // Super draws the background first and the slots and items on top of it; tooltips go last
      // so they overlay everything.
      super.method_25394(context, mouseX, mouseY, delta);
      this.method_2380(context, mouseX, mouseY);
   }
}
