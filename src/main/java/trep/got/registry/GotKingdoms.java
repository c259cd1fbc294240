/*
 * Keeps the game's kingdom registry: a fixed set of built-in kingdoms plus any kingdoms supplied
 * by AgobAddonRegistry, each sorted into one or more category lists. initialize builds the id map
 * and every list once, either when called directly or on the first lookup through BY_ID, and it
 * fails on a repeated id. Kingdoms can later be added or removed at runtime, and each such change
 * swaps in a fresh unmodifiable copy of every affected map and list instead of changing one in
 * place. The string-based helpers parse an id and decide its continent from membership in
 * WESTEROSI_KINGDOMS. byBiomePath maps a biome path to a built-in kingdom by substring.
 */
package trep.got.registry;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_2960;

import trep.got.api.internal.AgobAddonRegistry;
import trep.got.api.kingdom.KingdomCategory;
import trep.got.kingdom.Kingdom;
import trep.got.kingdom.essos.AstaporKingdom;
import trep.got.kingdom.essos.BlackfyreKingdom;
import trep.got.kingdom.essos.BraavosKingdom;
import trep.got.kingdom.essos.GoldenCompanyKingdom;
import trep.got.kingdom.essos.MeereenKingdom;
import trep.got.kingdom.essos.MyrKingdom;
import trep.got.kingdom.essos.PentosKingdom;
import trep.got.kingdom.essos.QarthKingdom;
import trep.got.kingdom.essos.TargaryenKingdom;
import trep.got.kingdom.essos.TyroshKingdom;
import trep.got.kingdom.essos.VolantisKingdom;
import trep.got.kingdom.essos.YunkaiKingdom;
import trep.got.kingdom.westeros.CrownlandsKingdom;
import trep.got.kingdom.westeros.DorneKingdom;
import trep.got.kingdom.westeros.IronIslandsKingdom;
import trep.got.kingdom.westeros.NightsWatchKingdom;
import trep.got.kingdom.westeros.NorthKingdom;
import trep.got.kingdom.westeros.ReachKingdom;
import trep.got.kingdom.westeros.RiverlandsKingdom;
import trep.got.kingdom.westeros.StormlandsKingdom;
import trep.got.kingdom.westeros.ValeKingdom;
import trep.got.kingdom.westeros.WesterlandsKingdom;
import trep.got.kingdom.westeros.WildlingKingdom;

public final class GotKingdoms {
    /**
     * Built-in instances are created when the class loads, but they get their categories only when
     * registerBuiltins runs during initialize.
     */
    public static final Kingdom THE_NORTH = new NorthKingdom();
    public static final Kingdom THE_NIGHTS_WATCH = new NightsWatchKingdom();
    public static final Kingdom WILDLING = new WildlingKingdom();
    public static final Kingdom THE_VALE = new ValeKingdom();
    public static final Kingdom THE_RIVERLANDS = new RiverlandsKingdom();
    public static final Kingdom THE_WESTERLANDS = new WesterlandsKingdom();
    public static final Kingdom THE_IRON_ISLANDS = new IronIslandsKingdom();
    public static final Kingdom THE_REACH = new ReachKingdom();
    public static final Kingdom THE_STORMLANDS = new StormlandsKingdom();
    public static final Kingdom DORNE = new DorneKingdom();
    public static final Kingdom THE_CROWNLANDS = new CrownlandsKingdom();

    /**
     * None of these is given WESTEROSI in registerBuiltins, so once registered each one counts as
     * Essos in isEssosKingdom.
     */
    public static final Kingdom TARGARYEN = new TargaryenKingdom();
    public static final Kingdom BRAAVOS = new BraavosKingdom();
    public static final Kingdom PENTOS = new PentosKingdom();
    public static final Kingdom VOLANTIS = new VolantisKingdom();
    public static final Kingdom TYROSH = new TyroshKingdom();
    public static final Kingdom MYR = new MyrKingdom();
    public static final Kingdom BLACKFYRE = new BlackfyreKingdom();
    public static final Kingdom GOLDEN_COMPANY = new GoldenCompanyKingdom();
    public static final Kingdom MEEREEN = new MeereenKingdom();
    public static final Kingdom YUNKAI = new YunkaiKingdom();
    public static final Kingdom ASTAPOR = new AstaporKingdom();
    public static final Kingdom QARTH = new QarthKingdom();

    /**
     * These lists stay empty until initialize runs, because reading a field does not go through
     * BY_ID and so does not start the lazy build. They are reassigned on each dynamic register or
     * unregister, so a reference held by a caller keeps the older snapshot.
     */
    public static List<Kingdom> WESTEROSI_KINGDOMS = List.of();
    public static List<Kingdom> CASTLE_KINGDOMS = List.of();
    public static List<Kingdom> CASTLELESS_CONQUEROR_KINGDOMS = List.of();
    public static List<Kingdom> PASSIVE_KINGDOMS = List.of();
    public static List<Kingdom> CASTLELESS_ORIGIN_KINGDOMS = List.of();
    public static List<Kingdom> CHARACTER_OPTION_KINGDOMS = List.of();
    public static List<Kingdom> AI_WAR_KINGDOMS = List.of();

    /**
     * Like the public lists, this stays empty until initialize has run, and getAll does not start
     * the build.
     */
    private static List<Kingdom> allKingdoms = List.of();
    /**
     * This is read only through BY_ID, which builds the registry on first use.
     */
    private static Map<class_2960, Kingdom> byId = Map.of();
    /**
     * Maps each dynamic kingdom id to the parent id it was registered with. Built-in and addon
     * kingdoms never appear here.
     */
    private static Map<class_2960, class_2960> dynamicParentById = Map.of();

    /**
     * This is set at the start of initialize, so any later call, including one made while the
     * build is still running, returns at once.
     */
    private static boolean initialized;

    private GotKingdoms() {
    }

    public static void initialize() {
        if (initialized) {
            return;
        }
        initialized = true;

        // Built-ins go first and addons follow in the order AgobAddonRegistry.kingdoms() returns
        // them. That order sets the order inside each list, and it means an addon that reuses a
        // built-in id is the registration that throws.
        List<RegisteredKingdom> registrations = new ArrayList<>();
        registerBuiltins(registrations);
        for (AgobAddonRegistry.RegisteredKingdom addon : AgobAddonRegistry.kingdoms()) {
            registrations.add(new RegisteredKingdom(addon.kingdom(), addon.categories()));
        }

        Map<class_2960, Kingdom> loadedById = new LinkedHashMap<>();
        List<Kingdom> westerosi = new ArrayList<>();
        List<Kingdom> castle = new ArrayList<>();
        List<Kingdom> castlelessConqueror = new ArrayList<>();
        List<Kingdom> passive = new ArrayList<>();
        List<Kingdom> castlelessOrigin = new ArrayList<>();
        List<Kingdom> characterOption = new ArrayList<>();
        List<Kingdom> aiWar = new ArrayList<>();
        List<Kingdom> loadedAll = new ArrayList<>();

        for (RegisteredKingdom registration : registrations) {
            Kingdom kingdom = registration.kingdom();
            // putIfAbsent returns the kingdom already stored under the id, so a non-null result
            // means a repeat. The exception then stops initialize before any list is published.
            Kingdom previous = loadedById.putIfAbsent(kingdom.getId(), kingdom);
            if (previous != null) {
                throw new IllegalStateException("Duplicate kingdom id: " + kingdom.getId());
            }
            loadedAll.add(kingdom);
            // Each category test is independent, so one kingdom can land in several lists. For
            // example, GOLDEN_COMPANY goes into the conqueror, origin, character and AI war lists.
            if (registration.categories().contains(KingdomCategory.WESTEROSI)) {
                westerosi.add(kingdom);
            }
            if (registration.categories().contains(KingdomCategory.CASTLE)) {
                castle.add(kingdom);
            }
            if (registration.categories().contains(KingdomCategory.CASTLELESS_CONQUEROR)) {
                castlelessConqueror.add(kingdom);
            }
            if (registration.categories().contains(KingdomCategory.PASSIVE)) {
                passive.add(kingdom);
            }
            if (registration.categories().contains(KingdomCategory.CASTLELESS_ORIGIN)) {
                castlelessOrigin.add(kingdom);
            }
            if (registration.categories().contains(KingdomCategory.CHARACTER_OPTION)) {
                characterOption.add(kingdom);
            }
            if (registration.categories().contains(KingdomCategory.AI_WAR)) {
                aiWar.add(kingdom);
            }
        }

        // The lists keep registration order. Map.copyOf does not keep the LinkedHashMap's
        // iteration order, so only allKingdoms and the lists reflect that order.
        WESTEROSI_KINGDOMS = List.copyOf(westerosi);
        CASTLE_KINGDOMS = List.copyOf(castle);
        CASTLELESS_CONQUEROR_KINGDOMS = List.copyOf(castlelessConqueror);
        PASSIVE_KINGDOMS = List.copyOf(passive);
        CASTLELESS_ORIGIN_KINGDOMS = List.copyOf(castlelessOrigin);
        CHARACTER_OPTION_KINGDOMS = List.copyOf(characterOption);
        AI_WAR_KINGDOMS = List.copyOf(aiWar);
        allKingdoms = List.copyOf(loadedAll);
        byId = Map.copyOf(loadedById);
    }

    /**
     * This starts the build if needed and returns null for an id that is not registered.
     */
    public static Kingdom get(class_2960 id) {
        return BY_ID().get(id);
    }

    /**
     * A null id is answered false before the map is consulted.
     */
    public static boolean hasKingdomId(class_2960 id) {
        return id != null && BY_ID().containsKey(id);
    }

    /**
     * This reads dynamicParentById directly, so it is true only for ids added through
     * registerDynamicKingdom and it does not trigger initialize.
     */
    public static boolean isDynamicKingdom(class_2960 id) {
        return id != null && dynamicParentById.containsKey(id);
    }

    /**
     * Returns null both for an unknown id and for a built-in or addon kingdom.
     */
    public static class_2960 parentKingdomId(class_2960 id) {
        return id == null ? null : dynamicParentById.get(id);
    }

    /**
     * A dynamic id resolves to its parent, and any other id resolves to itself. For example, a
     * dynamic kingdom registered under the North gives the North's id, and the North gives its own
     * id. Only one step is followed.
     */
    public static class_2960 cultureKingdomId(class_2960 id) {
        return id == null ? null : dynamicParentById.getOrDefault(id, id);
    }

    /**
     * Returns false without changing anything when an argument is null, the name is blank, the id
     * is already registered, or the parent is unknown. The parent may be any registered kingdom,
     * including another dynamic one.
     */
    public static boolean registerDynamicKingdom(class_2960 id, String name, class_2960 parentKingdomId) {
        if (id == null || name == null || name.isBlank() || parentKingdomId == null || BY_ID().containsKey(id)) {
            return false;
        }
        Kingdom parent = get(parentKingdomId);
        if (parent == null) {
            return false;
        }

        // The new kingdom takes the parent's religion and culture. Its categories are set by the
        // appends below, not copied from the parent.
        Kingdom dynamic = new Kingdom(name, id, parent.getReligion(), parent.getCulture());
        // Copy, change and replace, so code iterating the old map or list never sees it change.
        Map<class_2960, Kingdom> nextById = new LinkedHashMap<>(BY_ID());
        nextById.put(id, dynamic);
        byId = Map.copyOf(nextById);

        List<Kingdom> nextAll = new ArrayList<>(allKingdoms);
        nextAll.add(dynamic);
        allKingdoms = List.copyOf(nextAll);

        // Every dynamic kingdom joins the castle, character option and AI war lists whatever its
        // parent's categories are. It never joins the passive or castleless lists.
        CASTLE_KINGDOMS = appendKingdom(CASTLE_KINGDOMS, dynamic);
        CHARACTER_OPTION_KINGDOMS = appendKingdom(CHARACTER_OPTION_KINGDOMS, dynamic);
        AI_WAR_KINGDOMS = appendKingdom(AI_WAR_KINGDOMS, dynamic);
        // This runs before the new id is in dynamicParentById, so it tests the parent. For
        // example, a parent of the North adds the new kingdom to WESTEROSI_KINGDOMS, while a
        // parent of Braavos does not, and the new kingdom then counts as Essos because it is in
        // byId.
        if (isWesterosiKingdom(parentKingdomId.toString())) {
            WESTEROSI_KINGDOMS = appendKingdom(WESTEROSI_KINGDOMS, dynamic);
        }

        // The parent link is recorded last, after the kingdom is already visible in byId and the
        // lists.
        Map<class_2960, class_2960> nextParents = new LinkedHashMap<>(dynamicParentById);
        nextParents.put(id, parentKingdomId);
        dynamicParentById = Map.copyOf(nextParents);
        return true;
    }

    /**
     * Only ids recorded as dynamic can be removed, so a built-in or addon kingdom always gives
     * false here.
     */
    public static boolean unregisterDynamicKingdom(class_2960 id) {
        if (id == null || !dynamicParentById.containsKey(id)) {
            return false;
        }

        Map<class_2960, Kingdom> nextById = new LinkedHashMap<>(BY_ID());
        // If the id is somehow absent from byId, this returns false and leaves the parent map and
        // the lists as they were.
        if (nextById.remove(id) == null) {
            return false;
        }
        byId = Map.copyOf(nextById);

        // WESTEROSI_KINGDOMS is filtered even if the kingdom never joined it, because
        // removeKingdom returns the same list when the id is not present.
        allKingdoms = removeKingdom(allKingdoms, id);
        CASTLE_KINGDOMS = removeKingdom(CASTLE_KINGDOMS, id);
        CHARACTER_OPTION_KINGDOMS = removeKingdom(CHARACTER_OPTION_KINGDOMS, id);
        AI_WAR_KINGDOMS = removeKingdom(AI_WAR_KINGDOMS, id);
        WESTEROSI_KINGDOMS = removeKingdom(WESTEROSI_KINGDOMS, id);

        Map<class_2960, class_2960> nextParents = new LinkedHashMap<>(dynamicParentById);
        nextParents.remove(id);
        dynamicParentById = Map.copyOf(nextParents);
        return true;
    }

    /**
     * Returns the unmodifiable list as is, and it is empty before initialize.
     */
    public static List<Kingdom> getAll() {
        return allKingdoms;
    }

    /**
     * The string is parsed first, and a string that does not parse gives false. An id counts when
     * it or its culture parent appears in WESTEROSI_KINGDOMS. THE_NIGHTS_WATCH is matched
     * separately because registerBuiltins gives it only CHARACTER_OPTION.
     */
    public static boolean isWesterosiKingdom(String kingdomId) {
        if (kingdomId == null || kingdomId.isBlank()) {
            return false;
        }
        class_2960 id = class_2960.method_12829(kingdomId);
        if (id == null) {
            return false;
        }
        class_2960 cultureId = cultureKingdomId(id);
        return WESTEROSI_KINGDOMS.stream().anyMatch(kingdom -> {
            return kingdom.getId().equals(id) || kingdom.getId().equals(cultureId);
        }) || THE_NIGHTS_WATCH.getId().equals(id);
    }

    /**
     * An id is Essos only if it is registered and not Westerosi, so the Night's Watch and
     * unregistered ids are neither.
     */
    public static boolean isEssosKingdom(String kingdomId) {
        if (kingdomId == null || kingdomId.isBlank()) {
            return false;
        }
        class_2960 id = class_2960.method_12829(kingdomId);
        return id != null && BY_ID().containsKey(id) && !isWesterosiKingdom(kingdomId);
    }

    /**
     * If either id is Westerosi, the answer is true only when both are. Otherwise both must be
     * registered Essos ids. For example, the North and Braavos give false, and two unregistered
     * ids also give false.
     */
    public static boolean areKingdomsOnSameContinent(String firstKingdomId, String secondKingdomId) {
        if (firstKingdomId == null || firstKingdomId.isBlank() || secondKingdomId == null || secondKingdomId.isBlank()) {
            return false;
        }
        boolean firstWesteros = isWesterosiKingdom(firstKingdomId);
        boolean secondWesteros = isWesterosiKingdom(secondKingdomId);
        if (firstWesteros || secondWesteros) {
            return firstWesteros == secondWesteros;
        }
        return isEssosKingdom(firstKingdomId) && isEssosKingdom(secondKingdomId);
    }

    /**
     * This is true only when both ids sit on a known continent and those continents differ. An
     * unregistered id paired with the North gives false, even though the same-continent test was
     * also false.
     */
    public static boolean areKingdomsOnDifferentContinents(String firstKingdomId, String secondKingdomId) {
        if (firstKingdomId == null || firstKingdomId.isBlank() || secondKingdomId == null || secondKingdomId.isBlank()) {
            return false;
        }
        return !areKingdomsOnSameContinent(firstKingdomId, secondKingdomId)
                && (isWesterosiKingdom(firstKingdomId) || isEssosKingdom(firstKingdomId))
                && (isWesterosiKingdom(secondKingdomId) || isEssosKingdom(secondKingdomId));
    }

    /**
     * This delegates to the origin list rather than CASTLELESS_CONQUEROR_KINGDOMS, so Blackfyre
     * and Meereen, which are origin only, also return true.
     */
    public static boolean isCastlelessConqueror(String kingdomId) {
        return isCastlelessOriginKingdom(kingdomId);
    }

    /**
     * This reads the list field directly, so it answers false for every id before initialize has
     * run.
     */
    public static boolean isCastlelessOriginKingdom(String kingdomId) {
        if (kingdomId == null || kingdomId.isBlank()) {
            return false;
        }
        class_2960 id = class_2960.method_12829(kingdomId);
        if (id == null) {
            return false;
        }
        return CASTLELESS_ORIGIN_KINGDOMS.stream().anyMatch(kingdom -> kingdom.getId().equals(id));
    }

    /**
     * Matching goes by substring in this fixed order, and the first match wins. For example
     * "always_winter" is checked for the wildlings before any other "winter" path is given to the
     * North. A path with "myr" anywhere in it maps to Myr. Returns null when nothing matches.
     */
    public static Kingdom byBiomePath(String biomePath) {
        if (biomePath == null || biomePath.isBlank()) {
            return null;
        }

        if (biomePath.contains("always_winter") || biomePath.contains("wildling")) {
            return WILDLING;
        }
        // Because this comes before the region checks below, a path such as "riverlands_winter"
        // maps to the North and not to the Riverlands.
        if (biomePath.contains("north") || biomePath.contains("winter")) {
            return THE_NORTH;
        }
        // Both the underscore and the hyphen spelling of the wall are accepted. A path containing
        // both "north" and "gift" has already been taken by the North check.
        if (biomePath.contains("gift") || biomePath.contains("the_wall") || biomePath.contains("the-wall") || biomePath.contains("nights_watch")) {
            return THE_NIGHTS_WATCH;
        }
        if (biomePath.contains("vale")) {
            return THE_VALE;
        }
        if (biomePath.contains("riverlands")) {
            return THE_RIVERLANDS;
        }
        if (biomePath.contains("westerlands")) {
            return THE_WESTERLANDS;
        }
        if (biomePath.contains("iron_islands") || biomePath.contains("pyke")) {
            return THE_IRON_ISLANDS;
        }
        if (biomePath.contains("reach")) {
            return THE_REACH;
        }
        if (biomePath.contains("stormlands")) {
            return THE_STORMLANDS;
        }
        if (biomePath.contains("dorne")) {
            return DORNE;
        }
        if (biomePath.contains("crownlands") || biomePath.contains("dragonstone") || biomePath.contains("kings_landing")) {
            return THE_CROWNLANDS;
        }
        // Only these six Essos kingdoms can be returned. Blackfyre, the Golden Company, Meereen,
        // Yunkai, Astapor and Qarth are never matched here.
        if (biomePath.contains("targaryen")) {
            return TARGARYEN;
        }
        if (biomePath.contains("braavos")) {
            return BRAAVOS;
        }
        if (biomePath.contains("pentos")) {
            return PENTOS;
        }
        if (biomePath.contains("volantis")) {
            return VOLANTIS;
        }
        if (biomePath.contains("tyrosh")) {
            return TYROSH;
        }
        if (biomePath.contains("myr")) {
            return MYR;
        }
        return null;
    }

    /**
     * This is the lazy gate that every byId lookup goes through: the first lookup builds the whole
     * registry.
     */
    private static Map<class_2960, Kingdom> BY_ID() {
        if (!initialized) {
            initialize();
        }
        return byId;
    }

    /**
     * The categories given here decide list membership. The Night's Watch gets only
     * CHARACTER_OPTION, so it is left out of AI_WAR_KINGDOMS and WESTEROSI_KINGDOMS.
     */
    private static void registerBuiltins(List<RegisteredKingdom> registrations) {
        registrations.add(new RegisteredKingdom(THE_NORTH, categories(KingdomCategory.WESTEROSI, KingdomCategory.CHARACTER_OPTION, KingdomCategory.AI_WAR)));
        registrations.add(new RegisteredKingdom(THE_NIGHTS_WATCH, categories(KingdomCategory.CHARACTER_OPTION)));
        registrations.add(new RegisteredKingdom(WILDLING, categories(KingdomCategory.WESTEROSI, KingdomCategory.CHARACTER_OPTION, KingdomCategory.AI_WAR)));
        registrations.add(new RegisteredKingdom(THE_VALE, categories(KingdomCategory.WESTEROSI, KingdomCategory.CHARACTER_OPTION, KingdomCategory.AI_WAR)));
        registrations.add(new RegisteredKingdom(THE_RIVERLANDS, categories(KingdomCategory.WESTEROSI, KingdomCategory.CHARACTER_OPTION, KingdomCategory.AI_WAR)));
        registrations.add(new RegisteredKingdom(THE_WESTERLANDS, categories(KingdomCategory.WESTEROSI, KingdomCategory.CHARACTER_OPTION, KingdomCategory.AI_WAR)));
        registrations.add(new RegisteredKingdom(THE_IRON_ISLANDS, categories(KingdomCategory.WESTEROSI, KingdomCategory.CHARACTER_OPTION, KingdomCategory.AI_WAR)));
        registrations.add(new RegisteredKingdom(THE_REACH, categories(KingdomCategory.WESTEROSI, KingdomCategory.CHARACTER_OPTION, KingdomCategory.AI_WAR)));
        registrations.add(new RegisteredKingdom(THE_STORMLANDS, categories(KingdomCategory.WESTEROSI, KingdomCategory.CHARACTER_OPTION, KingdomCategory.AI_WAR)));
        registrations.add(new RegisteredKingdom(DORNE, categories(KingdomCategory.WESTEROSI, KingdomCategory.CHARACTER_OPTION, KingdomCategory.AI_WAR)));
        registrations.add(new RegisteredKingdom(THE_CROWNLANDS, categories(KingdomCategory.WESTEROSI, KingdomCategory.CHARACTER_OPTION, KingdomCategory.AI_WAR)));
        registrations.add(new RegisteredKingdom(TARGARYEN, categories(KingdomCategory.CASTLE, KingdomCategory.CHARACTER_OPTION, KingdomCategory.AI_WAR)));
        registrations.add(new RegisteredKingdom(BRAAVOS, categories(KingdomCategory.CASTLE, KingdomCategory.CHARACTER_OPTION, KingdomCategory.AI_WAR)));
        registrations.add(new RegisteredKingdom(PENTOS, categories(KingdomCategory.CASTLE, KingdomCategory.CHARACTER_OPTION, KingdomCategory.AI_WAR)));
        registrations.add(new RegisteredKingdom(VOLANTIS, categories(KingdomCategory.CASTLE, KingdomCategory.CHARACTER_OPTION, KingdomCategory.AI_WAR)));
        registrations.add(new RegisteredKingdom(TYROSH, categories(KingdomCategory.CASTLE, KingdomCategory.CHARACTER_OPTION, KingdomCategory.AI_WAR)));
        registrations.add(new RegisteredKingdom(MYR, categories(KingdomCategory.CASTLE, KingdomCategory.CHARACTER_OPTION, KingdomCategory.AI_WAR)));
        registrations.add(new RegisteredKingdom(BLACKFYRE, categories(KingdomCategory.CASTLELESS_ORIGIN, KingdomCategory.CHARACTER_OPTION, KingdomCategory.AI_WAR)));
        registrations.add(new RegisteredKingdom(GOLDEN_COMPANY, categories(KingdomCategory.CASTLELESS_CONQUEROR, KingdomCategory.CASTLELESS_ORIGIN, KingdomCategory.CHARACTER_OPTION, KingdomCategory.AI_WAR)));
        registrations.add(new RegisteredKingdom(MEEREEN, categories(KingdomCategory.PASSIVE, KingdomCategory.CASTLELESS_ORIGIN, KingdomCategory.CHARACTER_OPTION, KingdomCategory.AI_WAR)));
        registrations.add(new RegisteredKingdom(YUNKAI, categories(KingdomCategory.PASSIVE, KingdomCategory.CASTLELESS_ORIGIN, KingdomCategory.CHARACTER_OPTION, KingdomCategory.AI_WAR)));
        registrations.add(new RegisteredKingdom(ASTAPOR, categories(KingdomCategory.PASSIVE, KingdomCategory.CASTLELESS_ORIGIN, KingdomCategory.CHARACTER_OPTION, KingdomCategory.AI_WAR)));
        registrations.add(new RegisteredKingdom(QARTH, categories(KingdomCategory.PASSIVE, KingdomCategory.CASTLELESS_ORIGIN, KingdomCategory.CHARACTER_OPTION, KingdomCategory.AI_WAR)));
    }

    /**
     * EnumSet.of needs at least one element, so the empty case is handled on its own. Repeated
     * arguments collapse into one entry.
     */
    private static EnumSet<KingdomCategory> categories(KingdomCategory... categories) {
        if (categories.length == 0) {
            return EnumSet.noneOf(KingdomCategory.class);
        }
        EnumSet<KingdomCategory> values = EnumSet.of(categories[0]);
        for (int index = 1; index < categories.length; index++) {
            values.add(categories[index]);
        }
        return values;
    }

    /**
     * Presence is judged by id, not by identity. When the id is already present, the same list
     * instance is returned unchanged.
     */
    private static List<Kingdom> appendKingdom(List<Kingdom> kingdoms, Kingdom kingdom) {
        if (kingdoms.stream().anyMatch(existing -> existing.getId().equals(kingdom.getId()))) {
            return kingdoms;
        }
        List<Kingdom> next = new ArrayList<>(kingdoms);
        next.add(kingdom);
        return List.copyOf(next);
    }

    /**
     * The same instance comes back when the id is absent. Otherwise Stream.toList builds a new
     * unmodifiable list without it.
     */
    private static List<Kingdom> removeKingdom(List<Kingdom> kingdoms, class_2960 id) {
        if (kingdoms.stream().noneMatch(existing -> existing.getId().equals(id))) {
            return kingdoms;
        }
        return kingdoms.stream().filter(existing -> !existing.getId().equals(id)).toList();
    }

    /**
     * The extra constructor accepts any Set and copies it into a new EnumSet. An empty set is
     * special-cased because EnumSet.copyOf throws on an empty collection that is not itself an
     * EnumSet.
     */
    private record RegisteredKingdom(Kingdom kingdom, EnumSet<KingdomCategory> categories) {
        RegisteredKingdom(Kingdom kingdom, Set<KingdomCategory> categories) {
            this(kingdom, categories.isEmpty() ? EnumSet.noneOf(KingdomCategory.class) : EnumSet.copyOf(categories));
        }
    }
}
