// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: village/Merchant
public interface class_1915 {
    void method_8259(class_1657 arg0);  // setCustomer
    class_1657 method_8257();  // getCustomer
    class_1916 method_8264();  // getOffers
    void method_8261(class_1916 arg0);  // setOffersFromServer
    void method_8262(class_1914 arg0);  // trade
    void method_8258(class_1799 arg0);  // onSellingItem
    int method_19269();  // getExperience
    void method_19271(int arg0);  // setExperienceFromServer
    boolean method_19270();  // isLeveledMerchant
    class_3414 method_18010();  // getYesSound
    boolean method_38069();  // isClient
}
