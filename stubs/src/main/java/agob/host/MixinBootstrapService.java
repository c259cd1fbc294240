// Stand-in for Fabric Loader's start (the host): loads the mod on the stand-ins; not part of the mod's jar.
package agob.host;

import org.spongepowered.asm.service.IMixinServiceBootstrap;

/** Names {@link StandInMixinService} to the Mixin library; nothing to prepare before it. */
public final class MixinBootstrapService implements IMixinServiceBootstrap {
    @Override
    public String getName() {
        return "agob stand-in launcher";
    }

    @Override
    public String getServiceClassName() {
        return StandInMixinService.class.getName();
    }

    @Override
    public void bootstrap() {
    }
}
