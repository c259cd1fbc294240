/*
 * Draws a settler list panel and turns clicks on it into selection or removal results. render lays
 * out a header, then one row per entry. The row whose id matches the selected id is expanded to
 * show a remove icon. handleClick repeats the same row arithmetic, so hit areas line up with drawn
 * rows only while both use the same constants. The caller keeps the selected id, passes it to both
 * methods, and acts on the string that handleClick returns. Long names scroll inside a fixed
 * viewport while their row is hovered.
 */
package trep.got.client.gui;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

import trep.got.client.util.ClientTextureHelper;
import trep.got.network.OpenCastleScreenPayload;

@Environment(EnvType.CLIENT)
public final class SettlerMenuPanelRenderer {
	public static final class_2960 PANEL_TEXTURE = class_2960.method_60655("agob", "textures/ui/character_party.png");
	public static final class_2960 REMOVE_ICON_TEXTURE = class_2960.method_60655("agob", "textures/ui/icon_minus.png");
	public static final int PANEL_TEXTURE_SIZE = 256;
	public static final int PANEL_WIDTH = 144;
	public static final int PANEL_HEIGHT = 144;
	public static final int PANEL_GAP = 4;
	private static final int CONTENT_X = 8;
	private static final int CONTENT_Y = 8;
	private static final int CONTENT_WIDTH = 128;
	private static final int HEADER_HEIGHT = 12;
	private static final int ENTRY_HEIGHT = 14;
	private static final int ENTRY_EXPANDED_HEIGHT = 31;
	private static final int ENTRY_GAP = 3;
	private static final int ICON_SIZE = 16;
	private static final int ENTRY_BORDER = 0xFF8B7755;
	private static final int ENTRY_FILL = 0x3316130D;
	private static final int ENTRY_HOVER = 0x448FC7FF;
	private static final int ENTRY_SELECTED = 0x553A2A16;
	private static final int TEXT_Y = 4;
	private static final int TOOL_X = 4;
	private static final int HOUSE_X = 18;
	private static final int NAME_X = 31;
	private static final int NAME_VIEWPORT_WIDTH = 74;
	private static final int REMOVE_ICON_X = 108;
	private static final int ACTION_ICON_Y_OFFSET = 11;

	private SettlerMenuPanelRenderer() {
	}

	public static void render(class_332 context, int x, int y, int mouseX, int mouseY, List<OpenCastleScreenPayload.SettlerEntry> entries, String selectedSettlerId, int settlerCount, int capacity) {
		context.method_25291(PANEL_TEXTURE, x, y, 0, 0.0F, 0.0F, PANEL_WIDTH, PANEL_HEIGHT, PANEL_TEXTURE_SIZE, PANEL_TEXTURE_SIZE);
		class_327 textRenderer = class_310.method_1551().field_1772;
		// The header shows the counts exactly as passed in, for example "Settlers 3/8:"; nothing
		// here checks that the first number does not exceed the second.
		context.method_27535(textRenderer, class_2561.method_43470("Settlers " + settlerCount + "/" + capacity + ":"), x + CONTENT_X, y + CONTENT_Y, 0xFFFFFFFF);
		int entryX = x + CONTENT_X;
		int entryY = y + CONTENT_Y + HEADER_HEIGHT;
		for (OpenCastleScreenPayload.SettlerEntry entry : entries) {
			// Only an entry whose id equals the selected id is expanded; the selected id may be ""
			// after a collapse.
			boolean expanded = entry.settlerId().equals(selectedSettlerId);
			int entryHeight = expanded ? ENTRY_EXPANDED_HEIGHT : ENTRY_HEIGHT;
			boolean hovered = isWithin(mouseX, mouseY, entryX, entryY, CONTENT_WIDTH, entryHeight);
			drawEntry(context, textRenderer, entry, entryX, entryY, expanded, hovered, mouseX, mouseY);
			entryY += entryHeight + ENTRY_GAP;
			// Drawing stops once the next row would start below y+136. Collapsed rows advance 17
			// pixels from y+20 (20, 37, ..., 122), so after the seventh row entryY reaches 139 and
			// the loop ends.
			if (entryY > y + PANEL_HEIGHT - 8) {
				break;
			}
		}
	}

	// Returns "remove:<id>" for the remove icon, the settler id to select, "" to collapse, or null if nothing was hit.
	public static String handleClick(int panelX, int panelY, double mouseX, double mouseY, List<OpenCastleScreenPayload.SettlerEntry> entries, String selectedSettlerId) {
		// Row positions here must follow the same order and heights as render, or clicks would
		// land on a row other than the one drawn there.
		int entryX = panelX + CONTENT_X;
		int entryY = panelY + CONTENT_Y + HEADER_HEIGHT;
		for (OpenCastleScreenPayload.SettlerEntry entry : entries) {
			boolean expanded = entry.settlerId().equals(selectedSettlerId);
			int entryHeight = expanded ? ENTRY_EXPANDED_HEIGHT : ENTRY_HEIGHT;
			if (isWithin(mouseX, mouseY, entryX, entryY, CONTENT_WIDTH, entryHeight)) {
				// The remove icon is tested only on the expanded row. It covers offsets 108..123
				// across and 11..26 down, which fits inside the 31-pixel expanded height.
				if (expanded && isWithin(mouseX, mouseY, entryX + REMOVE_ICON_X, entryY + ACTION_ICON_Y_OFFSET, ICON_SIZE, ICON_SIZE)) {
					return "remove:" + entry.settlerId();
				}
				// Clicking the expanded row returns "" to collapse it, and clicking any other row
				// returns its id to select it.
				return expanded ? "" : entry.settlerId();
			}
			entryY += entryHeight + ENTRY_GAP;
		}
		return null;
	}

	public static boolean isWithinPanel(int panelX, int panelY, double mouseX, double mouseY) {
		return isWithin(mouseX, mouseY, panelX, panelY, PANEL_WIDTH, PANEL_HEIGHT);
	}

	private static void drawEntry(class_332 context, class_327 textRenderer, OpenCastleScreenPayload.SettlerEntry entry, int x, int y, boolean expanded, boolean hovered, int mouseX, int mouseY) {
		int height = expanded ? ENTRY_EXPANDED_HEIGHT : ENTRY_HEIGHT;
		// The fill, the border and then a hover overlay inset by 1 pixel are drawn in that order,
		// so the overlay tints the fill without covering the border.
		context.method_25294(x, y, x + CONTENT_WIDTH, y + height, expanded ? ENTRY_SELECTED : ENTRY_FILL);
		context.method_49601(x, y, CONTENT_WIDTH, height, ENTRY_BORDER);
		if (hovered) {
			context.method_25294(x + 1, y + 1, x + CONTENT_WIDTH - 1, y + height - 1, ENTRY_HOVER);
		}

		// The tool item is drawn at scale 0.5625, which makes a 16-pixel item 9 pixels, the same
		// size as the 9x9 house icon beside it.
		drawItem(context, entry.toolStack(), x + TOOL_X, y + 2);
		drawTexture(context, class_2960.method_60654(entry.houseTextureId()), x + HOUSE_X, y + 2, 9, 9);
		drawScrollingName(context, textRenderer, entry.displayName(), x + NAME_X, y + TEXT_Y, hovered);
		if (!expanded) {
			return;
		}

		int iconY = y + ACTION_ICON_Y_OFFSET;
		context.method_25291(REMOVE_ICON_TEXTURE, x + REMOVE_ICON_X, iconY, 0, 0.0F, 0.0F, ICON_SIZE, ICON_SIZE, ICON_SIZE, ICON_SIZE);
		// The tooltip appears only while the pointer is over the remove icon, not over the whole
		// row.
		if (isWithin(mouseX, mouseY, x + REMOVE_ICON_X, iconY, ICON_SIZE, ICON_SIZE)) {
			context.method_51438(textRenderer, class_2561.method_43470("Remove Settler"), mouseX, mouseY);
		}
	}

	private static void drawScrollingName(class_332 context, class_327 textRenderer, String name, int x, int y, boolean hovered) {
		int textWidth = textRenderer.method_1727(name);
		// A name that fits the 74-pixel viewport is drawn once and never scrolls.
		if (textWidth <= NAME_VIEWPORT_WIDTH) {
			context.method_27535(textRenderer, class_2561.method_43470(name), x, y, 0xFFFFFF);
			return;
		}

		// The region set here and released after the draw bounds the name to the viewport, with a
		// height of the font's height plus 2.
		context.method_44379(x, y, x + NAME_VIEWPORT_WIDTH, y + textRenderer.field_2000 + 2);
		int overflow = textWidth - NAME_VIEWPORT_WIDTH;
		int offset = 0;
		if (hovered) {
			// The offset steps 1 pixel every 40 ms over a cycle of overflow+20 steps. It holds at
			// 0 for the first 11 steps and at overflow for the last 10, then jumps back to 0; with
			// an overflow of 30, one cycle lasts 2000 ms.
			offset = Math.max(0, Math.min(overflow, (int) ((System.currentTimeMillis() / 40L) % (overflow + 20)) - 10));
		}
		context.method_27535(textRenderer, class_2561.method_43470(name), x - offset, y, 0xFFFFFF);
		context.method_44380();
	}

	private static void drawTexture(class_332 context, class_2960 texture, int x, int y, int width, int height) {
		// Only paths containing "/sigil/" have their real size looked up; every other texture is
		// assumed to be 16x16.
		ClientTextureHelper.TextureSize size = texture.method_12832().contains("/sigil/")
				? ClientTextureHelper.resolveTextureSize(class_310.method_1551(), texture)
				: new ClientTextureHelper.TextureSize(16, 16);
		// One scale factor fits the whole image into the box, and the leftover space is centered.
		// A 32x16 image in a 9x9 box gives scale 0.28125, a drawn size of 9x4.5, offsetX 0 and
		// offsetY round(2.25)=2.
		float scale = Math.min((float) width / size.width(), (float) height / size.height());
		int offsetX = Math.max(0, Math.round((width - (size.width() * scale)) / 2.0F));
		int offsetY = Math.max(0, Math.round((height - (size.height() * scale)) / 2.0F));
		// The paired calls on method_51448() bracket the translate and scale, so these transforms
		// apply only to this draw.
		context.method_51448().method_22903();
		context.method_51448().method_46416(x + offsetX, y + offsetY, 0.0F);
		context.method_51448().method_22905(scale, scale, 1.0F);
		context.method_25291(texture, 0, 0, 0, 0.0F, 0.0F, size.width(), size.height(), size.width(), size.height());
		context.method_51448().method_22909();
	}

	private static void drawItem(class_332 context, class_1799 stack, int x, int y) {
		// A null or empty stack draws nothing.
		if (stack == null || stack.method_7960()) {
			return;
		}
		context.method_51448().method_22903();
		context.method_51448().method_46416(x, y, 0.0F);
		context.method_51448().method_22905(0.5625F, 0.5625F, 1.0F);
		context.method_51427(stack, 0, 0);
		context.method_51448().method_22909();
	}

	private static boolean isWithin(double mouseX, double mouseY, int x, int y, int width, int height) {
		// Bounds are half-open, so a point exactly at x+width or y+height is outside the area.
		return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
	}
}
