package trep.got.castle;

/**
 * Wood a wooden castle template is built from. The id is the suffix of the template name, as in
 * "agob:castle_wood_spruce".
 */
public enum CastleWoodType {
    /**
     * Each id is part of a template name, so renaming one points the enum at a different template.
     */
    OAK("oak"),
    SPRUCE("spruce"),
    BIRCH("birch"),
    ACACIA("acacia"),
    DARK_OAK("dark_oak");

    private final String id;

    CastleWoodType(String id) {
        this.id = id;
    }

    public String getId() {
        return this.id;
    }
}
