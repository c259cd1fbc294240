/*
 * Exposes the private field_1714 of class_310 through an accessor that Mixin implements, so client
 * code can reach the class_1142 instance by casting the client to this interface.
 */
package trep.got.mixin.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1142;
import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Environment(EnvType.CLIENT)
@Mixin(class_310.class)
public interface MinecraftClientMusicAccess {
    @Accessor("field_1714")
    class_1142 agob$getMusicTracker();
}
