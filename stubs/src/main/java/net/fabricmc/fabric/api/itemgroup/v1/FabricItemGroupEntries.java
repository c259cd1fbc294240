// Stand-in for Fabric API (net.fabricmc.fabric): written from the mod's calls.
package net.fabricmc.fabric.api.itemgroup.v1;

import net.minecraft.class_1761;
import net.minecraft.class_1935;

import java.util.ArrayList;
import java.util.List;

/** The entries of one creative tab, as the modify-entries listeners change them. */
public class FabricItemGroupEntries implements class_1761.class_7704 {
    private final List<class_1935> entries = new ArrayList<>();

    @Override
    public void method_45421(class_1935 item) {
        entries.add(item);
    }

    /** The items added, in order. */
    public List<class_1935> getEntries() {
        return entries;
    }
}
