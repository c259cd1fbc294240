/*
 * Draws the 144x144 character panel background, then stacks every registered section from top to
 * bottom in a 128-pixel-wide column. The column starts 8 pixels in from the panel's top-left
 * corner. One render state is built per call and shared by all sections. Each section reports its
 * own height, and that height sets where the next section starts.
 */
package trep.got.client.gui;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

import trep.got.client.gui.character.CharacterMenuRenderState;
import trep.got.client.gui.character.CharacterMenuSection;
import trep.got.client.gui.character.CharacterMenuSectionRegistry;

@Environment(EnvType.CLIENT)
public final class CharacterMenuPanelRenderer {
	public static final class_2960 PANEL_TEXTURE = class_2960.method_60655("agob", "textures/ui/character_skills.png");
	public static final int PANEL_TEXTURE_SIZE = 256;
	public static final int PANEL_U = 0;
	public static final int PANEL_V = 0;
	public static final int PANEL_WIDTH = 144;
	public static final int PANEL_HEIGHT = 144;
	public static final int PANEL_GAP = 4;
	private static final int CONTENT_X = 8;
	private static final int CONTENT_Y = 8;
	private static final int CONTENT_WIDTH = 128;
	private static final int SECTION_GAP = 0;

	private CharacterMenuPanelRenderer() {
	}

	public static void render(class_332 context, int x, int y, int mouseX, int mouseY) {
		context.method_25291(PANEL_TEXTURE, x, y, 0, PANEL_U, PANEL_V, PANEL_WIDTH, PANEL_HEIGHT, PANEL_TEXTURE_SIZE, PANEL_TEXTURE_SIZE);
		class_310 client = class_310.method_1551();
		class_327 textRenderer = client.field_1772;
		// The state is created once per frame, before the loop, so every section reads the same
		// snapshot.
		CharacterMenuRenderState state = CharacterMenuRenderState.create(client);
		int sectionX = x + CONTENT_X;
		int sectionY = y + CONTENT_Y;
		for (int index = 0; index < CharacterMenuSectionRegistry.getSections().size(); index++) {
			CharacterMenuSection section = CharacterMenuSectionRegistry.getSections().get(index);
			// The height is measured before rendering, and sectionY advances by it afterwards;
			// with y=10 and heights 20 and 30, the sections start at 18 and 38, and sectionY ends
			// at 68.
			int sectionHeight = section.getHeight(textRenderer, state, CONTENT_WIDTH);
			section.render(context, textRenderer, state, sectionX, sectionY, CONTENT_WIDTH, mouseX, mouseY);
			sectionY += sectionHeight;
			// The gap is added only between sections, never after the last one; with SECTION_GAP
			// at 0 the sections touch.
			if (index < CharacterMenuSectionRegistry.getSections().size() - 1) {
				sectionY += SECTION_GAP;
			}
		}
	}
}
