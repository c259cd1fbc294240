// Stand-in for Fabric Loader's start (the host): loads the mod on the stand-ins; not part of the mod's jar.
package agob.host;

import com.mojang.authlib.GameProfile;

import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import java.util.function.Consumer;

/** The host's operator player: messages the mod sends to it are printed. */
final class HostPlayer extends class_3222 {
    private final Consumer<String> out;

    HostPlayer(MinecraftServer server, class_3218 world, GameProfile profile, Consumer<String> out) {
        super(server, world, profile);
        this.out = out;
    }

    @Override
    public void method_7353(class_2561 message, boolean overlay) {
        out.accept((overlay ? "[actionbar] " : "") + message.getString());
    }
}
