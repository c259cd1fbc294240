/*
 * Handles the /house command tree, through which the owner of a player-made house invites and
 * kicks members and a player accepts, denies or leaves a house. Invites are held only in the
 * static PENDING_INVITES map, keyed by the invited player's UUID, and each expires 60 seconds
 * after it is made. Membership changes go through PlayerHouseWorldState. Each change rebuilds a
 * PlayerHouseDefinition with an edited member set and puts it back. After each membership change,
 * the command calls PlayerHouseService.applyHouseSelection for the player whose house changed and
 * then PlayerHouseService.broadcast.
 */
package trep.got.house;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_124;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2172;
import net.minecraft.class_2186;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2568;
import net.minecraft.class_2583;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5250;
import net.minecraft.class_7157;
import net.minecraft.server.MinecraftServer;

import trep.got.character.PlayerCharacterHolder;
import trep.got.character.PlayerCharacterProfile;

public final class HouseCommands {
    /**
     * Lifetime of an invite in milliseconds. An invite made at time T stays usable while the
     * current time is below T + 60000, and it is pruned once the time reaches that value.
     */
    private static final long INVITE_DURATION_MS = 60_000L;
    /**
     * Pending invites grouped by the invited player's UUID. invite keeps at most one entry per
     * house id in each list. pruneExpiredInvites and removeInvite drop a key when its list becomes
     * empty, so a present key normally has a non-empty list.
     */
    private static final Map<UUID, List<PendingInvite>> PENDING_INVITES = new ConcurrentHashMap<>();

    private HouseCommands() {
    }

    /**
     * Registers the command tree through the Fabric registration callback, so it is rebuilt every
     * time the dispatcher is populated rather than only once.
     */
    public static void initialize() {
        CommandRegistrationCallback.EVENT.register(HouseCommands::registerCommands);
    }

    private static void registerCommands(
            CommandDispatcher<class_2168> dispatcher,
            class_7157 registries,
            class_2170.class_5364 environment
    ) {
        // Builds /house with five branches: invite and kick take a player argument, leave takes
        // none, and accept and deny take a greedy string. The greedy string lets a house display
        // name with spaces, such as "Red Keep", be typed as one argument. Each handler returns 1
        // on success and 0 when it refuses.
        dispatcher.register(
                class_2170.method_9247("house")
                        .then(class_2170.method_9247("invite")
                                .then(class_2170.method_9244("player", class_2186.method_9305())
                                        .executes(context -> invite(
                                                context,
                                                class_2186.method_9315(context, "player")
                                        ))))
                        .then(class_2170.method_9247("kick")
                                .then(class_2170.method_9244("player", class_2186.method_9305())
                                        .executes(context -> kick(
                                                context,
                                                class_2186.method_9315(context, "player")
                                        ))))
                        .then(class_2170.method_9247("leave")
                                .executes(HouseCommands::leave))
                        .then(class_2170.method_9247("accept")
                                .then(class_2170.method_9244("house_name", StringArgumentType.greedyString())
                                        .suggests(HouseCommands::suggestPendingInvites)
                                        .executes(context -> accept(
                                                context,
                                                StringArgumentType.getString(context, "house_name")
                                        ))))
                        .then(class_2170.method_9247("deny")
                                .then(class_2170.method_9244("house_name", StringArgumentType.greedyString())
                                        .suggests(HouseCommands::suggestPendingInvites)
                                        .executes(context -> deny(
                                                context,
                                                StringArgumentType.getString(context, "house_name")
                                        ))))
        );
    }

    private static int invite(CommandContext<class_2168> context, class_3222 target) {
        class_3222 inviter = requirePlayer(context);
        if (inviter == null) {
            return 0;
        }

        // Compares UUIDs rather than names, so the self-invite check holds even if two players
        // show the same name.
        if (inviter.method_5667().equals(target.method_5667())) {
            inviter.method_7353(
                    class_2561.method_43470("You cannot invite yourself to your own house.")
                            .method_27692(class_124.field_1061),
                    true
            );
            return 0;
        }

        // The house data is always read from the world chosen by resolveHouseStateWorld, not
        // directly from the inviter's current world. The accept, leave and kick commands use the
        // same lookup, so they all see the same state.
        class_3218 world = PlayerHouseService.resolveHouseStateWorld(inviter.method_5682(), inviter.method_51469());
        PlayerHouseDefinition house = PlayerHouseService.getForOwner(world, inviter.method_5667());
        if (house == null) {
            inviter.method_7353(
                    class_2561.method_43470("You must found your own house before inviting players.")
                            .method_27692(class_124.field_1061),
                    true
            );
            return 0;
        }

        PlayerHouseDefinition targetHouse = PlayerHouseService.getForParticipant(world, target.method_5667());
        // Only refuses when the target is already in this same house. A player in some other house
        // can still be invited, and accept then moves them out of that house first.
        if (targetHouse != null && targetHouse.houseId().equals(house.houseId())) {
            inviter.method_7353(
                    class_2561.method_43470(target.method_5477().getString() + " is already in your house.")
                            .method_27692(class_124.field_1054),
                    true
            );
            return 0;
        }

        // The invite records the house's display name as it is at this moment. Later lookups by
        // name match against this copy, but accept resolves the live house by houseId.
        PendingInvite invite = new PendingInvite(
                inviter.method_5667(),
                inviter.method_5477().getString(),
                house.houseId(),
                house.displayName(),
                System.currentTimeMillis() + INVITE_DURATION_MS
        );

        // Dropping any earlier invite from the same house before adding means a repeated invite
        // replaces the old one and restarts its 60-second window, instead of stacking duplicates.
        PENDING_INVITES.computeIfAbsent(target.method_5667(), ignored -> new ArrayList<>())
                .removeIf(existing -> existing.houseId().equals(house.houseId()));
        // computeIfAbsent returns the same list that the previous line just filtered, because
        // removeIf never removes the map entry. The new invite is therefore appended to that list.
        PENDING_INVITES.computeIfAbsent(target.method_5667(), ignored -> new ArrayList<>())
                .add(invite);

        target.method_7353(
                class_2561.method_43470(
                                "You have been invited by " + inviter.method_5477().getString()
                                        + " to join the house of " + house.displayName()
                        )
                        .method_27692(class_124.field_1065),
                false
        );
        // The clickable line embeds the display name, not the houseId. When it is clicked, accept
        // and deny find the invite through the normalized name match in findInvite.
        target.method_7353(
                inviteActionText(house.displayName()),
                false
        );
        inviter.method_7353(
                class_2561.method_43470("Invited " + target.method_5477().getString() + " to House " + house.displayName() + ".")
                        .method_27692(class_124.field_1060),
                true
        );
        return 1;
    }

    private static int accept(CommandContext<class_2168> context, String houseName) {
        class_3222 player = requirePlayer(context);
        if (player == null) {
            return 0;
        }

        // findInvite prunes expired entries first, so an invite whose 60 seconds have passed is
        // reported as not found here.
        PendingInvite invite = findInvite(player, houseName);
        if (invite == null) {
            player.method_7353(
                    class_2561.method_43470("No active invite found for that house.")
                            .method_27692(class_124.field_1061),
                    true
            );
            return 0;
        }

        class_3218 world = PlayerHouseService.resolveHouseStateWorld(player.method_5682(), player.method_51469());
        PlayerHouseWorldState state = PlayerHouseWorldState.get(world);
        PlayerHouseDefinition house = state.getByHouseId(invite.houseId());
        // The house may have been removed since the invite was sent, for example when its owner
        // left with no members. The stale invite is discarded so it stops appearing in
        // suggestions.
        if (house == null) {
            removeInvite(player.method_5667(), invite.houseId());
            player.method_7353(
                    class_2561.method_43470("That house no longer exists.")
                            .method_27692(class_124.field_1061),
                    true
            );
            return 0;
        }

        // Order matters: the player is first taken out of any other custom house, which may hand
        // that house's leadership to someone else or delete it. Only then are they added to the
        // new one. Passing the target houseId makes this a no-op if they already belong to it.
        leaveCurrentCustomHouse(world, player, house.houseId());
        // addMember does nothing when the player is the owner, so an owner never appears in their
        // own member set.
        addMember(world, house, player.method_5845());
        PlayerHouseService.applyHouseSelection(player, house.kingdomId(), house.houseId());
        removeInvite(player.method_5667(), invite.houseId());
        PlayerHouseService.broadcast(player.method_5682());

        player.method_7353(
                class_2561.method_43470("You joined House " + house.displayName() + ".")
                        .method_27692(class_124.field_1060),
                true
        );
        // The inviter may be offline. In that case the lookup returns null and no notice is sent.
        class_3222 inviter = player.method_5682().method_3760().method_14602(invite.inviterUuid());
        if (inviter != null) {
            inviter.method_7353(
                    class_2561.method_43470(player.method_5477().getString() + " joined House " + house.displayName() + ".")
                            .method_27692(class_124.field_1060),
                    true
            );
        }
        return 1;
    }

    private static int deny(CommandContext<class_2168> context, String houseName) {
        class_3222 player = requirePlayer(context);
        if (player == null) {
            return 0;
        }

        PendingInvite invite = findInvite(player, houseName);
        if (invite == null) {
            player.method_7353(
                    class_2561.method_43470("No active invite found for that house.")
                            .method_27692(class_124.field_1061),
                    true
            );
            return 0;
        }

        // Removes only the invite from this house. Invites from other houses stay pending.
        removeInvite(player.method_5667(), invite.houseId());
        player.method_7353(
                class_2561.method_43470("Denied the invite to House " + invite.houseName() + ".")
                        .method_27692(class_124.field_1054),
                true
        );

        class_3222 inviter = player.method_5682().method_3760().method_14602(invite.inviterUuid());
        if (inviter != null) {
            inviter.method_7353(
                    class_2561.method_43470(player.method_5477().getString() + " denied your house invite.")
                            .method_27692(class_124.field_1054),
                    true
            );
        }
        return 1;
    }

    private static int leave(CommandContext<class_2168> context) {
        class_3222 player = requirePlayer(context);
        if (player == null) {
            return 0;
        }

        class_3218 world = PlayerHouseService.resolveHouseStateWorld(player.method_5682(), player.method_51469());
        PlayerHouseDefinition currentHouse = PlayerHouseService.getForParticipant(world, player.method_5667());
        if (currentHouse == null) {
            player.method_7353(
                    class_2561.method_43470("You are not part of a custom house.")
                            .method_27692(class_124.field_1061),
                    true
            );
            return 0;
        }

        // The original kingdom and option ids come from the character profile. They are what the
        // player returns to, so leaving fails rather than leave the player without a house when
        // either id is blank.
        PlayerCharacterProfile character = ((PlayerCharacterHolder) player).got$getCharacterProfile();
        String originalKingdomId = character.getOriginalSelectedKingdomId();
        String originalHouseId = character.getOriginalSelectedOptionId();
        if (originalKingdomId.isBlank() || originalHouseId.isBlank()) {
            player.method_7353(
                    class_2561.method_43470("Your original house could not be resolved.")
                            .method_27692(class_124.field_1061),
                    true
            );
            return 0;
        }

        // An empty destination id means there is no house the player is moving into. If the player
        // owns the house, leadership passes to a member or the house is deleted, as
        // leaveCurrentCustomHouse decides.
        leaveCurrentCustomHouse(world, player, "");
        PlayerHouseService.applyHouseSelection(player, originalKingdomId, originalHouseId);
        PlayerHouseService.broadcast(player.method_5682());

        player.method_7353(
                class_2561.method_43470("You left House " + currentHouse.displayName() + ".")
                        .method_27692(class_124.field_1054),
                true
        );
        return 1;
    }

    private static int kick(CommandContext<class_2168> context, class_3222 target) {
        class_3222 leader = requirePlayer(context);
        if (leader == null) {
            return 0;
        }

        class_3218 world = PlayerHouseService.resolveHouseStateWorld(leader.method_5682(), leader.method_51469());
        // Only the house returned by getForOwner can kick, so a plain member cannot remove anyone.
        PlayerHouseDefinition house = PlayerHouseService.getForOwner(world, leader.method_5667());
        if (house == null) {
            leader.method_7353(
                    class_2561.method_43470("You must lead your own house to kick members.")
                            .method_27692(class_124.field_1061),
                    true
            );
            return 0;
        }

        if (leader.method_5667().equals(target.method_5667())) {
            leader.method_7353(
                    class_2561.method_43470("Use another house invite to leave your own house.")
                            .method_27692(class_124.field_1061),
                    true
            );
            return 0;
        }

        // The owner is never stored in memberUuids, so this check also refuses kicking the owner.
        // The earlier self-check gives the leader a clearer message for that case.
        if (!house.memberUuids().contains(target.method_5845())) {
            leader.method_7353(
                    class_2561.method_43470(target.method_5477().getString() + " is not a member of your house.")
                            .method_27692(class_124.field_1061),
                    true
            );
            return 0;
        }

        removeMember(world, house, target.method_5845());
        // A kicked player is reassigned to the house's kingdom and lord house, not to their
        // original selection as in leave.
        PlayerHouseService.applyHouseSelection(target, house.kingdomId(), house.lordHouseId());
        PlayerHouseService.broadcast(leader.method_5682());

        leader.method_7353(
                class_2561.method_43470("Kicked " + target.method_5477().getString() + " from House " + house.displayName() + ".")
                        .method_27692(class_124.field_1054),
                true
        );
        target.method_7353(
                class_2561.method_43470("You were removed from House " + house.displayName() + ".")
                        .method_27692(class_124.field_1061),
                true
        );
        return 1;
    }

    /**
     * Returns the player behind the command source, or null after replying with an error when
     * method_9207 throws. Every handler and the suggestion provider treat null as a reason to
     * stop.
     */
    private static class_3222 requirePlayer(CommandContext<class_2168> context) {
        try {
            return context.getSource().method_9207();
        } catch (Exception exception) {
            context.getSource().method_9213(class_2561.method_43470("Only players can use this command."));
            return null;
        }
    }

    /**
     * Builds a line reading "[ACCEPT] [DENY]". Each segment is styled in its own color, carries
     * hover text, and holds a "/house accept" or "/house deny" command string followed by the
     * house display name.
     */
    private static class_5250 inviteActionText(String houseName) {
        return class_2561.method_43470("")
                .method_10852(
                        class_2561.method_43470("[ACCEPT]")
                                .method_10862(class_2583.field_24360.method_10977(class_124.field_1060)
                                        .method_10958(new class_2558(
                                                class_2558.class_2559.field_11750,
                                                "/house accept " + houseName
                                        ))
                                        .method_10949(new class_2568(
                                                class_2568.class_5247.field_24342,
                                                class_2561.method_43470("Accept house invite")
                                        )))
                )
                .method_10852(class_2561.method_43470(" "))
                .method_10852(
                        class_2561.method_43470("[DENY]")
                                .method_10862(class_2583.field_24360.method_10977(class_124.field_1061)
                                        .method_10958(new class_2558(
                                                class_2558.class_2559.field_11750,
                                                "/house deny " + houseName
                                        ))
                                        .method_10949(new class_2568(
                                                class_2568.class_5247.field_24342,
                                                class_2561.method_43470("Deny house invite")
                                        )))
                );
    }

    /**
     * Returns the first pending invite, in list order, that matches. A typed "  red   KEEP "
     * normalizes to "red keep" and matches an invite named "Red Keep". The houseId must be matched
     * exactly, without normalization.
     */
    private static PendingInvite findInvite(class_3222 player, String houseName) {
        pruneExpiredInvites(player.method_5667());
        List<PendingInvite> invites = PENDING_INVITES.getOrDefault(player.method_5667(), List.of());
        String normalized = normalizeInviteName(houseName);
        // Match either the display name (case and spacing insensitive) or the exact house id.
        for (PendingInvite invite : invites) {
            if (normalizeInviteName(invite.houseName()).equals(normalized) || invite.houseId().equals(houseName)) {
                return invite;
            }
        }
        return null;
    }

    /**
     * Invites expire lazily: they are only removed when the player looks one up or asks for
     * suggestions, not on a timer.
     */
    private static void pruneExpiredInvites(UUID playerUuid) {
        List<PendingInvite> invites = PENDING_INVITES.get(playerUuid);
        if (invites == null) {
            return;
        }
        long now = System.currentTimeMillis();
        // Uses <= so an invite is already expired at exactly its expiry millisecond.
        invites.removeIf(invite -> invite.expiresAtMs() <= now);
        if (invites.isEmpty()) {
            PENDING_INVITES.remove(playerUuid);
        }
    }

    private static void removeInvite(UUID playerUuid, String houseId) {
        List<PendingInvite> invites = PENDING_INVITES.get(playerUuid);
        if (invites == null) {
            return;
        }
        invites.removeIf(invite -> invite.houseId().equals(houseId));
        if (invites.isEmpty()) {
            PENDING_INVITES.remove(playerUuid);
        }
    }

    /**
     * Suggests the display names of the player's unexpired invites. These are the same names that
     * the normalized lookup in findInvite accepts.
     */
    private static CompletableFuture<Suggestions> suggestPendingInvites(
            CommandContext<class_2168> context,
            SuggestionsBuilder builder
    ) {
        class_3222 player = requirePlayer(context);
        if (player == null) {
            return Suggestions.empty();
        }

        pruneExpiredInvites(player.method_5667());
        return class_2172.method_9264(
                PENDING_INVITES.getOrDefault(player.method_5667(), List.of()).stream()
                        .map(PendingInvite::houseName),
                builder
        );
    }

    /**
     * Moves the player out of whatever custom house they belong to, unless it is
     * destinationHouseId. A member is simply removed. An owner with no members deletes the house.
     * An owner with members hands the house to one of them.
     */
    private static void leaveCurrentCustomHouse(class_3218 world, class_3222 player, String destinationHouseId) {
        PlayerHouseWorldState state = PlayerHouseWorldState.get(world);
        PlayerHouseDefinition current = state.getByParticipantUuid(player.method_5845());
        if (current == null || current.houseId().equals(destinationHouseId)) {
            return;
        }

        if (!current.ownerUuid().equals(player.method_5845())) {
            removeMember(world, current, player.method_5845());
            return;
        }

        // The copy is mutable because the chosen new owner is removed from it before it is stored.
        LinkedHashSet<String> remainingMembers = new LinkedHashSet<>(current.memberUuids());
        if (remainingMembers.isEmpty()) {
            state.remove(current.houseId());
            return;
        }

        // The departing owner hands leadership to the member whose name sorts first.
        String newOwner = remainingMembers.stream()
                .min(Comparator.comparing(uuid -> playerNameFor(world.method_8503(), uuid), String.CASE_INSENSITIVE_ORDER))
                .orElse("");
        remainingMembers.remove(newOwner);
        // The new owner is taken out of the member set so that ownership and membership stay
        // disjoint. The old owner was never in the member set, so they drop out of the house
        // entirely.
        state.put(new PlayerHouseDefinition(
                newOwner,
                current.houseId(),
                current.kingdomId(),
                current.lordHouseId(),
                current.displayName(),
                current.sigilColors(),
                remainingMembers
        ));

        // resolveOnlinePlayer returns null for an offline member, so only an online new leader is
        // told of the handover.
        class_3222 newLeader = resolveOnlinePlayer(world.method_8503(), newOwner);
        if (newLeader != null) {
            newLeader.method_7353(
                    class_2561.method_43470("You are now the leader of House " + current.displayName() + ".")
                            .method_27692(class_124.field_1065),
                    true
            );
        }
    }

    /**
     * Rebuilds the definition with every other field unchanged and the player appended to a copy
     * of the members. A LinkedHashSet keeps insertion order and ignores a duplicate add.
     */
    private static void addMember(class_3218 world, PlayerHouseDefinition house, String playerUuid) {
        if (house.ownerUuid().equals(playerUuid)) {
            return;
        }
        Set<String> members = new LinkedHashSet<>(house.memberUuids());
        members.add(playerUuid);
        PlayerHouseWorldState.get(world).put(new PlayerHouseDefinition(
                house.ownerUuid(),
                house.houseId(),
                house.kingdomId(),
                house.lordHouseId(),
                house.displayName(),
                house.sigilColors(),
                members
        ));
    }

    /**
     * Works on a copy of the member set and writes a rebuilt definition back to the world state.
     * Removing an id that is not present still rewrites the house with the same members.
     */
    private static void removeMember(class_3218 world, PlayerHouseDefinition house, String playerUuid) {
        Set<String> members = new LinkedHashSet<>(house.memberUuids());
        members.remove(playerUuid);
        PlayerHouseWorldState.get(world).put(new PlayerHouseDefinition(
                house.ownerUuid(),
                house.houseId(),
                house.kingdomId(),
                house.lordHouseId(),
                house.displayName(),
                house.sigilColors(),
                members
        ));
    }

    /**
     * Member ids are stored as strings. UUID.fromString throws IllegalArgumentException on a
     * malformed one, which is treated here the same as an offline player.
     */
    private static class_3222 resolveOnlinePlayer(MinecraftServer server, String uuid) {
        try {
            return server.method_3760().method_14602(UUID.fromString(uuid));
        } catch (IllegalArgumentException exception) {
            return null;
        }
    }

    /**
     * Gives the online player's name, or the raw id string when the player is not online. The
     * leadership handover uses it as the sort key.
     */
    private static String playerNameFor(MinecraftServer server, String uuid) {
        class_3222 player = resolveOnlinePlayer(server, uuid);
        return player == null ? uuid : player.method_5477().getString();
    }

    /**
     * Trims, lower-cases with Locale.ROOT so the result does not depend on the server's locale,
     * and collapses runs of spaces, so "  A   B" becomes "a b". Only spaces are collapsed; tabs
     * are left as they are. A null name becomes an empty string.
     */
    private static String normalizeInviteName(String houseName) {
        return houseName == null ? "" : houseName.trim().toLowerCase(Locale.ROOT).replaceAll(" +", " ");
    }

    /**
     * A single invite, storing the inviter's UUID for notifying them later, the house id for the
     * authoritative lookup, the display name for matching and suggestions, and the absolute expiry
     * time in epoch milliseconds.
     */
    private record PendingInvite(
            UUID inviterUuid,
            String inviterName,
            String houseId,
            String houseName,
            long expiresAtMs
    ) {
    }
}
