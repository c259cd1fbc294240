// Stand-in for Fabric Loader's start (the host): loads the mod on the stand-ins; not part of the mod's jar.
package agob.host;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerWorldEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.event.registry.DynamicRegistrySetupCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.impl.networking.LocalNetworking;
import net.fabricmc.fabric.impl.registry.DynamicRegistryViewImpl;
import net.fabricmc.fabric.impl.resource.ResourceManagerHelperImpl;
import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1838;
import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_3965;
import net.minecraft.class_4970;
import net.minecraft.class_9062;
import net.minecraft.class_310;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_3264;
import net.minecraft.class_5321;
import net.minecraft.class_7923;
import net.minecraft.class_634;
import net.minecraft.class_636;
import net.minecraft.class_638;
import net.minecraft.class_746;
import net.minecraft.server.MinecraftServer;

import mezz.jei.api.IModPlugin;
import mezz.jei.standin.PluginRecords;

import java.io.BufferedReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Fabric's part of starting the game, and no more: reads fabric.mod.json, runs every "main" then
 * every "client" initializer, creates the "agob-addon" entry points, starts one server with one
 * world and one operator player joined (firing the lifecycle and join events), hands the
 * "jei_mod_plugin" entry points to the JEI stand-in once the client has joined, then runs each
 * line of standard input as that player's command, prints what it sent back, and ticks the server
 * and then the client once after each line, until the input ends or a "stop" line. An entry point
 * that is not compiled (yet) or fails is reported and left out, so the host runs on whatever is
 * compiled; {@link #failures()} lists what failed at the start.
 * Tests use the one started host of the JVM ({@link #get()}) and its {@link #runLine} answer, since
 * the mod registers its listeners once.
 */
public final class Host {
    private final PrintStream out;
    private final FabricLoaderImpl loader = FabricLoaderImpl.INSTANCE;
    private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();
    private MinecraftServer server;
    private class_310 client;
    private HostPlayer player;
    private class_3244 handler;
    private class_2168 source;
    private final List<PluginRecords> jeiPlugins = new ArrayList<>();
    private final List<String> failures = new ArrayList<>();
    private boolean starting;

    private static Host started;
    private StringBuilder captured;

    public Host(PrintStream out) {
        this.out = out;
    }

    /** The host of this JVM, started on first use (output to standard output). */
    public static synchronized Host get() {
        if (started == null) {
            started = new Host(System.out);
            started.start();
        }
        return started;
    }

    public static void main(String[] args) throws IOException {
        Host host = get();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        // As on a server console, "stop" ends the run (Maven's exec:exec never passes on the end of input).
        while ((line = in.readLine()) != null && !line.strip().replaceFirst("^/", "").equals("stop")) {
            host.runLine(line);
        }
        host.stop();
    }

    /** Initializes the mod and starts the server with the player joined. */
    public void start() {
        if (!MixinAgent.isActive()) {
            System.err.println("[host] started without -javaagent: the mod's mixins are not applied");
        }
        starting = true;
        client = class_310.method_1551();
        for (String className : loader.entrypointClassNames("main")) {
            runEntrypoint("main", className, () -> loader.getEntrypoint(className, ModInitializer.class).onInitialize());
        }
        for (String className : loader.entrypointClassNames("client")) {
            runEntrypoint("client", className, () -> loader.getEntrypoint(className, ClientModInitializer.class).onInitializeClient());
        }
        for (String className : loader.entrypointClassNames("agob-addon")) {
            runEntrypoint("agob-addon", className, () -> loader.getEntrypoint(className, Object.class));
        }
        startServer();
        starting = false;
    }

    private void startServer() {
        server = new MinecraftServer();
        class_3218 world = server.method_30002();
        // The server's data is loaded: the mod's data reload listeners read it.
        step("server data reload", () -> ResourceManagerHelperImpl.reload(class_3264.field_14190, server.getResourceManager()));
        // The stand-in server has no registry access or environment kind to hand over; the
        // mod's command callbacks do not read them.
        step("command registration", () -> CommandRegistrationCallback.EVENT.invoker().register(dispatcher, null, null));
        step("registry setup", () -> DynamicRegistrySetupCallback.EVENT.invoker().onRegistrySetup(
                new DynamicRegistryViewImpl(key -> class_7923.getOrCreate((class_5321) key))));
        step("server starting", () -> ServerLifecycleEvents.SERVER_STARTING.invoker().onServerStarting(server));
        for (class_3218 each : worlds()) {
            step("world load", () -> ServerWorldEvents.LOAD.invoker().onWorldLoad(server, each));
        }
        step("server started", () -> ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(server));

        // The UUID comes from the bare name, not from "OfflinePlayer:" plus the name as the game's
        // offline mode makes it, so it differs from that player's UUID in a single-player world;
        // join does the same.
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes("Player".getBytes(StandardCharsets.UTF_8)), "Player");
        player = new HostPlayer(server, world, profile, this::print);
        handler = new class_3244(player);
        server.method_3760().addToOperators(profile);
        server.method_3760().onPlayerConnect(player);
        source = new class_2168(server, world, player, server.getPermissionLevel(profile));
        LocalNetworking.connect(server, player);
        step("player join", () -> ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(handler, LocalNetworking.senderTo(player), server));
        // As in single-player, the client joins too: its world and player stand for the server's.
        client.field_1687 = new class_638(world);
        client.field_1724 = new class_746(client, client.field_1687, profile);
        client.field_1724.setId(player.method_5628());
        client.field_1687.method_8649(client.field_1724);
        client.field_1761 = new class_636(LocalNetworking::connectedPlayer);
        class_634 clientHandler = client.method_1562();
        if (clientHandler != null) {
            step("client join", () -> ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(clientHandler, LocalNetworking.senderToServer(), client));
        }
        // JEI, not Fabric, loads its plugins once the client is in a world (whose recipes it shows).
        for (String className : loader.entrypointClassNames("jei_mod_plugin")) {
            runEntrypoint("jei_mod_plugin", className, () -> jeiPlugins.add(PluginRecords.load(loader.getEntrypoint(className, IModPlugin.class))));
        }
        out.println("[host] ready: " + dispatcher.getRoot().getChildren().size() + " commands; type one per line");
    }

    /**
     * Runs one typed line as the player's command, then ticks the server once; gives back what
     * was printed for it (feedback, errors and messages to the player, one per line).
     */
    public synchronized String runLine(String line) {
        captured = new StringBuilder();
        String command = line.strip();
        if (command.startsWith("/")) {
            command = command.substring(1);
        }
        if (!command.isEmpty()) {
            try {
                dispatcher.execute(command, source);
            } catch (CommandSyntaxException exception) {
                print("error: " + exception.getMessage());
            } catch (RuntimeException exception) {
                print("error: command failed: " + exception);
                exception.printStackTrace();
            }
        }
        tick();
        String result = captured.toString();
        captured = null;
        return result;
    }

    /**
     * Runs one step of play that is not a command (a client key press, a click on a screen),
     * then ticks the server once; gives back what was printed for it, as {@link #runLine} does.
     */
    public synchronized String run(Runnable action) {
        captured = new StringBuilder();
        try {
            action.run();
            tick();
            return captured.toString();
        } finally {
            captured = null;
        }
    }

    /**
     * The player right-clicks the block at pos with what it holds in the hand, as the game does:
     * first on the client (Fabric's use-block event with the client player and world; FAIL ends
     * the click there), then on the server (the event again; anything but PASS ends it; then the
     * block's use with the item, its plain use when that passes on, and last the held item's own
     * use on the block), then the server ticks once; gives back what was printed. The block's use
     * methods are protected, so the host reaches them by reflection.
     */
    public synchronized String useOnBlock(class_2338 pos, class_1268 hand) {
        return useOnBlock(player, pos, hand);
    }

    /** As {@link #useOnBlock(class_2338, class_1268)} for any joined player; only the host's own player has a client. */
    public synchronized String useOnBlock(class_3222 clicker, class_2338 pos, class_1268 hand) {
        return run(() -> {
            class_1937 world = clicker.method_37908();
            class_2680 state = world.method_8320(pos);
            class_3965 hit = new class_3965(class_243.method_24953(pos), class_2350.field_11036, pos, false);
            if (clicker == player && UseBlockCallback.EVENT.invoker().interact(client.field_1724, client.field_1687, hand, hit) == class_1269.field_5814
                    || UseBlockCallback.EVENT.invoker().interact(clicker, world, hand, hit) != class_1269.field_5811) {
                return;
            }
            // Unlike the game's server, which skips the block's own use when a sneaking player
            // holds an item, this always tries it.
            class_1799 stack = clicker.method_5998(hand);
            try {
                Method withItem = class_4970.class.getDeclaredMethod("method_55765", class_1799.class, class_2680.class, class_1937.class, class_2338.class, class_1657.class, class_1268.class, class_3965.class);
                withItem.setAccessible(true);
                Object result = withItem.invoke(state.method_26204(), stack, state, world, pos, clicker, hand, hit);
                if (result == class_9062.field_47728) {
                    return;
                }
                if (result == class_9062.field_47731 && hand == class_1268.field_5808) {
                    Method plain = class_4970.class.getDeclaredMethod("method_55766", class_2680.class, class_1937.class, class_2338.class, class_1657.class, class_3965.class);
                    plain.setAccessible(true);
                    result = plain.invoke(state.method_26204(), state, world, pos, clicker, hit);
                    if (result == class_1269.field_5812 || result == class_1269.field_21466) {
                        return;
                    }
                }
            } catch (InvocationTargetException exception) {
                throw exception.getCause() instanceof RuntimeException runtime ? runtime : new IllegalStateException(exception.getCause());
            } catch (ReflectiveOperationException exception) {
                throw new IllegalStateException(exception);
            }
            if (!stack.method_7960()) {
                // Calls the item directly, not through the stack as the game does, so the
                // adventure-mode placing check and the used-item statistic are skipped.
                stack.method_7909().method_7884(new class_1838(world, clicker, hand, stack, hit));
            }
        });
    }

    /**
     * The player right-clicks the entity with what it holds in the hand, as the game does: first
     * on the client (Fabric's use-entity event with the client player and world and the entity's
     * client copy; FAIL ends the click there), then on the server (the event again, then the
     * entity's interact when that passes on, then the held item's use on a living entity when that
     * is not taken), then the server ticks once; gives back what was printed.
     */
    public synchronized String useOnEntity(class_1297 entity, class_1268 hand) {
        return run(() -> {
            // The game's server refuses an entity out of the player's reach; this checks no
            // distance.
            if (UseEntityCallback.EVENT.invoker().interact(client.field_1724, client.field_1687, hand, client.field_1687.method_8469(entity.method_5628()), null) != class_1269.field_5814
                    && UseEntityCallback.EVENT.invoker().interact(player, player.method_37908(), hand, entity, null) == class_1269.field_5811) {
                class_1799 stack = player.method_5998(hand);
                class_1269 used = entity.method_5688(player, hand);
                if (used != class_1269.field_5812 && used != class_1269.field_21466 && !stack.method_7960() && entity instanceof class_1309 living) {
                    stack.method_7909().method_7847(stack, player, living, hand);
                }
            }
        });
    }

    /**
     * The player right-clicks in the air with what it holds in the hand, as the game does: the use
     * key goes down and stays down until a test lets go of it, and the interaction manager uses the
     * held item (on the client, then on the server); then the server ticks once; gives back what
     * was printed.
     */
    public synchronized String useItem(class_1268 hand) {
        return run(() -> {
            client.field_1690.field_1904.method_23481(true);
            client.field_1761.method_2919(client.field_1724, hand);
        });
    }

    /**
     * Another player joins, as over the network: listed by the server (not an operator), put in
     * the overworld, and the join event fired. It has no client in this process.
     */
    public synchronized class_3222 join(String name) {
        class_3222 joining = new class_3222(server, server.method_30002(), new GameProfile(UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)), name));
        class_3244 connection = new class_3244(joining);
        server.method_3760().onPlayerConnect(joining);
        step("player join", () -> ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(connection, LocalNetworking.senderTo(joining), server));
        return joining;
    }

    /** A player that joined leaves: the disconnect event, then the server lets it go. */
    public synchronized void leave(class_3222 leaving) {
        step("player disconnect", () -> ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(leaving.field_13987, server));
        server.method_3760().remove(leaving);
    }

    /** Prints a line of what the server sent back to the player. */
    private void print(String text) {
        out.println(text);
        if (captured != null) {
            captured.append(text).append('\n');
        }
    }

    /** One server tick, with the tick events around it and around the worlds' ticks, then one client tick. */
    public void tick() {
        step("server tick start", () -> ServerTickEvents.START_SERVER_TICK.invoker().onStartTick(server));
        for (class_3218 world : worlds()) {
            step("world tick start", () -> ServerTickEvents.START_WORLD_TICK.invoker().onStartTick(world));
        }
        step("server tick", server::tick);
        for (class_3218 world : worlds()) {
            step("world tick end", () -> ServerTickEvents.END_WORLD_TICK.invoker().onEndTick(world));
        }
        step("server tick end", () -> ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server));
        // Then the client's tick, as in single-player.
        step("client tick start", () -> ClientTickEvents.START_CLIENT_TICK.invoker().onStartTick(client));
        step("client tick", client::tick);
        step("client tick end", () -> ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client));
    }

    /** The player leaves and the server stops. */
    public void stop() {
        class_634 clientHandler = client.method_1562();
        if (clientHandler != null) {
            step("client disconnect", () -> ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(clientHandler, client));
        }
        client.field_1724 = null;
        client.field_1687 = null;
        client.field_1761 = null;
        step("player disconnect", () -> ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(handler, server));
        LocalNetworking.connect(null, null);
        step("server stopping", () -> ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(server));
        for (class_3218 world : worlds()) {
            step("world unload", () -> ServerWorldEvents.UNLOAD.invoker().onWorldUnload(server, world));
        }
        step("server stopped", () -> ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(server));
    }

    public CommandDispatcher<class_2168> dispatcher() {
        return dispatcher;
    }

    public MinecraftServer server() {
        return server;
    }

    /** The joined operator player. */
    public class_3222 player() {
        return player;
    }

    public class_310 client() {
        return client;
    }

    /** What JEI kept of each loaded "jei_mod_plugin" entry point. */
    public List<PluginRecords> jeiPlugins() {
        return List.copyOf(jeiPlugins);
    }

    /** Each entry point or start step that was left out or failed at the start, with its error. */
    public List<String> failures() {
        return List.copyOf(failures);
    }

    private List<class_3218> worlds() {
        List<class_3218> worlds = new ArrayList<>();
        server.method_3738().forEach(worlds::add);
        return worlds;
    }

    /**
     * Where Fabric Loader stops the game on an entry point that throws, this reports it and goes
     * on; failures are recorded only while starting.
     */
    private void runEntrypoint(String key, String className, Runnable action) {
        try {
            action.run();
        } catch (IllegalStateException | LinkageError exception) {
            if (exception.getCause() instanceof ClassNotFoundException || exception instanceof NoClassDefFoundError) {
                System.err.println("[host] " + key + " entry point " + className + " is not compiled; left out (" + exception + ")");
                if (starting) {
                    failures.add(key + " entry point " + className + " is not compiled: " + exception);
                }
                return;
            }
            report(key + " entry point " + className, exception);
        } catch (RuntimeException exception) {
            report(key + " entry point " + className, exception);
        }
    }

    private void step(String what, Runnable action) {
        try {
            action.run();
        } catch (RuntimeException | LinkageError exception) {
            report(what, exception);
        }
    }

    private void report(String what, Throwable exception) {
        if (starting) {
            failures.add(what + " failed: " + exception);
        }
        System.err.println("[host] " + what + " failed: " + exception);
        exception.printStackTrace();
    }
}
