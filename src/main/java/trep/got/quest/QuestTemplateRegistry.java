/*
 * Loads quest templates once from bundled JSON and addon registrations, then picks which template
 * an NPC offers in a given offer cycle. Selection filters templates by the NPC, sorts them by id
 * and starts at an index derived from a seed of player, NPC and cycle, so offers can change
 * between cycles but repeat within one. Night's Watch NPCs get only two templates in fixed
 * priority order. The static map and list stay empty until initialize replaces them together.
 */
package trep.got.quest;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_2960;

import trep.got.api.internal.AgobAddonRegistry;
import trep.got.entity.AbstractKingdomGuardNpcEntity;
import trep.got.entity.AbstractKingdomLordNpcEntity;
import trep.got.entity.AbstractKingdomNpcEntity;
import trep.got.entity.KingdomNpcRole;
import trep.got.kingdom.ReputationTitle;
import trep.got.registry.GotDynastyNpcs;
import trep.got.skill.SkillAttributeType;

public final class QuestTemplateRegistry {

	/**
	 * The index file lists template ids; each id is then read from SIDE_QUEST_ROOT as id.json.
	 */
	private static final String SIDE_QUEST_INDEX_PATH = "data/agob/quests/side/templates.json";
	private static final String SIDE_QUEST_ROOT = "data/agob/quests/side/";

	private static final long OFFER_WINDOW_TICKS = 24_000L;
	private static final int OFFER_ROTATION_DAYS = 3;
	/**
	 * Both are replaced wholesale by initialize; before it runs, get returns null and no NPC has
	 * eligible templates.
	 */
	private static Map<String, QuestTemplate> byId = Map.of();
	private static List<QuestTemplate> templates = List.of();

	private QuestTemplateRegistry() {
	}

	public static void initialize() {
		Map<String, QuestTemplate> loaded = new LinkedHashMap<>();

		// Bundled templates use put, so an id repeated in the index replaces the earlier template
		// in its first position, while addon duplicates below throw.
		for (String id : loadIndex()) {
			QuestTemplate template = loadTemplate(id);
			loaded.put(template.id(), template);
		}

		// Addon resource paths load next, then addon template objects; a clash with any earlier id
		// aborts initialization.
		for (String resourcePath : AgobAddonRegistry.questTemplateResources()) {
			QuestTemplate template = loadTemplateResource(resourcePath);
			QuestTemplate previous = loaded.putIfAbsent(template.id(), template);
			if (previous != null) {
				throw new IllegalStateException("Duplicate quest template id: " + template.id());
			}
		}

		for (QuestTemplate template : AgobAddonRegistry.questTemplates()) {
			QuestTemplate previous = loaded.putIfAbsent(template.id(), template);
			if (previous != null) {
				throw new IllegalStateException("Duplicate quest template id: " + template.id());
			}
		}

		// Map.copyOf does not keep order, so the list copy is what preserves load order for
		// filtering.
		byId = Map.copyOf(loaded);
		templates = List.copyOf(loaded.values());
	}

	public static QuestTemplate get(String id) {
		return byId.get(id);
	}

    public static long offerWindowTicks() {
        return OFFER_WINDOW_TICKS;
    }

	public static QuestInstance previewForPlayer(UUID playerUuid, AbstractKingdomNpcEntity npc, long offerCycle, long worldTime, ReputationTitle reputationTitle) {
		if (playerUuid == null || npc == null) {
			return null;
		}

		// eligible is copied because the stream and List.of results are unmodifiable and cannot be
		// sorted in place.
		List<QuestTemplate> eligible = eligibleTemplates(npc, offerCycle);
		if (eligible.isEmpty()) {
			return null;
		}

		List<QuestTemplate> ordered = new ArrayList<>(eligible);
		sortOfferTemplates(ordered, npc);
		// Night's Watch NPCs always start from the highest-priority template instead of rotating
		int startIndex = isNightsWatchNpc(npc)
				? 0
				: Math.floorMod((int) computeOfferSeed(playerUuid, npc.method_5667(), offerCycle, "template_rotation"), ordered.size());
		// Templates are tried cyclically from startIndex until one yields an instance; with three
		// templates and start 2 the order is 2, 0, 1, and null means none produced one.
		for (int index = 0; index < ordered.size(); index++) {
			QuestTemplate template = ordered.get((startIndex + index) % ordered.size());
			QuestInstance instance = template.createInstance(playerUuid, npc, worldTime, offerCycle, reputationTitle);
			if (instance != null) {
				return instance;
			}
		}

		return null;
	}

	public static QuestInstance previewForPlayer(UUID playerUuid, AbstractKingdomNpcEntity npc, long offerCycle, long worldTime) {
		// Without a title the preview rolls as PEASANT, so peasant bonuses apply.
		return previewForPlayer(playerUuid, npc, offerCycle, worldTime, ReputationTitle.PEASANT);
	}

	/**
	 * Chooses a template without creating an instance, using a fixed UUID in place of a player, so
	 * the pick depends only on NPC and cycle and need not match previewForPlayer, which also skips
	 * templates yielding no instance.
	 */
	public static QuestTemplate resolveOfferTemplate(AbstractKingdomNpcEntity npc, long offerCycle) {
		List<QuestTemplate> eligible = eligibleTemplates(npc, offerCycle);
		if (eligible.isEmpty()) {
			return null;
		}

		List<QuestTemplate> ordered = new ArrayList<>(eligible);
		sortOfferTemplates(ordered, npc);
		int startIndex = isNightsWatchNpc(npc)
				? 0
				: Math.floorMod((int) computeOfferSeed(new UUID(0L, 0L), npc.method_5667(), offerCycle, "template_rotation"), ordered.size());
		return ordered.get(startIndex);
	}

	private static List<QuestTemplate> eligibleTemplates(AbstractKingdomNpcEntity npc, long offerCycle) {
		if (npc == null || templates.isEmpty()) {
			return List.of();
		}
		// Guards get no offers unless they are also lords.
		if (npc instanceof AbstractKingdomGuardNpcEntity && !(npc instanceof AbstractKingdomLordNpcEntity)) {
			return List.of();
		}
		if (isNightsWatchNpc(npc)) {
			return templates.stream()
					.filter(template -> "destroy_wildling_raider_camp".equals(template.id()) || "nights_watch_ranger_explore".equals(template.id()))
					.filter(template -> template.matches(npc))
					.sorted(Comparator.comparingInt(QuestTemplateRegistry::nightsWatchTemplatePriority).thenComparing(QuestTemplate::id))
					.toList();
		}

		List<QuestTemplate> eligible = templates.stream()
				.filter(template -> template.matches(npc))
				.toList();
		// An empty result for a lord is recorded in the debug buffer with giver, castle, cycle and
		// logical side; offerCycle is used only for this record.
		if (eligible.isEmpty()) {
			if (npc instanceof AbstractKingdomLordNpcEntity) {
				QuestDebugLogBuffer.record("lord_letter_delivery", "template_blocked:no_matching_templates",
						"giver=" + npc.method_5476().getString()
								+ ",giver_uuid=" + npc.method_5845()
								+ ",giver_castle=" + npc.got$getCastle()
								+ ",offer_cycle=" + offerCycle
								+ ",side=" + (npc.method_37908() == null ? "<unknown>" : (npc.method_37908().method_8608() ? "client" : "server")));
			}
			return List.of();
		}

		return eligible;
	}

	private static void sortOfferTemplates(List<QuestTemplate> ordered, AbstractKingdomNpcEntity npc) {
		// Sorting makes the rotation index independent of registration order; for the Night's
		// Watch, priority comes before id.
		if (isNightsWatchNpc(npc)) {
			ordered.sort(Comparator.comparingInt(QuestTemplateRegistry::nightsWatchTemplatePriority).thenComparing(QuestTemplate::id));
			return;
		}
		ordered.sort(Comparator.comparing(QuestTemplate::id));
	}

	private static boolean isNightsWatchNpc(AbstractKingdomNpcEntity npc) {
		// Compares the kingdom id's string form with a fixed id, so an NPC with no kingdom is
		// never Night's Watch.
		return npc != null
				&& npc.getKingdomId() != null
				&& "agob:the_nights_watch".equals(npc.getKingdomId().toString());
	}

	/**
	 * Lower values sort first: ranger exploration before the raider camp, and any other id last at
	 * 100.
	 */
	private static int nightsWatchTemplatePriority(QuestTemplate template) {
		if ("nights_watch_ranger_explore".equals(template.id())) {
			return 0;
		}
		if ("destroy_wildling_raider_camp".equals(template.id())) {
			return 1;
		}
		return 100;
	}

	/**
	 * Joins NPC UUID and cycle with a colon, e.g. <uuid>:12; generic quest instances store it.
	 */
	public static String offerKey(UUID npcUuid, long offerCycle) {
		return npcUuid + ":" + offerCycle;
	}

	public static long computeOfferSeed(UUID playerUuid, UUID npcUuid, long offerCycle, String templateId) {
		// XOR of both UUID halves, the cycle and the template id's hash; because XOR commutes,
		// swapping the player and NPC UUIDs gives the same seed, and cycles 4 and 5 differ only in
		// bit 0.
		return playerUuid.getMostSignificantBits()
				^ playerUuid.getLeastSignificantBits()
				^ npcUuid.getMostSignificantBits()
				^ npcUuid.getLeastSignificantBits()
				^ offerCycle
				^ templateId.hashCode();
	}

	private static List<String> loadIndex() {
		// Any failure, including the missing-resource exception thrown inside the try, is rethrown
		// wrapped as a failure to load the index.
		try (InputStream stream = QuestTemplateRegistry.class.getClassLoader().getResourceAsStream(SIDE_QUEST_INDEX_PATH)) {
			if (stream == null) {
				throw new IllegalStateException("Missing side quest template index " + SIDE_QUEST_INDEX_PATH);
			}

			JsonObject root = JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8)).getAsJsonObject();
			// The index must be a JSON object whose templates array holds id strings in load
			// order.
			JsonArray array = root.getAsJsonArray("templates");
			List<String> ids = new ArrayList<>();
			for (int index = 0; index < array.size(); index++) {
				ids.add(array.get(index).getAsString());
			}

			return List.copyOf(ids);
		} catch (Exception exception) {
			throw new IllegalStateException("Failed to load side quest template index " + SIDE_QUEST_INDEX_PATH, exception);
		}
	}

	private static QuestTemplate loadTemplate(String id) {
		String path = SIDE_QUEST_ROOT + id + ".json";
		return loadTemplateResource(path);
	}

	private static QuestTemplate loadTemplateResource(String path) {
		// Bundled paths are labeled by bare id, e.g. data/agob/quests/side/farm.json as farm,
		// while addon paths keep their full path in error messages.
		String label = path.startsWith(SIDE_QUEST_ROOT)
				? path.substring(SIDE_QUEST_ROOT.length(), path.length() - ".json".length())
				: path;
		try (InputStream stream = QuestTemplateRegistry.class.getClassLoader().getResourceAsStream(path)) {
			if (stream == null) {
				throw new IllegalStateException("Missing quest template " + path);
			}

			JsonObject root = JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8)).getAsJsonObject();
			List<QuestReward> rewards = new ArrayList<>();
			for (JsonElement element : root.getAsJsonArray("rewards")) {
				JsonObject reward = element.getAsJsonObject();
				// Optional fields default to no skill, per_item false, chance_percent 100 (always
				// passes the roll's gate) and peasant_bonus 0; an unknown type id leaves the type
				// null.
				rewards.add(new QuestReward(
						QuestRewardType.byId(reward.get("type").getAsString()),
						reward.get("min").getAsInt(),
						reward.get("max").getAsInt(),
						reward.has("skill") ? SkillAttributeType.byId(reward.get("skill").getAsString()) : null,
								reward.has("per_item") && reward.get("per_item").getAsBoolean(),
								reward.has("chance_percent") ? reward.get("chance_percent").getAsInt() : 100,
										reward.has("peasant_bonus") ? reward.get("peasant_bonus").getAsInt() : 0
				));
			}
			Set<KingdomNpcRole> allowedRoles = new LinkedHashSet<>();
			if (root.has("allowed_roles")) {
				for (JsonElement element : root.getAsJsonArray("allowed_roles")) {
					// Role names are upper-cased for valueOf, so an unknown role fails the whole
					// template load.
					allowedRoles.add(KingdomNpcRole.valueOf(element.getAsString().toUpperCase(Locale.ROOT)));
				}
			}
			Set<String> allowedKingdomIds = new LinkedHashSet<>();
			if (root.has("allowed_kingdom_ids")) {
				for (JsonElement element : root.getAsJsonArray("allowed_kingdom_ids")) {
					// Kingdom ids are parsed as identifiers and stored as strings to match
					// npc.getKingdomId().toString() in matches.
					allowedKingdomIds.add(class_2960.method_60654(element.getAsString()).toString());
				}
			}

			Set<GotDynastyNpcs.FamilyStage> allowedFamilyStages = new LinkedHashSet<>();
			if (root.has("allowed_family_stages")) {
				for (JsonElement element : root.getAsJsonArray("allowed_family_stages")) {
					allowedFamilyStages.add(GotDynastyNpcs.FamilyStage.byId(element.getAsString()));
				}
			}

			List<class_2960> itemIds = new ArrayList<>();
			if (root.has("item_ids")) {
				for (JsonElement element : root.getAsJsonArray("item_ids")) {
					itemIds.add(class_2960.method_60654(element.getAsString()));
				}
			}

			class_2960 primaryItemId;
			// item_id wins as the primary item; without it the first of item_ids is used, and a
			// template with neither is rejected.
			if (root.has("item_id")) {
				primaryItemId = class_2960.method_60654(root.get("item_id").getAsString());
			} else {
				if (itemIds.isEmpty()) {
					throw new IllegalStateException("Quest template " + label + " must define item_id or item_ids");
				}
				primaryItemId = itemIds.getFirst();
			}

			if (itemIds.isEmpty()) {
					itemIds.add(primaryItemId);
			}

			// Required fields such as id, display_name, counts and durations have no default; an
			// absent one fails inside this try and is wrapped with the label.
			return new QuestTemplate(
					root.get("id").getAsString(),
					root.get("display_name").getAsString(),
					primaryItemId,
					List.copyOf(itemIds),
					root.get("min_count").getAsInt(),
					root.get("max_count").getAsInt(),
					root.get("min_duration_days").getAsInt(),
					root.get("max_duration_days").getAsInt(),
					Set.copyOf(allowedRoles),
					Set.copyOf(allowedKingdomIds),
					Set.copyOf(allowedFamilyStages),
					rewards
			);
		} catch (Exception exception) {
			throw new IllegalStateException("Failed to load quest template " + label, exception);
		}
	}
}
