// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: entity/passive/PassiveEntity: has an age, below zero for young ones.
public abstract class class_1296 extends class_1314 {
    private int breedingAge;

    protected class_1296(class_1299<? extends class_1296> type, class_1937 world) {
        super(type, world);
    }

    public abstract class_1296 method_5613(class_3218 arg0, class_1296 arg1);  // createChild
    public int getBreedingAge() { return breedingAge; }
    public void setBreedingAge(int age) { breedingAge = age; }
    public void method_5615(int arg0) { breedingAge = Math.min(0, breedingAge + arg0 * 20); }  // growUp

    @Override
    public boolean method_6109() { return breedingAge < 0; }  // isBaby
}
