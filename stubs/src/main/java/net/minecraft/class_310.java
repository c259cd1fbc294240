// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): MinecraftClient. It holds the
// current screen (method_1507 opens a screen with the fixed window size), the player, world and
// interaction manager when the host sets them, the options with their key bindings, the text
// renderer and the other client parts the mod reads. Tasks handed to execute run at once on the
// calling thread. Its tick (the host runs it after each server tick) reads what the server sent
// into the world (switching to the server player's dimension), finds the crosshair target, lets go
// of the item in use once the use key is up, ticks the open screen and ticks the world's entities; doAttack attacks the
// entity under the crosshair. A plain host class written from the mod's calls; rendering draws nothing.
package net.minecraft;

import java.io.File;
import java.util.concurrent.Executor;

public class class_310 implements Executor {
    private static class_310 instance;

    public class_638 field_1687;  // world
    public final class_315 field_1690;  // options
    public final File field_1697;  // runDirectory
    public final class_329 field_1705;  // inGameHud
    private final String field_1711 = "1.21.1";  // gameVersion
    private final class_1142 field_1714;  // musicTracker
    public class_746 field_1724;  // player
    public final class_312 field_1729;  // mouse
    public class_437 field_1755;  // currentScreen
    public class_636 field_1761;  // interactionManager
    public class_239 field_1765;  // crosshairTarget
    public final class_327 field_1772;  // textRenderer

    private final class_1041 window = new class_1041();
    private final class_1060 textureManager = new class_1060();
    private final class_1144 soundManager = new class_1144();
    private final class_374 toastManager;
    private final class_634 networkHandler;
    private final class_4599 bufferBuilders = new class_4599();
    private final class_5599 entityModelLoader = new class_5599();
    private final class_898 entityRenderDispatcher = new class_898();
    private final class_824 blockEntityRenderDispatcher = new class_824();
    private final class_3300 resourceManager = class_3300.ofClassPath(class_3264.field_14188);

    public class_310(File runDirectory) {
        instance = this;
        this.field_1697 = runDirectory;
        this.field_1690 = new class_315();
        this.field_1705 = new class_329(this);
        this.field_1714 = new class_1142(this);
        this.field_1729 = new class_312(this);
        this.field_1772 = new class_327();
        this.toastManager = new class_374(this);
        this.networkHandler = new class_634(this);
    }

    /** The one client; made on first use, with the working directory as its run directory. */
    public static synchronized class_310 method_1551() {  // getInstance
        if (instance == null) {
            new class_310(new File("run"));
        }
        return instance;
    }

    /**
     * Runs the task at once even off the client thread, unlike Minecraft, which queues such tasks
     * for its own thread.
     */
    @Override
    public void execute(Runnable task) {
        task.run();
    }

    public void method_1507(class_437 screen) {  // setScreen
        if (this.field_1755 != null) {
            this.field_1755.method_25432();
        }
        this.field_1755 = screen;
        if (screen != null) {
            screen.open(this, this.window.method_4486(), this.window.method_4502());
        }
    }

    /** One client tick, as in single-player; Fabric's client tick events go around it. */
    public void tick() {
        class_3222 server = net.fabricmc.fabric.impl.networking.LocalNetworking.connectedPlayer();
        if (this.field_1724 == null || server == null) {
            return;
        }
        if (this.field_1687.serverWorld() != server.method_37908()) {
            this.field_1687.removeEntity(this.field_1724);
            this.field_1687 = new class_638(server.method_37908());
            this.field_1687.method_8649(this.field_1724);
        }
        this.field_1687.readServer(server, this.field_1724);
        this.field_1765 = findCrosshairTarget(method_1560());
        if (this.field_1724.method_6115() && !this.field_1690.field_1904.method_1434()) {
            this.field_1761.method_2897(this.field_1724);
        }
        if (this.field_1755 != null) {
            this.field_1755.method_25393();
        }
        this.field_1687.tickEntities();
    }

    /**
     * The game renderer's crosshair target: along the camera's look, the nearest entity that can be
     * hit within the player's entity reach, or else the nearest block within its block reach.
     */
    private class_239 findCrosshairTarget(class_1297 camera) {
        double blockReach = this.field_1724.method_45325(class_5134.field_47758);
        double entityReach = this.field_1724.method_45325(class_5134.field_47759);
        double reach = Math.max(blockReach, entityReach);
        class_239 block = camera.method_5745(reach, 1.0F, false);
        class_243 eye = camera.method_5836(1.0F);
        class_243 look = camera.method_5828(1.0F);
        double distance = block.method_17783() == class_239.class_240.field_1333 ? reach : block.method_17784().method_1022(eye);
        class_238 box = camera.method_5829().method_18804(look.method_1021(distance)).method_1014(1.0);
        class_3966 entity = class_1675.method_18075(camera, eye, eye.method_1019(look.method_1021(distance)), box,
                target -> !target.method_7325() && target.method_5863(), distance * distance);
        class_239 target = entity != null ? entity : block;
        double allowed = entity != null ? entityReach : blockReach;
        if (target.method_17783() != class_239.class_240.field_1333 && target.method_17784().method_1022(eye) > allowed) {
            class_243 pos = target.method_17784();
            return class_3965.createMissed(pos, class_2350.method_10142(look.field_1352, look.field_1351, look.field_1350), class_2338.method_49638(pos));
        }
        return target;
    }

    /** doAttack: reads the main-hand stack; an entity under the crosshair is attacked through the interaction manager. */
    public boolean method_1536() {
        if (this.field_1724 == null) {
            return false;
        }
        this.field_1724.method_5998(class_1268.field_5808);
        if (this.field_1765 instanceof class_3966 hit) {
            this.field_1761.method_2918(this.field_1724, hit.method_17782());
        }
        return false;
    }

    public class_5195 method_1544() {  // getMusicType
        return this.field_1724 == null ? class_1143.field_5585 : class_1143.field_5586;
    }

    public class_1297 method_1560() { return this.field_1724; }  // getCameraEntity
    public class_634 method_1562() { return this.field_1724 == null ? null : this.networkHandler; }  // getNetworkHandler
    public class_3300 method_1478() { return this.resourceManager; }  // getResourceManager
    public class_1144 method_1483() { return this.soundManager; }  // getSoundManager
    public class_1060 method_1531() { return this.textureManager; }  // getTextureManager
    public class_898 method_1561() { return this.entityRenderDispatcher; }  // getEntityRenderDispatcher
    public class_374 method_1566() { return this.toastManager; }  // getToastManager
    public class_1041 method_22683() { return this.window; }  // getWindow
    public class_4599 method_22940() { return this.bufferBuilders; }  // getBufferBuilders
    /**
     * Fixed false; Minecraft reads the graphics option.
     */
    public static boolean method_29611() { return false; }  // isFabulousGraphicsOrBetter
    public class_5599 method_31974() { return this.entityModelLoader; }  // getEntityModelLoader
    public class_824 method_31975() { return this.blockEntityRenderDispatcher; }  // getBlockEntityRenderDispatcher
}
