/*
 * Tracks which kingdom's territory the local player stands in and briefly announces it on the HUD
 * when the kingdom changes. initialize hooks a client tick handler, a HUD render callback and a
 * disconnect handler, and these share the static fields below. Every few ticks of player age, tick
 * looks up the area under the player through the shared territory ownership raster built from the
 * castle map's castles. On entering a different, non-empty kingdom, tick stores the entry and
 * starts a countdown. While the countdown runs, the HUD draws the kingdom name at double scale,
 * with a sigil to its left when one resolves. Disconnecting resets everything, including the
 * territory cache.
 */
package trep.got.client.map;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;

import org.jetbrains.annotations.Nullable;

import trep.got.client.house.PlayerHouseRenderHelper;
import trep.got.client.util.ClientTextureHelper;
import trep.got.kingdom.Kingdom;
import trep.got.network.CastleMapPayload;
import trep.got.registry.GotKingdoms;

@Environment(EnvType.CLIENT)
public final class KingdomAreaClientState {
	/**
	 * The interval is measured against the player's age in ticks, not wall time.
	 */
	private static final int AREA_CHECK_INTERVAL_TICKS = 10;
	private static final int ENTRY_DISPLAY_TICKS = 80;
	private static final float TITLE_SCALE = 2.0F;
	private static final int ICON_SIZE = 18;
	private static final int TITLE_Y_OFFSET = 20;
	/**
	 * Fallback sigils keyed by the full kingdom id string, used only when no house texture
	 * resolves for a dynamic kingdom. Kingdoms missing here get no icon, and the title is centred
	 * on its own.
	 */
	private static final Map<String, class_2960> SIGILS = Map.ofEntries(
		Map.entry("agob:the_north", class_2960.method_60655("agob", "textures/ui/sigil/sigil_the_north.png")),
		Map.entry("agob:the_nights_watch", class_2960.method_60655("agob", "textures/ui/sigil/sigil_the_nights_watch.png")),
		Map.entry("agob:wildling", class_2960.method_60655("agob", "textures/ui/sigil/sigil_blank.png")),
		Map.entry("agob:the_vale", class_2960.method_60655("agob", "textures/ui/sigil/sigil_the_vale.png")),
		Map.entry("agob:the_riverlands", class_2960.method_60655("agob", "textures/ui/sigil/sigil_the_riverlands.png")),
		Map.entry("agob:the_westerlands", class_2960.method_60655("agob", "textures/ui/sigil/sigil_the_westerlands.png")),
		Map.entry("agob:iron_islands", class_2960.method_60655("agob", "textures/ui/sigil/sigil_the_ironborn.png")),
		Map.entry("agob:the_reach", class_2960.method_60655("agob", "textures/ui/sigil/sigil_the_reach.png")),
		Map.entry("agob:the_stormlands", class_2960.method_60655("agob", "textures/ui/sigil/sigil_the_stormlands.png")),
		Map.entry("agob:dorne", class_2960.method_60655("agob", "textures/ui/sigil/sigil_dorne.png")),
		Map.entry("agob:the_crownlands", class_2960.method_60655("agob", "textures/ui/sigil/sigil_the_crownlands.png")),
		Map.entry("agob:targaryen", class_2960.method_60655("agob", "textures/ui/sigil/sigil_targaryen.png")),
		Map.entry("agob:braavos", class_2960.method_60655("agob", "textures/ui/sigil/sigil_braavos.png")),
		Map.entry("agob:pentos", class_2960.method_60655("agob", "textures/ui/sigil/sigil_pentos.png")),
		Map.entry("agob:volantis", class_2960.method_60655("agob", "textures/ui/sigil/sigil_volantis.png")),
		Map.entry("agob:tyrosh", class_2960.method_60655("agob", "textures/ui/sigil/sigil_tyrosh.png")),
		Map.entry("agob:myr", class_2960.method_60655("agob", "textures/ui/sigil/sigil_pahl.png")),
		Map.entry("agob:blackfyre", class_2960.method_60655("agob", "textures/ui/sigil/sigil_blackfyre.png")),
		Map.entry("agob:golden_company", class_2960.method_60655("agob", "textures/ui/sigil/sigil_goldencompany.png")),
		Map.entry("agob:meereen", class_2960.method_60655("agob", "textures/ui/sigil/sigil_meereen.png")),
		Map.entry("agob:yunkai", class_2960.method_60655("agob", "textures/ui/sigil/sigil_yunkai.png")),
		Map.entry("agob:astapor", class_2960.method_60655("agob", "textures/ui/sigil/sigil_astapor.png")),
		Map.entry("agob:qarth", class_2960.method_60655("agob", "textures/ui/sigil/sigil_qarth.png"))
	);

	/**
	 * The empty string means no kingdom; tick compares against this value to detect entering a new
	 * one.
	 */
	private static String currentKingdomId = "";
	private static String currentCastleId = "";
	/**
	 * The entry is kept after its countdown ends; rendering needs both a non-null entry and a
	 * positive tick count.
	 */
	private static AreaEntry activeEntry;
	private static int activeEntryTicks;
	private static int nextAreaCheckTick;

	private KingdomAreaClientState() {
	}

	/**
	 * Each call registers another set of handlers, so this belongs in one-time client setup.
	 */
	public static void initialize() {
		TerritoryOwnershipClientCache.initialize();
		ClientTickEvents.END_CLIENT_TICK.register(KingdomAreaClientState::tick);
		HudRenderCallback.EVENT.register((context, tickDelta) -> renderAnnouncement(context));
		ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> clear());
	}

	/**
	 * Returns null when the raster cannot be built, when pos is null, or when no castle area
	 * covers the position. The raster is requested before the null check on pos.
	 */
	public static @Nullable AreaEntry getAreaAt(class_2338 pos) {
		class_310 client = class_310.method_1551();
		TerritoryOwnershipRaster ownership = TerritoryOwnershipClientCache.getOrBuild(client, CastleMapClientState.getCastles());
		if (ownership == null || pos == null) {
			return null;
		}
		CastleMapPayload.Entry castle = ownership.findAreaAt(pos);
		if (castle == null) {
			return null;
		}

		String kingdomId = castle.kingdomId();
		// When the id does not parse or no registered kingdom matches, the raw id such as
		// "agob:the_north" becomes the display name.
		class_2960 parsedKingdomId = class_2960.method_12829(kingdomId);
		Kingdom kingdom = parsedKingdomId == null ? null : GotKingdoms.get(parsedKingdomId);
		String kingdomName = kingdom == null ? kingdomId : kingdom.getName();
		return new AreaEntry(kingdomId, kingdomName, castle.id(), castle.name(), castle.houseId());
	}

	/**
	 * Recomputes from the raster on every call instead of reading the ids cached by tick.
	 */
	public static @Nullable String getCurrentKingdomName() {
		AreaEntry entry = getAreaAt(currentPlayerPos());
		return entry == null ? null : entry.kingdomName();
	}

	public static @Nullable String getCurrentCastleName() {
		AreaEntry entry = getAreaAt(currentPlayerPos());
		return entry == null ? null : entry.castleName();
	}

	/**
	 * Zeroing the schedule makes the next tick check the area at once.
	 */
	public static void clear() {
		TerritoryOwnershipClientCache.clear();
		currentKingdomId = "";
		currentCastleId = "";
		activeEntry = null;
		activeEntryTicks = 0;
		nextAreaCheckTick = 0;
	}

	private static void tick(class_310 client) {
		// Without a player or world, the ids are reset so that coming back announces the kingdom
		// again, while the countdown keeps draining so an old banner expires.
		if (client.field_1724 == null || client.field_1687 == null) {
			currentKingdomId = "";
			currentCastleId = "";
			if (activeEntryTicks > 0) {
				activeEntryTicks--;
			}
			return;
		}

		if (activeEntryTicks > 0) {
			activeEntryTicks--;
		}

		// The schedule uses the player's age in ticks; a schedule more than one interval ahead
		// means a new player whose age restarted, so the check runs at once.
		int age = client.field_1724.field_6012;
		// Example: age 100 with next check 110 gives a gap of 10, so the check is skipped; a fresh
		// player at age 3 with next check 110 gives a gap of 107, so it runs.
		if (age < nextAreaCheckTick && nextAreaCheckTick - age <= AREA_CHECK_INTERVAL_TICKS) {
			return;
		}
		nextAreaCheckTick = client.field_1724.field_6012 + AREA_CHECK_INTERVAL_TICKS;
		AreaEntry entry = getAreaAt(client.field_1724.method_24515());
		String kingdomId = entry == null ? "" : entry.kingdomId();
		String castleId = entry == null ? "" : entry.castleId();
		// Only a change of kingdom is announced: moving between castles of the same kingdom does
		// not restart the banner, and stepping into unowned land sets the id to "" without showing
		// anything.
		if (!kingdomId.equals(currentKingdomId)) {
			currentKingdomId = kingdomId;
			if (entry != null) {
				activeEntry = entry;
				activeEntryTicks = ENTRY_DISPLAY_TICKS;
			}
		}
		// The castle id is updated on every check, whether or not the kingdom changed.
		currentCastleId = castleId;
	}

	private static void renderAnnouncement(class_332 context) {
		class_310 client = class_310.method_1551();
		if (client.field_1724 == null || client.field_1687 == null || activeEntry == null || activeEntryTicks <= 0) {
			return;
		}

		String kingdomName = activeEntry.kingdomName();
		class_2960 sigil = sigilFor(activeEntry);

		int centerX = client.method_22683().method_4486() / 2;
		// Places the title a quarter of the way down the scaled screen, minus 20, but never above
		// 8; for example, a scaled height of 240 gives y = 40.
		int y = Math.max(8, client.method_22683().method_4502() / 4 - TITLE_Y_OFFSET);
		// The unscaled text width is multiplied by the same factor that drawScaledText applies, so
		// centring matches what is drawn: 50 px of text becomes 100.
		int textWidth = Math.round(client.field_1772.method_1727(kingdomName) * TITLE_SCALE);
		// Adds the icon plus a 6 px gap; with 100 px of text that is 124, so drawing starts 62 px
		// left of the centre.
		int totalWidth = textWidth + (sigil != null ? ICON_SIZE + 6 : 0);
		int startX = centerX - totalWidth / 2;

		if (sigil != null) {
			drawScaledFullTexture(context, sigil, startX, y + 1, ICON_SIZE, ICON_SIZE);
			startX += ICON_SIZE + 6;
		}
		drawScaledText(context, kingdomName, startX, y, TITLE_SCALE);
	}

	private static void drawScaledText(class_332 context, String text, int x, int y, float scale) {
		class_310 client = class_310.method_1551();
		// The push and pop keep the translate and scale from affecting other HUD drawing.
		context.method_51448().method_22903();
		context.method_51448().method_46416(x, y, 0.0F);
		context.method_51448().method_22905(scale, scale, 1.0F);
		// Draws at the origin of the translated and scaled space in opaque white.
		context.method_27535(client.field_1772, class_2561.method_43470(text), 0, 0, 0xFFFFFFFF);
		context.method_51448().method_22909();
	}

	/**
	 * Prefers the house texture of a dynamic kingdom with a non-blank house id, then falls back to
	 * the static map. It may return null, and the title is then drawn without an icon.
	 */
	private static @Nullable class_2960 sigilFor(AreaEntry entry) {
		CastleMapPayload.DynamicKingdomEntry dynamicKingdom = CastleMapClientState.getDynamicKingdom(entry.kingdomId());
		if (dynamicKingdom != null && !dynamicKingdom.houseId().isBlank()) {
			class_2960 houseTexture = PlayerHouseRenderHelper.resolveTexture(dynamicKingdom.houseId(), entry.kingdomId());
			if (houseTexture != null) {
				return houseTexture;
			}
		}
		return SIGILS.get(entry.kingdomId());
	}

	private static void drawScaledFullTexture(class_332 context, class_2960 texture, int x, int y, int drawWidth, int drawHeight) {
		ClientTextureHelper.TextureSize size = ClientTextureHelper.resolveTextureSize(class_310.method_1551(), texture);
		// Fits the texture into the box while keeping its aspect ratio. For example, a 64x32
		// texture in an 18x18 box gets scale 0.28125, is drawn 18x9, and gets offsetX 0 and
		// offsetY round(4.5) = 5.
		float scale = Math.min((float) drawWidth / size.width(), (float) drawHeight / size.height());
		int offsetX = Math.max(0, Math.round((drawWidth - size.width() * scale) / 2.0F));
		int offsetY = Math.max(0, Math.round((drawHeight - size.height() * scale) / 2.0F));
		context.method_51448().method_22903();
		context.method_51448().method_46416(x + offsetX, y + offsetY, 0.0F);
		context.method_51448().method_22905(scale, scale, 1.0F);
		// Resets the shader colour to opaque white so colour state left by earlier drawing does
		// not tint the sigil.
		RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
		// Draws the full texture at its native size and lets the matrix scale shrink it into the
		// box.
		context.method_25291(texture, 0, 0, 0, 0.0F, 0.0F, size.width(), size.height(), size.width(), size.height());
		context.method_51448().method_22909();
	}

	/**
	 * Returns null when no player exists, and getAreaAt then returns null.
	 */
	private static @Nullable class_2338 currentPlayerPos() {
		class_310 client = class_310.method_1551();
		return client.field_1724 == null ? null : client.field_1724.method_24515();
	}

	/**
	 * kingdomName holds either the registered kingdom's name or the raw kingdom id.
	 */
	@Environment(EnvType.CLIENT)
	public record AreaEntry(String kingdomId, String kingdomName, String castleId, String castleName, String houseId) {
	}
}
