// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: screen/MerchantScreenHandler: two payment slots and the trade output.
public class class_1728 extends class_1703 {
    private final class_1915 field_7863;  // merchant
    private final class_1725 merchantInventory;
    private int levelProgress, experience;
    private boolean leveled, canRefreshTrades;

    public class_1728(int syncId, class_1661 playerInventory) {
        // Passes a null merchant, where the game gives a simple merchant for the player.
        this(syncId, playerInventory, null);
    }

    public class_1728(int syncId, class_1661 playerInventory, class_1915 merchant) {
        super(null, syncId);
        this.field_7863 = merchant;
        this.merchantInventory = new class_1725(merchant);
        method_7621(new class_1735(merchantInventory, 0, 136, 37));
        method_7621(new class_1735(merchantInventory, 1, 162, 37));
        method_7621(new class_1727(playerInventory.field_7546, merchant, merchantInventory, 2, 220, 37));
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++) method_7621(new class_1735(playerInventory, col + row * 9 + 9, 108 + col * 18, 84 + row * 18));
        for (int col = 0; col < 9; col++) method_7621(new class_1735(playerInventory, col, 108 + col * 18, 142));
    }

    public class_1915 getMerchant() { return field_7863; }
    public void method_17437(class_1916 arg0) { if (field_7863 != null) field_7863.method_8261(arg0); }  // setOffers
    public void method_19253(boolean arg0) { leveled = arg0; }  // setLeveled
    public void method_19255(int arg0) { experience = arg0; }  // setExperienceFromServer
    public void method_19257(int arg0) { levelProgress = arg0; }  // setLevelProgress
    public void method_20700(boolean arg0) { canRefreshTrades = arg0; }  // setCanRefreshTrades
    /**
     * Empty here; the game plays the merchant's yes sound on the server.
     */
    public void method_20595() { }  // playYesSound
    public void method_7650(int arg0) { merchantInventory.method_7643(arg0); }  // setRecipeIndex: the offer the player selected

    public boolean method_7597(class_1657 arg0) { return field_7863 == null || field_7863.method_8257() == arg0; }
    public class_1799 method_7601(class_1657 arg0, int arg1) { return class_1799.field_8037; }

    @Override
    public void method_7595(class_1657 arg0) {
        super.method_7595(arg0);
        if (field_7863 != null) field_7863.method_8259(null);
        // Returns payments on either side, while the game does so only on the server.
        for (int i = 0; i < 2; i++) {
            class_1799 s = merchantInventory.method_5441(i);
            if (!s.method_7960()) arg0.method_31548().method_7398(s);
        }
    }
}
