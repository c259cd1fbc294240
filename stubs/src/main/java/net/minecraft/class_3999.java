// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): ParticleTextureSheet, how a
// particle's quads are drawn; the sheet the mod names. A plain host type written from the mod's
// calls.
package net.minecraft;

public interface class_3999 {
    class_3999 field_17829 = new class_3999() { };  // PARTICLE_SHEET_TRANSLUCENT
}
