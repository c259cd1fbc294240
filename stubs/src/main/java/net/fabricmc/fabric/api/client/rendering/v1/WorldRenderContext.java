// Stand-in for Fabric API (net.fabricmc.fabric): written from the mod's calls.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_638;
import net.minecraft.class_9779;

/** What a world render listener may draw with. */
public interface WorldRenderContext {
    class_4184 camera();

    class_4587 matrixStack();

    class_9779 tickCounter();

    class_4597 consumers();

    class_638 world();
}
