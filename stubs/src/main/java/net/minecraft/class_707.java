// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): ParticleFactory, which makes a
// particle from its parameters. A plain host type written from the mod's calls.
package net.minecraft;

public interface class_707<T extends class_2394> {
    class_703 method_3090(T parameters, class_638 world, double x, double y, double z, double velocityX, double velocityY, double velocityZ);  // createParticle
}
