/*
 * Draws a client-side stats panel for a dragon. The background comes from the game's horse
 * container texture centred on the screen, followed by a live preview of the dragon entity when
 * one can be found and two text lines for age and hunger read from DragonStatsScreenHandler. The
 * render method records the mouse position before delegating, so the preview drawn during the
 * superclass render uses the current frame's cursor.
 */
package trep.got.client.screen;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_1661;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_465;
import net.minecraft.class_490;

import org.jetbrains.annotations.Nullable;

import trep.got.entity.DragonEntity;
import trep.got.screen.DragonStatsScreenHandler;

@Environment(EnvType.CLIENT)
public final class DragonStatsScreen extends class_465<DragonStatsScreenHandler> {
   private static final class_2960 TEXTURE = class_2960.method_60656("textures/gui/container/horse.png");
   /**
    * Cursor position stored as floats, written by method_25394 on every frame before the
    * background is drawn.
    */
   private float mouseX;
   private float mouseY;

   public DragonStatsScreen(DragonStatsScreenHandler handler, class_1661 inventory, class_2561 title) {
      super(handler, inventory, title);
   }

   @Override
   protected void method_2389(class_332 context, float delta, int mouseX, int mouseY) {
      int x = (this.field_22789 - this.field_2792) / 2;
      int y = (this.field_22790 - this.field_2779) / 2;
      context.method_25302(TEXTURE, x, y, 0, 0, this.field_2792, this.field_2779);

      DragonEntity dragon = this.getDragon();
      if (dragon != null) {
         // The preview fills the 52-pixel square from offset 26,18 to 78,70 and is skipped when no
         // dragon entity resolves.
         class_490.method_2486(context, x + 26, y + 18, x + 78, y + 70, 9, 0.25f, this.mouseX, this.mouseY, dragon);
      }

      this.drawStats(context, x, y);
   }

   @Override
   public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
      this.mouseX = mouseX;
      this.mouseY = mouseY;
      super.method_25394(context, mouseX, mouseY, delta);
      this.method_2380(context, mouseX, mouseY);
   }

   private void drawStats(class_332 context, int x, int y) {
      // A negative maximum age shows as a dash: age 3 with a maximum of -1 reads Age: 3 / -.
      String ageMax = this.field_2797.getAgeMaxDays() < 0 ? "-" : Integer.toString(this.field_2797.getAgeMaxDays());
      context.method_51433(
         this.field_22793,
         "Age: " + this.field_2797.getAgeDays() + " / " + ageMax,
         x + 84,
         y + 28,
         4210752,
         false
      );
      context.method_51433(
         this.field_22793,
         "Hunger: " + this.field_2797.getHunger() + " / " + this.field_2797.getHungerMax(),
         x + 84,
         y + 44,
         4210752,
         false
      );
   }

   @Nullable
   private DragonEntity getDragon() {
      // The handler's own reference wins; otherwise the entity is looked up by id in the client
      // world, giving null when there is no world or the id does not resolve to a DragonEntity.
      if (this.field_2797.getDragon() != null) {
         return this.field_2797.getDragon();
      }

      class_310 client = class_310.method_1551();
      if (client.field_1687 == null) {
         return null;
      }

      class_1297 entity = client.field_1687.method_8469(this.field_2797.getEntityId());
      return entity instanceof DragonEntity dragon ? dragon : null;
   }
}
