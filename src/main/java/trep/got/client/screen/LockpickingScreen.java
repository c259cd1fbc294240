/*
 * Runs a client-side lockpicking minigame: a pick slides right at a fixed rate through a row of
 * gates, and the player steers it up and down with the mouse or keys so it passes through each
 * gate's hole. The gate layout comes from the payload seed, so the same seed always builds the
 * same gates. Each tick moves the pick, checks it against any gate its tip has reached, and drops
 * gates it has fully cleared. Hitting a gate wall fails the attempt, and reaching the lock
 * succeeds. The resolved flag makes sure at most one result is sent to the server per screen,
 * however the attempt ends.
 */
package trep.got.client.screen;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_3675;
import net.minecraft.class_437;

import trep.got.client.dialogue.DialogueSceneClientState;
import trep.got.network.OpenLockpickingPayload;
import trep.got.network.RequestLockpickingResultPayload;

@Environment(EnvType.CLIENT)
public final class LockpickingScreen extends class_437 {
	/**
	 * Sprite sheet holding the background, pick, both lock icons and the gate strips; every source
	 * coordinate below is in its 256x64 pixels.
	 */
	private static final class_2960 TEXTURE = class_2960.method_60655("agob", "textures/ui/lockpicking/lockpicking.png");

	private static final int TEXTURE_WIDTH = 256;
	private static final int TEXTURE_HEIGHT = 64;
	private static final int BACKGROUND_WIDTH = 144;
	private static final int BACKGROUND_HEIGHT = 64;
	/**
	 * Gameplay positions (pickX, pickY, gate x and offsets) are unscaled texture units inside this
	 * viewport; only drawing multiplies them by scale.
	 */
	private static final int VIEWPORT_X = 5;
	private static final int VIEWPORT_Y = 5;
	private static final int VIEWPORT_WIDTH = 134;
	private static final int VIEWPORT_HEIGHT = 51;

	private static final int PICK_SOURCE_X = 144;
	private static final int PICK_SOURCE_Y = 30;
	private static final int PICK_WIDTH = 32;
	private static final int PICK_HEIGHT = 6;

	private static final int LOCK_SOURCE_Y = 0;
	private static final int LOCK_ICON_SIZE = 16;

	private static final int LOCKED_SOURCE_X = 144;
	private static final int UNLOCKED_SOURCE_X = 160;

	/**
	 * Gate sprites are 2 units wide and 64 tall, one column per level 16 apart, so level 1 starts
	 * at 190 and level 4 at 238.
	 */
	private static final int GATE_SOURCE_X = 190;
	private static final int GATE_SOURCE_STEP = 16;
	private static final int GATE_SOURCE_WIDTH = 2;
	private static final int GATE_SOURCE_HEIGHT = 64;

	/**
	 * With the multiplier clamped to 1.0..1.25, each step is 0.62 to 0.775 units. That is always
	 * less than the 2-unit gate width, so the tip sits inside every gate for at least one tick.
	 */
	private static final float PICK_SPEED = 0.62F;
	/**
	 * Fraction of the remaining distance to targetPickY covered per tick.
	 */
	private static final float PICK_VERTICAL_LERP = 0.35F;
	/**
	 * The pick tip starts at x 0, so success at 118 takes 191 ticks at multiplier 1.0 (118 / 0.62
	 * ≈ 190.3).
	 */
	private static final int TARGET_LOCK_X = 118;
	private static final int TARGET_LOCK_Y = 17;

	private final class_2338 chestPos;
	private final int lockCount;
	private final float speedMultiplier;
	private final String difficultyId;
	private final List<Gate> gates;

	/**
	 * Recomputed every frame by updateLayout; 3 holds only until the first frame.
	 */
	private int scale = 3;
	private int backgroundX;
	private int backgroundY;
	/**
	 * The pick starts wholly left of the viewport with its tip at x 0, vertically centred at 25.5
	 * - 3 = 22.5.
	 */
	private float pickX = -PICK_WIDTH;
	private float pickY = (VIEWPORT_HEIGHT / 2F) - (PICK_HEIGHT / 2F);
	private float targetPickY = pickY;
	/**
	 * Sentinel so the first rendered frame always feeds the cursor position into the target.
	 */
	private int lastMouseY = Integer.MIN_VALUE;
	/**
	 * Set once a result is sent or the screen is interrupted; it stops ticking and blocks further
	 * results.
	 */
	private boolean resolved;
	private boolean successful;

	/**
	 * Clamps the lock count to 3..6 and the speed to 1.0..1.25, then builds the gates once; the
	 * list is changed later as cleared gates are removed.
	 */
	private LockpickingScreen(OpenLockpickingPayload payload) {
		super(class_2561.method_43471("screen.agob.lockpicking"));
		this.chestPos = payload.chestPos();
		this.lockCount = class_3532.method_15340(payload.lockCount(), 3, 6);
		this.speedMultiplier = class_3532.method_15363(payload.speedMultiplier(), 1.0F, 1.25F);
		this.difficultyId = normalizeDifficulty(payload.difficultyId());
		this.gates = buildGates(this.lockCount, payload.seed());
	}

	/**
	 * Queues the screen switch on the client's executor instead of switching at once.
	 */
	public static void open(OpenLockpickingPayload payload, class_310 client) {
		client.execute(() -> client.method_1507(new LockpickingScreen(payload)));
	}

	/**
	 * Marks an open lockpicking screen resolved before clearing it, so neither close hook sends a
	 * failure. The caught dialogue is queued as a further task, so it opens after the screen is
	 * cleared.
	 */
	public static void interruptForCaught(int ownerEntityId, class_310 client) {
		client.execute(() -> {
			class_437 currentScreen = client.field_1755;
			if (currentScreen instanceof LockpickingScreen lockpickingScreen) {
				lockpickingScreen.resolved = true;
			}
			client.method_1507(null);
			client.execute(() -> DialogueSceneClientState.openLockpickingCaught(ownerEntityId, client));
		});
	}

	/**
	 * Left empty so no blur is drawn behind the minigame.
	 */
	@Override
	protected void method_57734(float delta) {
	}

	/**
	 * Returning false keeps the game running while this screen is open.
	 */
	@Override
	public boolean method_25421() {
		return false;
	}

	/**
	 * The gate loop runs backwards so removing a gate does not skip the next one. A gate is
	 * checked for fit on every tick while the tip lies in its 2-unit span, and it is dropped once
	 * the tip passes x + 2.
	 */
	@Override
	public void method_25393() {
		if (this.resolved) {
			return;
		}

		this.updateTargetFromKeys();
		this.pickY += (this.targetPickY - this.pickY) * PICK_VERTICAL_LERP;
		this.pickX += PICK_SPEED * this.speedMultiplier;

		float pickTipX = this.pickX + PICK_WIDTH;
		for (int index = this.gates.size() - 1; index >= 0; index--) {
			Gate gate = this.gates.get(index);
			if (pickTipX < gate.x()) {
				continue;
			}
			if (!this.pickFitsGate(gate)) {
				this.fail();
				return;
			}
			if (pickTipX >= gate.x() + GATE_SOURCE_WIDTH) {
				this.gates.remove(index);
			}
		}

		// Checked after the loop, so a tick that fails at a gate returns before it can also
		// succeed.
		if (this.pickX + PICK_WIDTH >= TARGET_LOCK_X) {
			this.succeed();
		}
	}

	/**
	 * Layout is refreshed each frame so resizing applies at once. The mouse retargets the pick
	 * only when its y changes, which lets held keys steer without being overwritten every frame.
	 */
	@Override
	public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
		this.method_25420(context, mouseX, mouseY, delta);
		this.updateLayout();
		if (mouseY != this.lastMouseY) {
			this.lastMouseY = mouseY;
			this.updateTargetFromMouse(mouseY);
		}

		RenderSystem.enableBlend();
		this.drawDifficultyTitle(context);
		this.drawRegion(context, 0, 0, BACKGROUND_WIDTH, BACKGROUND_HEIGHT, this.backgroundX, this.backgroundY, BACKGROUND_WIDTH * this.scale, BACKGROUND_HEIGHT * this.scale);

		int viewportX = this.backgroundX + VIEWPORT_X * this.scale;
		int viewportY = this.backgroundY + VIEWPORT_Y * this.scale;
		// Clips gate, lock and pick drawing to the scaled viewport until method_44380 below.
		context.method_44379(viewportX, viewportY, viewportX + VIEWPORT_WIDTH * this.scale, viewportY + VIEWPORT_HEIGHT * this.scale);
		for (Gate gate : this.gates) {
			this.drawGate(context, viewportX, viewportY, gate);
		}

		this.drawRegion(context, this.successful ? UNLOCKED_SOURCE_X : LOCKED_SOURCE_X, LOCK_SOURCE_Y, LOCK_ICON_SIZE, LOCK_ICON_SIZE, viewportX + TARGET_LOCK_X * this.scale, viewportY + TARGET_LOCK_Y * this.scale, LOCK_ICON_SIZE * this.scale, LOCK_ICON_SIZE * this.scale);
		this.drawLockpick(context, viewportX, viewportY);
		context.method_44380();
		RenderSystem.disableBlend();
	}

	@Override
	public void method_16014(double mouseX, double mouseY) {
		this.updateTargetFromMouse(mouseY);
		super.method_16014(mouseX, mouseY);
	}

	/**
	 * Dragging steers the same way as moving and consumes the event.
	 */
	@Override
	public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
		this.updateTargetFromMouse(mouseY);
		return true;
	}

	/**
	 * Key code 256 counts as a failed attempt instead of a plain close; other keys get default
	 * handling.
	 */
	@Override
	public boolean method_25404(int keyCode, int scanCode, int modifiers) {
		if (keyCode == 256) {
			this.fail();
			return true;
		}
		return super.method_25404(keyCode, scanCode, modifiers);
	}

	/**
	 * Sends a failure only if nothing was sent yet, so closing after succeed or fail sends no
	 * second result.
	 */
	@Override
	public void method_25419() {
		if (!this.resolved) {
			this.sendResult(false);
		}
		super.method_25419();
	}

	@Override
	public void method_25432() {
		if (!this.resolved) {
			this.sendResult(false);
		}
		super.method_25432();
	}

	/**
	 * Sends before clearing the screen, so the close and removal hooks find resolved already true.
	 */
	private void succeed() {
		this.successful = true;
		this.sendResult(true);
		class_310.method_1551().method_1507(null);
	}

	private void fail() {
		this.sendResult(false);
		class_310.method_1551().method_1507(null);
	}

	/**
	 * The resolved check makes this idempotent, so the first outcome wins.
	 */
	private void sendResult(boolean success) {
		if (this.resolved) {
			return;
		}
		this.resolved = true;
		ClientPlayNetworking.send(new RequestLockpickingResultPayload(this.chestPos, success));
	}

	/**
	 * The pick must lie wholly within the hole, which is centred at 25.5 + offsetY. With offset 0
	 * and a 14-high hole, the hole spans 18.5..32.5, so pickY must be within 18.5..26.5 for the
	 * 6-high pick.
	 */
	private boolean pickFitsGate(Gate gate) {
		float holeTop = VIEWPORT_HEIGHT / 2F + gate.offsetY() - gate.holeHeight() / 2F;
		float holeBottom = holeTop + gate.holeHeight();
		return this.pickY >= holeTop && this.pickY + PICK_HEIGHT <= holeBottom;
	}

	/**
	 * Picks the largest whole scale from 1 to 4 that fits the background with a 24-unit margin,
	 * then centres it. For example, a 480x270 window gives min(456/144, 246/64) = 3 and places the
	 * background at (24, 39).
	 */
	private void updateLayout() {
		int maxScale = Math.min((this.field_22789 - 24) / BACKGROUND_WIDTH, (this.field_22790 - 24) / BACKGROUND_HEIGHT);
		this.scale = Math.max(1, Math.min(4, maxScale));
		this.backgroundX = (this.field_22789 - BACKGROUND_WIDTH * this.scale) / 2;
		this.backgroundY = (this.field_22790 - BACKGROUND_HEIGHT * this.scale) / 2;
	}

	/**
	 * Converts screen y to viewport units, centres the pick on the cursor, and clamps the result
	 * to 0..45 so the pick stays inside.
	 */
	private void updateTargetFromMouse(double mouseY) {
		int viewportY = this.backgroundY + VIEWPORT_Y * this.scale;
		float localY = (float) ((mouseY - viewportY) / this.scale) - PICK_HEIGHT / 2F;
		this.targetPickY = class_3532.method_15363(localY, 0.0F, VIEWPORT_HEIGHT - PICK_HEIGHT);
	}

	/**
	 * Skips input while no window exists. Either of key codes 265 or 87 raises the target 1.25 per
	 * tick, and either of 264 or 83 lowers it, with the same clamp as the mouse path; holding one
	 * from each pair cancels out.
	 */
	private void updateTargetFromKeys() {
		class_310 client = class_310.method_1551();
		if (client.method_22683() == null) {
			return;
		}

		long handle = client.method_22683().method_4490();
		if (class_3675.method_15987(handle, 265) || class_3675.method_15987(handle, 87)) {
			this.targetPickY = Math.max(0.0F, this.targetPickY - 1.25F);
		}
		if (class_3675.method_15987(handle, 264) || class_3675.method_15987(handle, 83)) {
			this.targetPickY = Math.min(VIEWPORT_HEIGHT - PICK_HEIGHT, this.targetPickY + 1.25F);
		}
	}

	private void drawRegion(class_332 context, int sourceX, int sourceY, int sourceWidth, int sourceHeight, int x, int y, int width, int height) {
		context.method_25293(TEXTURE, x, y, width, height, sourceX, sourceY, sourceWidth, sourceHeight, TEXTURE_WIDTH, TEXTURE_HEIGHT);
	}

	/**
	 * Centres the two-part title over their combined width, 15 above the background but never
	 * closer than 4 to the top.
	 */
	private void drawDifficultyTitle(class_332 context) {
		String difficultyText = this.difficultyDisplayName();
		String suffix = " Difficulty";
		int difficultyWidth = this.field_22793.method_1727(difficultyText);
		int suffixWidth = this.field_22793.method_1727(suffix);
		int x = (this.field_22789 - difficultyWidth - suffixWidth) / 2;
		int y = Math.max(4, this.backgroundY - 15);
		this.drawTextWithCustomShadow(context, difficultyText, x, y, this.difficultyColor(), this.difficultyShadowColor());
		this.drawTextWithCustomShadow(context, suffix, x + difficultyWidth, y, 0xFF3F3F3F, 0xFF151515);
	}

	/**
	 * The shadow is drawn first, offset one down and right, so the main text covers it.
	 */
	private void drawTextWithCustomShadow(class_332 context, String text, int x, int y, int color, int shadowColor) {
		context.method_51433(this.field_22793, text, x + 1, y + 1, shadowColor, false);
		context.method_51433(this.field_22793, text, x, y, color, false);
	}

	/**
	 * normalizeDifficulty only yields easy, medium or hard, so default here stands for medium.
	 */
	private String difficultyDisplayName() {
		return switch (this.difficultyId) {
			case "easy" -> "Easy";
			case "hard" -> "Hard";
			default -> "Medium";
		};
	}

	private int difficultyColor() {
		return switch (this.difficultyId) {
			case "easy" -> 0xFF4DCE61;
			case "hard" -> 0xFFE34A4A;
			default -> 0xFFE9C94A;
		};
	}

	private int difficultyShadowColor() {
		return switch (this.difficultyId) {
			case "easy" -> 0xFF133B1A;
			case "hard" -> 0xFF4A1515;
			default -> 0xFF4A3D10;
		};
	}

	/**
	 * A 1-wide column of the pick sprite is stretched from the viewport's left edge to pickX,
	 * capped at the viewport width, to form a trailing shaft behind the pick head.
	 */
	private void drawLockpick(class_332 context, int viewportX, int viewportY) {
		int pickY = viewportY + Math.round(this.pickY * this.scale);
		if (this.pickX > 0.0F) {
			int extensionWidth = Math.min(Math.round(this.pickX * this.scale), VIEWPORT_WIDTH * this.scale);
			this.drawRegion(context, PICK_SOURCE_X, PICK_SOURCE_Y, 1, PICK_HEIGHT, viewportX, pickY, extensionWidth, PICK_HEIGHT * this.scale);
		}
		this.drawRegion(context, PICK_SOURCE_X, PICK_SOURCE_Y, PICK_WIDTH, PICK_HEIGHT, viewportX + Math.round(this.pickX * this.scale), pickY, PICK_WIDTH * this.scale, PICK_HEIGHT * this.scale);
	}

	/**
	 * The 64-tall gate sprite is taller than the 51-unit viewport and shifts by offsetY. Its first
	 * and last rows are stretched to fill any gap above or below, so the wall always spans the
	 * viewport and the scissor trims the overflow.
	 */
	private void drawGate(class_332 context, int viewportX, int viewportY, Gate gate) {
		int gateX = viewportX + Math.round(gate.x() * this.scale);
		int gateY = viewportY + Math.round((VIEWPORT_HEIGHT / 2F + gate.offsetY() - GATE_SOURCE_HEIGHT / 2F) * this.scale);
		int gateWidth = GATE_SOURCE_WIDTH * this.scale;
		int gateHeight = GATE_SOURCE_HEIGHT * this.scale;
		int viewportBottom = viewportY + VIEWPORT_HEIGHT * this.scale;

		if (gateY > viewportY) {
			this.drawRegion(context, gate.sourceX(), 0, GATE_SOURCE_WIDTH, 1, gateX, viewportY, gateWidth, gateY - viewportY);
		}
		this.drawRegion(context, gate.sourceX(), 0, GATE_SOURCE_WIDTH, GATE_SOURCE_HEIGHT, gateX, gateY, gateWidth, gateHeight);
		int gateBottom = gateY + gateHeight;
		if (gateBottom < viewportBottom) {
			this.drawRegion(context, gate.sourceX(), GATE_SOURCE_HEIGHT - 1, GATE_SOURCE_WIDTH, 1, gateX, gateBottom, gateWidth, viewportBottom - gateBottom);
		}
	}

	/**
	 * Gates are evenly spaced and get harder by index. For 3 locks the spacing is 134 / 4 = 33.5,
	 * giving x 33.5, 67, 100.5 with holes 14, 12, 10; from the fourth gate on, the level stays 4
	 * with 8-high holes. Each offset is uniform within ±maxOffset, for example (51 - 14) / 2 - 2 =
	 * 16.5 for a 14 hole, which keeps the hole 2 units inside the viewport.
	 */
	private static List<Gate> buildGates(int lockCount, long seed) {
		Random random = new Random(seed);
		List<Gate> result = new ArrayList<>(lockCount);
		float spacing = VIEWPORT_WIDTH / (float) (lockCount + 1);
		for (int index = 0; index < lockCount; index++) {
			int level = class_3532.method_15340(index + 1, 1, 4);
			int holeHeight = GATE_SOURCE_STEP - level * 2;
			float x = spacing * (index + 1);
			float maxOffset = Math.max(0.0F, (VIEWPORT_HEIGHT - holeHeight) / 2F - 2.0F);
			float offsetY = (random.nextFloat() * 2.0F - 1.0F) * maxOffset;
			result.add(new Gate(x, offsetY, holeHeight, GATE_SOURCE_X + (level - 1) * GATE_SOURCE_STEP));
		}
		return result;
	}

	/**
	 * Switching on null would throw, so null is mapped to the empty string; it and any unknown id
	 * become medium.
	 */
	private static String normalizeDifficulty(String difficultyId) {
		return switch (difficultyId == null ? "" : difficultyId) {
			case "easy", "medium", "hard" -> difficultyId;
			default -> "medium";
		};
	}

	/**
	 * x is the gate's left edge and offsetY the hole centre's shift from the viewport middle, both
	 * in viewport units; sourceX picks the sprite column for the gate's level.
	 */
	@Environment(EnvType.CLIENT)
	private record Gate(float x, float offsetY, int holeHeight, int sourceX) {
	}
}
