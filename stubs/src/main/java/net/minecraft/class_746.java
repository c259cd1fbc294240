// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): ClientPlayerEntity, the local
// player: each tick it reads its keyboard input, and it sneaks while that input says so; it starts
// sprinting on the sprint key when it may, and stops when it no longer walks forward; its sneaking,
// its sprinting and, while riding, its movement input and jumping go to the server's player. It stands for the
// server's player: its own moves and turns go to the server, a move made on the server (a
// teleport, a ride) comes back, and it takes the server's game mode and inventory. A plain host
// class written from the mod's calls.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_746 extends class_742 {
    protected final class_310 client;
    public class_744 field_3913;  // input

    public class_746(class_310 client, class_638 world, GameProfile profile) {
        super(world, profile);
        this.client = client;
        this.field_3913 = new class_743(client.field_1690);
    }

    @Override
    public boolean method_5715() { return this.field_3913 != null && this.field_3913.field_3903; }  // isSneaking

    // canStartSprinting: not yet sprinting, walking forward, fed or allowed to fly, not using an
    // item, not blind, not riding unless the vehicle can sprint, not gliding
    private boolean method_48300() {
        return !method_5624() && method_20623() && method_46743() && !method_6115() && !method_6059(class_1294.field_5919)
                && (!method_5765() || method_5854().method_48155() && method_5854().method_5787()) && !method_6128();
    }

    private boolean method_20623() { return method_5869() ? field_3913.method_20622() : field_3913.field_3905 >= 0.8F; }  // isWalking
    /**
     * Unlike the game, riding does not lift the need for food above 6 or flight.
     */
    private boolean method_46743() { return method_7344().method_7586() > 6 || method_31549().field_7478; }  // canSprint

    @Override
    public void method_5773() {  // tick: its movement follows the input; then what changed goes to the server's player
        // Only item use slows the input, by 0.2 even while riding; sneaking never does, unlike the
        // game.
        this.field_3913.method_3129(method_6115(), 0.2F);
        if (method_48300() && client.field_1690.field_1867.method_1434()) method_5728(true);
        if (method_5624() && !field_3913.method_20622()) method_5728(false);
        this.field_6212 = this.field_3913.field_3907;
        this.field_6250 = this.field_3913.field_3905;
        super.method_5773();
        sendInput(net.fabricmc.fabric.impl.networking.LocalNetworking.connectedPlayer());
    }

    private boolean sentSneaking, sentSprinting;

    /** As the game's packets do: a change of its sneaking or sprinting, and each tick while riding its movement input, reach the server's player. */
    private void sendInput(class_3222 server) {
        if (method_5715() != sentSneaking) server.method_5660(sentSneaking = method_5715());
        if (method_5624() != sentSprinting) server.method_5728(sentSprinting = method_5624());
        if (method_5765()) {
            server.field_6212 = field_6212;
            server.field_6250 = field_6250;
            server.field_6282 = field_3913.field_3904;
        }
    }

    private class_243 syncedPos;
    private float syncedYaw, syncedPitch;

    /** As the game's movement packets and the server's answers do, once a tick. */
    void keepInStepWith(class_3222 server) {
        // When both moved since the last sync, the server's position wins.
        class_1297 from = server.method_19538().equals(syncedPos) ? this : server, to = from == server ? this : server;
        to.method_5814(from.method_23317(), from.method_23318(), from.method_23321());
        syncedPos = from.method_19538();
        from = server.method_36454() == syncedYaw && server.method_36455() == syncedPitch ? this : server;
        to = from == server ? this : server;
        to.method_36456(from.method_36454());
        to.method_36457(from.method_36455());
        syncedYaw = from.method_36454();
        syncedPitch = from.method_36455();
        this.gameMode = server.getGameMode();
        class_1661 inventory = method_31548(), serverInventory = server.method_31548();
        for (int slot = 0; slot < inventory.method_5439(); slot++) {
            class_1799 stack = serverInventory.method_5438(slot);
            if (!class_1799.method_31577(stack, inventory.method_5438(slot)) || stack.method_7947() != inventory.method_5438(slot).method_7947()) {
                inventory.method_5447(slot, stack.method_7972());
            }
        }
        inventory.selectedSlot = serverInventory.selectedSlot;
    }
}
