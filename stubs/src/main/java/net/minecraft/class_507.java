// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): RecipeBookWidget; keeps
// whether it is open. A plain host class written from the mod's calls; draws nothing.
package net.minecraft;

public class class_507 {
    private boolean open;

    public boolean method_2605() { return this.open; }  // isOpen

    public void method_2591() { this.open = !this.open; }  // toggleOpen

    public int method_2595(int width, int backgroundWidth) {  // findLeftEdge
        // Ignores whether the book is open, unlike the game.
        return (width - backgroundWidth) / 2;
    }
}
