/*
 * Draws a 19-pixel square button for the character menu: a frame image, plus a 16-pixel icon set
 * inside it. The button carries no label text, and the tooltip passed in is attached when it is
 * built.
 */
package trep.got.client.gui;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_7919;

@Environment(EnvType.CLIENT)
public class CharacterMenuButtonWidget extends class_4185 {
	private static final int FRAME_SIZE = 19;
	private static final int ICON_SIZE = 16;
	private static final class_2960 FRAME_TEXTURE = class_2960.method_60655("agob", "textures/ui/icon_frame.png");
	private static final class_2960 ACTIVE_FRAME_TEXTURE = class_2960.method_60655("agob", "textures/ui/icon_frame_active.png");
	private final class_2960 iconTexture;

	/**
	 * The constructor fixes the size at FRAME_SIZE on both sides and passes
	 * class_2561.method_43473() as the label, so the icon and tooltip are the only cues.
	 */
	public CharacterMenuButtonWidget(int x, int y, class_2960 iconTexture, class_2561 tooltipText, class_4185.class_4241 onPress) {
		super(x, y, FRAME_SIZE, FRAME_SIZE, class_2561.method_43473(), onPress, field_40754);
		this.iconTexture = iconTexture;
		this.method_47400(class_7919.method_47407(tooltipText));
	}

	@Override
	public void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
		// The active frame is used when either of the two state checks on this widget is true;
		// otherwise the plain frame is used.
		class_2960 frameTexture = this.method_25367() || this.method_49606() ? ACTIVE_FRAME_TEXTURE : FRAME_TEXTURE;
		context.method_25291(frameTexture, this.method_46426(), this.method_46427(), 0, 0.0F, 0.0F, FRAME_SIZE, FRAME_SIZE, FRAME_SIZE, FRAME_SIZE);
		// The icon sits 2 pixels from the left and 1 from the top, so a 16-pixel icon spans
		// offsets 2..17 horizontally and 1..16 vertically inside the 19-pixel frame.
		int iconX = this.method_46426() + 2;
		int iconY = this.method_46427() + 1;
		context.method_25291(this.iconTexture, iconX, iconY, 0, 0.0F, 0.0F, ICON_SIZE, ICON_SIZE, ICON_SIZE, ICON_SIZE);
	}
}
