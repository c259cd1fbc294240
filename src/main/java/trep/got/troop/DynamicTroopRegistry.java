/*
 * Loads troop and hireable-camp definitions from classpath JSON into static lookup tables, and
 * answers queries against them. initialize fills local maps in a fixed order: each kingdom's own
 * files first, then the default directory, then addon directories. It then checks upgrade targets
 * and camp troop lists against the complete id map, and only after that publishes immutable copies
 * to the static fields. Any parse, duplicate or reference error throws IllegalStateException, so a
 * failed load leaves the previous tables untouched. Before the first initialize, every query sees
 * empty tables.
 */
package trep.got.troop;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.class_1304;
import net.minecraft.class_2960;

import trep.got.GotMod;
import trep.got.api.internal.AgobAddonRegistry;
import trep.got.kingdom.Kingdom;
import trep.got.kingdom.ReputationTitle;
import trep.got.registry.GotKingdoms;
import trep.got.util.ClasspathResourceHelper;

public final class DynamicTroopRegistry {
    /**
     * Each kingdom's files are read from this root followed by its id's method_12832 value. The
     * default directory sits under the same root.
     */
    private static final String RESOURCE_ROOT = "data/agob/troops/";
    private static final String DEFAULT_RESOURCE_DIRECTORY = RESOURCE_ROOT + "default";

    /**
     * Every troop from all three sources, keyed by troop id. The whole map is replaced on each
     * successful initialize.
     */
    private static Map<class_2960, DynamicTroopDefinition> byId = Map.of();
    /**
     * Troops grouped by their kingdomId. Each group's list is immutable and keeps load order.
     */
    private static Map<class_2960, List<DynamicTroopDefinition>> byKingdomId = Map.of();
    /**
     * Holds only troops from the default and addon directories, never those from the per-kingdom
     * files.
     */
    private static List<DynamicTroopDefinition> globalDefinitions = List.of();
    /**
     * Keyed by the camp id string exactly as written in JSON. Only files with a camp_site block
     * contribute.
     */
    private static Map<String, HireableCampDefinition> hireableCampsById = Map.of();

    private DynamicTroopRegistry() {
    }

    /**
     * Bundled kingdom troops load first. A later default or addon troop that reuses one of their
     * ids therefore fails as a duplicate instead of replacing it. Both validations run only after
     * all sources are in, because upgrade targets and camp troop ids may point at troops loaded
     * from any file.
     */
    public static void initialize() {
        Map<class_2960, DynamicTroopDefinition> loadedById = new LinkedHashMap<>();
        Map<class_2960, List<DynamicTroopDefinition>> loadedByKingdom = new LinkedHashMap<>();
        List<DynamicTroopDefinition> loadedGlobalDefinitions = new ArrayList<>();
        Map<String, HireableCampDefinition> loadedHireableCamps = new LinkedHashMap<>();

        loadBundledKingdomTroops(loadedById, loadedByKingdom);
        loadDefaultTroops(loadedById, loadedByKingdom, loadedGlobalDefinitions, loadedHireableCamps);
        loadAddonTroops(loadedById, loadedByKingdom, loadedGlobalDefinitions, loadedHireableCamps);
        validateUpgradeTargets(loadedById);
        validateHireableCampTroops(loadedById, loadedHireableCamps);
        // Map.copyOf does not keep insertion order, so iteration over the published maps does not
        // follow file load order.
        byId = Map.copyOf(loadedById);
        // Each kingdom's bucket is copied as well as the map itself, so lists handed out by
        // getByKingdom cannot be changed by callers.
        byKingdomId = loadedByKingdom.entrySet().stream()
                .collect(Collectors.toUnmodifiableMap(Map.Entry::getKey, entry -> List.copyOf(entry.getValue())));
        globalDefinitions = List.copyOf(loadedGlobalDefinitions);
        hireableCampsById = Map.copyOf(loadedHireableCamps);
        GotMod.LOGGER.info("Loaded {} dynamic troop definitions and {} hireable camp definition(s)",
                byId.size(), hireableCampsById.size());
    }

    /**
     * Returns null for a null id and for an id nobody defined.
     */
    public static DynamicTroopDefinition get(class_2960 id) {
        return id == null ? null : byId.get(id);
    }

    /**
     * Returns null whenever method_12829 yields null; otherwise it delegates to the id overload.
     */
    public static DynamicTroopDefinition get(String id) {
        class_2960 parsed = class_2960.method_12829(id);
        return parsed == null ? null : get(parsed);
    }

    /**
     * Only one fallback step is taken, not a chain. Example: kingdom A has no troops and its
     * culture kingdom is B, so A gets B's list; if B also has none, the result is empty. A null
     * kingdom id gives an empty list.
     */
    public static List<DynamicTroopDefinition> getByKingdom(class_2960 kingdomId) {
        if (kingdomId == null) {
            return List.of();
        }
        List<DynamicTroopDefinition> definitions = byKingdomId.get(kingdomId);
        if (definitions != null) {
            return definitions;
        }
        // Fall back to the troops of the kingdom this one shares its culture with
        class_2960 cultureKingdomId = GotKingdoms.cultureKingdomId(kingdomId);
        // A culture id that points back at the same kingdom would only repeat the lookup that just
        // missed.
        if (cultureKingdomId == null || cultureKingdomId.equals(kingdomId)) {
            return List.of();
        }
        return byKingdomId.getOrDefault(cultureKingdomId, List.of());
    }

    /**
     * Returns the same immutable instance until the next successful initialize.
     */
    public static List<DynamicTroopDefinition> getGlobalDefinitions() {
        return globalDefinitions;
    }

    /**
     * Builds a new list on every call. Its order follows the unordered copied map, not the order
     * the files were loaded.
     */
    public static List<HireableCampDefinition> getHireableCampDefinitions() {
        return List.copyOf(hireableCampsById.values());
    }

    /**
     * Lookup is an exact string match on the raw JSON id; the id is not normalized.
     */
    public static HireableCampDefinition getHireableCamp(String id) {
        return id == null ? null : hireableCampsById.get(id);
    }

    /**
     * An empty kingdom directory is an error here. That is why the second loop in
     * loadBundledKingdomTroops checks for files before calling this. localIds is shared across all
     * of the kingdom's files, so two files of the same kingdom cannot repeat an id.
     */
    private static List<DynamicTroopDefinition> loadKingdomTroops(Kingdom kingdom) {
        List<String> paths = listKingdomResourceFiles(kingdom);
        if (paths.isEmpty()) {
            throw new IllegalStateException("Missing dynamic troop resources for kingdom " + kingdom.getId() + " in " + RESOURCE_ROOT + kingdom.getId().method_12832() + "/");
        }
        List<DynamicTroopDefinition> definitions = new ArrayList<>();
        Set<class_2960> localIds = new LinkedHashSet<>();
        for (String path : paths) {
            loadDefinitionsFromFile(path, kingdom, definitions, localIds);
        }
        return List.copyOf(definitions);
    }

    /**
     * Every kingdom in WESTEROSI_KINGDOMS must have resources, or loading throws. Any other
     * kingdom from getAll is loaded only if it has at least one file. loadedKingdomIds keeps a
     * kingdom that appears in both collections from loading twice, which would otherwise fail as a
     * duplicate id.
     */
    private static void loadBundledKingdomTroops(Map<class_2960, DynamicTroopDefinition> loadedById,
                                                 Map<class_2960, List<DynamicTroopDefinition>> loadedByKingdom) {
        Set<class_2960> loadedKingdomIds = new LinkedHashSet<>();
        for (Kingdom kingdom : GotKingdoms.WESTEROSI_KINGDOMS) {
            List<DynamicTroopDefinition> definitions = loadKingdomTroops(kingdom);
            appendDefinitions(loadedById, loadedByKingdom, definitions, false);
            loadedKingdomIds.add(kingdom.getId());
        }
        for (Kingdom kingdom : GotKingdoms.getAll()) {
            if (loadedKingdomIds.contains(kingdom.getId()) || listKingdomResourceFiles(kingdom).isEmpty()) {
                continue;
            }
            List<DynamicTroopDefinition> definitions = loadKingdomTroops(kingdom);
            appendDefinitions(loadedById, loadedByKingdom, definitions, false);
            loadedKingdomIds.add(kingdom.getId());
        }
    }

    /**
     * Every troop here takes the directory's kingdom id. A per-troop kingdom_id is not read on
     * this path. The catch also wraps the IllegalStateExceptions thrown inside it, so the final
     * message always names the file and keeps the original as its cause.
     */
    private static void loadDefinitionsFromFile(String path, Kingdom kingdom, List<DynamicTroopDefinition> definitions, Set<class_2960> localIds) {
        try (InputStream stream = DynamicTroopRegistry.class.getClassLoader().getResourceAsStream(path)) {
            if (stream == null) {
                throw new IllegalStateException("Missing dynamic troop resource " + path);
            }
            JsonObject root = JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8)).getAsJsonObject();
            class_2960 kingdomId = root.has("kingdom_id")
                    ? class_2960.method_60654(root.get("kingdom_id").getAsString())
                    : kingdom.getId();
            // A file-level kingdom_id is allowed only if it matches the directory's kingdom. A
            // file therefore cannot put troops into another kingdom's bucket.
            if (!kingdom.getId().equals(kingdomId)) {
                throw new IllegalStateException("Dynamic troop file " + path + " declares kingdom " + kingdomId + " but expected " + kingdom.getId());
            }
            // If the troops array is absent, getAsJsonArray returns null and the loop fails. The
            // catch below reports that with the file path.
            JsonArray troops = root.getAsJsonArray("troops");
            for (JsonElement troopElement : troops) {
                DynamicTroopDefinition definition = parseDefinition(path, kingdomId, troopElement.getAsJsonObject());
                // Set.add returns false for an id already seen in this kingdom, whichever of its
                // files it came from.
                if (!localIds.add(definition.id())) {
                    throw new IllegalStateException("Duplicate troop id " + definition.id() + " in kingdom " + kingdom.getId());
                }
                definitions.add(definition);
            }
        } catch (Exception exception) {
            throw new IllegalStateException("Failed to load dynamic troops from " + path, exception);
        }
    }

    /**
     * An empty or absent default directory simply loads nothing; unlike a listed kingdom
     * directory, it is not an error.
     */
    private static void loadDefaultTroops(Map<class_2960, DynamicTroopDefinition> loadedById,
                                          Map<class_2960, List<DynamicTroopDefinition>> loadedByKingdom,
                                          List<DynamicTroopDefinition> loadedGlobalDefinitions,
                                          Map<String, HireableCampDefinition> loadedHireableCamps) {
        List<String> paths = listDefaultResourceFiles();
        for (String path : paths) {
            loadGlobalDefinitionFile(path, loadedById, loadedByKingdom, loadedGlobalDefinitions, loadedHireableCamps);
        }
    }

    /**
     * Addon directories are read in the order AgobAddonRegistry gives them, after the defaults. An
     * addon troop or camp that reuses an existing id therefore fails rather than overriding it.
     */
    private static void loadAddonTroops(Map<class_2960, DynamicTroopDefinition> loadedById,
                                        Map<class_2960, List<DynamicTroopDefinition>> loadedByKingdom,
                                        List<DynamicTroopDefinition> loadedGlobalDefinitions,
                                        Map<String, HireableCampDefinition> loadedHireableCamps) {
        for (String resourceDirectory : AgobAddonRegistry.troopResourceDirectories()) {
            for (String path : listResourceFiles(resourceDirectory)) {
                loadGlobalDefinitionFile(path, loadedById, loadedByKingdom, loadedGlobalDefinitions, loadedHireableCamps);
            }
        }
    }

    private static List<String> listKingdomResourceFiles(Kingdom kingdom) {
        String resourceDirectory = RESOURCE_ROOT + kingdom.getId().method_12832();
        return listResourceFiles(resourceDirectory);
    }

    private static List<String> listDefaultResourceFiles() {
        return listResourceFiles(DEFAULT_RESOURCE_DIRECTORY);
    }

    /**
     * The returned paths are passed straight to getResourceAsStream on the same class loader, so
     * they must be class-loader-relative.
     */
    private static List<String> listResourceFiles(String resourceDirectory) {
        return ClasspathResourceHelper.listJsonResources(DynamicTroopRegistry.class.getClassLoader(), resourceDirectory);
    }

    /**
     * Unlike kingdom files, one file here may mix kingdoms. Each troop uses its own kingdom_id,
     * else the file's kingdom_id, else the id built from "agob" and "the_riverlands". Troops join
     * loadedGlobalDefinitions before appendDefinitions checks them. Leftovers from a failure are
     * never published, because initialize aborts.
     */
    private static void loadGlobalDefinitionFile(String path,
                                                 Map<class_2960, DynamicTroopDefinition> loadedById,
                                                 Map<class_2960, List<DynamicTroopDefinition>> loadedByKingdom,
                                                 List<DynamicTroopDefinition> loadedGlobalDefinitions,
                                                 Map<String, HireableCampDefinition> loadedHireableCamps) {
        try (InputStream stream = DynamicTroopRegistry.class.getClassLoader().getResourceAsStream(path)) {
            if (stream == null) {
                throw new IllegalStateException("Missing dynamic troop resource " + path);
            }
            JsonObject root = JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8)).getAsJsonObject();
            class_2960 defaultKingdomId = root.has("kingdom_id")
                    ? class_2960.method_60654(root.get("kingdom_id").getAsString())
                    : class_2960.method_60655("agob", "the_riverlands");
            // The camp is parsed before its file's troops. Its troop ids are checked only after
            // every source has loaded, so a camp may name troops from files read after it.
            if (root.has("camp_site")) {
                HireableCampDefinition campDefinition = parseHireableCampDefinition(path, root.getAsJsonObject("camp_site"));
                // putIfAbsent keeps the first camp and returns it when a second file reuses the
                // id, which is the signal for a duplicate.
                HireableCampDefinition previous = loadedHireableCamps.putIfAbsent(campDefinition.id(), campDefinition);
                if (previous != null) {
                    throw new IllegalStateException("Duplicate hireable camp id " + campDefinition.id() + " in " + path);
                }
            }
            List<DynamicTroopDefinition> definitions = new ArrayList<>();
            Set<class_2960> localTroopIds = new LinkedHashSet<>();
            JsonArray troops = root.getAsJsonArray("troops");
            for (JsonElement troopElement : troops) {
                JsonObject troopJson = troopElement.getAsJsonObject();
                class_2960 troopKingdomId = troopJson.has("kingdom_id")
                        ? class_2960.method_60654(troopJson.get("kingdom_id").getAsString())
                        : defaultKingdomId;
                DynamicTroopDefinition definition = parseDefinition(path, troopKingdomId, troopJson);
                // This catches repeats within this one file, with a message naming the file.
                // Repeats across files are caught in appendDefinitions.
                if (!localTroopIds.add(definition.id())) {
                    throw new IllegalStateException("Duplicate troop id " + definition.id() + " in " + path);
                }
                definitions.add(definition);
                loadedGlobalDefinitions.add(definition);
            }
            appendDefinitions(loadedById, loadedByKingdom, definitions, true);
        } catch (Exception exception) {
            throw new IllegalStateException("Failed to load dynamic troops from " + path, exception);
        }
    }

    /**
     * For each troop: its kingdom must exist in GotKingdoms, its id must be unused across
     * everything loaded so far, and it is then appended to its kingdom's bucket, which is created
     * on first use. Checks and inserts are interleaved, so a failure midway leaves earlier troops
     * of the batch already in the maps. Those maps are local to initialize and are discarded when
     * it throws.
     */
    private static void appendDefinitions(Map<class_2960, DynamicTroopDefinition> loadedById,
                                          Map<class_2960, List<DynamicTroopDefinition>> loadedByKingdom,
                                          List<DynamicTroopDefinition> definitions,
                                          boolean allowNewKingdomBucket) {
        for (DynamicTroopDefinition definition : definitions) {
            if (GotKingdoms.get(definition.kingdomId()) == null) {
                throw new IllegalStateException("Dynamic troop " + definition.id() + " references unknown kingdom " + definition.kingdomId());
            }
            DynamicTroopDefinition previous = loadedById.putIfAbsent(definition.id(), definition);
            if (previous != null) {
                throw new IllegalStateException("Duplicate dynamic troop id " + definition.id());
            }
            loadedByKingdom.computeIfAbsent(definition.kingdomId(), ignored -> new ArrayList<>()).add(definition);
        }
    }

    /**
     * The fields id, unit_type, tier and display_name are required. A missing one makes json.get
     * return null and the next call throw, which the caller wraps with the path. Optional numbers
     * default to 0, optional strings to null, village_spawn_only to false, and lists to empty.
     */
    private static DynamicTroopDefinition parseDefinition(String path, class_2960 kingdomId, JsonObject json) {
        class_2960 id = class_2960.method_60654(json.get("id").getAsString());
        // The match is exact and case-sensitive against the enum ids, so "Melee" is rejected.
        DynamicTroopUnitType unitType = DynamicTroopUnitType.byId(json.get("unit_type").getAsString());
        if (unitType == null) {
            throw new IllegalStateException("Unknown dynamic troop unit type in " + path + ": " + json.get("unit_type"));
        }

        // Only a lower bound is enforced here; any tier from 1 upward passes.
        int tier = json.get("tier").getAsInt();
        if (tier < 1) {
            throw new IllegalStateException("Dynamic troop tier must be >= 1 in " + path + " for " + id);
        }

        // Blank traits are dropped and repeats are kept, in JSON order.
        List<String> traits = new ArrayList<>();
        if (json.has("traits")) {
            for (JsonElement element : json.getAsJsonArray("traits")) {
                String trait = element.getAsString();
                if (!trait.isBlank()) {
                    traits.add(trait);
                }
            }
        }

        // Targets are only parsed here. Whether they exist and share this troop's kingdom is
        // checked in validateUpgradeTargets once all sources are loaded.
        List<class_2960> upgradeTargets = new ArrayList<>();
        if (json.has("upgrade_targets")) {
            for (JsonElement element : json.getAsJsonArray("upgrade_targets")) {
                upgradeTargets.add(class_2960.method_60654(element.getAsString()));
            }
        }

        // Each entry is stored as the toString of the parsed id, not the raw text. This is the
        // same form HireableCampDefinition compares against, so comparisons with a parsed id's
        // toString line up.
        List<String> disallowedHireKingdomIds = new ArrayList<>();
        if (json.has("disallowed_hire_kingdom_ids")) {
            for (JsonElement element : json.getAsJsonArray("disallowed_hire_kingdom_ids")) {
                String disallowedKingdomId = element.getAsString();
                if (!disallowedKingdomId.isBlank()) {
                    disallowedHireKingdomIds.add(class_2960.method_60654(disallowedKingdomId).toString());
                }
            }
        }

        // A missing or blank value leaves the texture null rather than failing to parse.
        class_2960 skinTexture = null;
        if (json.has("skin_texture")) {
            String value = json.get("skin_texture").getAsString();
            if (!value.isBlank()) {
                skinTexture = class_2960.method_60654(value);
            }
        }

        class_2960 hireCostItem = null;
        if (json.has("hire_cost_item")) {
            String value = json.get("hire_cost_item").getAsString();
            if (!value.isBlank()) {
                hireCostItem = class_2960.method_60654(value);
            }
        }
        // No range check is applied; an absent amount is 0.
        int hireCostAmount = json.has("hire_cost_amount") ? json.get("hire_cost_amount").getAsInt() : 0;
        Map<class_1304, class_2960> equipment = parseEquipment(path, json);
        Map<String, class_2960> mountEquipment = parseMountEquipment(json);

        return new DynamicTroopDefinition(
                id,
                kingdomId,
                json.get("display_name").getAsString(),
                unitType,
                tier,
                json.has("base_health") ? json.get("base_health").getAsDouble() : 0.0D,
                json.has("base_damage") ? json.get("base_damage").getAsDouble() : 0.0D,
                json.has("base_speed") ? json.get("base_speed").getAsDouble() : 0.0D,
                json.has("village_spawn_only") && json.get("village_spawn_only").getAsBoolean(),
                json.has("required_religion_id") ? json.get("required_religion_id").getAsString() : null,
                json.has("required_house_id") ? json.get("required_house_id").getAsString() : null,
                disallowedHireKingdomIds,
                json.has("required_reputation_title") ? ReputationTitle.byId(json.get("required_reputation_title").getAsString()) : null,
                traits,
                upgradeTargets,
                skinTexture,
                hireCostItem,
                hireCostAmount,
                equipment,
                mountEquipment
        );
    }

    /**
     * Every target must exist in the complete id map and belong to the same kingdom as the troop
     * listing it. Example: a troop of kingdom A that lists a troop of kingdom B as its upgrade
     * throws, even though both ids exist.
     */
    private static void validateUpgradeTargets(Map<class_2960, DynamicTroopDefinition> definitions) {
        for (DynamicTroopDefinition definition : definitions.values()) {
            for (class_2960 upgradeTarget : definition.upgradeTargets()) {
                DynamicTroopDefinition target = definitions.get(upgradeTarget);
                if (target == null) {
                    throw new IllegalStateException("Dynamic troop " + definition.id() + " references missing upgrade target " + upgradeTarget);
                }
                if (!target.kingdomId().equals(definition.kingdomId())) {
                    throw new IllegalStateException("Dynamic troop " + definition.id() + " cannot upgrade across kingdoms to " + upgradeTarget);
                }
            }
        }
    }

    /**
     * Camp troops may come from any source and any kingdom; only their existence is checked.
     */
    private static void validateHireableCampTroops(Map<class_2960, DynamicTroopDefinition> definitions,
                                                   Map<String, HireableCampDefinition> camps) {
        for (HireableCampDefinition camp : camps.values()) {
            for (class_2960 troopId : camp.troopIds()) {
                if (!definitions.containsKey(troopId)) {
                    throw new IllegalStateException("Hireable camp " + camp.id() + " references missing troop id " + troopId);
                }
            }
        }
    }

    /**
     * The fields id and structure_path are required. Defaults are claim name "Camp", tier name
     * "Encampment", claim radius 1, minimum spawn 1 and maximum spawn equal to the minimum. The
     * three emptiness checks run only after every field is read, so a malformed field fails first
     * with a Gson error.
     */
    private static HireableCampDefinition parseHireableCampDefinition(String path, JsonObject json) {
        String id = json.get("id").getAsString();
        String structurePath = json.get("structure_path").getAsString();
        String claimName = json.has("claim_name") ? json.get("claim_name").getAsString() : "Camp";
        String tierName = json.has("tier_name") ? json.get("tier_name").getAsString() : "Encampment";
        int claimRadiusChunks = json.has("claim_radius_chunks") ? json.get("claim_radius_chunks").getAsInt() : 1;
        int minSpawnCount = json.has("min_spawn_count") ? json.get("min_spawn_count").getAsInt() : 1;
        // Defaulting the maximum to the minimum means an absent max_spawn_count gives a fixed
        // count.
        int maxSpawnCount = json.has("max_spawn_count") ? json.get("max_spawn_count").getAsInt() : minSpawnCount;
        boolean allowOtherKingdomSpawns = json.has("allow_other_kingdom_spawns") && json.get("allow_other_kingdom_spawns").getAsBoolean();
        int otherKingdomSpawnPercent = json.has("other_kingdom_spawn_percent") ? json.get("other_kingdom_spawn_percent").getAsInt() : 0;
        List<String> spawnKingdomIds = new ArrayList<>();
        if (json.has("spawn_kingdom_ids")) {
            for (JsonElement element : json.getAsJsonArray("spawn_kingdom_ids")) {
                String kingdomId = element.getAsString();
                if (!kingdomId.isBlank()) {
                    spawnKingdomIds.add(class_2960.method_60654(kingdomId).toString());
                }
            }
        }
        List<class_2960> troopIds = new ArrayList<>();
        if (json.has("troop_ids")) {
            for (JsonElement element : json.getAsJsonArray("troop_ids")) {
                troopIds.add(class_2960.method_60654(element.getAsString()));
            }
        }
        if (structurePath.isBlank()) {
            throw new IllegalStateException("Hireable camp in " + path + " is missing structure_path");
        }
        if (spawnKingdomIds.isEmpty()) {
            throw new IllegalStateException("Hireable camp " + id + " in " + path + " does not declare spawn_kingdom_ids");
        }
        if (troopIds.isEmpty()) {
            throw new IllegalStateException("Hireable camp " + id + " in " + path + " does not declare troop_ids");
        }
        // Values are clamped on the way in. The percent stays within 0 to 100, radius and minimum
        // are at least 0, and the maximum is at least the minimum. Example: min 3 with max 1
        // stores 3 and 3; a percent of 150 stores 100.
        return new HireableCampDefinition(id, structurePath, claimName, tierName, spawnKingdomIds, allowOtherKingdomSpawns, Math.max(0, Math.min(100, otherKingdomSpawnPercent)), Math.max(0, claimRadiusChunks), Math.max(0, minSpawnCount), Math.max(minSpawnCount, maxSpawnCount), troopIds);
    }

    /**
     * Only these six lowercase keys are accepted. Any other key throws and aborts the whole load.
     */
    private static class_1304 parseEquipmentSlot(String key) {
        return switch (key) {
            case "mainhand" -> class_1304.field_6173;
            case "offhand" -> class_1304.field_6171;
            case "head" -> class_1304.field_6169;
            case "chest" -> class_1304.field_6174;
            case "legs" -> class_1304.field_6172;
            case "feet" -> class_1304.field_6166;
            default -> throw new IllegalStateException("Unknown equipment slot: " + key);
        };
    }

    /**
     * An absent block gives an empty map, and a blank value skips its slot instead of failing.
     */
    private static Map<class_1304, class_2960> parseEquipment(String path, JsonObject json) {
        Map<class_1304, class_2960> equipment = new LinkedHashMap<>();
        if (!json.has("equipment")) return Map.of();
        JsonObject equipmentJson = json.getAsJsonObject("equipment");
        for (var entry : equipmentJson.entrySet()) {
            String value = entry.getValue().getAsString();
            if (value.isBlank()) continue;
            equipment.put(parseEquipmentSlot(entry.getKey()), class_2960.method_60654(value));
        }
        return Map.copyOf(equipment);
    }

    /**
     * Unlike parseEquipment, keys are kept as free-form strings and not checked against any known
     * set.
     */
    private static Map<String, class_2960> parseMountEquipment(JsonObject json) {
        Map<String, class_2960> equipment = new LinkedHashMap<>();
        if (!json.has("mount_equipment")) return Map.of();
        JsonObject mountJson = json.getAsJsonObject("mount_equipment");
        for (var entry : mountJson.entrySet()) {
            String value = entry.getValue().getAsString();
            if (value.isBlank()) continue;
            equipment.put(entry.getKey(), class_2960.method_60654(value));
        }
        return Map.copyOf(equipment);
    }
}
