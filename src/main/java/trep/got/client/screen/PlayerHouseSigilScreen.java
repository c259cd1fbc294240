/*
 * A screen where the player names a house and paints its sigil onto a template grid, then sends
 * both in one create request. Left clicks are tried in order against the tool buttons, the three
 * colour sliders, the confirm button and finally the preview, where paintAt maps the mouse onto
 * template pixels and writes colours into sigilColors. Each changed pixel sets previewDirty, and
 * the tick override rebuilds the preview texture only then, so many edits within one tick cost one
 * rebuild. Render recomputes menu and preview positions every frame and stores them, and the click
 * handlers hit-test against those stored values.
 */
package trep.got.client.screen;

import java.io.IOException;
import java.util.ArrayDeque;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1043;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;

import trep.got.character.CharacterSelectionOption;
import trep.got.client.character.CharacterSelectionClientState;
import trep.got.client.house.PlayerHouseClientState;
import trep.got.client.house.PlayerSigilTemplate;
import trep.got.house.PlayerHouseNameValidator;
import trep.got.network.PlayerHouseStatePayload;
import trep.got.network.RequestCreatePlayerHousePayload;
import trep.got.registry.GotCharacterOptions;

@Environment(EnvType.CLIENT)
public final class PlayerHouseSigilScreen extends class_437 {
	private static final class_2960 MENU_TEXTURE = class_2960.method_60655("agob", "textures/ui/dynamic_menu.png");
	private static final class_2960 TOOL_BUTTON = class_2960.method_60655("agob", "textures/ui/drawing/backing_button.png");
	private static final class_2960 TOOL_BUTTON_SELECTED = class_2960.method_60655("agob", "textures/ui/drawing/backing_button_selected.png");
	private static final class_2960 PAINT_ICON = class_2960.method_60655("agob", "textures/ui/drawing/paint.png");
	private static final class_2960 BRUSH_ICON = class_2960.method_60655("agob", "textures/ui/drawing/brush.png");
	private static final class_2960 FILL_ICON = class_2960.method_60655("agob", "textures/ui/drawing/fill.png");
	private static final class_2960 ERASER_ICON = class_2960.method_60655("agob", "textures/ui/drawing/eraser.png");
	private static final class_2960 CONFIRM_TEXTURE = class_2960.method_60655("agob", "textures/ui/dialogue_option.png");
	private static final class_2960 PREVIEW_TEXTURE_ID = class_2960.method_60655("agob", "textures/ui/generated/player_house_preview");

	private static final int MENU_WIDTH = 160;
	private static final int MENU_HEIGHT = 80;
	private static final int TOOL_BUTTON_SIZE = 20;
	private static final int TOOL_ICON_SIZE = 16;
	private static final int CONTROL_CLUSTER_SHIFT_X = -4;
	private static final int TEXT_VIEWPORT_LEFT = 6;
	private static final int TEXT_VIEWPORT_RIGHT = MENU_WIDTH - 5;
	private static final int KINGDOM_LABEL_Y = 6;
	private static final int TEXT_BASELINE_Y = 14;
	private static final int CONFIRM_WIDTH = 64;
	private static final int CONFIRM_HEIGHT = 16;
	private static final int SLIDER_LABEL_X = 99;
	private static final int SLIDER_BAR_X = 109;
	private static final int SLIDER_BAR_WIDTH = 40;
	private static final int SLIDER_BAR_HEIGHT = 6;
	private static final int SLIDER_KNOB_WIDTH = 3;
	private static final int RED_SLIDER_Y = 35;
	private static final int GREEN_SLIDER_Y = 47;
	private static final int BLUE_SLIDER_Y = 59;
	private static final int CONFIRM_OFFSET_X = 8;
	private static final int CONFIRM_OFFSET_Y = 8;

	/**
	 * Not used on this screen except to be sent unchanged in the create request.
	 */
	private final int targetEntityId;
	private final boolean completePledgeOnConfirm;
	private final int templateWidth;
	private final int templateHeight;
	/**
	 * One ARGB colour per drawable template pixel, addressed through
	 * PlayerSigilTemplate.drawableColorIndex; the eraser writes 0 here.
	 */
	private final int[] sigilColors;

	private Tool selectedTool = Tool.PAINT;
	private int red = 0x8F;
	private int green = 0x1D;
	private int blue = 0x21;
	private String houseName = "";
	private boolean drawing;
	/**
	 * -1 when no slider is held, otherwise 0, 1 or 2 for red, green or blue; it is set on press
	 * and cleared on left release, so dragging past the bar keeps adjusting the same channel.
	 */
	private int activeSlider = -1;
	private class_1043 previewTexture;
	/**
	 * Starts true so the first tick builds a texture even when no existing house was loaded.
	 */
	private boolean previewDirty = true;
	/**
	 * Menu and preview positions are written by render and read by the input handlers, so hit
	 * tests follow the last drawn frame.
	 */
	private int menuX;
	private int menuY;
	private int previewX;
	private int previewY;
	private int previewWidth;
	private int previewHeight;

	/**
	 * The template size is read once here, and sigilColors must be allocated before
	 * loadExistingHouseState copies saved colours into it.
	 */
	public PlayerHouseSigilScreen(int targetEntityId, boolean completePledgeOnConfirm) {
		super(class_2561.method_43470("Create House Sigil"));
		class_310 client = class_310.method_1551();
		this.targetEntityId = targetEntityId;
		this.completePledgeOnConfirm = completePledgeOnConfirm;
		this.templateWidth = PlayerSigilTemplate.width(client);
		this.templateHeight = PlayerSigilTemplate.height(client);
		this.sigilColors = new int[PlayerSigilTemplate.drawablePixelCount(client)];
		this.loadExistingHouseState();
	}

	/**
	 * Opens without completing a pledge on confirm.
	 */
	public static void open(int targetEntityId) {
		open(targetEntityId, false);
	}

	public static void open(int targetEntityId, boolean completePledgeOnConfirm) {
		class_310.method_1551().method_1507(new PlayerHouseSigilScreen(targetEntityId, completePledgeOnConfirm));
	}

	@Override
	public boolean method_25421() {
		return false;
	}

	@Override
	protected void method_57734(float delta) {
	}

	@Override
	public void method_25393() {
		super.method_25393();
		if (this.previewDirty) {
			this.rebuildPreviewTexture();
		}
	}

	@Override
	public void method_25419() {
		if (this.previewTexture != null) {
			this.previewTexture.close();
			this.previewTexture = null;
		}
		super.method_25419();
	}

	@Override
	public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
		super.method_25394(context, mouseX, mouseY, delta);

		// The menu is centred horizontally and sits 118 px above the vertical centre but never
		// above y 18; for example a height of 300 gives 32, while 240 gives 2 and is raised to 18.
		this.menuX = (this.field_22789 - MENU_WIDTH) / 2;
		this.menuY = Math.max(18, this.field_22790 / 2 - 118);
		this.layoutPreview();

		context.method_25290(MENU_TEXTURE, this.menuX, this.menuY, 0.0F, 0.0F, MENU_WIDTH, MENU_HEIGHT, MENU_WIDTH, MENU_HEIGHT);
		this.drawNameField(context);
		this.drawTools(context, mouseX, mouseY);
		this.drawColorPicker(context, mouseX, mouseY);
		this.drawConfirmButton(context, mouseX, mouseY);
		this.drawPreview(context);
	}

	@Override
	public boolean method_25400(char chr, int modifiers) {
		if (!Character.isLetter(chr) && chr != ' ') {
			return false;
		}
		if (this.houseName.length() >= 15) {
			return true;
		}
		String candidate = this.houseName + chr;
		String sanitized = PlayerHouseNameValidator.sanitize(candidate);
		if (sanitized.length() <= 15) {
			this.houseName = sanitized;
		}
		return true;
	}

	@Override
	public boolean method_25404(int keyCode, int scanCode, int modifiers) {
		if (keyCode == 259 && !this.houseName.isEmpty()) {
			this.houseName = this.houseName.substring(0, this.houseName.length() - 1).trim();
			return true;
		}
		if ((keyCode == 257 || keyCode == 335) && this.canConfirm()) {
			this.confirm();
			return true;
		}
		if (keyCode == 256) {
			this.method_25419();
			return true;
		}
		return super.method_25404(keyCode, scanCode, modifiers);
	}

	@Override
	public boolean method_25402(double mouseX, double mouseY, int button) {
		if (button != 0) {
			return super.method_25402(mouseX, mouseY, button);
		}
		if (this.handleToolClick(mouseX, mouseY)) {
			return true;
		}
		if (this.handleSliderClick(mouseX, mouseY)) {
			return true;
		}
		if (isWithin(mouseX, mouseY, this.confirmButtonX(), this.confirmButtonY(), CONFIRM_WIDTH, CONFIRM_HEIGHT) && this.canConfirm()) {
			this.confirm();
			return true;
		}
		if (this.paintAt(mouseX, mouseY)) {
			this.drawing = this.selectedTool != Tool.FILL;
			return true;
		}
		return super.method_25402(mouseX, mouseY, button);
	}

	@Override
	public boolean method_25406(double mouseX, double mouseY, int button) {
		if (button == 0) {
			this.drawing = false;
			this.activeSlider = -1;
		}
		return super.method_25406(mouseX, mouseY, button);
	}

	@Override
	public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
		// A held slider takes priority over painting while dragging.
		if (button == 0 && this.activeSlider >= 0) {
			this.updateSlider(this.activeSlider, mouseX);
			return true;
		}
		if (button == 0 && this.drawing) {
			return this.paintAt(mouseX, mouseY);
		}
		return super.method_25403(mouseX, mouseY, button, deltaX, deltaY);
	}

	private void drawNameField(class_332 context) {
		String kingdomLabel = this.resolveKingdomLabel();
		// The caret blinks on the player's tick counter, shown for 6 ticks and hidden for 6;
		// without a player it always shows, and with no client it never does.
		String caret = this.field_22787 != null && (this.field_22787.field_1724 == null || (this.field_22787.field_1724.field_6012 / 6) % 2 == 0)
			? "|"
			: "";
		String text = this.houseName.isEmpty() ? caret : this.houseName + caret;
		int viewportX = this.menuX + TEXT_VIEWPORT_LEFT;
		// The viewport spans 150 px (155 - 6 + 1); Math.max keeps text that is wider than that
		// pinned to the left edge instead of starting left of the viewport.
		int viewportWidth = TEXT_VIEWPORT_RIGHT - TEXT_VIEWPORT_LEFT + 1;

		int kingdomWidth = this.field_22793.method_1727(kingdomLabel);
		context.method_51433(this.field_22793, kingdomLabel, viewportX + Math.max(0, (viewportWidth - kingdomWidth) / 2), this.menuY + KINGDOM_LABEL_Y, 0xFF8A7A5A, false);

		int textWidth = this.field_22793.method_1727(text);
		int textX = viewportX + Math.max(0, (viewportWidth - textWidth) / 2);
		context.method_51439(this.field_22793, class_2561.method_43470(text), textX, this.menuY + TEXT_BASELINE_Y, 0xFFEEDFB2, false);
	}

	private void drawTools(class_332 context, int mouseX, int mouseY) {
		// Buttons are 20 px wide and 24 px apart, and this geometry must match handleToolClick or
		// clicks will miss the drawn buttons.
		int startX = this.menuX + 10 + CONTROL_CLUSTER_SHIFT_X;
		int y = this.menuY + 42;
		Tool[] tools = Tool.values();
		for (int index = 0; index < tools.length; index++) {
			int x = startX + index * 24;
			Tool tool = tools[index];
			boolean hovered = isWithin(mouseX, mouseY, x, y, TOOL_BUTTON_SIZE, TOOL_BUTTON_SIZE);
			context.method_25290(tool == this.selectedTool || hovered ? TOOL_BUTTON_SELECTED : TOOL_BUTTON, x, y, 0.0F, 0.0F, TOOL_BUTTON_SIZE, TOOL_BUTTON_SIZE, TOOL_BUTTON_SIZE, TOOL_BUTTON_SIZE);
			context.method_25290(tool.iconTexture(), x + 2, y + 2, 0.0F, 0.0F, TOOL_ICON_SIZE, TOOL_ICON_SIZE, TOOL_ICON_SIZE, TOOL_ICON_SIZE);
		}
	}

	private void drawColorPicker(class_332 context, int mouseX, int mouseY) {
		this.drawSlider(context, mouseX, mouseY, 0, this.red, RED_SLIDER_Y, 0xFFFF6B6B);
		this.drawSlider(context, mouseX, mouseY, 1, this.green, GREEN_SLIDER_Y, 0xFF6BD681);
		this.drawSlider(context, mouseX, mouseY, 2, this.blue, BLUE_SLIDER_Y, 0xFF6B8DFF);
		// The colour swatch sits just right of the bars and runs from the top of the red bar to 4
		// px below the top of the blue bar.
		context.method_25294(this.menuX + SLIDER_BAR_X + SLIDER_BAR_WIDTH + 1 + CONTROL_CLUSTER_SHIFT_X, this.menuY + RED_SLIDER_Y, this.menuX + SLIDER_BAR_X + SLIDER_BAR_WIDTH + 7 + CONTROL_CLUSTER_SHIFT_X, this.menuY + BLUE_SLIDER_Y + 4, this.currentColor());
	}

	private void drawSlider(class_332 context, int mouseX, int mouseY, int slider, int value, int y, int accentColor) {
		int labelY = this.menuY + y - 1;
		int barX = this.menuX + SLIDER_BAR_X + CONTROL_CLUSTER_SHIFT_X;
		int barY = this.menuY + y;
		context.method_25294(barX, barY, barX + SLIDER_BAR_WIDTH, barY + SLIDER_BAR_HEIGHT, 0xFF2D261F);
		// The fill is at least 1 px even at value 0, and the knob travels over 37 px (40 - 3). At
		// 128 the fill is round(20.08) = 20 and the knob offset is round(18.57) = 19; at 255 they
		// are 40 and 37.
		int fillWidth = Math.max(1, Math.round((value / 255.0F) * SLIDER_BAR_WIDTH));
		context.method_25294(barX, barY, barX + fillWidth, barY + SLIDER_BAR_HEIGHT, accentColor);
		int knobX = barX + Math.max(0, Math.min(SLIDER_BAR_WIDTH - SLIDER_KNOB_WIDTH, Math.round((value / 255.0F) * (SLIDER_BAR_WIDTH - SLIDER_KNOB_WIDTH))));
		context.method_25294(knobX, barY - 1, knobX + SLIDER_KNOB_WIDTH, barY + SLIDER_BAR_HEIGHT + 1, 0xFFF1E3BC);
		// The value is shown while hovered or dragged, using the same band 2 px above and below
		// the bar that handleSliderClick tests.
		if (isWithin(mouseX, mouseY, barX, barY - 2, SLIDER_BAR_WIDTH, SLIDER_BAR_HEIGHT + 4) || this.activeSlider == slider) {
			context.method_51433(this.field_22793, Integer.toString(value), barX + SLIDER_BAR_WIDTH - this.field_22793.method_1727(Integer.toString(value)), labelY - 1, 0xFFF1E3BC, false);
		}
	}

	private void drawConfirmButton(class_332 context, int mouseX, int mouseY) {
		int x = this.confirmButtonX();
		int y = this.confirmButtonY();
		boolean hovered = isWithin(mouseX, mouseY, x, y, CONFIRM_WIDTH, CONFIRM_HEIGHT);
		context.method_25290(CONFIRM_TEXTURE, x, y, 0.0F, 0.0F, CONFIRM_WIDTH, CONFIRM_HEIGHT, CONFIRM_WIDTH, CONFIRM_HEIGHT);
		// The label is greyed whenever the name is not valid, matching the checks in the click and
		// key handlers.
		int color = this.canConfirm() ? (hovered ? 0xFFF6E4A8 : 0xFFFFFFFF) : 0xFF7F7260;
		String label = "Confirm";
		context.method_51433(this.field_22793, label, x + (CONFIRM_WIDTH - this.field_22793.method_1727(label)) / 2, y + 4, color, false);
	}

	private void drawPreview(class_332 context) {
		if (this.previewTexture == null) {
			return;
		}
		// The whole template image is stretched to the computed preview size.
		context.method_25293(PREVIEW_TEXTURE_ID, this.previewX, this.previewY, this.previewWidth, this.previewHeight, 0.0F, 0.0F, this.templateWidth, this.templateHeight, this.templateWidth, this.templateHeight);
	}

	private void layoutPreview() {
		// Scale is limited by 46% of the screen width and by the vertical space below the menu,
		// then clamped to 2–4.5. For a 64 px wide template on a 400 px screen, 184 / 64 = 2.875;
		// with 150 px of height the limit is 2.34, giving a 150 px preview.
		int availableTop = this.menuY + MENU_HEIGHT + 12;
		int availableBottom = this.field_22790 - 22;
		// maxHeight is never less than the template height, so very short screens still get a
		// full-size preview that may overflow.
		int maxHeight = Math.max(this.templateHeight, availableBottom - availableTop);
		float scale = Math.min((this.field_22789 * 0.46F) / this.templateWidth, (float)maxHeight / this.templateHeight);
		scale = Math.max(2.0F, Math.min(scale, 4.5F));
		this.previewWidth = Math.max(this.templateWidth, Math.round(this.templateWidth * scale));
		this.previewHeight = Math.max(this.templateHeight, Math.round(this.templateHeight * scale));
		this.previewX = (this.field_22789 - this.previewWidth) / 2;
		this.previewY = availableTop + Math.max(0, (maxHeight - this.previewHeight) / 2);
	}

	private boolean handleToolClick(double mouseX, double mouseY) {
		int startX = this.menuX + 10 + CONTROL_CLUSTER_SHIFT_X;
		int y = this.menuY + 42;
		Tool[] tools = Tool.values();
		for (int index = 0; index < tools.length; index++) {
			int x = startX + index * 24;
			if (isWithin(mouseX, mouseY, x, y, TOOL_BUTTON_SIZE, TOOL_BUTTON_SIZE)) {
				this.selectedTool = tools[index];
				return true;
			}
		}
		return false;
	}

	private boolean handleSliderClick(double mouseX, double mouseY) {
		int[] sliderYs = {RED_SLIDER_Y, GREEN_SLIDER_Y, BLUE_SLIDER_Y};
		for (int slider = 0; slider < sliderYs.length; slider++) {
			int barX = this.menuX + SLIDER_BAR_X + CONTROL_CLUSTER_SHIFT_X;
			int barY = this.menuY + sliderYs[slider];
			// The hit box is 4 px taller than the bar, and a press both grabs the slider and
			// applies the value at once.
			if (isWithin(mouseX, mouseY, barX, barY - 2, SLIDER_BAR_WIDTH, SLIDER_BAR_HEIGHT + 4)) {
				this.activeSlider = slider;
				this.updateSlider(slider, mouseX);
				return true;
			}
		}
		return false;
	}

	private boolean paintAt(double mouseX, double mouseY) {
		int pixelX = toPixelCoordinate(mouseX, this.previewX, this.previewWidth, this.templateWidth);
		int pixelY = toPixelCoordinate(mouseY, this.previewY, this.previewHeight, this.templateHeight);
		// A miss returns false so the click can reach the parent; a hit returns true even when the
		// pixel is not drawable, since paintPixel ignores those.
		if (pixelX < 0 || pixelY < 0) {
			return false;
		}
		int color = this.currentColor();
		switch (this.selectedTool) {
			case PAINT -> this.paintPixel(pixelX, pixelY, color);
			case BRUSH -> this.applyBrush(pixelX, pixelY, color);
			case FILL -> this.floodFill(pixelX, pixelY, color);
			case ERASER -> this.applyBrush(pixelX, pixelY, 0);
			default -> {
			}
		}
		return true;
	}

	private void paintPixel(int pixelX, int pixelY, int color) {
		int index = PlayerSigilTemplate.drawableColorIndex(class_310.method_1551(), pixelX, pixelY);
		// A negative or out-of-range index means the pixel is not drawable; an unchanged colour
		// does not mark the preview dirty.
		if (index < 0 || index >= this.sigilColors.length || this.sigilColors[index] == color) {
			return;
		}
		this.sigilColors[index] = color;
		this.previewDirty = true;
	}

	private void applyBrush(int centerX, int centerY, int color) {
		// Every offset from -1 to 1 has a squared distance of at most 2, so the brush covers the
		// full 3x3 block around the centre.
		for (int offsetY = -1; offsetY <= 1; offsetY++) {
			for (int offsetX = -1; offsetX <= 1; offsetX++) {
				if (offsetX * offsetX + offsetY * offsetY > 2) {
					continue;
				}
				this.paintPixel(centerX + offsetX, centerY + offsetY, color);
			}
		}
	}

	/**
	 * A breadth-first fill over the four direct neighbours that replaces every connected pixel of
	 * the start colour. It stops at non-drawable pixels, whose index is negative, and at other
	 * colours, and visited keeps a pixel from being processed twice.
	 */
	private void floodFill(int startX, int startY, int replacementColor) {
		int startIndex = PlayerSigilTemplate.drawableColorIndex(class_310.method_1551(), startX, startY);
		if (startIndex < 0 || startIndex >= this.sigilColors.length) {
			return;
		}
		int targetColor = this.sigilColors[startIndex];
		// Filling with the colour already there would change nothing, so it returns without
		// marking the preview dirty.
		if (targetColor == replacementColor) {
			return;
		}
		boolean[] visited = new boolean[this.sigilColors.length];
		ArrayDeque<int[]> queue = new ArrayDeque<>();
		queue.add(new int[]{startX, startY});
		while (!queue.isEmpty()) {
			int[] point = queue.removeFirst();
			int pixelX = point[0];
			int pixelY = point[1];
			int colorIndex = PlayerSigilTemplate.drawableColorIndex(class_310.method_1551(), pixelX, pixelY);
			if (colorIndex < 0 || visited[colorIndex] || this.sigilColors[colorIndex] != targetColor) {
				continue;
			}
			visited[colorIndex] = true;
			this.sigilColors[colorIndex] = replacementColor;
			queue.add(new int[]{pixelX + 1, pixelY});
			queue.add(new int[]{pixelX - 1, pixelY});
			queue.add(new int[]{pixelX, pixelY + 1});
			queue.add(new int[]{pixelX, pixelY - 1});
		}
		this.previewDirty = true;
	}

	private void rebuildPreviewTexture() {
		// Without a client, previewDirty stays true and the next tick tries again.
		if (this.field_22787 == null) {
			return;
		}
		try {
			if (this.previewTexture != null) {
				this.previewTexture.close();
			}
			this.previewTexture = new class_1043(PlayerSigilTemplate.createImage(this.field_22787, this.sigilColors));
			// The texture is registered under the fixed id that drawPreview draws from, after the
			// previous one is closed so it is not leaked.
			this.field_22787.method_1531().method_4616(PREVIEW_TEXTURE_ID, this.previewTexture);
			this.previewDirty = false;
		} catch (IOException exception) {
			// A failure to build the image is rethrown unchecked rather than leaving a stale
			// preview.
			throw new IllegalStateException("Failed to rebuild player house preview", exception);
		}
	}

	private boolean canConfirm() {
		return PlayerHouseNameValidator.isValid(this.houseName);
	}

	private void confirm() {
		// The current colour array is sent as it is, then the screen closes through the path that
		// releases the preview texture.
		ClientPlayNetworking.send(new RequestCreatePlayerHousePayload(this.targetEntityId, this.houseName, this.sigilColors, this.completePledgeOnConfirm));
		this.method_25419();
	}

	private void updateSlider(int slider, double mouseX) {
		int barX = this.menuX + SLIDER_BAR_X + CONTROL_CLUSTER_SHIFT_X;
		// The position over the 40 px bar maps linearly to 0–255: a point 20 px in gives 0.5 * 255
		// = 127.5, which rounds to 128, and dragging past either end clamps to 0 or 255.
		float ratio = (float) ((mouseX - barX) / SLIDER_BAR_WIDTH);
		int value = Math.max(0, Math.min(255, Math.round(ratio * 255.0F)));
		switch (slider) {
			case 0 -> this.red = value;
			case 1 -> this.green = value;
			case 2 -> this.blue = value;
			default -> {
			}
		}
	}

	private int currentColor() {
		// Alpha is forced to 0xFF, so every painted colour is opaque and never equals the eraser's
		// 0.
		return 0xFF000000 | this.red << 16 | this.green << 8 | this.blue;
	}

	private int confirmButtonX() {
		// The button goes 8 px right of the menu, pulled left when needed so it stays 8 px inside
		// the right edge of the screen.
		return Math.min(this.field_22789 - CONFIRM_WIDTH - CONFIRM_OFFSET_X, this.menuX + MENU_WIDTH + CONFIRM_OFFSET_X);
	}

	private int confirmButtonY() {
		// Its top is at menuY + 72 (80 - 16 + 8), raised when needed so it stays 8 px above the
		// bottom of the screen.
		return Math.min(this.field_22790 - CONFIRM_HEIGHT - CONFIRM_OFFSET_Y, this.menuY + MENU_HEIGHT - CONFIRM_HEIGHT + CONFIRM_OFFSET_Y);
	}

	private String resolveKingdomLabel() {
		class_2960 kingdomId = class_2960.method_12829(CharacterSelectionClientState.getSelectedKingdomId());
		CharacterSelectionOption option = kingdomId == null ? null : GotCharacterOptions.getByKingdomId(kingdomId);
		// Falls back to "House" when the selected kingdom id does not parse or no option matches
		// it.
		return option == null ? "House" : option.displayName();
	}

	private void loadExistingHouseState() {
		// The screen's own client field is not set yet while the constructor runs
		class_310 client = class_310.method_1551();
		// The local player's own house is looked up first, then the house for the selected option
		// id.
		PlayerHouseStatePayload.Entry existingHouse = client != null && client.field_1724 != null
			? PlayerHouseClientState.getByOwnerUuid(client.field_1724.method_5845())
			: null;
		if (existingHouse == null) {
			existingHouse = PlayerHouseClientState.getByHouseId(CharacterSelectionClientState.getSelectedOptionId());
		}
		if (existingHouse == null) {
			return;
		}

		this.houseName = PlayerHouseNameValidator.sanitize(existingHouse.displayName());
		int[] existingColors = existingHouse.sigilColors();
		// Only the overlap is copied, so a saved array of a different length never overruns;
		// pixels beyond it keep 0.
		System.arraycopy(existingColors, 0, this.sigilColors, 0, Math.min(existingColors.length, this.sigilColors.length));
		this.previewDirty = true;
	}

	/**
	 * Returns -1 outside the drawn area, otherwise the proportional texel. With drawSize 150 and
	 * textureSize 64, an offset of 149.9 gives 63.96, which truncates to 63; the min guards
	 * against rounding past the last texel.
	 */
	private static int toPixelCoordinate(double mouse, int origin, int drawSize, int textureSize) {
		if (mouse < origin || mouse >= origin + drawSize) {
			return -1;
		}
		return Math.min(textureSize - 1, (int) (((mouse - origin) * textureSize) / drawSize));
	}

	/**
	 * Half-open bounds, so the right and bottom edges belong to whatever lies beyond.
	 */
	private static boolean isWithin(double mouseX, double mouseY, int x, int y, int width, int height) {
		return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
	}

	@Environment(EnvType.CLIENT)
	private enum Tool {
		PAINT(PAINT_ICON),
		BRUSH(BRUSH_ICON),
		FILL(FILL_ICON),
		ERASER(ERASER_ICON);

		private final class_2960 iconTexture;

		Tool(class_2960 iconTexture) {
			this.iconTexture = iconTexture;
		}

		private class_2960 iconTexture() {
			return this.iconTexture;
		}
	}
}
