/*
 * Draws a row of icons that spin above dialogue NPCs, showing role, profession, marriage, dynasty
 * and quest state. Each frame the render method asks resolveIndicators for an ordered list, then
 * centres the entries in a line and draws each one either as an item stack or as a flat textured
 * quad. Role and profession icons need only the entity. Marriage, dynasty and quest icons also
 * need a local player and a client world. The quest-offer check is costly because it builds a
 * quest preview, so its answer is kept per NPC in a static map that all renderer instances share.
 * That cached answer is reused until the player, offer cycle, ten-tick window or journal version
 * changes.
 */
package trep.got.client.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1799;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3883;
import net.minecraft.class_3887;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_591;
import net.minecraft.class_638;
import net.minecraft.class_7833;
import net.minecraft.class_811;
import net.minecraft.class_898;
import net.minecraft.class_918;

import trep.got.client.quest.QuestJournalClientState;
import trep.got.entity.AbstractDialogueHumanoidEntity;
import trep.got.entity.AbstractDynastyNpcEntity;
import trep.got.entity.AbstractKingdomNpcEntity;
import trep.got.entity.SettlerNpcEntity;
import trep.got.quest.QuestInstance;
import trep.got.quest.QuestTemplateRegistry;
import trep.got.registry.GotDynastyNpcs;
import trep.got.registry.GotItems;

@Environment(EnvType.CLIENT)
public final class KingdomNpcIndicatorFeatureRenderer<T extends AbstractDialogueHumanoidEntity> extends class_3887<T, class_591<T>> {
	private static final class_2960 MARRIAGE_ICON = class_2960.method_60655("agob", "textures/ui/wedding.png");
	private static final class_2960 DNA_ICON = class_2960.method_60655("agob", "textures/ui/dna.png");
	/**
	 * Width in world ticks of one cache bucket. For example, times 120 to 129 all fall in bucket
	 * 12, so a cached answer lasts at most ten ticks.
	 */
	private static final long QUEST_PREVIEW_CACHE_WINDOW_TICKS = 10L;
	/**
	 * Keyed by NPC UUID only, so each NPC holds a single entry, and the player UUID stored in that
	 * entry decides whether it may be reused.
	 */
	private static final Map<UUID, QuestPreviewCacheEntry> QUEST_PREVIEW_CACHE = new HashMap<>();
	private final class_918 itemRenderer;

	public KingdomNpcIndicatorFeatureRenderer(class_3883<T, class_591<T>> context, class_918 itemRenderer, class_898 renderDispatcher) {
		super(context);
		this.itemRenderer = itemRenderer;
	}

	@Override
	public void method_4199(class_4587 matrices, class_4597 vertexConsumers, int light, T entity, float limbAngle, float limbDistance, float tickDelta, float animationProgress, float headYaw, float headPitch) {
		// Returning before the push below means an NPC with no icons leaves the matrix stack
		// untouched.
		List<IndicatorRenderData> indicators = this.resolveIndicators(entity);
		if (indicators.isEmpty()) {
			return;
		}

		// Four degrees per tick, blended with tickDelta so the spin stays smooth between ticks.
		// One full turn takes 90 ticks.
		float spin = ((float) entity.field_6012 + tickDelta) * 4.0F;
		matrices.method_22903();
		// The offset is taken from the entity's height minus 2.9, so taller entities get their
		// icons placed higher.
		matrices.method_22904(0.0D, entity.method_17682() - 2.9D, 0.0D);
		matrices.method_22907(class_7833.field_40718.rotationDegrees(180.0F));
		matrices.method_22907(class_7833.field_40714.rotationDegrees(16.0F));
		matrices.method_22907(class_7833.field_40716.rotationDegrees(spin));
		matrices.method_22905(0.75F, 0.75F, 0.75F);

		float spacing = 0.7F;
		// Centres the row on the entity. With three icons, startX is -(2 × 0.7) / 2 = -0.7, which
		// puts them at -0.7, 0 and 0.7.
		float startX = -((float) (indicators.size() - 1) * spacing) / 2.0F;
		for (int index = 0; index < indicators.size(); index++) {
			// Each icon gets its own push/pop pair, so its sideways shift does not add up across
			// the loop.
			matrices.method_22903();
			matrices.method_22904(startX + (float) index * spacing, 0.0D, 0.0D);
			IndicatorRenderData indicator = indicators.get(index);
			if (indicator.itemStack() != null) {
				// The last argument is offset by the slot index, so two items on the same entity
				// get different values.
				this.itemRenderer.method_23178(indicator.itemStack(), class_811.field_4319, light, class_4608.field_21444, matrices, vertexConsumers, entity.method_37908(), entity.method_5628() + index);
			} else if (indicator.texture() != null) {
				this.renderTextureIndicator(matrices, vertexConsumers, light, indicator.texture());
			}
			matrices.method_22909();
		}

		matrices.method_22909();
	}

	private List<IndicatorRenderData> resolveIndicators(T entity) {
		List<IndicatorRenderData> indicators = new ArrayList<>();
		// Noble spouses show no role item. A settler profession icon and the player-specific icons
		// can still be added.
		boolean hideRoleIndicators = entity instanceof AbstractKingdomNpcEntity kingdomNpcForRole && kingdomNpcForRole.isNobleSpouse();
		class_1799 roleIndicator = hideRoleIndicators ? class_1799.field_8037 : entity.getIndicatorStack();
		if (!roleIndicator.method_7960()) {
			indicators.add(IndicatorRenderData.item(roleIndicator));
		}

		if (entity instanceof SettlerNpcEntity settler && !settler.isIndependentMarriageNpc()) {
			class_1799 professionIndicator = settler.getProfessionIndicatorStack();
			if (!professionIndicator.method_7960()) {
				indicators.add(IndicatorRenderData.item(professionIndicator));
			}
		}

		class_310 client = class_310.method_1551();
		// Everything below compares against the local player's UUID and reads client-world time.
		// Without a player or a client world, only the role and profession icons are returned.
		if (client.field_1724 == null || !(entity.method_37908() instanceof class_638 world)) {
			return indicators;
		}

		if (entity instanceof AbstractKingdomNpcEntity kingdomNpc) {
			if (client.field_1724.method_5845().equals(kingdomNpc.getMarriedPlayerUuid())) {
				// Inserted at the front, so it comes before the role and profession icons.
				indicators.add(0, IndicatorRenderData.texture(MARRIAGE_ICON));
			}

			if (kingdomNpc instanceof AbstractDynastyNpcEntity dynastyNpc
				&& (GotDynastyNpcs.isChildNpc(kingdomNpc) || GotDynastyNpcs.isDynastyNpc(kingdomNpc))
				&& client.field_1724.method_5845().equals(dynastyNpc.getOwnerPlayerUuid())) {
				// Also inserted at index 0, after the marriage check. When both apply, the DNA
				// icon ends up first and the wedding icon second.
				indicators.add(0, IndicatorRenderData.texture(DNA_ICON));
			}

			int activeQuestIndex = QuestJournalClientState.findQuestIndexByNpc(kingdomNpc);
			// An active quest's marker replaces the offer icon, and the early return means the two
			// never appear together.
			if (activeQuestIndex >= 0) {
				indicators.add(IndicatorRenderData.item(QuestJournalClientState.getQuestMarkerStack(activeQuestIndex)));
				return indicators;
			}
			if (shouldShowQuestOfferIndicator(client, world, kingdomNpc)) {
				indicators.add(IndicatorRenderData.item(new class_1799(GotItems.GUIDEBOOK)));
			}
		}
		return indicators;
	}

	private static boolean shouldShowQuestOfferIndicator(class_310 client, class_638 world, AbstractKingdomNpcEntity kingdomNpc) {
		// With no free journal slot there is nothing to offer. This exits before the cache is read
		// or written.
		if (QuestJournalClientState.getNextQuestSlotIndex() < 0) {
			return false;
		}

		UUID npcUuid = kingdomNpc.method_5667();
		UUID playerUuid = client.field_1724.method_5667();
		long worldTime = world.method_8510();
		long cacheWindow = worldTime / QUEST_PREVIEW_CACHE_WINDOW_TICKS;
		int journalVersion = QuestJournalClientState.getVersion();
		QuestPreviewCacheEntry cached = QUEST_PREVIEW_CACHE.get(npcUuid);
		// All four conditions must match. A new offer cycle, a journal change or a new ten-tick
		// bucket forces a fresh preview.
		if (cached != null
			&& cached.playerUuid().equals(playerUuid)
			&& cached.offerCycle() == QuestJournalClientState.getOfferCycle()
			&& cached.cacheWindow() == cacheWindow
			&& cached.journalVersion() == journalVersion) {
			return cached.showIndicator();
		}

		QuestInstance preview = QuestTemplateRegistry.previewForPlayer(playerUuid, kingdomNpc, QuestJournalClientState.getOfferCycle(), worldTime);
		// The offer is shown only if a preview exists, its offer key has not been completed, and
		// neither the NPC nor this NPC-and-template pair is on cooldown at the current world time.
		boolean showIndicator = preview != null
			&& !QuestJournalClientState.hasCompletedOffer(preview.offerKey())
			&& !QuestJournalClientState.isNpcOnCooldown(npcUuid, worldTime)
			&& !QuestJournalClientState.isTemplateNpcOnCooldown(npcUuid, preview.templateId(), worldTime);
		// The entry is overwritten on every miss, so a negative answer is cached just as a
		// positive one is.
		QUEST_PREVIEW_CACHE.put(npcUuid, new QuestPreviewCacheEntry(playerUuid, QuestJournalClientState.getOfferCycle(), cacheWindow, journalVersion, showIndicator));
		return showIndicator;
	}

	private void renderTextureIndicator(class_4587 matrices, class_4597 vertexConsumers, int light, class_2960 texture) {
		// Emits one quad, 0.6 units square and centred on the current origin, facing +Z. Its four
		// corners go top-left, bottom-left, bottom-right, top-right, so that texture UV (0,0)
		// lands at the top-left.
		class_4588 consumer = vertexConsumers.getBuffer(class_1921.method_23578(texture));
		class_4587.class_4665 entry = matrices.method_23760();
		float min = -0.3F;
		float max = 0.3F;
		consumer.method_22918(entry.method_23761(), min, max, 0.0F).method_1336(255, 255, 255, 255).method_22913(0.0F, 0.0F).method_22922(class_4608.field_21444).method_60803(light).method_60831(entry, 0.0F, 0.0F, 1.0F);
		consumer.method_22918(entry.method_23761(), min, min, 0.0F).method_1336(255, 255, 255, 255).method_22913(0.0F, 1.0F).method_22922(class_4608.field_21444).method_60803(light).method_60831(entry, 0.0F, 0.0F, 1.0F);
		consumer.method_22918(entry.method_23761(), max, min, 0.0F).method_1336(255, 255, 255, 255).method_22913(1.0F, 1.0F).method_22922(class_4608.field_21444).method_60803(light).method_60831(entry, 0.0F, 0.0F, 1.0F);
		consumer.method_22918(entry.method_23761(), max, max, 0.0F).method_1336(255, 255, 255, 255).method_22913(1.0F, 0.0F).method_22922(class_4608.field_21444).method_60803(light).method_60831(entry, 0.0F, 0.0F, 1.0F);
	}

	@Environment(EnvType.CLIENT)
	private record IndicatorRenderData(class_1799 itemStack, class_2960 texture) {
		private static IndicatorRenderData item(class_1799 itemStack) {
			return new IndicatorRenderData(itemStack, null);
		}

		private static IndicatorRenderData texture(class_2960 texture) {
			return new IndicatorRenderData(null, texture);
		}
	}

	@Environment(EnvType.CLIENT)
	private record QuestPreviewCacheEntry(UUID playerUuid, long offerCycle, long cacheWindow, int journalVersion, boolean showIndicator) {
	}
}
