// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): BufferBuilderStorage; holds the
// entity vertex consumer buffer, which draws nothing. A plain host class written from the mod's calls.
package net.minecraft;

public class class_4599 {
    private final class_4597.class_4598 entityVertexConsumers = new class_4597.class_4598();

    public class_4597.class_4598 method_23000() { return this.entityVertexConsumers; }  // getEntityVertexConsumers
}
