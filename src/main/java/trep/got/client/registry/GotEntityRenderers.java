/*
 * Binds each client-side entity type to the factory that builds its renderer, through Fabric's
 * EntityRendererRegistry. initialize is the only entry point and the class keeps no state. It
 * first makes one register call per fixed entity type, then walks
 * GotEntities.configuredKingdomNpcRegistrations() and sends each entry through
 * registerKingdomNpcRenderer. Kingdom NPC factories are lambdas that hand the render context plus
 * a kingdom value to KingdomNpcRenderer; every other type uses a constructor reference directly.
 * Only factories are handed over here, and the registry calls them later when it builds renderers,
 * so no renderer object exists when initialize returns.
 */
package trep.got.client.registry;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.minecraft.class_2960;
import net.minecraft.class_910;

import trep.got.client.entity.CartEntityRenderer;
import trep.got.client.entity.CatapultEntityRenderer;
import trep.got.client.entity.CatapultMunitionEntityRenderer;
import trep.got.client.entity.DeerEntityRenderer;
import trep.got.client.entity.DirewolfEntityRenderer;
import trep.got.client.entity.DragonEntityRenderer;
import trep.got.client.entity.DynamicTroopRenderer;
import trep.got.client.entity.DynastyNpcRenderer;
import trep.got.client.entity.GotDonkeyRenderer;
import trep.got.client.entity.InvisibleEntityRenderer;
import trep.got.client.entity.KingdomNpcRenderer;
import trep.got.client.entity.PackhorseRenderer;
import trep.got.client.entity.ScorpionCrossbowEntityRenderer;
import trep.got.client.entity.SettlerNpcRenderer;
import trep.got.client.entity.ShipEntityRenderer;
import trep.got.client.entity.TentEntityRenderer;
import trep.got.client.entity.TwoHorseCartEntityRenderer;
import trep.got.client.entity.WarPlaceholderRenderer;
import trep.got.client.entity.WorldEventNpcRenderer;
import trep.got.registry.GotEntities;

/**
 * Marked client-only; the class has no fields and all of its work is done in static methods.
 */
@Environment(EnvType.CLIENT)
public final class GotEntityRenderers {
    /**
     * Private and empty so the class cannot be instantiated; its methods are reached only
     * statically.
     */
    private GotEntityRenderers() {
    }

    /**
     * Each call pairs one entity type with a factory that takes the render context; the factory is
     * stored, not called, so no renderer is built here. Several types share one factory, which
     * works only while that renderer class accepts every type it is paired with.
     */
    public static void initialize() {
        // DYNAMIC_TROOP, HIREABLE_UNIT and PARTY_TROOP all use DynamicTroopRenderer, while
        // SETTLER_NPC between them has its own renderer; changing the troop renderer affects all
        // three types at once.
        EntityRendererRegistry.register(GotEntities.DYNAMIC_TROOP, DynamicTroopRenderer::new);
        EntityRendererRegistry.register(GotEntities.HIREABLE_UNIT, DynamicTroopRenderer::new);
        EntityRendererRegistry.register(GotEntities.SETTLER_NPC, SettlerNpcRenderer::new);
        EntityRendererRegistry.register(GotEntities.PARTY_TROOP, DynamicTroopRenderer::new);
        // PARTY_HORSE, SUMPTER, ROUNCEY and DESTRIER share the class_910 constructor, so these
        // four types are drawn by the same renderer class.
        EntityRendererRegistry.register(GotEntities.PARTY_HORSE, class_910::new);
        EntityRendererRegistry.register(GotEntities.SUMPTER, class_910::new);
        EntityRendererRegistry.register(GotEntities.ROUNCEY, class_910::new);
        EntityRendererRegistry.register(GotEntities.DESTRIER, class_910::new);
        // GOT_DONKEY and PACKHORSE each get a dedicated renderer rather than the shared class_910
        // one used for the four types above.
        EntityRendererRegistry.register(GotEntities.GOT_DONKEY, GotDonkeyRenderer::new);
        EntityRendererRegistry.register(GotEntities.PACKHORSE, PackhorseRenderer::new);
        // DEER, DIREWOLF and DRAGON each map to their own renderer class, one type per class.
        EntityRendererRegistry.register(GotEntities.DEER, DeerEntityRenderer::new);
        EntityRendererRegistry.register(GotEntities.DIREWOLF, DirewolfEntityRenderer::new);
        EntityRendererRegistry.register(GotEntities.DRAGON, DragonEntityRenderer::new);
        // DRAGON_FIRE and SEAT both use InvisibleEntityRenderer; any change to that class affects
        // both types alike.
        EntityRendererRegistry.register(GotEntities.DRAGON_FIRE, InvisibleEntityRenderer::new);
        EntityRendererRegistry.register(GotEntities.SEAT, InvisibleEntityRenderer::new);
        // WAR_PLACEHOLDER has its own WarPlaceholderRenderer, separate from the
        // InvisibleEntityRenderer used for the two types just above.
        EntityRendererRegistry.register(GotEntities.WAR_PLACEHOLDER, WarPlaceholderRenderer::new);
        // TENT maps to TentEntityRenderer alone; no other type in this method shares it.
        EntityRendererRegistry.register(GotEntities.TENT, TentEntityRenderer::new);
        // CART and CART_2HORSE use separate renderer classes, so a change to one cart renderer
        // does not reach the other type.
        EntityRendererRegistry.register(GotEntities.CART, CartEntityRenderer::new);
        EntityRendererRegistry.register(GotEntities.CART_2HORSE, TwoHorseCartEntityRenderer::new);
        // CATAPULT and CATAPULT_MUNITION use two different renderer classes, and SCORPION_CROSSBOW
        // on the line after has a third.
        EntityRendererRegistry.register(GotEntities.CATAPULT, CatapultEntityRenderer::new);
        EntityRendererRegistry.register(GotEntities.CATAPULT_MUNITION, CatapultMunitionEntityRenderer::new);
        EntityRendererRegistry.register(GotEntities.SCORPION_CROSSBOW, ScorpionCrossbowEntityRenderer::new);
        // SHIP, GALLEY and LONGSHIP share ShipEntityRenderer; any difference in how these three
        // types look must be handled within that one class.
        EntityRendererRegistry.register(GotEntities.SHIP, ShipEntityRenderer::new);
        EntityRendererRegistry.register(GotEntities.GALLEY, ShipEntityRenderer::new);
        EntityRendererRegistry.register(GotEntities.LONGSHIP, ShipEntityRenderer::new);
        // Each kingdom NPC gets a lambda that captures a fixed kingdom string and, whenever the
        // registry calls it, builds a fresh value with class_2960.method_60655 from "agob" and
        // that string before constructing KingdomNpcRenderer. This first block covers ten kingdoms
        // in a fixed order, from the_north to the_nights_watch. The strings for iron_islands and
        // dorne carry no the_ prefix, so new entries must copy these strings exactly rather than
        // follow a pattern.
        EntityRendererRegistry.register(GotEntities.NORTH_NPC,
                context -> new KingdomNpcRenderer<>(context, class_2960.method_60655("agob", "the_north")));
        EntityRendererRegistry.register(GotEntities.VALE_NPC,
                context -> new KingdomNpcRenderer<>(context, class_2960.method_60655("agob", "the_vale")));
        EntityRendererRegistry.register(GotEntities.RIVERLANDS_NPC,
                context -> new KingdomNpcRenderer<>(context, class_2960.method_60655("agob", "the_riverlands")));
        EntityRendererRegistry.register(GotEntities.WESTERLANDS_NPC,
                context -> new KingdomNpcRenderer<>(context, class_2960.method_60655("agob", "the_westerlands")));
        EntityRendererRegistry.register(GotEntities.IRON_ISLANDS_NPC,
                context -> new KingdomNpcRenderer<>(context, class_2960.method_60655("agob", "iron_islands")));
        EntityRendererRegistry.register(GotEntities.REACH_NPC,
                context -> new KingdomNpcRenderer<>(context, class_2960.method_60655("agob", "the_reach")));
        EntityRendererRegistry.register(GotEntities.STORMLANDS_NPC,
                context -> new KingdomNpcRenderer<>(context, class_2960.method_60655("agob", "the_stormlands")));
        EntityRendererRegistry.register(GotEntities.DORNE_NPC,
                context -> new KingdomNpcRenderer<>(context, class_2960.method_60655("agob", "dorne")));
        EntityRendererRegistry.register(GotEntities.CROWNLANDS_NPC,
                context -> new KingdomNpcRenderer<>(context, class_2960.method_60655("agob", "the_crownlands")));
        EntityRendererRegistry.register(GotEntities.NIGHTS_WATCH_NPC,
                context -> new KingdomNpcRenderer<>(context, class_2960.method_60655("agob", "the_nights_watch")));
        // Guard NPCs repeat the same ten kingdom strings in the same order as the block above, so
        // a guard is rendered with the same kingdom value as the plain NPC of its kingdom.
        EntityRendererRegistry.register(GotEntities.NORTH_GUARD_NPC,
                context -> new KingdomNpcRenderer<>(context, class_2960.method_60655("agob", "the_north")));
        EntityRendererRegistry.register(GotEntities.VALE_GUARD_NPC,
                context -> new KingdomNpcRenderer<>(context, class_2960.method_60655("agob", "the_vale")));
        EntityRendererRegistry.register(GotEntities.RIVERLANDS_GUARD_NPC,
                context -> new KingdomNpcRenderer<>(context, class_2960.method_60655("agob", "the_riverlands")));
        EntityRendererRegistry.register(GotEntities.WESTERLANDS_GUARD_NPC,
                context -> new KingdomNpcRenderer<>(context, class_2960.method_60655("agob", "the_westerlands")));
        EntityRendererRegistry.register(GotEntities.IRON_ISLANDS_GUARD_NPC,
                context -> new KingdomNpcRenderer<>(context, class_2960.method_60655("agob", "iron_islands")));
        EntityRendererRegistry.register(GotEntities.REACH_GUARD_NPC,
                context -> new KingdomNpcRenderer<>(context, class_2960.method_60655("agob", "the_reach")));
        EntityRendererRegistry.register(GotEntities.STORMLANDS_GUARD_NPC,
                context -> new KingdomNpcRenderer<>(context, class_2960.method_60655("agob", "the_stormlands")));
        EntityRendererRegistry.register(GotEntities.DORNE_GUARD_NPC,
                context -> new KingdomNpcRenderer<>(context, class_2960.method_60655("agob", "dorne")));
        EntityRendererRegistry.register(GotEntities.CROWNLANDS_GUARD_NPC,
                context -> new KingdomNpcRenderer<>(context, class_2960.method_60655("agob", "the_crownlands")));
        EntityRendererRegistry.register(GotEntities.NIGHTS_WATCH_GUARD_NPC,
                context -> new KingdomNpcRenderer<>(context, class_2960.method_60655("agob", "the_nights_watch")));
        // Lord NPCs follow the same ten-kingdom pattern; renaming a kingdom string means changing
        // it in every block of this method, since each block spells it out again.
        EntityRendererRegistry.register(GotEntities.NORTH_LORD_NPC,
                context -> new KingdomNpcRenderer<>(context, class_2960.method_60655("agob", "the_north")));
        EntityRendererRegistry.register(GotEntities.VALE_LORD_NPC,
                context -> new KingdomNpcRenderer<>(context, class_2960.method_60655("agob", "the_vale")));
        EntityRendererRegistry.register(GotEntities.RIVERLANDS_LORD_NPC,
                context -> new KingdomNpcRenderer<>(context, class_2960.method_60655("agob", "the_riverlands")));
        EntityRendererRegistry.register(GotEntities.WESTERLANDS_LORD_NPC,
                context -> new KingdomNpcRenderer<>(context, class_2960.method_60655("agob", "the_westerlands")));
        EntityRendererRegistry.register(GotEntities.IRON_ISLANDS_LORD_NPC,
                context -> new KingdomNpcRenderer<>(context, class_2960.method_60655("agob", "iron_islands")));
        EntityRendererRegistry.register(GotEntities.REACH_LORD_NPC,
                context -> new KingdomNpcRenderer<>(context, class_2960.method_60655("agob", "the_reach")));
        EntityRendererRegistry.register(GotEntities.STORMLANDS_LORD_NPC,
                context -> new KingdomNpcRenderer<>(context, class_2960.method_60655("agob", "the_stormlands")));
        EntityRendererRegistry.register(GotEntities.DORNE_LORD_NPC,
                context -> new KingdomNpcRenderer<>(context, class_2960.method_60655("agob", "dorne")));
        EntityRendererRegistry.register(GotEntities.CROWNLANDS_LORD_NPC,
                context -> new KingdomNpcRenderer<>(context, class_2960.method_60655("agob", "the_crownlands")));
        EntityRendererRegistry.register(GotEntities.NIGHTS_WATCH_LORD_NPC,
                context -> new KingdomNpcRenderer<>(context, class_2960.method_60655("agob", "the_nights_watch")));
        // Village elder NPCs again cover all ten kingdoms with the identical strings and order.
        EntityRendererRegistry.register(GotEntities.NORTH_VILLAGE_ELDER_NPC,
                context -> new KingdomNpcRenderer<>(context, class_2960.method_60655("agob", "the_north")));
        EntityRendererRegistry.register(GotEntities.VALE_VILLAGE_ELDER_NPC,
                context -> new KingdomNpcRenderer<>(context, class_2960.method_60655("agob", "the_vale")));
        EntityRendererRegistry.register(GotEntities.RIVERLANDS_VILLAGE_ELDER_NPC,
                context -> new KingdomNpcRenderer<>(context, class_2960.method_60655("agob", "the_riverlands")));
        EntityRendererRegistry.register(GotEntities.WESTERLANDS_VILLAGE_ELDER_NPC,
                context -> new KingdomNpcRenderer<>(context, class_2960.method_60655("agob", "the_westerlands")));
        EntityRendererRegistry.register(GotEntities.IRON_ISLANDS_VILLAGE_ELDER_NPC,
                context -> new KingdomNpcRenderer<>(context, class_2960.method_60655("agob", "iron_islands")));
        EntityRendererRegistry.register(GotEntities.REACH_VILLAGE_ELDER_NPC,
                context -> new KingdomNpcRenderer<>(context, class_2960.method_60655("agob", "the_reach")));
        EntityRendererRegistry.register(GotEntities.STORMLANDS_VILLAGE_ELDER_NPC,
                context -> new KingdomNpcRenderer<>(context, class_2960.method_60655("agob", "the_stormlands")));
        EntityRendererRegistry.register(GotEntities.DORNE_VILLAGE_ELDER_NPC,
                context -> new KingdomNpcRenderer<>(context, class_2960.method_60655("agob", "dorne")));
        EntityRendererRegistry.register(GotEntities.CROWNLANDS_VILLAGE_ELDER_NPC,
                context -> new KingdomNpcRenderer<>(context, class_2960.method_60655("agob", "the_crownlands")));
        EntityRendererRegistry.register(GotEntities.NIGHTS_WATCH_VILLAGE_ELDER_NPC,
                context -> new KingdomNpcRenderer<>(context, class_2960.method_60655("agob", "the_nights_watch")));
        // The blacksmith block lists nine kingdoms, ending at the_crownlands with no
        // the_nights_watch entry; the fisherman and captain blocks below list the same nine, while
        // the cart rider block lists all ten.
        EntityRendererRegistry.register(GotEntities.NORTH_BLACKSMITH_NPC,
                context -> new KingdomNpcRenderer<>(context, class_2960.method_60655("agob", "the_north")));
        EntityRendererRegistry.register(GotEntities.VALE_BLACKSMITH_NPC,
                context -> new KingdomNpcRenderer<>(context, class_2960.method_60655("agob", "the_vale")));
        EntityRendererRegistry.register(GotEntities.RIVERLANDS_BLACKSMITH_NPC,
                context -> new KingdomNpcRenderer<>(context, class_2960.method_60655("agob", "the_riverlands")));
        EntityRendererRegistry.register(GotEntities.WESTERLANDS_BLACKSMITH_NPC,
                context -> new KingdomNpcRenderer<>(context, class_2960.method_60655("agob", "the_westerlands")));
        EntityRendererRegistry.register(GotEntities.IRON_ISLANDS_BLACKSMITH_NPC,
                context -> new KingdomNpcRenderer<>(context, class_2960.method_60655("agob", "iron_islands")));
        EntityRendererRegistry.register(GotEntities.REACH_BLACKSMITH_NPC,
                context -> new KingdomNpcRenderer<>(context, class_2960.method_60655("agob", "the_reach")));
        EntityRendererRegistry.register(GotEntities.STORMLANDS_BLACKSMITH_NPC,
                context -> new KingdomNpcRenderer<>(context, class_2960.method_60655("agob", "the_stormlands")));
        EntityRendererRegistry.register(GotEntities.DORNE_BLACKSMITH_NPC,
                context -> new KingdomNpcRenderer<>(context, class_2960.method_60655("agob", "dorne")));
        EntityRendererRegistry.register(GotEntities.CROWNLANDS_BLACKSMITH_NPC,
                context -> new KingdomNpcRenderer<>(context, class_2960.method_60655("agob", "the_crownlands")));
        // Fisherman NPCs use the same nine kingdom strings, in the same order as the blacksmith
        // block.
        EntityRendererRegistry.register(GotEntities.NORTH_FISHERMAN_NPC,
                context -> new KingdomNpcRenderer<>(context, class_2960.method_60655("agob", "the_north")));
        EntityRendererRegistry.register(GotEntities.VALE_FISHERMAN_NPC,
                context -> new KingdomNpcRenderer<>(context, class_2960.method_60655("agob", "the_vale")));
        EntityRendererRegistry.register(GotEntities.RIVERLANDS_FISHERMAN_NPC,
                context -> new KingdomNpcRenderer<>(context, class_2960.method_60655("agob", "the_riverlands")));
        EntityRendererRegistry.register(GotEntities.WESTERLANDS_FISHERMAN_NPC,
                context -> new KingdomNpcRenderer<>(context, class_2960.method_60655("agob", "the_westerlands")));
        EntityRendererRegistry.register(GotEntities.IRON_ISLANDS_FISHERMAN_NPC,
                context -> new KingdomNpcRenderer<>(context, class_2960.method_60655("agob", "iron_islands")));
        EntityRendererRegistry.register(GotEntities.REACH_FISHERMAN_NPC,
                context -> new KingdomNpcRenderer<>(context, class_2960.method_60655("agob", "the_reach")));
        EntityRendererRegistry.register(GotEntities.STORMLANDS_FISHERMAN_NPC,
                context -> new KingdomNpcRenderer<>(context, class_2960.method_60655("agob", "the_stormlands")));
        EntityRendererRegistry.register(GotEntities.DORNE_FISHERMAN_NPC,
                context -> new KingdomNpcRenderer<>(context, class_2960.method_60655("agob", "dorne")));
        EntityRendererRegistry.register(GotEntities.CROWNLANDS_FISHERMAN_NPC,
                context -> new KingdomNpcRenderer<>(context, class_2960.method_60655("agob", "the_crownlands")));
        // Cart rider NPCs return to the full ten kingdoms, including the_nights_watch at the end.
        EntityRendererRegistry.register(GotEntities.NORTH_CART_RIDER_NPC,
                context -> new KingdomNpcRenderer<>(context, class_2960.method_60655("agob", "the_north")));
        EntityRendererRegistry.register(GotEntities.VALE_CART_RIDER_NPC,
                context -> new KingdomNpcRenderer<>(context, class_2960.method_60655("agob", "the_vale")));
        EntityRendererRegistry.register(GotEntities.RIVERLANDS_CART_RIDER_NPC,
                context -> new KingdomNpcRenderer<>(context, class_2960.method_60655("agob", "the_riverlands")));
        EntityRendererRegistry.register(GotEntities.WESTERLANDS_CART_RIDER_NPC,
                context -> new KingdomNpcRenderer<>(context, class_2960.method_60655("agob", "the_westerlands")));
        EntityRendererRegistry.register(GotEntities.IRON_ISLANDS_CART_RIDER_NPC,
                context -> new KingdomNpcRenderer<>(context, class_2960.method_60655("agob", "iron_islands")));
        EntityRendererRegistry.register(GotEntities.REACH_CART_RIDER_NPC,
                context -> new KingdomNpcRenderer<>(context, class_2960.method_60655("agob", "the_reach")));
        EntityRendererRegistry.register(GotEntities.STORMLANDS_CART_RIDER_NPC,
                context -> new KingdomNpcRenderer<>(context, class_2960.method_60655("agob", "the_stormlands")));
        EntityRendererRegistry.register(GotEntities.DORNE_CART_RIDER_NPC,
                context -> new KingdomNpcRenderer<>(context, class_2960.method_60655("agob", "dorne")));
        EntityRendererRegistry.register(GotEntities.CROWNLANDS_CART_RIDER_NPC,
                context -> new KingdomNpcRenderer<>(context, class_2960.method_60655("agob", "the_crownlands")));
        EntityRendererRegistry.register(GotEntities.NIGHTS_WATCH_CART_RIDER_NPC,
                context -> new KingdomNpcRenderer<>(context, class_2960.method_60655("agob", "the_nights_watch")));
        // Captain NPCs list nine kingdoms, ending at the_crownlands, after which the configured
        // registrations take over.
        EntityRendererRegistry.register(GotEntities.NORTH_CAPTAIN_NPC,
                context -> new KingdomNpcRenderer<>(context, class_2960.method_60655("agob", "the_north")));
        EntityRendererRegistry.register(GotEntities.VALE_CAPTAIN_NPC,
                context -> new KingdomNpcRenderer<>(context, class_2960.method_60655("agob", "the_vale")));
        EntityRendererRegistry.register(GotEntities.RIVERLANDS_CAPTAIN_NPC,
                context -> new KingdomNpcRenderer<>(context, class_2960.method_60655("agob", "the_riverlands")));
        EntityRendererRegistry.register(GotEntities.WESTERLANDS_CAPTAIN_NPC,
                context -> new KingdomNpcRenderer<>(context, class_2960.method_60655("agob", "the_westerlands")));
        EntityRendererRegistry.register(GotEntities.IRON_ISLANDS_CAPTAIN_NPC,
                context -> new KingdomNpcRenderer<>(context, class_2960.method_60655("agob", "iron_islands")));
        EntityRendererRegistry.register(GotEntities.REACH_CAPTAIN_NPC,
                context -> new KingdomNpcRenderer<>(context, class_2960.method_60655("agob", "the_reach")));
        EntityRendererRegistry.register(GotEntities.STORMLANDS_CAPTAIN_NPC,
                context -> new KingdomNpcRenderer<>(context, class_2960.method_60655("agob", "the_stormlands")));
        EntityRendererRegistry.register(GotEntities.DORNE_CAPTAIN_NPC,
                context -> new KingdomNpcRenderer<>(context, class_2960.method_60655("agob", "dorne")));
        EntityRendererRegistry.register(GotEntities.CROWNLANDS_CAPTAIN_NPC,
                context -> new KingdomNpcRenderer<>(context, class_2960.method_60655("agob", "the_crownlands")));
        // After the fixed registrations, every entry returned by
        // GotEntities.configuredKingdomNpcRegistrations() is registered the same way through the
        // helper, so kingdom NPC types defined there need no line of their own in this method; an
        // empty result simply adds nothing.
        for (GotEntities.KingdomNpcEntityRegistration registration : GotEntities.configuredKingdomNpcRegistrations()) {
            registerKingdomNpcRenderer(registration);
        }
        // The five world event types, IRON_BORN_RAIDERS_NPC through TOURNEY_NPC, all share
        // WorldEventNpcRenderer.
        EntityRendererRegistry.register(GotEntities.IRON_BORN_RAIDERS_NPC, WorldEventNpcRenderer::new);
        EntityRendererRegistry.register(GotEntities.ROBBER_NPC, WorldEventNpcRenderer::new);
        EntityRendererRegistry.register(GotEntities.WILDLING_RAIDER_NPC, WorldEventNpcRenderer::new);
        EntityRendererRegistry.register(GotEntities.HOSTAGE_NPC, WorldEventNpcRenderer::new);
        EntityRendererRegistry.register(GotEntities.TOURNEY_NPC, WorldEventNpcRenderer::new);
        // CHILD_NPC and DYNASTY_NPC share DynastyNpcRenderer and are the last registrations the
        // method makes.
        EntityRendererRegistry.register(GotEntities.CHILD_NPC, DynastyNpcRenderer::new);
        EntityRendererRegistry.register(GotEntities.DYNASTY_NPC, DynastyNpcRenderer::new);
    }

    /**
     * Registers registration.entityType() with a KingdomNpcRenderer factory. Unlike the fixed
     * lambdas above, the kingdom value is not built here: the lambda captures the registration
     * object and calls kingdomId() each time the registry invokes the factory, so that accessor
     * must still return a usable value when renderers are built, not only during registration.
     */
    private static void registerKingdomNpcRenderer(GotEntities.KingdomNpcEntityRegistration registration) {
        EntityRendererRegistry.register(registration.entityType(),
                context -> new KingdomNpcRenderer<>(context, registration.kingdomId()));
    }
}
