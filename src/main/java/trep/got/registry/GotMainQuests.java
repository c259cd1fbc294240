/*
 * Tracks each player's main quest progress on the server and keeps the client informed of it.
 * initialize loads the quest templates and registers listeners for join, player copy, kills and
 * server ticks, while the public on* hooks are called by other game code when a player talks,
 * crafts, hires, commands, discovers, voyages or settles. Each hook walks the player's active
 * progress entries, looks up each quest's template and current step, and moves matching steps
 * forward through advanceCompletedStep, which finishes the quest (rewards, completion record, next
 * quest) once the last step is passed. Every 20 ticks the tick handler also grants auto-start and
 * follow-up quests and re-checks condition-based steps. Whenever anything changes, a full state
 * payload built from the profile and templates is sent to the client.
 */
package trep.got.registry;

import java.util.List;

import net.fabricmc.fabric.api.entity.event.v1.ServerEntityCombatEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_1297;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

import trep.got.advancement.ModAdvancementService;
import trep.got.advancement.ModAdvancementType;
import trep.got.castle.CityStructureClaim;
import trep.got.dialogue.NpcChatAction;
import trep.got.entity.AbstractKingdomLordNpcEntity;
import trep.got.entity.AbstractKingdomNpcEntity;
import trep.got.entity.RobberNpcEntity;
import trep.got.mainquest.MainQuestContext;
import trep.got.mainquest.MainQuestProgress;
import trep.got.mainquest.MainQuestReward;
import trep.got.mainquest.MainQuestStep;
import trep.got.mainquest.MainQuestStepType;
import trep.got.mainquest.MainQuestTemplate;
import trep.got.mainquest.MainQuestTemplateRegistry;
import trep.got.mainquest.PlayerMainQuestHolder;
import trep.got.mainquest.PlayerMainQuestProfile;
import trep.got.network.MainQuestStatePayload;
import trep.got.troop.CommanderActionType;
import trep.got.village.VillageInstance;

/**
 * Holds only static state; calling initialize more than once would register each listener again,
 * so every event would be handled twice.
 */
public final class GotMainQuests {
   /**
    * These nine ids form the chain that ensureAutoStartQuests walks, each quest unlocking the next
    * once completed.
    */
   public static final class_2960 STARTER_QUEST_ID = class_2960.method_60655("agob", "starter_quest");
   public static final class_2960 SOCIALIZE_QUEST_ID = class_2960.method_60655("agob", "socialize_quest");
   public static final class_2960 SMITHING_QUEST_ID = class_2960.method_60655("agob", "smithing_quest");
   public static final class_2960 GREET_LORD_QUEST_ID = class_2960.method_60655("agob", "greet_lord_quest");
   public static final class_2960 TROOP_HIRE_QUEST_ID = class_2960.method_60655("agob", "troop_hire");
   public static final class_2960 VILLAGE_VISIT_QUEST_ID = class_2960.method_60655("agob", "village_visit");
   public static final class_2960 VOYAGER_QUEST_ID = class_2960.method_60655("agob", "voyager");
   public static final class_2960 PROTECTOR_QUEST_ID = class_2960.method_60655("agob", "protector");
   public static final class_2960 SETTLER_QUEST_ID = class_2960.method_60655("agob", "settler");
   /**
    * Divisor used by tickServer, so players are re-checked on one tick in every 20 rather than on
    * every tick.
    */
   private static final long PLAYER_CHECK_INTERVAL_TICKS = 20L;
   /**
    * Keys under which a progress entry stores its per-step sets and counters; the methods below
    * pass the same strings as literals, so changing a value here alone does not change what is
    * stored or read.
    */
   private static final String TALKED_NPCS_KEY = "talked_npc_ids";
   private static final String HIRED_TROOPS_KEY = "hired_troops";
   private static final String COMMANDER_ACTIONS_KEY = "commander_actions";
   private static final String KILLED_ROBBERS_KEY = "killed_robbers";
   private static final String VOYAGE_TYPES_KEY = "voyage_types";
   /**
    * The two values stored in the voyage_types set; isCurrentStepComplete and stepProgressValue
    * test for exactly these strings.
    */
   private static final String LAND_VOYAGE_VALUE = "land";
   private static final String SEA_VOYAGE_VALUE = "sea";

   private GotMainQuests() {
   }

   /**
    * The template registry is initialized before any listener is registered, so handlers never run
    * against an empty registry. On join, auto-start and follow-up quests are granted before the
    * state is sent, so the client's first payload already lists them, and the join event's own
    * sender is used for that packet.
    */
   public static void initialize() {
      MainQuestTemplateRegistry.initialize();
      ServerPlayerEvents.COPY_FROM.register(GotMainQuests::copyProfile);
      ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
         ensureAutoStartQuests(handler.field_14140);
         sendMainQuestState(handler.field_14140, sender);
      });
      ServerEntityCombatEvents.AFTER_KILLED_OTHER_ENTITY.register(GotMainQuests::onKilledEntity);
      ServerTickEvents.END_SERVER_TICK.register(GotMainQuests::tickServer);
   }

   /**
    * Returns false for a null player or id, an id with no template, a quest already completed or
    * active, or when the profile refuses the new entry. The new progress is created with a value
    * read from the player's world. Only a successful add shows the start message, fires the
    * advancement toast and pushes fresh state.
    */
   public static boolean giveQuest(class_3222 player, class_2960 questId) {
      if (player != null && questId != null) {
         MainQuestTemplate template = MainQuestTemplateRegistry.get(questId);
         if (template == null) {
            return false;
         } else {
            PlayerMainQuestProfile profile = ((PlayerMainQuestHolder)player).got$getMainQuestProfile();
            if (!profile.hasCompleted(questId) && !profile.hasActive(questId)) {
               boolean added = profile.addActive(new MainQuestProgress(questId, player.method_37908().method_8510()));
               if (added) {
                  player.method_7353(class_2561.method_43470("Main quest started: " + template.displayName()).method_27692(class_124.field_1065), true);
                  ModAdvancementService.send(player, ModAdvancementType.QUEST_ACCEPTED, "Main Quest Started", template.displayName(), class_1802.field_8529);
                  sendMainQuestState(player);
               }

               return added;
            } else {
               return false;
            }
         }
      } else {
         return false;
      }
   }

   /**
    * Removes the quest without marking it completed, so if it is auto-start or follows a completed
    * quest, the next periodic check in ensureAutoStartQuests grants it again from step zero.
    */
   public static boolean takeQuest(class_3222 player, class_2960 questId) {
      if (player != null && questId != null) {
         PlayerMainQuestProfile profile = ((PlayerMainQuestHolder)player).got$getMainQuestProfile();
         boolean removed = profile.removeActive(questId);
         if (removed) {
            sendMainQuestState(player);
         }

         return removed;
      } else {
         return false;
      }
   }

   /**
    * True only when all three quests are recorded as completed; a null player gives false rather
    * than an exception.
    */
   public static boolean hasCompletedPledgePrerequisites(class_3222 player) {
      if (player == null) {
         return false;
      } else {
         PlayerMainQuestProfile profile = ((PlayerMainQuestHolder)player).got$getMainQuestProfile();
         return profile.hasCompleted(SOCIALIZE_QUEST_ID)
            && profile.hasCompleted(SMITHING_QUEST_ID)
            && profile.hasCompleted(GREET_LORD_QUEST_ID);
      }
   }

   public static void onNpcDialogueStarted(class_3222 player, AbstractKingdomNpcEntity npc) {
      if (player != null && npc != null) {
         if (advanceTalkToNpcs(player, npc)) {
            sendMainQuestState(player);
         }
      }
   }

   /**
    * Only a TALK action on a lord entity counts; any other action or entity type is ignored, even
    * for a quest waiting on CHAT_WITH_LORD.
    */
   public static void onNpcChatAction(class_3222 player, class_1297 entity, NpcChatAction action) {
      if (player != null && action == NpcChatAction.TALK && entity instanceof AbstractKingdomLordNpcEntity) {
         if (advanceMatchingEventStep(player, MainQuestStepType.CHAT_WITH_LORD)) {
            sendMainQuestState(player);
         }
      }
   }

   /**
    * tickPlayer runs first so that condition steps standing before the open step are cleared,
    * letting this event land on a quest that was one condition behind.
    */
   public static void onBlacksmithScreenOpened(class_3222 player) {
      boolean changed = tickPlayer(player);
      if (advanceMatchingEventStep(player, MainQuestStepType.OPEN_BLACKSMITH_SCREEN)) {
         changed = true;
      }

      if (changed) {
         sendMainQuestState(player);
      }
   }

   /**
    * Both step types are tried in this order so one craft can do two steps. Example: a quest at
    * OPEN_BLACKSMITH_SCREEN whose next step is CRAFT_BLACKSMITH_ITEM advances past both on a
    * single call, since the second check sees the step the first one just reached.
    */
   public static void onBlacksmithItemCrafted(class_3222 player) {
      boolean changed = tickPlayer(player);
      if (advanceMatchingEventStep(player, MainQuestStepType.OPEN_BLACKSMITH_SCREEN)) {
         changed = true;
      }

      if (advanceMatchingEventStep(player, MainQuestStepType.CRAFT_BLACKSMITH_ITEM)) {
         changed = true;
      }

      if (changed) {
         sendMainQuestState(player);
      }
   }

   public static void onTroopHired(class_3222 player) {
      if (advanceCounterStep(player, MainQuestStepType.HIRE_TROOPS, "hired_troops")) {
         sendMainQuestState(player);
      }
   }

   /**
    * Counts distinct action ids, not calls: with a required count of 3, actions A, A, B give a set
    * size of 2 and no advance, and a later C reaches 3 and advances. A required count of zero or
    * less is treated as 1.
    */
   public static void onCommanderAction(class_3222 player, CommanderActionType actionType) {
      if (player != null && actionType != null) {
         PlayerMainQuestProfile profile = ((PlayerMainQuestHolder)player).got$getMainQuestProfile();
         boolean changed = false;

         for (MainQuestProgress progress : profile.activeQuests()) {
            MainQuestTemplate template = MainQuestTemplateRegistry.get(progress.questId());
            MainQuestStep step = template == null ? null : template.stepAt(progress.stepIndex());
            if (step != null && step.type() == MainQuestStepType.EXECUTE_COMMANDER_ACTIONS) {
               if (progress.addToSet("commander_actions", actionType.id())) {
                  changed = true;
               }

               if (progress.setSize("commander_actions") >= Math.max(1, step.requiredCount())) {
                  advanceCompletedStep(player, profile, progress, template);
                  changed = true;
               }
            }
         }

         if (changed) {
            sendMainQuestState(player);
         }
      }
   }

   public static void onVillageDiscovered(class_3222 player, VillageInstance village) {
      if (player != null && village != null) {
         if (advanceMatchingEventStep(player, MainQuestStepType.DISCOVER_VILLAGE_CLAIM)) {
            sendMainQuestState(player);
         }
      }
   }

   public static void onLandVoyageTaken(class_3222 player) {
      if (advanceVoyageStep(player, "land")) {
         sendMainQuestState(player);
      }
   }

   public static void onSeaVoyageTaken(class_3222 player) {
      if (advanceVoyageStep(player, "sea")) {
         sendMainQuestState(player);
      }
   }

   /**
    * tickPlayer runs before the settlement advance so earlier condition steps are settled first;
    * changed records whether either pass did anything.
    */
   public static void onPlayerSettlementCreated(class_3222 player) {
      boolean changed = tickPlayer(player);
      if (advanceSettlementCreation(player)) {
         changed = true;
      }

      if (changed) {
         sendMainQuestState(player);
      }
   }

   /**
    * Sends through the global networking helper; the join path instead uses the sender handed to
    * the join event.
    */
   public static void sendMainQuestState(class_3222 player) {
      ServerPlayNetworking.send(player, createPayload(player));
   }

   private static void sendMainQuestState(class_3222 player, PacketSender sender) {
      sender.sendPacket(createPayload(player));
   }

   /**
    * Copies the whole profile whatever the alive flag says, so quest progress survives both death
    * respawns and other player copies.
    */
   private static void copyProfile(class_3222 oldPlayer, class_3222 newPlayer, boolean alive) {
      ((PlayerMainQuestHolder)newPlayer).got$getMainQuestProfile().copyFrom(((PlayerMainQuestHolder)oldPlayer).got$getMainQuestProfile());
   }

   /**
    * Work runs only when the value read from the server is a multiple of
    * PLAYER_CHECK_INTERVAL_TICKS, and then every listed player is granted pending quests before
    * their progress is re-evaluated.
    */
   private static void tickServer(MinecraftServer server) {
      if (server != null && server.method_3780() % PLAYER_CHECK_INTERVAL_TICKS == 0L) {
         for (class_3222 player : server.method_3760().method_14571()) {
            ensureAutoStartQuests(player);
            if (tickPlayer(player)) {
               sendMainQuestState(player);
            }
         }
      }
   }

   /**
    * Safe to repeat each check because giveQuest refuses completed or active quests. The follow-up
    * chain backs up nextQuestId in completeQuest: a player who completed the starter quest but
    * holds no socialize quest is given it here.
    */
   private static void ensureAutoStartQuests(class_3222 player) {
      for (MainQuestTemplate template : MainQuestTemplateRegistry.autoStartTemplates()) {
         giveQuest(player, template.id());
      }

      ensureFollowUpQuest(player, STARTER_QUEST_ID, SOCIALIZE_QUEST_ID);
      ensureFollowUpQuest(player, SOCIALIZE_QUEST_ID, SMITHING_QUEST_ID);
      ensureFollowUpQuest(player, SMITHING_QUEST_ID, GREET_LORD_QUEST_ID);
      ensureFollowUpQuest(player, GREET_LORD_QUEST_ID, TROOP_HIRE_QUEST_ID);
      ensureFollowUpQuest(player, TROOP_HIRE_QUEST_ID, VILLAGE_VISIT_QUEST_ID);
      ensureFollowUpQuest(player, VILLAGE_VISIT_QUEST_ID, VOYAGER_QUEST_ID);
      ensureFollowUpQuest(player, VOYAGER_QUEST_ID, PROTECTOR_QUEST_ID);
      ensureFollowUpQuest(player, PROTECTOR_QUEST_ID, SETTLER_QUEST_ID);
   }

   /**
    * Grants the next quest only once the previous one is completed and the next is neither
    * completed nor active, so a finished chain link is never restarted.
    */
   private static void ensureFollowUpQuest(class_3222 player, class_2960 completedQuestId, class_2960 nextQuestId) {
      PlayerMainQuestProfile profile = ((PlayerMainQuestHolder)player).got$getMainQuestProfile();
      if (profile.hasCompleted(completedQuestId) && !profile.hasCompleted(nextQuestId) && !profile.hasActive(nextQuestId)) {
         giveQuest(player, nextQuestId);
      }
   }

   /**
    * For each active entry: a quest whose template is gone is dropped, a quest already past its
    * last step is completed, and otherwise its condition steps are advanced for as long as they
    * stay satisfied. Example: a quest at ENTER_CASTLE_CLAIM followed by HAVE_ITEM_COUNT, checked
    * while the player stands in a claim holding enough items, moves past both steps in one call.
    * The context is built once and shared by every quest in the loop.
    */
   private static boolean tickPlayer(class_3222 player) {
      PlayerMainQuestProfile profile = ((PlayerMainQuestHolder)player).got$getMainQuestProfile();
      List<MainQuestProgress> activeQuests = profile.activeQuests();
      if (activeQuests.isEmpty()) {
         return false;
      } else {
         MainQuestContext context = MainQuestContext.of(player);
         boolean changed = false;

         for (MainQuestProgress progress : activeQuests) {
            MainQuestTemplate template = MainQuestTemplateRegistry.get(progress.questId());
            if (template == null) {
               profile.removeActive(progress.questId());
               changed = true;
            } else if (progress.stepIndex() >= template.steps().size()) {
               completeQuest(player, profile, template);
               changed = true;
            } else {
               // Event-only step types always test false in isCurrentStepComplete, so this loop
               // stops at them.
               while (isCurrentStepComplete(template, progress, context)) {
                  advanceCompletedStep(player, profile, progress, template);
                  changed = true;
                  // Once the index passes the last step, advanceCompletedStep has already
                  // completed the quest, so checking again would add nothing.
                  if (progress.stepIndex() >= template.steps().size()) {
                     break;
                  }
               }
            }
         }

         return changed;
      }
   }

   /**
    * Records the NPC in talked_npc_ids; addToSet reports true only for a new value, so talking
    * again to the same NPC leaves the count unchanged. With a required count of 3, the third
    * distinct NPC advances the step; zero or less counts as 1.
    */
   private static boolean advanceTalkToNpcs(class_3222 player, AbstractKingdomNpcEntity npc) {
      PlayerMainQuestProfile profile = ((PlayerMainQuestHolder)player).got$getMainQuestProfile();
      boolean changed = false;

      for (MainQuestProgress progress : profile.activeQuests()) {
         MainQuestTemplate template = MainQuestTemplateRegistry.get(progress.questId());
         MainQuestStep step = template == null ? null : template.stepAt(progress.stepIndex());
         if (step != null && step.type() == MainQuestStepType.TALK_TO_NPCS) {
            if (progress.addToSet("talked_npc_ids", npc.method_5845())) {
               changed = true;
            }

            if (progress.setSize("talked_npc_ids") >= Math.max(1, step.requiredCount())) {
               advanceCompletedStep(player, profile, progress, template);
               changed = true;
            }
         }
      }

      return changed;
   }

   /**
    * Advances at most one step per matching quest per call, so a quest with two consecutive steps
    * of the same type needs two events.
    */
   private static boolean advanceMatchingEventStep(class_3222 player, MainQuestStepType type) {
      PlayerMainQuestProfile profile = ((PlayerMainQuestHolder)player).got$getMainQuestProfile();
      boolean changed = false;

      for (MainQuestProgress progress : profile.activeQuests()) {
         MainQuestTemplate template = MainQuestTemplateRegistry.get(progress.questId());
         MainQuestStep step = template == null ? null : template.stepAt(progress.stepIndex());
         if (step != null && step.type() == type) {
            advanceCompletedStep(player, profile, progress, template);
            changed = true;
         }
      }

      return changed;
   }

   /**
    * The counter rises on every matching event, and changed is set even when the count is still
    * short. Example: with a required count of 5, kills one to four only raise the counter and the
    * fifth advances the step.
    */
   private static boolean advanceCounterStep(class_3222 player, MainQuestStepType type, String key) {
      PlayerMainQuestProfile profile = ((PlayerMainQuestHolder)player).got$getMainQuestProfile();
      boolean changed = false;

      for (MainQuestProgress progress : profile.activeQuests()) {
         MainQuestTemplate template = MainQuestTemplateRegistry.get(progress.questId());
         MainQuestStep step = template == null ? null : template.stepAt(progress.stepIndex());
         if (step != null && step.type() == type) {
            int count = progress.getCounter(key) + 1;
            progress.setCounter(key, count);
            changed = true;
            if (count >= Math.max(1, step.requiredCount())) {
               advanceCompletedStep(player, profile, progress, template);
            }
         }
      }

      return changed;
   }

   /**
    * A quest qualifies when any of its steps is a voyage step, not only the current one, so a
    * voyage taken early is remembered in the set. Example: steps TAKE_LAND_VOYAGE then
    * TAKE_SEA_VOYAGE with a sea voyage first store sea but advance nothing; a later land voyage
    * then clears both steps in the loop.
    */
   private static boolean advanceVoyageStep(class_3222 player, String voyageType) {
      PlayerMainQuestProfile profile = ((PlayerMainQuestHolder)player).got$getMainQuestProfile();
      MainQuestContext context = MainQuestContext.of(player);
      boolean changed = false;

      for (MainQuestProgress progress : profile.activeQuests()) {
         MainQuestTemplate template = MainQuestTemplateRegistry.get(progress.questId());
         if (template != null && !template.steps().stream().noneMatch(GotMainQuests::isVoyageStep)) {
            if (progress.addToSet("voyage_types", voyageType)) {
               changed = true;
            }

            while (isCurrentStepComplete(template, progress, context)) {
               advanceCompletedStep(player, profile, progress, template);
               changed = true;
               if (progress.stepIndex() >= template.steps().size()) {
                  break;
               }
            }
         }
      }

      return changed;
   }

   /**
    * Applies only to the settler quest and advances every consecutive HAVE_ITEM_COUNT or
    * CREATE_PLAYER_SETTLEMENT step without checking the inventory. The loop re-reads the current
    * step after each advance and stops at any other type or past the end. A missing template
    * yields a null first step, so the update expression that uses the template never runs.
    */
   private static boolean advanceSettlementCreation(class_3222 player) {
      PlayerMainQuestProfile profile = ((PlayerMainQuestHolder)player).got$getMainQuestProfile();
      boolean changed = false;

      for (MainQuestProgress progress : profile.activeQuests()) {
         if (SETTLER_QUEST_ID.equals(progress.questId())) {
            MainQuestTemplate template = MainQuestTemplateRegistry.get(progress.questId());

            for (MainQuestStep step = template == null ? null : template.stepAt(progress.stepIndex());
               step != null
                  && (
                     step.type() == MainQuestStepType.HAVE_ITEM_COUNT
                        || step.type() == MainQuestStepType.CREATE_PLAYER_SETTLEMENT
                  );
               step = template.stepAt(progress.stepIndex())
            ) {
               advanceCompletedStep(player, profile, progress, template);
               changed = true;
            }
         }
      }

      return changed;
   }

   private static boolean isVoyageStep(MainQuestStep step) {
      return step.type() == MainQuestStepType.TAKE_LAND_VOYAGE || step.type() == MainQuestStepType.TAKE_SEA_VOYAGE;
   }

   /**
    * The step is read before advancing so the announcement names the step just finished. Every
    * path that moves a quest forward goes through here, which is where a quest completes as soon
    * as its index passes the last step.
    */
   private static void advanceCompletedStep(class_3222 player, PlayerMainQuestProfile profile, MainQuestProgress progress, MainQuestTemplate template) {
      MainQuestStep completedStep = template.stepAt(progress.stepIndex());
      progress.advance();
      if (completedStep != null) {
         announceStepCompleted(player, template, completedStep);
      }

      if (progress.stepIndex() >= template.steps().size()) {
         completeQuest(player, profile, template);
      }
   }

   private static void announceStepCompleted(class_3222 player, MainQuestTemplate template, MainQuestStep step) {
      player.method_7353(class_2561.method_43470("Main quest step completed: " + step.text()).method_27692(class_124.field_1060), true);
      ModAdvancementService.send(
         player, ModAdvancementType.QUEST_COMPLETED, "Main Quest Step Complete", template.displayName() + ": " + step.text(), class_1802.field_8674
      );
   }

   /**
    * Evaluates only the condition-based step types; a null step and every event-driven type return
    * false, so they move only through their hooks. For HAVE_ITEM_COUNT a required count of zero or
    * less becomes 1.
    */
   private static boolean isCurrentStepComplete(MainQuestTemplate template, MainQuestProgress progress, MainQuestContext context) {
      MainQuestStep step = template.stepAt(progress.stepIndex());
      if (step == null) {
         return false;
      } else if (step.type() == MainQuestStepType.ENTER_CASTLE_CLAIM) {
         return context.castleClaim() != null;
      } else if (step.type() == MainQuestStepType.ENTER_CITY_STRUCTURE) {
         return isInsideMatchingCityStructure(step, context);
      } else if (step.type() == MainQuestStepType.HAVE_ITEM_COUNT) {
         return hasItemCount(context.player(), step.itemId(), Math.max(1, step.requiredCount()));
      } else if (step.type() == MainQuestStepType.TAKE_LAND_VOYAGE) {
         return progress.hasInSet("voyage_types", "land");
      } else {
         return step.type() == MainQuestStepType.TAKE_SEA_VOYAGE ? progress.hasInSet("voyage_types", "sea") : false;
      }
   }

   /**
    * Counts a kill only when the killer is a player and the victim is a robber; kills by other
    * entities never touch quest progress.
    */
   private static void onKilledEntity(class_3218 world, class_1297 entity, class_1297 killedEntity) {
      if (entity instanceof class_3222 player && killedEntity instanceof RobberNpcEntity) {
         if (advanceCounterStep(player, MainQuestStepType.KILL_ROBBERS, "killed_robbers")) {
            sendMainQuestState(player);
         }
      }
   }

   /**
    * Needs the player to be inside a castle claim; true when any of that claim's city structures
    * matches the step's structure path and its footprint contains the context position.
    */
   private static boolean isInsideMatchingCityStructure(MainQuestStep step, MainQuestContext context) {
      if (context.castleClaim() == null) {
         return false;
      } else {
         for (CityStructureClaim claim : context.castleClaim().getCityStructureClaims()) {
            if (step.matchesStructurePath(claim.structurePath()) && claim.footprint().method_14662(context.pos())) {
               return true;
            }
         }

         return false;
      }
   }

   private static boolean hasItemCount(class_3222 player, String itemId, int requiredCount) {
      return countInventoryItem(player, itemId, requiredCount) >= requiredCount;
   }

   /**
    * Returns 0 for an item id that does not parse. Stacks are summed in slot order and the sum
    * stops at cap once reached: with cap 3 and stacks of 2 and 5, it returns 3 after the second
    * stack. A cap of zero or less gives the full total.
    */
   private static int countInventoryItem(class_3222 player, String itemId, int cap) {
      class_2960 id = class_2960.method_12829(itemId);
      if (id == null) {
         return 0;
      } else {
         class_1792 item = class_7923.field_41178.method_10223(id);
         int count = 0;

         for (int slot = 0; slot < player.method_31548().method_5439(); slot++) {
            class_1799 stack = player.method_31548().method_5438(slot);
            if (stack.method_31574(item)) {
               count += stack.method_7947();
               if (cap > 0 && count >= cap) {
                  return cap;
               }
            }
         }

         return count;
      }
   }

   /**
    * Target shown to the client; counted step types use their required count, raised to at least
    * 1, and every other type is a single yes or no worth 1.
    */
   private static int stepProgressRequired(MainQuestStep step) {
      return switch(step.type()) {
         case TALK_TO_NPCS, HIRE_TROOPS, EXECUTE_COMMANDER_ACTIONS, KILL_ROBBERS, HAVE_ITEM_COUNT -> Math.max(1, step.requiredCount());
         default -> 1;
      };
   }

   /**
    * Steps before the current index report full progress. Others report their live value, clamped
    * to zero and the target: a hire step needing 4 with the counter at 6 shows 4.
    */
   private static int stepProgressValue(class_3222 player, MainQuestProgress progress, MainQuestStep step) {
      int required = stepProgressRequired(step);
      if (templateStepCompleted(progress, step)) {
         return required;
      } else {
         int value = switch(step.type()) {
            case TALK_TO_NPCS -> progress.setSize("talked_npc_ids");
            case HIRE_TROOPS -> progress.getCounter("hired_troops");
            case EXECUTE_COMMANDER_ACTIONS -> progress.setSize("commander_actions");
            case KILL_ROBBERS -> progress.getCounter("killed_robbers");
            case HAVE_ITEM_COUNT -> countInventoryItem(player, step.itemId(), required);
            case TAKE_LAND_VOYAGE -> progress.hasInSet("voyage_types", "land") ? 1 : 0;
            case TAKE_SEA_VOYAGE -> progress.hasInSet("voyage_types", "sea") ? 1 : 0;
            default -> 0;
         };
         return Math.max(0, Math.min(value, required));
      }
   }

   /**
    * Finds the step's position in the template's list and calls it done when that position is
    * below the current index; a quest with no template counts no step as done.
    */
   private static boolean templateStepCompleted(MainQuestProgress progress, MainQuestStep step) {
      MainQuestTemplate template = MainQuestTemplateRegistry.get(progress.questId());
      return template != null && template.steps().indexOf(step) < progress.stepIndex();
   }

   /**
    * Rewards go into the inventory before the quest is marked complete and announced. The next
    * quest is then offered, and giveQuest ignores it if it is already active or completed.
    */
   private static void completeQuest(class_3222 player, PlayerMainQuestProfile profile, MainQuestTemplate template) {
      for (MainQuestReward reward : template.rewards()) {
         class_1799 stack = new class_1799(reward.item(), reward.count());
         player.method_31548().method_7398(stack);
      }

      profile.complete(template.id());
      player.method_7353(class_2561.method_43470("Main quest completed: " + template.displayName()).method_27692(class_124.field_1065), true);
      ModAdvancementService.send(player, ModAdvancementType.QUEST_COMPLETED, "Main Quest Completed", template.displayName(), class_1802.field_8674);
      if (template.nextQuestId() != null) {
         giveQuest(player, template.nextQuestId());
      }
   }

   /**
    * Builds the full client view: active quests whose template is missing are left out, each step
    * carries its current and required progress, and completed quests are sent as id strings.
    */
   private static MainQuestStatePayload createPayload(class_3222 player) {
      PlayerMainQuestProfile profile = ((PlayerMainQuestHolder)player).got$getMainQuestProfile();
      List<MainQuestStatePayload.Entry> active = profile.activeQuests()
         .stream()
         .map(progress -> {
            MainQuestTemplate template = MainQuestTemplateRegistry.get(progress.questId());
            if (template == null) {
               return null;
            } else {
               List<MainQuestStatePayload.Step> steps = template.steps()
                  .stream()
                  .map(step -> new MainQuestStatePayload.Step(step.id(), step.text(), stepProgressValue(player, progress, step), stepProgressRequired(step)))
                  .toList();
               return new MainQuestStatePayload.Entry(
                  template.id().toString(),
                  template.displayName(),
                  template.description(),
                  steps,
                  progress.stepIndex(),
                  template.rewards().stream().map(reward -> new MainQuestStatePayload.Reward(reward.itemId().toString(), reward.count())).toList()
               );
            }
         })
         .filter(entry -> entry != null)
         .toList();
      List<String> completed = profile.completedQuestIds().stream().map(class_2960::toString).toList();
      return new MainQuestStatePayload(active, completed);
   }
}
