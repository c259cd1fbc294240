package trep.got.castle;

/**
 * Extra tags a castle can carry beside its tier. The id is what castle data files list under
 * "subtypes" and what castle NBT stores.
 */
public enum CastleSubtype {
    /**
     * Changing an id orphans stored data that used the old one.
     */
    HARBOUR("harbour");

    private final String id;

    CastleSubtype(String id) {
        this.id = id;
    }

    public String getId() {
        return this.id;
    }

    /**
     * Unknown, null or empty ids give null, so callers can drop subtypes that no longer exist.
     */
    public static CastleSubtype byId(String id) {
        // The id must match exactly, including case; if ids repeat, the first constant wins.
        for (CastleSubtype subtype : values()) {
            if (subtype.id.equals(id)) {
                return subtype;
            }
        }
        return null;
    }
}
