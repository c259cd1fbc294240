/*
 * Sets up the mod's client side when Fabric calls onInitializeClient. It initializes client state
 * holders, settings and renderers, then registers screens, block-entity renderers, render layers,
 * color tints and item model predicates, and binds each server payload type to the state class or
 * screen that consumes it. One END_CLIENT_TICK handler polls key bindings to toggle the hub and
 * kingdom screens, sends scorpion crossbow fire requests, shows that weapon's overlay hint, and
 * ticks fast-travel and voyage state. On disconnect the per-session client caches are reset. The
 * only mutable instance state is previousScorpionFirePressed, which the tick handler uses to
 * detect a new press.
 */
package trep.got.client;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.blockrenderlayer.v1.BlockRenderLayerMap;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.ColorProviderRegistry;
import net.minecraft.class_124;
import net.minecraft.class_1799;
import net.minecraft.class_1921;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;
import net.minecraft.class_3929;
import net.minecraft.class_437;
import net.minecraft.class_5272;
import net.minecraft.class_5616;
import net.minecraft.class_9282;
import net.minecraft.class_9307;
import net.minecraft.class_9334;

import org.lwjgl.glfw.GLFW;

import trep.got.block.entity.CupBlockEntity;
import trep.got.client.announcement.GotInvasionAnnouncementSettings;
import trep.got.client.audio.GotMusicSettings;
import trep.got.client.blacksmith.BlacksmithSmithingHud;
import trep.got.client.castle.CastleInvasionClientState;
import trep.got.client.character.CharacterSelectionClientState;
import trep.got.client.claim.ClaimOutlineClientState;
import trep.got.client.commander.CommanderClientState;
import trep.got.client.dialogue.DialogueSceneClientState;
import trep.got.client.dragon.DragonMountClientController;
import trep.got.client.entity.CartEntityRenderer;
import trep.got.client.entity.CatapultEntityRenderer;
import trep.got.client.entity.DeerEntityRenderer;
import trep.got.client.entity.DirewolfEntityRenderer;
import trep.got.client.entity.DragonEntityRenderer;
import trep.got.client.entity.ScorpionCrossbowEntityRenderer;
import trep.got.client.entity.ShipEntityRenderer;
import trep.got.client.entity.TentEntityRenderer;
import trep.got.client.entity.TwoHorseCartEntityRenderer;
import trep.got.client.gui.CharacterMenuClientState;
import trep.got.client.house.PlayerHouseClientState;
import trep.got.client.house.PlayerSigilTextureManager;
import trep.got.client.item.RangedWeaponTooltipHelper;
import trep.got.client.kingdom.KingdomEventLogClientState;
import trep.got.client.mainquest.MainQuestClientState;
import trep.got.client.map.CastleFastTravelClientState;
import trep.got.client.map.CastleMapClientState;
import trep.got.client.map.KingdomAreaClientState;
import trep.got.client.map.KingdomTerritoryClientState;
import trep.got.client.map.VillageMapClientState;
import trep.got.client.particle.DragonFireParticle;
import trep.got.client.physics.ClientPhysicsRegistry;
import trep.got.client.quest.QuestJournalClientState;
import trep.got.client.registry.GotEntityRenderers;
import trep.got.client.registry.GotKeyBindings;
import trep.got.client.relations.KingdomRelationsClientState;
import trep.got.client.render.armor.HouseArmorRenderer;
import trep.got.client.render.block.BlacksmithTableSessionRenderer;
import trep.got.client.render.block.DragonCradleBlockEntityRenderer;
import trep.got.client.render.block.KitchenwareBlockEntityRenderer;
import trep.got.client.render.block.MarketDisplayBlockEntityRenderer;
import trep.got.client.screen.AgingBarrelScreen;
import trep.got.client.screen.BlacksmithFurnaceScreen;
import trep.got.client.screen.BrewerScreen;
import trep.got.client.screen.CastleScreen;
import trep.got.client.screen.DragonStatsScreen;
import trep.got.client.screen.GuidebookScreen;
import trep.got.client.screen.JournalScreen;
import trep.got.client.screen.KingdomCreationScreen;
import trep.got.client.screen.KingdomScreen;
import trep.got.client.screen.LockpickingScreen;
import trep.got.client.screen.MainHubScreen;
import trep.got.client.screen.MarketDisplayScreen;
import trep.got.client.screen.PlayerHouseSigilScreen;
import trep.got.client.screen.PotCookingScreen;
import trep.got.client.screen.VillageScreen;
import trep.got.client.screen.WorldMapScreen;
import trep.got.client.tailor.TailorClientState;
import trep.got.client.toast.ModAdvancementClient;
import trep.got.client.toast.WorldAnnouncementToastHud;
import trep.got.client.troop.TroopRosterClientState;
import trep.got.client.ui.GotClientUiSettings;
import trep.got.client.village.VillageRaidClientState;
import trep.got.client.voyage.VoyageClientState;
import trep.got.entity.ScorpionCrossbowEntity;
import trep.got.item.BowCombatHelper;
import trep.got.mixin.client.KeyBindingAccessor;
import trep.got.network.BanditCampNegotiationResultPayload;
import trep.got.network.BlacksmithSessionClearedPayload;
import trep.got.network.CastleInvasionStatePayload;
import trep.got.network.CastleMapPayload;
import trep.got.network.CharacterSelectionStatePayload;
import trep.got.network.CharacterSpawnSearchPayload;
import trep.got.network.ClaimOutlinePayload;
import trep.got.network.CloseNpcDialoguePayload;
import trep.got.network.FastTravelCooldownPayload;
import trep.got.network.KingdomEventLogPayload;
import trep.got.network.KingdomRelationsPayload;
import trep.got.network.MainQuestStatePayload;
import trep.got.network.ModAdvancementPayload;
import trep.got.network.NpcChatResultPayload;
import trep.got.network.NpcDialogueRelationPayload;
import trep.got.network.OpenCastleScreenPayload;
import trep.got.network.OpenCreateHouseScreenPayload;
import trep.got.network.OpenCreateKingdomScreenPayload;
import trep.got.network.OpenGateWarningPayload;
import trep.got.network.OpenLockpickingCaughtPayload;
import trep.got.network.OpenLockpickingPayload;
import trep.got.network.OpenNpcDialoguePayload;
import trep.got.network.OpenVillageScreenPayload;
import trep.got.network.PlayerHouseStatePayload;
import trep.got.network.QuestJournalStatePayload;
import trep.got.network.RequestScorpionCrossbowActionPayload;
import trep.got.network.SkillPointGainPayload;
import trep.got.network.TailorStatePayload;
import trep.got.network.TroopRosterPayload;
import trep.got.network.VillageMapPayload;
import trep.got.network.VillageRaidStatePayload;
import trep.got.network.VoyageStatePayload;
import trep.got.quest.QuestDebugLogBuffer;
import trep.got.quest.ShipmentQuestLogic;
import trep.got.registry.GotBlockEntities;
import trep.got.registry.GotBlocks;
import trep.got.registry.GotClientAccess;
import trep.got.registry.GotItems;
import trep.got.registry.GotReputationTitles;
import trep.got.registry.GotScreenHandlers;

@Environment(EnvType.CLIENT)
public class GotModClient implements ClientModInitializer {
/**
 * Whether the fire binding was physically held on the previous tick while riding a scorpion
 * crossbow with no screen open. The tick handler compares it with the current state so a held key
 * sends only one request. It is forced back to false whenever that condition stops holding.
 */
private boolean previousScorpionFirePressed = false;
/**
 * Runs once at client start. Registration happens here and in no other method; the lambdas
 * registered below run later, on ticks, packet arrival and disconnect, and read the static state
 * that the initialize calls prepare.
 */
public void onInitializeClient() {
// The four settings and menu holders take the object returned by class_310.method_1551(); the
// initialize calls after them take no argument.
CharacterMenuClientState.initialize(class_310.method_1551());
GotInvasionAnnouncementSettings.initialize(class_310.method_1551());
GotMusicSettings.initialize(class_310.method_1551());
GotClientUiSettings.initialize(class_310.method_1551());
// Must run before the tick handler below is registered, because that handler reads
// GotKeyBindings.MAIN_MENU, KINGDOM_SCREEN and DRAGON_DRACARYS on every tick.
GotKeyBindings.initialize();
CastleInvasionClientState.initialize();
VillageRaidClientState.initialize();
CommanderClientState.initialize();
ClaimOutlineClientState.initialize();
KingdomAreaClientState.initialize();
DialogueSceneClientState.initialize();
ClientPhysicsRegistry.initialize();
DragonMountClientController.initialize();
DragonFireParticle.initialize();
BlacksmithSmithingHud.initialize();
WorldAnnouncementToastHud.initialize();
RangedWeaponTooltipHelper.initialize();
HouseArmorRenderer.initialize();
TentEntityRenderer.initialize();
CartEntityRenderer.initialize();
TwoHorseCartEntityRenderer.initialize();
CatapultEntityRenderer.initialize();
ScorpionCrossbowEntityRenderer.initialize();
DragonEntityRenderer.initialize();
ShipEntityRenderer.initialize();
DeerEntityRenderer.initialize();
DirewolfEntityRenderer.initialize();
GotEntityRenderers.initialize();
// Each of these three helpers registers model properties for a fixed set of items; the property
// values are computed per stack at render time, not here.
registerSpearModelPredicates();
registerShieldModelPredicates();
registerLongbowModelPredicates();
GotReputationTitles.initialize();
// Pairs each GotScreenHandlers type with the constructor of the screen class that displays it.
class_3929.method_17542(GotScreenHandlers.BREWER, BrewerScreen::new);
class_3929.method_17542(GotScreenHandlers.AGING_BARREL, AgingBarrelScreen::new);
class_3929.method_17542(GotScreenHandlers.BLACKSMITH_FURNACE, BlacksmithFurnaceScreen::new);
class_3929.method_17542(GotScreenHandlers.DRAGON_STATS, DragonStatsScreen::new);
class_3929.method_17542(GotScreenHandlers.MARKET_DISPLAY, MarketDisplayScreen::new);
class_3929.method_17542(GotScreenHandlers.POT_COOKING, PotCookingScreen::new);
// Binds each block entity type to the renderer constructor used for its instances.
class_5616.method_32144(GotBlockEntities.BLACKSMITH_TABLE, BlacksmithTableSessionRenderer::new);
class_5616.method_32144(GotBlockEntities.DRAGON_CRADLE, DragonCradleBlockEntityRenderer::new);
class_5616.method_32144(GotBlockEntities.MARKET_DISPLAY, MarketDisplayBlockEntityRenderer::new);
class_5616.method_32144(GotBlockEntities.KITCHENWARE, KitchenwareBlockEntityRenderer::new);
// Every block in this run gets the same render layer, the one returned by
// class_1921.method_23581(). A block added to GotBlocks that needs the same treatment must be
// added to this list.
BlockRenderLayerMap.INSTANCE.putBlock(GotBlocks.BLACKSMITH_TABLE, class_1921.method_23581());
BlockRenderLayerMap.INSTANCE.putBlock(GotBlocks.MARKET_DISPLAY, class_1921.method_23581());
BlockRenderLayerMap.INSTANCE.putBlock(GotBlocks.MARKET_DISPLAY_REINFORCED, class_1921.method_23581());
BlockRenderLayerMap.INSTANCE.putBlock(GotBlocks.DRAGON_EGG, class_1921.method_23581());
BlockRenderLayerMap.INSTANCE.putBlock(GotBlocks.DRAGON_CRADLE, class_1921.method_23581());
BlockRenderLayerMap.INSTANCE.putBlock(GotBlocks.FLAX_CROP, class_1921.method_23581());
BlockRenderLayerMap.INSTANCE.putBlock(GotBlocks.HOP_CROP, class_1921.method_23581());
BlockRenderLayerMap.INSTANCE.putBlock(GotBlocks.GRAPE_CROP, class_1921.method_23581());
BlockRenderLayerMap.INSTANCE.putBlock(GotBlocks.TOMATO_CROP, class_1921.method_23581());
BlockRenderLayerMap.INSTANCE.putBlock(GotBlocks.ORANGE_CROP, class_1921.method_23581());
BlockRenderLayerMap.INSTANCE.putBlock(GotBlocks.TURNIP_CROP, class_1921.method_23581());
BlockRenderLayerMap.INSTANCE.putBlock(GotBlocks.CHAMPIGNON_CROP, class_1921.method_23581());
BlockRenderLayerMap.INSTANCE.putBlock(GotBlocks.WILD_TOMATO, class_1921.method_23581());
BlockRenderLayerMap.INSTANCE.putBlock(GotBlocks.WILD_ORANGE, class_1921.method_23581());
BlockRenderLayerMap.INSTANCE.putBlock(GotBlocks.WILD_TURNIP, class_1921.method_23581());
BlockRenderLayerMap.INSTANCE.putBlock(GotBlocks.WILD_CHAMPIGNON, class_1921.method_23581());
BlockRenderLayerMap.INSTANCE.putBlock(GotBlocks.CUP_BLOCK, class_1921.method_23581());
BlockRenderLayerMap.INSTANCE.putBlock(GotBlocks.SILVER_CUP_BLOCK, class_1921.method_23581());
BlockRenderLayerMap.INSTANCE.putBlock(GotBlocks.PLATE, class_1921.method_23581());
BlockRenderLayerMap.INSTANCE.putBlock(GotBlocks.CUTTING_BOARD, class_1921.method_23581());
BlockRenderLayerMap.INSTANCE.putBlock(GotBlocks.POT, class_1921.method_23581());
BlockRenderLayerMap.INSTANCE.putBlock(GotBlocks.PAN, class_1921.method_23581());
BlockRenderLayerMap.INSTANCE.putBlock(GotBlocks.WEIRWOOD_LEAVES, class_1921.method_23581());
// Block tint for both cup blocks. Only tint index 0 is colored, and only when world and pos are
// both non-null, since the block entity has to be looked up. In that case a CupBlockEntity
// supplies getLiquidColor(), and any other block entity, or none, gives the fallback 0x7FCBFF.
// Every other index, and a null world or pos, returns -1.
ColorProviderRegistry.BLOCK.register((state, world, pos, tintIndex) -> {
if (tintIndex == 0 && world != null && pos != null) {
class_2586 blockEntity = world.method_8321(pos);
if (blockEntity instanceof CupBlockEntity cup) {
return cup.getLiquidColor();
}
return 0x7FCBFF;
}
return -1;
}, GotBlocks.CUP_BLOCK, GotBlocks.SILVER_CUP_BLOCK);
// The three quest markers differ only in their index-0 color. Every other tint index returns
// 0xFFFFFFFF, so those layers keep their texture colors.
ColorProviderRegistry.ITEM.register((render, tintIndex) -> tintIndex == 0 ? 0xFF7FCBFF : 0xFFFFFFFF, GotItems.QUEST_MARKER_ONE);
ColorProviderRegistry.ITEM.register((render, tintIndex) -> tintIndex == 0 ? 0xFFF4E58A : 0xFFFFFFFF, GotItems.QUEST_MARKER_TWO);
ColorProviderRegistry.ITEM.register((render, tintIndex) -> tintIndex == 0 ? 0xFF98E59B : 0xFFFFFFFF, GotItems.QUEST_MARKER_THREE);
// For the four gambeson pieces, class_9282.method_57470 computes the index-0 tint from the stack,
// with 0xFFA06540 as its fallback argument. Other layers return 0xFFFFFFFF.
ColorProviderRegistry.ITEM.register((render, tintIndex) -> tintIndex == 0 ? class_9282.method_57470(render, 0xFFA06540) : 0xFFFFFFFF,
GotItems.GAMBESON_HELMET,
GotItems.GAMBESON_CHESTPLATE,
GotItems.GAMBESON_LEGGINGS,
GotItems.GAMBESON_BOOTS);
// Gives shipment quest logic a view of known castles built from CastleMapClientState. The world
// argument is ignored. Each call makes a new list by copying id, name, lordName, worldX and worldZ
// into CastleTarget records, so an empty castle map gives an empty list. Stream.toList returns an
// unmodifiable list.
ShipmentQuestLogic.setClientCastleTargetsProvider(world -> CastleMapClientState.getCastles().stream()
.map(castle -> new ShipmentQuestLogic.CastleTarget(castle.id(), castle.name(), castle.lordName(), castle.worldX(), castle.worldZ()))
.toList());
// Registers the three screen openers by method reference, so code that only sees GotClientAccess
// can open these client screens.
GotClientAccess.registerWorldMapOpener(WorldMapScreen::open);
GotClientAccess.registerJournalOpener(JournalScreen::open);
GotClientAccess.registerGuidebookOpener(GuidebookScreen::open);
// Each receiver below routes one payload type. Most pass the payload and context.client() straight
// to a static client-state class, which then does its own scheduling. The ones wrapped in
// context.client().execute hand their work to that executor instead of running it inline.
ClientPlayNetworking.registerGlobalReceiver(CharacterSelectionStatePayload.ID,
(payload, context) -> CharacterSelectionClientState.apply(payload, context.client()));
ClientPlayNetworking.registerGlobalReceiver(CharacterSpawnSearchPayload.ID,
(payload, context) -> CharacterSelectionClientState.setSpawnSearchInProgress(payload.searching(), context.client()));
ClientPlayNetworking.registerGlobalReceiver(CastleMapPayload.ID,
(payload, context) -> CastleMapClientState.apply(payload, context.client()));
ClientPlayNetworking.registerGlobalReceiver(VillageMapPayload.ID,
(payload, context) -> VillageMapClientState.apply(payload, context.client()));
ClientPlayNetworking.registerGlobalReceiver(CastleInvasionStatePayload.ID,
(payload, context) -> CastleInvasionClientState.apply(payload, context.client()));
ClientPlayNetworking.registerGlobalReceiver(VillageRaidStatePayload.ID,
(payload, context) -> VillageRaidClientState.apply(payload, context.client()));
// The current screen is read inside the executed task, so it is checked when the task runs, not
// when the packet arrived.
ClientPlayNetworking.registerGlobalReceiver(OpenCastleScreenPayload.ID,
(payload, context) -> context.client().execute(() -> {
class_437 currentScreen = context.client().field_1755;
// CastleScreen receives the WorldMapScreen only when that is the screen currently shown; from any
// other screen, or none, it gets null.
CastleScreen.open(payload, currentScreen instanceof WorldMapScreen map ? map : null);
}));
ClientPlayNetworking.registerGlobalReceiver(OpenCreateHouseScreenPayload.ID,
(payload, context) -> context.client().execute(() -> PlayerHouseSigilScreen.open(-1, false)));
ClientPlayNetworking.registerGlobalReceiver(OpenCreateKingdomScreenPayload.ID,
(payload, context) -> context.client().execute(() -> KingdomCreationScreen.openStandalone(context.client().field_1755)));
ClientPlayNetworking.registerGlobalReceiver(OpenVillageScreenPayload.ID,
(payload, context) -> context.client().execute(() -> {
class_437 currentScreen = context.client().field_1755;
// Same routing as the castle screen: the open WorldMapScreen is passed only if it is current.
VillageScreen.open(payload, currentScreen instanceof WorldMapScreen map ? map : null);
}));
ClientPlayNetworking.registerGlobalReceiver(OpenLockpickingPayload.ID,
(payload, context) -> LockpickingScreen.open(payload, context.client()));
// Only the owner entity id is forwarded; the lockpicking screen decides from that id whether to
// interrupt.
ClientPlayNetworking.registerGlobalReceiver(OpenLockpickingCaughtPayload.ID,
(payload, context) -> LockpickingScreen.interruptForCaught(payload.ownerEntityId(), context.client()));
ClientPlayNetworking.registerGlobalReceiver(OpenGateWarningPayload.ID,
(payload, context) -> DialogueSceneClientState.openGateWarning(payload.guardEntityId(), context.client()));
ClientPlayNetworking.registerGlobalReceiver(ClaimOutlinePayload.ID,
(payload, context) -> ClaimOutlineClientState.apply(payload, context.client()));
ClientPlayNetworking.registerGlobalReceiver(BlacksmithSessionClearedPayload.ID,
(payload, context) -> context.client().execute(() ->
BlacksmithSmithingHud.markFinished(payload.furnaceOrigin(), payload.reason())));
ClientPlayNetworking.registerGlobalReceiver(FastTravelCooldownPayload.ID,
(payload, context) -> CastleFastTravelClientState.applyCooldown(payload, context.client()));
ClientPlayNetworking.registerGlobalReceiver(KingdomEventLogPayload.ID,
(payload, context) -> KingdomEventLogClientState.apply(payload, context.client()));
ClientPlayNetworking.registerGlobalReceiver(KingdomRelationsPayload.ID,
(payload, context) -> KingdomRelationsClientState.apply(payload, context.client()));
ClientPlayNetworking.registerGlobalReceiver(MainQuestStatePayload.ID,
(payload, context) -> MainQuestClientState.apply(payload, context.client()));
ClientPlayNetworking.registerGlobalReceiver(QuestJournalStatePayload.ID,
(payload, context) -> QuestJournalClientState.apply(payload, context.client()));
ClientPlayNetworking.registerGlobalReceiver(ModAdvancementPayload.ID,
(payload, context) -> ModAdvancementClient.show(payload, context.client()));
ClientPlayNetworking.registerGlobalReceiver(SkillPointGainPayload.ID,
(payload, context) -> CharacterSelectionClientState.applySkillPointGain(payload, context.client()));
ClientPlayNetworking.registerGlobalReceiver(TailorStatePayload.ID,
(payload, context) -> TailorClientState.apply(payload, context.client()));
ClientPlayNetworking.registerGlobalReceiver(TroopRosterPayload.ID,
(payload, context) -> context.client().execute(() -> {
TroopRosterClientState.apply(payload);
DialogueSceneClientState.onTroopRosterUpdated(context.client());
}));
ClientPlayNetworking.registerGlobalReceiver(VoyageStatePayload.ID,
(payload, context) -> VoyageClientState.apply(payload, context.client()));
ClientPlayNetworking.registerGlobalReceiver(OpenNpcDialoguePayload.ID,
(payload, context) -> DialogueSceneClientState.openFromServer(payload.targetEntityId(), payload.attributes(), context.client()));
ClientPlayNetworking.registerGlobalReceiver(CloseNpcDialoguePayload.ID,
(payload, context) -> DialogueSceneClientState.closeFromServer(payload.targetEntityId(), context.client()));
ClientPlayNetworking.registerGlobalReceiver(NpcChatResultPayload.ID,
(payload, context) -> DialogueSceneClientState.applyNpcChatResult(payload, context.client()));
ClientPlayNetworking.registerGlobalReceiver(NpcDialogueRelationPayload.ID,
(payload, context) -> DialogueSceneClientState.applyNpcRelation(payload, context.client()));
ClientPlayNetworking.registerGlobalReceiver(BanditCampNegotiationResultPayload.ID,
(payload, context) -> DialogueSceneClientState.applyBanditCampNegotiationResult(payload, context.client()));
ClientPlayNetworking.registerGlobalReceiver(PlayerHouseStatePayload.ID,
(payload, context) -> PlayerHouseClientState.apply(payload, context.client()));
// Runs after every client tick. The order is: screen toggles, scorpion fire, screen enforcement
// for character selection, overlay hint, then the fast-travel and voyage ticks.
ClientTickEvents.END_CLIENT_TICK.register(client -> {
// The loop runs while method_1436 returns true, so each pass has to consume one pending activation
// or it would never end. Presses are still consumed when the hub setting is off, because the
// continue skips only the screen handling.
while (GotKeyBindings.MAIN_MENU.method_1436()) {
if (!GotClientUiSettings.isDefaultMainModMenuEnabled()) {
continue;
}
// Toggle rule: with no screen open the hub opens, with the hub open it closes through
// method_1507(null), and over any other screen the press is ignored.
if (client.field_1755 == null) {
MainHubScreen.open();
} else if (client.field_1755 instanceof MainHubScreen) {
client.method_1507(null);
}
}
// Same toggle rule for the kingdom screen. It has no settings check, so it always applies.
while (GotKeyBindings.KINGDOM_SCREEN.method_1436()) {
if (client.field_1755 == null) {
KingdomScreen.open();
} else if (client.field_1755 instanceof KingdomScreen) {
client.method_1507(null);
}
}
// A click fires once; holding the key only fires again after it was released
if (client.field_1724 != null && client.field_1755 == null && client.field_1724.method_5854() instanceof ScorpionCrossbowEntity scorpionCrossbow) {
// Stops the held-key check below from sending a second request in the same tick that a queued
// press already sent one.
boolean sentFireAction = false;
// Each queued activation sends one request with the crossbow's method_5628() id. Several presses
// queued in one tick send several requests.
while (GotKeyBindings.DRAGON_DRACARYS.method_1436()) {
ClientPlayNetworking.send(new RequestScorpionCrossbowActionPayload(scorpionCrossbow.method_5628()));
sentFireAction = true;
}
// Raw key state, for presses that never reached the queue. For example: previous=false and the key
// is held with nothing queued, so one request is sent. On the next tick, still held,
// previous=true, so nothing is sent until the key is released.
boolean firePressed = isHeld(client, GotKeyBindings.DRAGON_DRACARYS);
if (!sentFireAction && firePressed && !previousScorpionFirePressed) {
ClientPlayNetworking.send(new RequestScorpionCrossbowActionPayload(scorpionCrossbow.method_5628()));
}
previousScorpionFirePressed = firePressed;
} else {
// Leaving the crossbow or opening a screen resets the edge state. Still holding the key when the
// condition comes back therefore counts as a new press.
previousScorpionFirePressed = false;
}
// Runs every tick, after the key handling, whatever the vehicle state.
CharacterSelectionClientState.enforceScreen(client);
// The hint is rebuilt on every tick. A crossbow that is not busy shows the bound key name with "to
// Fire:" when loaded and "to Reload:" otherwise. A busy crossbow shows "Reloading..." only if
// isReloading() is true, so a crossbow that is busy but not reloading shows no hint.
if (client.field_1724 != null && client.field_1724.method_5854() instanceof ScorpionCrossbowEntity scorpionCrossbow && !scorpionCrossbow.isBusy() && client.field_1755 == null) {
client.field_1705.method_1758(class_2561.method_43470("Press \"")
.method_10852(GotKeyBindings.DRAGON_DRACARYS.method_16007())
.method_27693(scorpionCrossbow.isLoaded() ? "\" to Fire:" : "\" to Reload:")
.method_27692(class_124.field_1068), false);
} else if (client.field_1724 != null && client.field_1724.method_5854() instanceof ScorpionCrossbowEntity scorpionCrossbow && scorpionCrossbow.isReloading() && client.field_1755 == null) {
client.field_1705.method_1758(class_2561.method_43470("Reloading...").method_27692(class_124.field_1068), false);
}
CastleFastTravelClientState.tick(client);
VoyageClientState.tick(client);
});
// On disconnect, the buffered quest debug log is flushed first, then the session caches listed
// here are cleared. The sigil texture manager is cleared last.
ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
QuestDebugLogBuffer.flushNow();
CharacterSelectionClientState.clear();
CastleInvasionClientState.clear();
VillageRaidClientState.clear();
CastleFastTravelClientState.clear(client);
CastleMapClientState.clear();
VillageMapClientState.clear();
KingdomTerritoryClientState.clear(client);
KingdomEventLogClientState.clear();
KingdomRelationsClientState.clear();
ClaimOutlineClientState.clear();
MainQuestClientState.clear();
QuestJournalClientState.clear();
TroopRosterClientState.clear();
VoyageClientState.clear();
PlayerHouseClientState.clear();
PlayerSigilTextureManager.clear();
});
}
/**
 * Reads the binding's physical state directly instead of its press queue. When method_1415() is
 * true it returns false without touching the window. Otherwise it takes the bound key through the
 * KeyBindingAccessor mixin and queries the window handle from method_22683().method_4490().
 */
private static boolean isHeld(class_310 client, class_304 binding) {
if (binding.method_1415()) {
return false;
}
class_3675.class_306 boundKey = ((KeyBindingAccessor) binding).agob$getBoundKey();
long windowHandle = client.method_22683().method_4490();
// A switch over all three key types. field_1671 codes are read as keyboard keys through
// glfwGetKey, field_1672 codes as mouse buttons through glfwGetMouseButton, and field_1668 goes
// through class_3675.method_15987. Only GLFW_PRESS counts as held in the two GLFW branches.
return switch (boundKey.method_1442()) {
case field_1668 -> class_3675.method_15987(windowHandle, boundKey.method_1444());
case field_1671 -> GLFW.glfwGetKey(windowHandle, boundKey.method_1444()) == GLFW.GLFW_PRESS;
case field_1672 -> GLFW.glfwGetMouseButton(windowHandle, boundKey.method_1444()) == GLFW.GLFW_PRESS;
};
}
/**
 * Registers the property agob:in_gui on all twelve spears and halberds with the same rule. A stack
 * whose method_27319() is non-null while method_7945() is null gets 0.0. Any other combination,
 * for example method_27319() null, gets 1.0. An item added to this family needs its own line here.
 */
private static void registerSpearModelPredicates() {
class_2960 id = class_2960.method_60655("agob", "in_gui");
class_5272.method_27879(GotItems.WOODEN_SPEAR, id, (stack, world, entity, seed) -> stack.method_27319() != null && stack.method_7945() == null ? 0.0F : 1.0F);
class_5272.method_27879(GotItems.STONE_SPEAR, id, (stack, world, entity, seed) -> stack.method_27319() != null && stack.method_7945() == null ? 0.0F : 1.0F);
class_5272.method_27879(GotItems.COPPER_SPEAR, id, (stack, world, entity, seed) -> stack.method_27319() != null && stack.method_7945() == null ? 0.0F : 1.0F);
class_5272.method_27879(GotItems.GOLDEN_SPEAR, id, (stack, world, entity, seed) -> stack.method_27319() != null && stack.method_7945() == null ? 0.0F : 1.0F);
class_5272.method_27879(GotItems.IRON_SPEAR, id, (stack, world, entity, seed) -> stack.method_27319() != null && stack.method_7945() == null ? 0.0F : 1.0F);
class_5272.method_27879(GotItems.DIAMOND_SPEAR, id, (stack, world, entity, seed) -> stack.method_27319() != null && stack.method_7945() == null ? 0.0F : 1.0F);
class_5272.method_27879(GotItems.WOODEN_HALBERD, id, (stack, world, entity, seed) -> stack.method_27319() != null && stack.method_7945() == null ? 0.0F : 1.0F);
class_5272.method_27879(GotItems.STONE_HALBERD, id, (stack, world, entity, seed) -> stack.method_27319() != null && stack.method_7945() == null ? 0.0F : 1.0F);
class_5272.method_27879(GotItems.COPPER_HALBERD, id, (stack, world, entity, seed) -> stack.method_27319() != null && stack.method_7945() == null ? 0.0F : 1.0F);
class_5272.method_27879(GotItems.IRON_HALBERD, id, (stack, world, entity, seed) -> stack.method_27319() != null && stack.method_7945() == null ? 0.0F : 1.0F);
class_5272.method_27879(GotItems.STEEL_HALBERD, id, (stack, world, entity, seed) -> stack.method_27319() != null && stack.method_7945() == null ? 0.0F : 1.0F);
class_5272.method_27879(GotItems.NETHERITE_SPEAR, id, (stack, world, entity, seed) -> stack.method_27319() != null && stack.method_7945() == null ? 0.0F : 1.0F);
}
/**
 * Registers agob:decorated on the three shield items: 1.0 when isDecoratedShield holds, otherwise
 * 0.0.
 */
private static void registerShieldModelPredicates() {
class_2960 id = class_2960.method_60655("agob", "decorated");
class_5272.method_27879(GotItems.ROUND_SHIELD, id, (stack, world, entity, seed) -> isDecoratedShield(stack) ? 1.0F : 0.0F);
class_5272.method_27879(GotItems.SQUARE_SHIELD, id, (stack, world, entity, seed) -> isDecoratedShield(stack) ? 1.0F : 0.0F);
class_5272.method_27879(GotItems.KITE_SHIELD, id, (stack, world, entity, seed) -> isDecoratedShield(stack) ? 1.0F : 0.0F);
}
private static void registerLongbowModelPredicates() {
// The pull value is 0.0 unless an entity exists and its method_6030() is this very stack (a
// reference compare). Otherwise BowCombatHelper.getPullProgress gets the stack's
// method_7935(entity) minus the entity's method_6014().
class_5272.method_27879(GotItems.LONGBOW, class_2960.method_60656("pull"), (stack, world, entity, seed) -> {
if (entity == null || entity.method_6030() != stack) {
return 0.0F;
}
return BowCombatHelper.getPullProgress(stack, stack.method_7935(entity) - entity.method_6014());
});
class_5272.method_27879(GotItems.LONGBOW, class_2960.method_60656("pulling"), (stack, world, entity, seed) -> {
// Pulling is 1.0 only when the entity exists, method_6115() is true and method_6030() is this
// exact stack, so another bow in the same inventory reads 0.0.
return entity != null && entity.method_6115() && entity.method_6030() == stack ? 1.0F : 0.0F;
});
}
/**
 * True if either component is present. A non-null value for field_49620 is enough on its own;
 * otherwise the pattern list must be non-empty. Because method_57825 falls back to
 * class_9307.field_49404, patterns is never null here.
 */
private static boolean isDecoratedShield(class_1799 stack) {
class_9307 patterns = stack.method_57825(class_9334.field_49619, class_9307.field_49404);
return stack.method_57824(class_9334.field_49620) != null || !patterns.comp_2428().isEmpty();
}
}
