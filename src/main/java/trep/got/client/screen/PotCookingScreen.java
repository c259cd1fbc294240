/*
 * A container screen for the pot cooking handler that draws a fixed background from
 * cooking_gui.png and a progress bar whose width follows the handler's scaled progress.
 */
package trep.got.client.screen;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1661;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_465;

import trep.got.screen.PotCookingScreenHandler;

@Environment(EnvType.CLIENT)
public final class PotCookingScreen extends class_465<PotCookingScreenHandler> {
	private static final class_2960 TEXTURE = class_2960.method_60655("agob", "textures/ui/cooking_gui.png");

	public PotCookingScreen(PotCookingScreenHandler handler, class_1661 inventory, class_2561 title) {
		super(handler, inventory, title);
		this.field_2792 = 175;
		this.field_2779 = 165;
		// Set from the panel height so it follows any change to that height.
		this.field_25270 = this.field_2779 - 94;
	}

	@Override
	protected void method_25426() {
		super.method_25426();
		// Centres the title across the 175 px panel.
		this.field_25267 = (this.field_2792 - this.field_22793.method_27525(this.field_22785)) / 2;
		this.field_25268 = 6;
	}

	@Override
	protected void method_2389(class_332 context, float delta, int mouseX, int mouseY) {
		int x = this.field_2776;
		int y = this.field_2800;

		context.method_25291(TEXTURE, x, y, 0, 0.0F, 0.0F, this.field_2792, this.field_2779, 256, 256);

		int progress = this.field_2797.getScaledProgress();
		// The bar is copied from u 176 of the same texture, and progress + 1 keeps at least 1 px
		// drawn at zero progress.
		context.method_25290(TEXTURE, x + 96, y + 34, 176.0F, 0.0F, progress + 1, 17, 256, 256);
	}

	@Override
	public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
		// Super draws the background first, so the slots and tooltip render on top.
		super.method_25394(context, mouseX, mouseY, delta);
		// Runs after super so the tooltip draws over everything else.
		this.method_2380(context, mouseX, mouseY);
	}
}
