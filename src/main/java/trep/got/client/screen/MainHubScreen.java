/*
 * Shows a centred row of four icon buttons, each with a translated title above it, and a fifth
 * tailor button centred below the row. Clicking an icon runs its action, which opens another
 * screen or sends the server a tailor request. Rendering and click handling compute the same
 * layout separately, so the two must change together. Icon suppliers are called on every frame, so
 * the house icon follows the current house state.
 */
package trep.got.client.screen;

import java.util.List;
import java.util.function.Supplier;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;

import trep.got.client.character.CharacterSelectionClientState;
import trep.got.client.house.PlayerHouseClientState;
import trep.got.client.house.PlayerHouseRenderHelper;
import trep.got.client.registry.GotKeyBindings;
import trep.got.client.util.ClientTextureHelper;
import trep.got.network.PlayerHouseStatePayload;
import trep.got.network.RequestTailorScreenPayload;

@Environment(value = EnvType.CLIENT)
public final class MainHubScreen extends class_437 {
	private static final int ICON_SIZE = 32;
	private static final int ICON_GAP = 54;
	private static final int TITLE_GAP = 14;
	private static final int HOVER_TEXT_COLOR = 0xFFF2E6A8;
	private static final int TEXT_COLOR = -1;
	private static final class_2960 BLANK_SIGIL =
			class_2960.method_60655("agob", "textures/ui/sigil/sigil_blank.png");
	/**
	 * Kept out of OPTIONS so it is laid out alone below the row.
	 */
	private static final Option TAILOR_OPTION = new Option(
			"screen.agob.main_hub.tailor",
			() -> class_2960.method_60655("agob", "textures/ui/main/main_tailor.png"),
            () -> ClientPlayNetworking.send(new RequestTailorScreenPayload())
	);
	/**
	 * List order is left-to-right order on screen, and each added entry widens the row by 86.
	 */
	private static final List<Option> OPTIONS = List.of(
			new Option(
					"screen.agob.main_hub.map",
					() -> class_2960.method_60655("agob", "textures/ui/main/main_map.png"),
					WorldMapScreen::open
			),
			new Option(
					"screen.agob.main_hub.kingdom",
					() -> class_2960.method_60655("agob", "textures/ui/main/main_kingdom.png"),
					KingdomScreen::open
			),
			new Option(
					"screen.agob.main_hub.journal",
					() -> class_2960.method_60655("agob", "textures/ui/main/main_journal.png"),
					JournalScreen::open
			),
			new Option(
					"screen.agob.main_hub.house",
					MainHubScreen::playerHouseIcon,
					HouseScreen::open
			)
	);

	public MainHubScreen() {
		super(class_2561.method_43471("screen.agob.main_hub"));
	}

	public static void open() {
		class_310.method_1551().method_1507(new MainHubScreen());
	}

	@Override
	public boolean method_25421() {
		return false;
	}

	@Override
	protected void method_57734(float tickDelta) {
	}

	/**
	 * With four options the row is 4 × 32 + 3 × 54 = 290 wide, so a 480-wide screen places icons
	 * at x 95, 181, 267 and 353. The tailor icon sits half an icon below the row, at iconY + 48.
	 */
	@Override
	public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
		super.method_25420(context, mouseX, mouseY, delta);
		int totalWidth = OPTIONS.size() * ICON_SIZE + (OPTIONS.size() - 1) * ICON_GAP;
		int startX = (this.field_22789 - totalWidth) / 2;
		int iconY = this.field_22790 / 2 - ICON_SIZE / 2;

		for (int index = 0; index < OPTIONS.size(); index++) {
			Option option = OPTIONS.get(index);
			int iconX = startX + index * (ICON_SIZE + ICON_GAP);
			this.renderOption(context, option, iconX, iconY, mouseX, mouseY);
		}
		this.renderOption(context, TAILOR_OPTION, (this.field_22789 - ICON_SIZE) / 2, iconY + ICON_SIZE + ICON_SIZE / 2, mouseX, mouseY);
	}

	/**
	 * Only button 0 is handled; the first icon whose bounds contain the point runs its action and
	 * consumes the click.
	 */
	@Override
	public boolean method_25402(double mouseX, double mouseY, int button) {
		if (button != 0) {
			return super.method_25402(mouseX, mouseY, button);
		}
		int totalWidth = OPTIONS.size() * ICON_SIZE + (OPTIONS.size() - 1) * ICON_GAP;
		int startX = (this.field_22789 - totalWidth) / 2;
		int iconY = this.field_22790 / 2 - ICON_SIZE / 2;

		for (int index = 0; index < OPTIONS.size(); index++) {
			Option option = OPTIONS.get(index);
			int iconX = startX + index * (ICON_SIZE + ICON_GAP);
			if (this.isPointWithinIcon(iconX, iconY, mouseX, mouseY)) {
				option.action().run();
				return true;
			}
		}

		int tailorX = (this.field_22789 - ICON_SIZE) / 2;
		int tailorY = iconY + ICON_SIZE + ICON_SIZE / 2;
		if (this.isPointWithinIcon(tailorX, tailorY, mouseX, mouseY)) {
			TAILOR_OPTION.action().run();
			return true;
		}
		return super.method_25402(mouseX, mouseY, button);
	}

	/**
	 * The main-menu binding closes the hub instead of falling through to default key handling.
	 */
	@Override
	public boolean method_25404(int keyCode, int scanCode, int modifiers) {
		if (GotKeyBindings.MAIN_MENU.method_1417(keyCode, scanCode)) {
			method_25419();
			return true;
		}
		return super.method_25404(keyCode, scanCode, modifiers);
	}

	/**
	 * The title is centred on the icon and raised by the font height plus 14, and it switches to
	 * the hover colour while the cursor is over the icon.
	 */
	private void renderOption(class_332 context, Option option, int iconX, int iconY, int mouseX, int mouseY) {
		boolean hovered = this.isPointWithinIcon(iconX, iconY, mouseX, mouseY);
		class_2561 title = class_2561.method_43471(option.translationKey());
		int titleWidth = this.field_22793.method_27525(title);
		int titleX = iconX + ICON_SIZE / 2 - titleWidth / 2;
		int titleY = iconY - this.field_22793.field_2000 - TITLE_GAP;
		context.method_27535(this.field_22793, title, titleX, titleY, hovered ? HOVER_TEXT_COLOR : TEXT_COLOR);

		drawFittedTexture(context, option.icon().get(), iconX, iconY, ICON_SIZE, ICON_SIZE);
	}

	/**
	 * Bounds are half-open, so a point on the right or bottom edge belongs to no icon.
	 */
	private boolean isPointWithinIcon(int iconX, int iconY, double mouseX, double mouseY) {
		return mouseX >= iconX && mouseX < iconX + ICON_SIZE
				&& mouseY >= iconY && mouseY < iconY + ICON_SIZE;
	}

	/**
	 * Prefers the texture for the local player's own house, looked up by UUID. Otherwise it uses
	 * the selected character option and kingdom, and finally the blank sigil when neither
	 * resolves.
	 */
	private static class_2960 playerHouseIcon() {
		class_310 client = class_310.method_1551();
		if (client.field_1724 != null) {
			PlayerHouseStatePayload.Entry customHouse = PlayerHouseClientState.getByOwnerUuid(client.field_1724.method_5845());
			if (customHouse != null) {
				class_2960 customTexture = PlayerHouseRenderHelper.resolveTexture(customHouse.houseId(), customHouse.kingdomId());
				if (customTexture != null) {
					return customTexture;
				}
			}
		}
		class_2960 texture = PlayerHouseRenderHelper.resolveTexture(
				CharacterSelectionClientState.getSelectedOptionId(),
				CharacterSelectionClientState.getSelectedKingdomId()
		);
		return texture == null ? BLANK_SIGIL : texture;
	}

	/**
	 * Scales the texture's real size evenly to fit the box and centres it. For example, a 64x32
	 * texture in a 32 box scales by 0.5 to 32x16 and is drawn 8 down; the minimum of 1 keeps very
	 * thin images visible.
	 */
	private static void drawFittedTexture(class_332 context, class_2960 texture, int x, int y, int boxWidth, int boxHeight) {
		ClientTextureHelper.TextureSize size = ClientTextureHelper.resolveTextureSize(class_310.method_1551(), texture);
		float scale = Math.min((float) boxWidth / size.width(), (float) boxHeight / size.height());
		int drawWidth = Math.max(1, Math.round(size.width() * scale));
		int drawHeight = Math.max(1, Math.round(size.height() * scale));
		int drawX = x + (boxWidth - drawWidth) / 2;
		int drawY = y + (boxHeight - drawHeight) / 2;
		context.method_25293(
				texture,
				drawX, drawY,
				drawWidth, drawHeight,
				0.0F, 0.0F,
				size.width(), size.height(),
				size.width(), size.height()
		);
	}

	/**
	 * icon is a supplier so its texture is resolved at draw time.
	 */
	@Environment(value = EnvType.CLIENT)
	private record Option(String translationKey, Supplier<class_2960> icon, Runnable action) {
	}
}
