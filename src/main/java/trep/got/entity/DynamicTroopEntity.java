/*
 * A humanoid whose identity comes from a troop id string, kept in synced data and saved under
 * gotmod.troop_id. The matching definition is fetched lazily from DynamicTroopRegistry and cached.
 * Every id change, whether from setTroopId, from loading or from a data update, clears that cache
 * and reapplies the name, attributes and equipment. The kingdom and the upgrade target are both
 * read from the same definition.
 */
package trep.got.entity;

import net.minecraft.class_1299;
import net.minecraft.class_1304;
import net.minecraft.class_1937;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_2960;

import trep.got.troop.DynamicTroopDefinition;
import trep.got.troop.DynamicTroopLoadoutApplier;
import trep.got.troop.DynamicTroopRegistry;
import trep.got.troop.TroopStatResolver;

public class DynamicTroopEntity extends AbstractDialogueHumanoidEntity {
    private static final class_2940<String> TROOP_ID =
            class_2945.method_12791(DynamicTroopEntity.class, class_2943.field_13326);
    private static final String TROOP_ID_KEY = "gotmod.troop_id";
    private DynamicTroopDefinition cachedDefinition;

    public DynamicTroopEntity(final class_1299<? extends DynamicTroopEntity> entityType, final class_1937 world) {
        super(entityType, world);
    }

    @Override
    protected void method_5693(final class_2945.class_9222 builder) {
        super.method_5693(builder);
        builder.method_56912(TROOP_ID, "");
    }

    @Override
    public void method_5652(final class_2487 nbt) {
        super.method_5652(nbt);
        nbt.method_10582(TROOP_ID_KEY, this.getTroopId());
    }

    @Override
    public void method_5749(final class_2487 nbt) {
        super.method_5749(nbt);
        // The id is overwritten only when the key exists, so data without the key leaves the
        // current id and its presentation untouched.
        if (nbt.method_10545(TROOP_ID_KEY)) {
            this.setTroopId(nbt.method_10558(TROOP_ID_KEY));
        }
    }

    /**
     * Runs when synced data changes. Clearing the cache here stops a changed id from returning the
     * old definition.
     */
    @Override
    public void method_5674(final class_2940<?> data) {
        super.method_5674(data);
        if (TROOP_ID.equals(data)) {
            this.cachedDefinition = null;
            this.applyTroopPresentation();
        }
    }

    public String getTroopId() {
        return this.field_6011.method_12789(TROOP_ID);
    }

    public void setTroopId(final String troopId) {
        // Null is stored as an empty string, so the synced value is never null.
        this.field_6011.method_12778(TROOP_ID, troopId == null ? "" : troopId);
        this.cachedDefinition = null;
        this.applyTroopPresentation();
    }

    /**
     * A null result from the registry is not kept, so later calls repeat the lookup.
     */
    public DynamicTroopDefinition getTroopDefinition() {
        if (this.cachedDefinition == null) {
            this.cachedDefinition = DynamicTroopRegistry.get(this.getTroopId());
        }

        return this.cachedDefinition;
    }

    public boolean canUpgrade() {
        final DynamicTroopDefinition definition = this.getTroopDefinition();
        return definition != null && !definition.upgradeTargets().isEmpty();
    }

    /**
     * Only the first upgrade target is used. The result is null when there is no definition or the
     * list is empty.
     */
    public class_2960 getUpgradeTargetId() {
        final DynamicTroopDefinition definition = this.getTroopDefinition();
        if (definition == null || definition.upgradeTargets().isEmpty()) {
            return null;
        }

        return definition.upgradeTargets().getFirst();
    }

    @Override
    public class_2960 getKingdomId() {
        final DynamicTroopDefinition definition = this.getTroopDefinition();
        if (definition != null) {
            return definition.kingdomId();
        }

        // Used whenever the troop id resolves to no definition.
        return class_2960.method_60655("agob", "the_crownlands");
    }

    /**
     * Returns early when method_8608 is true or when the id resolves to nothing, so an unknown id
     * keeps the previous name and gear.
     */
    private void applyTroopPresentation() {
        if (this.method_37908().method_8608()) {
            return;
        }

        final DynamicTroopDefinition definition = this.getTroopDefinition();
        if (definition == null) {
            return;
        }

        this.method_5665(class_2561.method_43470(definition.displayName()));
        this.method_5952(false);

        TroopStatResolver.applyTroopAttributes(this, definition);
        DynamicTroopLoadoutApplier.applyEquipment(this, definition);

        // Runs after the equipment is applied and passes 0 to method_5946 for every slot,
        // including empty ones.
        for (class_1304 slot : class_1304.values()) {
            this.method_5946(slot, 0.0F);
        }
    }
}
