// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: particle/SimpleParticleType: a particle type without parameters (particles draw nothing).
public class class_2400 extends class_2396<class_2400> implements class_2394 {
    private final boolean alwaysShow;

    public class_2400(boolean alwaysShow) {
        super(alwaysShow);  // a ParticleType of itself, as Fabric's ParticleFactoryRegistry needs
        this.alwaysShow = alwaysShow;
    }
}
