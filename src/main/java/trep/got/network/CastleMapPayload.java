/*
 * Carries one snapshot of the castle map: two tick values and four lists of dynamic kingdoms,
 * castles, lanes and war parties, each built from the small records at the bottom. The writer
 * sends the two longs, then each list as a count followed by its entries field by field, and the
 * reader rebuilds them in exactly that order. Every top-level list passes through List.copyOf, in
 * the reader or in the compact constructor, so a payload's lists cannot be modified afterwards.
 */
package trep.got.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record CastleMapPayload(
        long syncedWorldTick,
        long syncedProgressTick,
        List<DynamicKingdomEntry> dynamicKingdoms,
        List<Entry> castles,
        List<Lane> lanes,
        List<WarPartyEntry> warParties
) implements class_8710 {
    public static final class_8710.class_9154<CastleMapPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("agob", "castle_map"));
    /**
     * The order is fixed: world tick, progress tick, kingdoms, castles, lanes, war parties. The
     * reader has no markers to resync on, so any field added, removed or reordered here must be
     * matched in the second lambda.
     */
    public static final class_9139<class_9129, CastleMapPayload> CODEC = class_8710.method_56484(
            (value, buf) -> {
                buf.method_52974(value.syncedWorldTick());
                buf.method_52974(value.syncedProgressTick());
                // Each list is prefixed by its size so the reader knows how many entries follow;
                // an empty list is sent as a count of zero and nothing else.
                buf.method_10804(value.dynamicKingdoms.size());
                for (DynamicKingdomEntry dynamicKingdom : value.dynamicKingdoms) {
                    buf.method_10814(dynamicKingdom.kingdomId());
                    buf.method_10814(dynamicKingdom.displayName());
                    buf.method_10814(dynamicKingdom.parentKingdomId());
                    buf.method_10814(dynamicKingdom.houseId());
                }
                // A castle entry is its id, four ints (worldX, worldZ, travelX, travelZ), two
                // booleans, ten strings from tierId to lordName, the count-prefixed subtype list,
                // then the unlocked and tourneyActive flags.
                buf.method_10804(value.castles.size());
                for (Entry entry : value.castles) {
                    buf.method_10814(entry.id());
                    buf.method_10804(entry.worldX());
                    buf.method_10804(entry.worldZ());
                    buf.method_10804(entry.travelX());
                    buf.method_10804(entry.travelZ());
                    buf.method_52964(entry.stone());
                    buf.method_52964(entry.capital());
                    buf.method_10814(entry.tierId());
                    buf.method_10814(entry.name());
                    buf.method_10814(entry.lore());
                    buf.method_10814(entry.kingdomId());
                    buf.method_10814(entry.houseId());
                    buf.method_10814(entry.originalKingdomId());
                    buf.method_10814(entry.religionId());
                    buf.method_10814(entry.kingdomLine());
                    buf.method_10814(entry.religionLine());
                    buf.method_10814(entry.lordName());
                    buf.method_10804(entry.subtypeIds().size());
                    for (String subtypeId : entry.subtypeIds()) {
                        buf.method_10814(subtypeId);
                    }
                    buf.method_52964(entry.unlocked());
                    buf.method_52964(entry.tourneyActive());
                }
                buf.method_10804(value.lanes.size());
                for (Lane lane : value.lanes) {
                    buf.method_10814(lane.fromId());
                    buf.method_10814(lane.toId());
                    // Points go as a count and then x and z for each, so a lane with three points
                    // takes one count and six ints after its two ids.
                    buf.method_10804(lane.points().size());
                    for (Point point : lane.points()) {
                        buf.method_10804(point.x());
                        buf.method_10804(point.z());
                    }
                }
                buf.method_10804(value.warParties.size());
                for (WarPartyEntry warParty : value.warParties) {
                    buf.method_10814(warParty.id());
                    buf.method_10814(warParty.lordName());
                    buf.method_10814(warParty.attackerKingdomId());
                    buf.method_10814(warParty.attackerHouseId());
                    buf.method_10814(warParty.targetCastleId());
                    buf.method_10814(warParty.targetCastleName());
                    buf.method_10814(warParty.modeId());
                    buf.method_10804(warParty.startChunkX());
                    buf.method_10804(warParty.startChunkZ());
                    buf.method_10804(warParty.targetChunkX());
                    buf.method_10804(warParty.targetChunkZ());
                    // departureTick and arrivalTick are the only longs in a war party entry and
                    // are read back with readLong.
                    buf.method_52974(warParty.departureTick());
                    buf.method_52974(warParty.arrivalTick());
                    buf.method_52964(warParty.arrived());
                }
            },
            buf -> {
                // Each count is read first and used as the initial capacity of the list it fills.
                long syncedWorldTick = buf.readLong();
                long syncedProgressTick = buf.readLong();
                int dynamicKingdomCount = buf.method_10816();
                List<DynamicKingdomEntry> dynamicKingdoms = new ArrayList<>(dynamicKingdomCount);
                for (int i = 0; i < dynamicKingdomCount; i++) {
                    dynamicKingdoms.add(new DynamicKingdomEntry(
                            buf.method_19772(),
                            buf.method_19772(),
                            buf.method_19772(),
                            buf.method_19772()
                    ));
                }
                int castleCount = buf.method_10816();
                List<Entry> entries = new ArrayList<>(castleCount);
                for (int i = 0; i < castleCount; i++) {
                    // Java evaluates constructor arguments left to right, so this argument order
                    // is the read order and must match both the writer and Entry's component
                    // order.
                    entries.add(new Entry(
                            buf.method_19772(),
                            buf.method_10816(),
                            buf.method_10816(),
                            buf.method_10816(),
                            buf.method_10816(),
                            buf.readBoolean(),
                            buf.readBoolean(),
                            buf.method_19772(),
                            buf.method_19772(),
                            buf.method_19772(),
                            buf.method_19772(),
                            buf.method_19772(),
                            buf.method_19772(),
                            buf.method_19772(),
                            buf.method_19772(),
                            buf.method_19772(),
                            buf.method_19772(),
                            readSubtypeIds(buf),
                            buf.readBoolean(),
                            buf.readBoolean()
                    ));
                }
                int laneCount = buf.method_10816();
                List<Lane> lanes = new ArrayList<>(laneCount);
                for (int laneIndex = 0; laneIndex < laneCount; laneIndex++) {
                    String fromId = buf.method_19772();
                    String toId = buf.method_19772();
                    // segmentCount is the point count sent at the matching step of the writer;
                    // each iteration consumes an x then a z.
                    int segmentCount = buf.method_10816();
                    List<Point> points = new ArrayList<>(segmentCount);
                    for (int segmentIndex = 0; segmentIndex < segmentCount; segmentIndex++) {
                        points.add(new Point(buf.method_10816(), buf.method_10816()));
                    }
                    // Each lane's points are made unmodifiable here, since the compact constructor
                    // copies only the outer lists.
                    lanes.add(new Lane(fromId, toId, List.copyOf(points)));
                }
                int warPartyCount = buf.method_10816();
                List<WarPartyEntry> warParties = new ArrayList<>(warPartyCount);
                for (int warPartyIndex = 0; warPartyIndex < warPartyCount; warPartyIndex++) {
                    // Seven strings, four ints, two longs and one boolean, in the writer's order.
                    warParties.add(new WarPartyEntry(
                            buf.method_19772(),
                            buf.method_19772(),
                            buf.method_19772(),
                            buf.method_19772(),
                            buf.method_19772(),
                            buf.method_19772(),
                            buf.method_19772(),
                            buf.method_10816(),
                            buf.method_10816(),
                            buf.method_10816(),
                            buf.method_10816(),
                            buf.readLong(),
                            buf.readLong(),
                            buf.readBoolean()
                    ));
                }
                return new CastleMapPayload(
                        syncedWorldTick,
                        syncedProgressTick,
                        List.copyOf(dynamicKingdoms),
                        List.copyOf(entries),
                        List.copyOf(lanes),
                        List.copyOf(warParties)
                );
            }
    );

    /**
     * Null lists become empty and every list is copied with List.copyOf, so later changes to a
     * caller's list do not reach the payload and the writer never sees a null list; a null element
     * in any list makes List.copyOf throw NullPointerException.
     */
    public CastleMapPayload {
        dynamicKingdoms = List.copyOf(dynamicKingdoms == null ? List.of() : dynamicKingdoms);
        castles = List.copyOf(castles == null ? List.of() : castles);
        lanes = List.copyOf(lanes == null ? List.of() : lanes);
        warParties = List.copyOf(warParties == null ? List.of() : warParties);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    /**
     * Reads one count and that many strings and returns an unmodifiable list; for a count of zero
     * it consumes only the count and returns an empty list.
     */
    private static List<String> readSubtypeIds(class_9129 buf) {
        int count = buf.method_10816();
        List<String> subtypeIds = new ArrayList<>(count);
        for (int index = 0; index < count; index++) {
            subtypeIds.add(buf.method_19772());
        }
        return List.copyOf(subtypeIds);
    }

    /**
     * Component order matches the wire order, which lets the reader pass values straight into the
     * constructor as it reads them; subtypeIds is not copied here, so an Entry built outside the
     * reader keeps the list it was given.
     */
    public record Entry(
            String id,
            int worldX,
            int worldZ,
            int travelX,
            int travelZ,
            boolean stone,
            boolean capital,
            String tierId,
            String name,
            String lore,
            String kingdomId,
            String houseId,
            String originalKingdomId,
            String religionId,
            String kingdomLine,
            String religionLine,
            String lordName,
            List<String> subtypeIds,
            boolean unlocked,
            boolean tourneyActive
    ) {
    }

    /**
     * One point of a lane, sent as two ints.
     */
    public record Point(int x, int z) {
    }

    /**
     * points keeps the order in which it was written, and the reader returns them in that
     * sequence.
     */
    public record Lane(String fromId, String toId, List<Point> points) {
    }

    /**
     * Like Entry, its components follow the order used by the writer and reader.
     */
    public record WarPartyEntry(
            String id,
            String lordName,
            String attackerKingdomId,
            String attackerHouseId,
            String targetCastleId,
            String targetCastleName,
            String modeId,
            int startChunkX,
            int startChunkZ,
            int targetChunkX,
            int targetChunkZ,
            long departureTick,
            long arrivalTick,
            boolean arrived
    ) {
    }

    /**
     * Four strings sent in component order with no count of their own; they sit inside the
     * count-prefixed kingdom list.
     */
    public record DynamicKingdomEntry(
            String kingdomId,
            String displayName,
            String parentKingdomId,
            String houseId
    ) {
    }
}
