/*
 * Lists the three troop unit types, each paired with the lowercase id used in troop JSON. byId
 * matches exactly and returns null for anything else.
 */
package trep.got.troop;

public enum DynamicTroopUnitType {
    MELEE("melee"),
    ARCHER("archer"),
    CAVALRY("cavalry");

    private final String id;

    DynamicTroopUnitType(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public static DynamicTroopUnitType byId(String id) {
        for (DynamicTroopUnitType value : values()) {
            if (value.id.equals(id)) {
                return value;
            }
        }
        return null;
    }
}
