/*
 * Loads reputation rules once from JSON resources on the classpath and answers lookups about title
 * definitions and per-kingdom pledge policies. The first lookup through any public method triggers
 * initialize, which fills the title table and then the policy table; later calls read the two
 * static maps. A kingdom id resolves to a policy by direct key first, then by scanning the
 * policies, then to the policy with id "default". The pledge helpers build on that policy: they
 * filter its options by a profile, and they intersect two kingdoms' option lists by option id.
 * Missing or mismatched resources surface as IllegalStateException.
 */
package trep.got.kingdom;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_2960;

import org.jetbrains.annotations.Nullable;

import trep.got.GotMod;
import trep.got.castle.CastleInvasionMode;

public final class ReputationRulesRegistry {
    /**
     * Each title is read from data/agob/<root>/<title id>.json, so the knight title maps to
     * data/agob/reputation/title_definitions/knight.json.
     */
    private static final String TITLE_RESOURCE_ROOT = "reputation/title_definitions";
    private static final String POLICY_RESOURCE_ROOT = "reputation/policies";
    /**
     * Holds one definition per title after loading; titleDefinition treats an absent entry as an
     * error rather than a default.
     */
    private static final Map<ReputationTitle, ReputationTitleDefinition> TITLE_DEFINITIONS = new EnumMap<>(ReputationTitle.class);
    /**
     * Keyed by each policy's own id and also by every kingdom id it lists, so one policy object
     * can appear under several keys. Insertion order decides which policy the fallback scan in
     * kingdomPolicy reaches first.
     */
    private static final Map<String, ReputationKingdomPolicy> KINGDOM_POLICIES = new LinkedHashMap<>();
    /**
     * Set only after both loaders finish. If either loader throws, it stays false and the next
     * lookup reloads from scratch, because each loader clears its map first.
     */
    private static boolean initialized;

    private ReputationRulesRegistry() {
    }

    /**
     * Synchronized so that concurrent first calls load the resources only once; the early return
     * keeps repeat calls cheap.
     */
    public static synchronized void initialize() {
        if (initialized) {
            return;
        }
        loadTitleDefinitions();
        loadKingdomPolicies();
        initialized = true;
    }

    /**
     * Every public lookup calls this. The check outside the lock skips synchronization once
     * loading has succeeded and otherwise defers to the synchronized initialize.
     */
    private static void ensureInitialized() {
        if (!initialized) {
            initialize();
        }
    }

    /**
     * Throws rather than returning null. ReputationTitle relies on this: it catches
     * IllegalStateException and falls back to its built-in values.
     */
    public static ReputationTitleDefinition titleDefinition(ReputationTitle title) {
        ensureInitialized();
        ReputationTitleDefinition definition = TITLE_DEFINITIONS.get(title);
        if (definition == null) {
            throw new IllegalStateException("Missing reputation title definition for " + title.name());
        }
        return definition;
    }

    /**
     * Null or blank ids go straight to the default policy. Otherwise an exact key hit wins, then
     * the first policy in load order whose appliesTo accepts the id, and only then the default; an
     * id that no policy lists and none accepts falls through to default.
     */
    public static ReputationKingdomPolicy kingdomPolicy(@Nullable String kingdomId) {
        ensureInitialized();
        if (kingdomId != null && !kingdomId.isBlank()) {
            ReputationKingdomPolicy direct = KINGDOM_POLICIES.get(kingdomId);
            if (direct != null) {
                return direct;
            }
            for (ReputationKingdomPolicy policy : KINGDOM_POLICIES.values()) {
                if (policy.appliesTo(kingdomId)) {
                    return policy;
                }
            }
        }
        // A policy whose id is "default" must exist, because every unmatched or blank kingdom id
        // lands here.
        ReputationKingdomPolicy fallback = KINGDOM_POLICIES.get("default");
        if (fallback == null) {
            throw new IllegalStateException("Missing default reputation kingdom policy");
        }
        return fallback;
    }

    public static boolean isKnighthoodCeremonyAvailable(@Nullable String kingdomId) {
        return kingdomPolicy(kingdomId).knighthoodCeremonyAvailable();
    }

    public static List<ReputationPledgeOption> pledgeOptionsFor(@Nullable String kingdomId) {
        return kingdomPolicy(kingdomId).pledgeOptions();
    }

    /**
     * Keeps the policy's order and returns an immutable copy; an option is kept only when its own
     * isAvailableFor check accepts the profile.
     */
    public static List<ReputationPledgeOption> availablePledgeOptions(@Nullable String kingdomId, ReputationProfile profile) {
        List<ReputationPledgeOption> available = new ArrayList<>();
        for (ReputationPledgeOption option : pledgeOptionsFor(kingdomId)) {
            if (option.isAvailableFor(profile)) {
                available.add(option);
            }
        }
        return List.copyOf(available);
    }

    /**
     * Returns the target kingdom's option objects, in the target's order, whose ids are also
     * available to the profile in the current kingdom. For example, if current offers a and b and
     * target offers b and c, the result holds only target's b.
     */
    public static List<ReputationPledgeOption> sharedPledgeOptions(@Nullable String currentKingdomId, @Nullable String targetKingdomId, ReputationProfile profile) {
        // Indexed by id so that each target option needs one lookup; a duplicate id in the current
        // list replaces the earlier entry but does not change the membership test.
        Map<String, ReputationPledgeOption> currentOptions = new LinkedHashMap<>();
        for (ReputationPledgeOption option : availablePledgeOptions(currentKingdomId, profile)) {
            currentOptions.put(option.id(), option);
        }

        List<ReputationPledgeOption> shared = new ArrayList<>();
        for (ReputationPledgeOption option : availablePledgeOptions(targetKingdomId, profile)) {
            if (currentOptions.containsKey(option.id())) {
                shared.add(option);
            }
        }
        return List.copyOf(shared);
    }

    /**
     * Null or blank ids return null without touching the registry. Otherwise this returns the
     * first option in the kingdom's policy with an equal id, ignoring availability.
     */
    @Nullable
    public static ReputationPledgeOption findPledgeOption(@Nullable String kingdomId, String optionId) {
        if (optionId == null || optionId.isBlank()) {
            return null;
        }
        for (ReputationPledgeOption option : pledgeOptionsFor(kingdomId)) {
            if (option.id().equals(optionId)) {
                return option;
            }
        }
        return null;
    }

    /**
     * Checks shared availability against a fresh ReputationProfile first. If that finds nothing,
     * any id both kingdoms define is accepted; in both cases the returned object comes from the
     * target kingdom's list.
     */
    @Nullable
    public static ReputationPledgeOption findSharedPledgeOption(@Nullable String currentKingdomId, @Nullable String targetKingdomId, String optionId) {
        for (ReputationPledgeOption option : sharedPledgeOptions(currentKingdomId, targetKingdomId, new ReputationProfile())) {
            if (option.id().equals(optionId)) {
                return option;
            }
        }

        // Fall back to options defined by both kingdoms regardless of availability
        ReputationPledgeOption currentOnly = findPledgeOption(currentKingdomId, optionId);
        ReputationPledgeOption targetOnly = findPledgeOption(targetKingdomId, optionId);
        // The target's option is returned even though the current kingdom must also define the id;
        // the result is null when either side lacks it.
        return currentOnly != null && targetOnly != null ? targetOnly : null;
    }

    /**
     * Null means the title's definition names no next title, which ReputationTitle treats as the
     * top rank.
     */
    @Nullable
    public static ReputationTitle nextTitle(ReputationTitle title) {
        return titleDefinition(title).nextTitle();
    }

    /**
     * Every enum constant needs its own resource; a single missing file or id mismatch aborts the
     * whole load with an IllegalStateException.
     */
    private static void loadTitleDefinitions() {
        TITLE_DEFINITIONS.clear();
        for (ReputationTitle title : ReputationTitle.ALL) {
            String classpathPath = resourcePath(TITLE_RESOURCE_ROOT, title.getId());
            JsonObject root = readJsonObject(classpathPath);
            if (root == null) {
                throw new IllegalStateException("Missing reputation title definition " + classpathPath);
            }

            // byId maps unknown ids to PEASANT, so a misspelled id in any file other than the
            // peasant one fails this check instead of loading silently.
            ReputationTitle parsedTitle = ReputationTitle.byId(root.get("id").getAsString());
            if (parsedTitle != title) {
                throw new IllegalStateException("Reputation title definition id mismatch in " + classpathPath);
            }

            ReputationRoute route = ReputationRoute.byId(root.get("route").getAsString());
            int tier = root.get("tier").getAsInt();
            int experienceToNextTitle = root.get("experience_to_next_title").getAsInt();
            String displayName = root.get("display_name").getAsString();

            // An absent or blank next_title_id leaves nextTitle null, which marks the last title
            // of its track.
            ReputationTitle nextTitle = null;
            if (root.has("next_title_id")) {
                String nextTitleId = root.get("next_title_id").getAsString();
                if (!nextTitleId.isBlank()) {
                    nextTitle = ReputationTitle.byId(nextTitleId);
                }
            }

            // Unrecognized invasion mode ids are dropped rather than failing the load, because a
            // null from byId is skipped.
            EnumSet<CastleInvasionMode> invasionModes = EnumSet.noneOf(CastleInvasionMode.class);
            JsonArray invasionArray = root.getAsJsonArray("invasion_modes");
            for (int index = 0; index < invasionArray.size(); index++) {
                CastleInvasionMode mode = CastleInvasionMode.byId(invasionArray.get(index).getAsString());
                if (mode != null) {
                    invasionModes.add(mode);
                }
            }

            TITLE_DEFINITIONS.put(title, new ReputationTitleDefinition(
                    title,
                    displayName,
                    route,
                    tier,
                    experienceToNextTitle,
                    nextTitle,
                    invasionModes
            ));
        }
    }

    /**
     * Policies load in list order, and the order matters. Because of putIfAbsent, the first policy
     * to list a kingdom id owns that key, so default claims any id it lists before the later
     * policies can.
     */
    private static void loadKingdomPolicies() {
        KINGDOM_POLICIES.clear();
        List<String> resources = List.of("default", "golden_company", "the_nights_watch", "wildling");
        for (String resource : resources) {
            String classpathPath = resourcePath(POLICY_RESOURCE_ROOT, resource);
            JsonObject root = readJsonObject(classpathPath);
            if (root == null) {
                throw new IllegalStateException("Missing reputation kingdom policy " + classpathPath);
            }

            // The id becomes a map key and may differ from the resource name; kingdomPolicy looks
            // up the literal key "default".
            String id = root.get("id").getAsString();
            Set<String> kingdomIds = parseKingdomIds(root.getAsJsonArray("kingdom_ids"));
            boolean knighthoodCeremonyAvailable = root.get("knighthood_ceremony_available").getAsBoolean();

            List<ReputationPledgeOption> options = new ArrayList<>();
            JsonArray optionsArray = root.getAsJsonArray("pledge_options");
            for (int index = 0; index < optionsArray.size(); index++) {
                JsonObject optionRoot = optionsArray.get(index).getAsJsonObject();
                // A missing requirement field is read as the id "none"; title and objective ids
                // are resolved through their enums' byId methods.
                options.add(new ReputationPledgeOption(
                        optionRoot.get("id").getAsString(),
                        optionRoot.get("label").getAsString(),
                        ReputationTitle.byId(optionRoot.get("title_id").getAsString()),
                        CastleInvasionMode.byId(optionRoot.get("objective_action").getAsString()),
                        ReputationPledgeRequirement.byId(optionRoot.has("requirement") ? optionRoot.get("requirement").getAsString() : "none")
                ));
            }

            ReputationKingdomPolicy policy = new ReputationKingdomPolicy(
                    id,
                    kingdomIds,
                    knighthoodCeremonyAvailable,
                    options
            );
            // put overwrites any earlier alias with the same string, so a policy id always maps to
            // its own policy, while the kingdom ids below only fill keys that are still empty.
            KINGDOM_POLICIES.put(id, policy);
            for (String kingdomId : kingdomIds) {
                KINGDOM_POLICIES.putIfAbsent(kingdomId, policy);
            }
        }
    }

    /**
     * Each entry is normalized through class_2960.method_12829 when that returns non-null and is
     * kept verbatim otherwise; the direct lookup in kingdomPolicy matches only that stored form.
     * Duplicates collapse, and the returned set is immutable.
     */
    private static Set<String> parseKingdomIds(JsonArray kingdomIdsArray) {
        LinkedHashSet<String> kingdomIds = new LinkedHashSet<>();
        for (int index = 0; index < kingdomIdsArray.size(); index++) {
            String kingdomId = kingdomIdsArray.get(index).getAsString();
            class_2960 parsed = class_2960.method_12829(kingdomId);
            kingdomIds.add(parsed == null ? kingdomId : parsed.toString());
        }
        return Set.copyOf(kingdomIds);
    }

    /**
     * For example, resourcePath(POLICY_RESOURCE_ROOT, "default") gives
     * data/agob/reputation/policies/default.json, relative to the classpath root.
     */
    private static String resourcePath(String root, String id) {
        return "data/agob/" + root + "/" + id + ".json";
    }

    /**
     * Returns null for a missing resource or a logged IOException, and the callers turn that null
     * into an IllegalStateException. JSON that is malformed or not an object throws from Gson
     * instead.
     */
    @Nullable
    private static JsonObject readJsonObject(String classpathPath) {
        // Try-with-resources closes the stream on every path, including the null-check return and
        // parse failures.
        try (InputStream stream = ReputationRulesRegistry.class.getClassLoader().getResourceAsStream(classpathPath)) {
            if (stream == null) {
                return null;
            }
            return JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException exception) {
            GotMod.LOGGER.error("Failed to read reputation resource {}", classpathPath, exception);
            return null;
        }
    }
}
