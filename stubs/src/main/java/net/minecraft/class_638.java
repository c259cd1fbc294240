// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): ClientWorld, the world as the
// client sees it. As the game's packets keep it, it mirrors the server's world of its dimension:
// it reads that world's blocks, biomes and time, and holds a client copy of each of its entities
// (made by the entity's type in this world, with its id and UUID), kept up to date each tick and
// removed when the server's is; the client player stands for the server's player. Entities added
// on the client stay. Its players are the client players among its entities. A plain host class
// written from the mod's calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class class_638 extends class_1937 implements class_1920 {
    private final class_1937 server;
    private final Set<Integer> copies = new HashSet<>();

    public class_638(class_1937 server) {
        super(server.method_27983(), true);
        this.server = server;
    }

    /** The server's world this one mirrors. */
    public class_1937 serverWorld() { return server; }

    @Override
    public class_2680 method_8320(class_2338 arg0) { return server.method_8320(arg0); }  // getBlockState
    @Override
    public class_2586 method_8321(class_2338 arg0) { return server.method_8321(arg0); }  // getBlockEntity
    @Override
    public class_6880<class_1959> method_23753(class_2338 arg0) { return server.method_23753(arg0); }  // getBiome
    @Override
    public long method_8510() { return server.method_8510(); }  // getTime
    @Override
    public long method_8532() { return server.method_8532(); }  // getTimeOfDay

    /**
     * What the server's packets bring each tick: each entity of the server's world gets its client
     * copy, which takes its position, rotation, velocity, tracked data and vehicle; a copy whose
     * entity left that world is removed. The client player keeps in step with the server's player.
     */
    public void readServer(class_3222 serverPlayer, class_746 player) {
        player.keepInStepWith(serverPlayer);
        // Every server entity gets a copy, however far away; the game only sends those within
        // tracking range.
        for (class_1297 entity : server.iterateEntities()) {
            class_1297 copy = method_8469(entity.method_5628());
            if (copy == null) {
                copy = entity.method_5864() == null ? null : entity.method_5864().method_5883(this);
                if (copy == null) continue;
                copy.setId(entity.method_5628());
                copy.method_5826(entity.method_5667());
                copy.method_5808(entity.method_23317(), entity.method_23318(), entity.method_23321(), entity.method_36454(), entity.method_36455());
                copies.add(entity.method_5628());
                method_8649(copy);
            }
            if (copy != player) {
                copy.method_5759(entity.method_23317(), entity.method_23318(), entity.method_23321(), entity.method_36454(), entity.method_36455(), 3);
                copy.method_18799(entity.method_18798());
                copy.field_6011.copyFrom(entity.field_6011);
            }
        }
        for (class_1297 entity : server.iterateEntities()) {
            class_1297 copy = method_8469(entity.method_5628());
            class_1297 vehicle = entity.method_5854() == null ? null : method_8469(entity.method_5854().method_5628());
            if (copy != null && copy.method_5854() != vehicle) {
                copy.method_5848();
                if (vehicle != null) copy.method_5873(vehicle, true);
            }
        }
        for (Integer id : List.copyOf(copies)) {
            class_1297 entity = server.method_8469(id);
            if (entity == null || entity.method_31481()) {
                copies.remove(id);
                class_1297 copy = method_8469(id);
                if (copy != null) copy.method_5650(class_1297.class_5529.DISCARDED);
            }
        }
    }

    public Iterable<class_1297> method_18112() { return this.iterateEntities(); }  // getEntities

    @Override
    public List<class_742> method_18456() {  // getPlayers
        // A new list each call; the game returns the world's own player list.
        List<class_742> players = new ArrayList<>();
        for (class_1297 entity : this.iterateEntities()) {
            if (entity instanceof class_742 player) {
                players.add(player);
            }
        }
        return players;
    }

    @Override
    protected void tickEntity(class_1297 entity) { method_18646(entity); }

    public void method_18646(class_1297 entity) { super.tickEntity(entity); }  // tickEntity

    @Override
    public class_1863 method_8433() {  // getRecipeManager
        // The server's recipes reach the client when it joins, as in single player.
        return server.method_8433();
    }
}
