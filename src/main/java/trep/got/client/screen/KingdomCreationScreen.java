package trep.got.client.screen;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;

import org.jetbrains.annotations.Nullable;

import trep.got.house.PlayerHouseNameValidator;
import trep.got.kingdom.Kingdom;
import trep.got.network.OpenCastleScreenPayload;
import trep.got.network.RequestCreateKingdomPayload;
import trep.got.registry.GotKingdoms;

/**
 * Client-only form for founding a kingdom: a name, typed like a house name (1-15 letters and
 * spaces), and the parent kingdom whose religion and culture the new one takes. From a castle the
 * parent is the castle's kingdom; from the /kingdom create command (no castle, blank castle id)
 * it is picked with the arrows. Confirm sends the request to the server.
 */
@Environment(EnvType.CLIENT)
public final class KingdomCreationScreen extends class_437 {
	private static final class_2960 MENU_TEXTURE = class_2960.method_60655("agob", "textures/ui/dynamic_menu.png");
	private static final class_2960 CONFIRM_TEXTURE = class_2960.method_60655("agob", "textures/ui/dialogue_option.png");

	private static final int MENU_WIDTH = 160;
	private static final int MENU_HEIGHT = 80;
	private static final int TEXT_VIEWPORT_LEFT = 6;
	private static final int TEXT_VIEWPORT_RIGHT = MENU_WIDTH - 5;
	private static final int TITLE_Y = 6;
	private static final int NAME_Y = 22;
	private static final int PARENT_LABEL_Y = 42;
	private static final int PARENT_Y = 54;
	private static final int ARROW_SIZE = 12;
	private static final int ARROW_INSET = 8;
	private static final int CONFIRM_WIDTH = 64;
	private static final int CONFIRM_HEIGHT = 16;
	private static final int CONFIRM_OFFSET_X = 8;
	private static final int CONFIRM_OFFSET_Y = 8;

	private final @Nullable class_437 parent;
	/**
	 * Blank for a kingdom founded without a castle.
	 */
	private final String castleId;
	/**
	 * Empty when the parent is fixed by the castle; otherwise the kingdoms to pick from.
	 */
	private final List<Kingdom> parentChoices;
	/**
	 * Never null once constructed. It holds either the fixed castle parent or whatever
	 * selectParent set, which is "" when no kingdoms are listed.
	 */
	private String parentKingdomId;
	private String parentKingdomName;
	/**
	 * Only meaningful when parentChoices is not empty. It always stays within 0..size-1.
	 */
	private int parentIndex;
	/**
	 * The typed name. It never grows past PlayerHouseNameValidator.MAX_LENGTH.
	 */
	private String kingdomName = "";
	private int menuX;
	private int menuY;

	private KingdomCreationScreen(@Nullable class_437 parent, String castleId, String fixedParentId, String fixedParentName) {
		super(class_2561.method_43470("Create Kingdom"));
		this.parent = parent;
		// A null castle id becomes "", which is the blank "no castle" value sent with the request.
		this.castleId = castleId == null ? "" : castleId;
		if (fixedParentId != null && !fixedParentId.isBlank()) {
			this.parentChoices = List.of();
			this.parentKingdomId = fixedParentId;
			// With no usable parent name, the id is shown in its place.
			this.parentKingdomName = fixedParentName == null || fixedParentName.isBlank() ? fixedParentId : fixedParentName;
		} else {
			// Only kingdoms that are not themselves player-founded can be parents; the list order
			// is the registry's.
			this.parentChoices = GotKingdoms.CASTLE_KINGDOMS.stream()
				.filter(kingdom -> !GotKingdoms.isDynamicKingdom(kingdom.getId()))
				.toList();
			// With an empty list this leaves the parent blank, so canConfirm stays false and
			// Confirm stays greyed.
			this.selectParent(0);
		}
	}

	/**
	 * From the castle screen: the new kingdom is founded at that castle, as a child of the castle's
	 * kingdom. Closing without confirming returns to the castle screen.
	 */
	public static void open(OpenCastleScreenPayload payload, CastleScreen castleScreen) {
		class_310.method_1551().method_1507(new KingdomCreationScreen(castleScreen, payload.castleId(), payload.kingdomId(), payload.kingdomName()));
	}

	/**
	 * Without a castle, as the server asks for it: the parent kingdom is chosen on the screen.
	 */
	public static void openStandalone(@Nullable class_437 parent) {
		class_310.method_1551().method_1507(new KingdomCreationScreen(parent, "", "", ""));
	}

	@Override
	protected void method_25426() {
		super.method_25426();
		this.layout();
	}

	@Override
	public boolean method_25421() {
		return false;
	}

	@Override
	protected void method_57734(float delta) {
	}

	@Override
	public void method_25419() {
		// Leaving without confirming goes back to the screen this one was opened from.
		if (this.field_22787 != null) {
			this.field_22787.method_1507(this.parent);
		}
	}

	@Override
	public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
		super.method_25394(context, mouseX, mouseY, delta);

		this.layout();

		context.method_25290(MENU_TEXTURE, this.menuX, this.menuY, 0.0F, 0.0F, MENU_WIDTH, MENU_HEIGHT, MENU_WIDTH, MENU_HEIGHT);
		this.drawCentered(context, this.field_22785.getString(), TITLE_Y, 0xFF8A7A5A);
		this.drawNameField(context);
		this.drawCentered(context, "Parent Kingdom", PARENT_LABEL_Y, 0xFF8A7A5A);
		this.drawCentered(context, this.parentKingdomName, PARENT_Y, 0xFFEEDFB2);
		if (this.canChooseParent()) {
			this.drawArrow(context, mouseX, mouseY, "<", this.leftArrowX());
			this.drawArrow(context, mouseX, mouseY, ">", this.rightArrowX());
		}
		this.drawConfirmButton(context, mouseX, mouseY);
	}

	@Override
	public boolean method_25400(char chr, int modifiers) {
		// Same typing rules as a house name: letters and spaces only, at most 15 characters.
		if (!Character.isLetter(chr) && chr != ' ') {
			return false;
		}
		// At full length further letters are swallowed (true), so they do not reach other
		// handlers.
		if (this.kingdomName.length() >= PlayerHouseNameValidator.MAX_LENGTH) {
			return true;
		}
		// The sanitized text is kept only if it still fits. Otherwise the character is dropped but
		// still counts as handled.
		String sanitized = PlayerHouseNameValidator.sanitize(this.kingdomName + chr);
		if (sanitized.length() <= PlayerHouseNameValidator.MAX_LENGTH) {
			this.kingdomName = sanitized;
		}
		return true;
	}

	@Override
	public boolean method_25404(int keyCode, int scanCode, int modifiers) {
		// GLFW codes: 259 Backspace, 257/335 Enter, 256 Escape, 263/262 Left/Right.
		if (keyCode == 259 && !this.kingdomName.isEmpty()) {
			// Trailing spaces go with the deleted character. For example, Backspace on "Ab c"
			// leaves "Ab", not "Ab ".
			this.kingdomName = this.kingdomName.substring(0, this.kingdomName.length() - 1).trim();
			return true;
		}
		// Enter while the form is invalid falls through to super.
		if ((keyCode == 257 || keyCode == 335) && this.canConfirm()) {
			this.confirm();
			return true;
		}
		if (keyCode == 263 && this.canChooseParent()) {
			this.selectParent(this.parentIndex - 1);
			return true;
		}
		if (keyCode == 262 && this.canChooseParent()) {
			this.selectParent(this.parentIndex + 1);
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
		// Must stay equal to the y used by drawArrow, or clicks and drawing drift apart.
		int arrowY = this.menuY + PARENT_Y - 2;
		if (this.canChooseParent() && isWithin(mouseX, mouseY, this.leftArrowX(), arrowY, ARROW_SIZE, ARROW_SIZE)) {
			this.selectParent(this.parentIndex - 1);
			return true;
		}
		if (this.canChooseParent() && isWithin(mouseX, mouseY, this.rightArrowX(), arrowY, ARROW_SIZE, ARROW_SIZE)) {
			this.selectParent(this.parentIndex + 1);
			return true;
		}
		// A click on the greyed button is not consumed and goes on to super.
		if (isWithin(mouseX, mouseY, this.confirmButtonX(), this.confirmButtonY(), CONFIRM_WIDTH, CONFIRM_HEIGHT) && this.canConfirm()) {
			this.confirm();
			return true;
		}
		return super.method_25402(mouseX, mouseY, button);
	}

	/**
	 * Layout follows the current screen size; it runs on init and every frame, and the mouse
	 * handlers read the positions stored here.
	 */
	private void layout() {
		this.menuX = (this.field_22789 - MENU_WIDTH) / 2;
		// On short screens the menu is kept at least 18 pixels below the top.
		this.menuY = Math.max(18, this.field_22790 / 2 - MENU_HEIGHT / 2);
	}

	private void drawNameField(class_332 context) {
		// The caret blinks on player age like the house name field: 6 ticks shown, 6 hidden.
		String caret = this.field_22787 != null && (this.field_22787.field_1724 == null || (this.field_22787.field_1724.field_6012 / 6) % 2 == 0)
			? "|"
			: "";
		this.drawCentered(context, this.kingdomName + caret, NAME_Y, 0xFFEEDFB2);
	}

	private void drawCentered(class_332 context, String text, int offsetY, int color) {
		int viewportX = this.menuX + TEXT_VIEWPORT_LEFT;
		// 155 - 6 + 1 = 150 pixels. Text wider than that starts at the left edge and is not
		// clipped.
		int viewportWidth = TEXT_VIEWPORT_RIGHT - TEXT_VIEWPORT_LEFT + 1;
		int width = this.field_22793.method_1727(text);
		context.method_51433(this.field_22793, text, viewportX + Math.max(0, (viewportWidth - width) / 2), this.menuY + offsetY, color, false);
	}

	private void drawArrow(class_332 context, int mouseX, int mouseY, String arrow, int x) {
		int y = this.menuY + PARENT_Y - 2;
		boolean hovered = isWithin(mouseX, mouseY, x, y, ARROW_SIZE, ARROW_SIZE);
		int color = hovered ? 0xFFF6E4A8 : 0xFFFFFFFF;
		// The glyph is centred in the 12-pixel arrow box, both horizontally and 2 pixels down.
		context.method_51433(this.field_22793, arrow, x + (ARROW_SIZE - this.field_22793.method_1727(arrow)) / 2, y + 2, color, false);
	}

	private void drawConfirmButton(class_332 context, int mouseX, int mouseY) {
		int x = this.confirmButtonX();
		int y = this.confirmButtonY();
		boolean hovered = isWithin(mouseX, mouseY, x, y, CONFIRM_WIDTH, CONFIRM_HEIGHT);
		context.method_25290(CONFIRM_TEXTURE, x, y, 0.0F, 0.0F, CONFIRM_WIDTH, CONFIRM_HEIGHT, CONFIRM_WIDTH, CONFIRM_HEIGHT);
		// An invalid name or a missing parent greys out the label, and hovering changes nothing
		// in that case.
		int color = this.canConfirm() ? (hovered ? 0xFFF6E4A8 : 0xFFFFFFFF) : 0xFF7F7260;
		String label = "Confirm";
		context.method_51433(this.field_22793, label, x + (CONFIRM_WIDTH - this.field_22793.method_1727(label)) / 2, y + 4, color, false);
	}

	private boolean canChooseParent() {
		// A fixed parent leaves the list empty, and a single choice has nothing to switch to, so
		// both hide the arrows.
		return this.parentChoices.size() > 1;
	}

	/**
	 * Wraps around both ends of the list; with no kingdoms loaded the parent stays blank.
	 */
	private void selectParent(int index) {
		if (this.parentChoices.isEmpty()) {
			this.parentKingdomId = "";
			this.parentKingdomName = "";
			return;
		}
		// floorMod keeps stepping left from 0 in range. For example, with 5 choices index -1
		// becomes 4.
		this.parentIndex = Math.floorMod(index, this.parentChoices.size());
		Kingdom kingdom = this.parentChoices.get(this.parentIndex);
		this.parentKingdomId = kingdom.getId().toString();
		this.parentKingdomName = kingdom.getName();
	}

	private boolean canConfirm() {
		// The name is trimmed before validation, and the same trimmed text is sent by confirm.
		return PlayerHouseNameValidator.isValid(this.kingdomName.trim()) && !this.parentKingdomId.isBlank();
	}

	private void confirm() {
		ClientPlayNetworking.send(new RequestCreateKingdomPayload(this.castleId, this.kingdomName.trim(), this.parentKingdomId));
		// Confirming closes every screen rather than returning to the parent.
		if (this.field_22787 != null) {
			this.field_22787.method_1507(null);
		}
	}

	private int leftArrowX() {
		return this.menuX + ARROW_INSET;
	}

	private int rightArrowX() {
		return this.menuX + MENU_WIDTH - ARROW_INSET - ARROW_SIZE;
	}

	private int confirmButtonX() {
		// Placed like the house sigil screen's confirm button: right of the menu, kept 8 pixels
		// inside the screen's right and bottom edges.
		return Math.min(this.field_22789 - CONFIRM_WIDTH - CONFIRM_OFFSET_X, this.menuX + MENU_WIDTH + CONFIRM_OFFSET_X);
	}

	private int confirmButtonY() {
		// menuY + 80 - 16 + 8 = menuY + 72, so the button's bottom hangs 8 pixels below the menu
		// unless the screen edge pulls it up.
		return Math.min(this.field_22790 - CONFIRM_HEIGHT - CONFIRM_OFFSET_Y, this.menuY + MENU_HEIGHT - CONFIRM_HEIGHT + CONFIRM_OFFSET_Y);
	}

	private static boolean isWithin(double mouseX, double mouseY, int x, int y, int width, int height) {
		// Right and bottom edges are exclusive, so a 12-pixel box covers x to x + 11.
		return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
	}
}
