package trep.got.world.structure.castle.road;

/** One road-surface block for the applier to convert into a road surface. */
public record CastleRoadCell(int x, int y, int z, int distanceFromCenter, Kind kind) {
    /**
     * Negative distances are clamped to 0 and a null kind falls back to ROUTE, so the applier and
     * fingerprint never see null.
     */
    public CastleRoadCell {
        distanceFromCenter = Math.max(0, distanceFromCenter);
        kind = kind == null ? Kind.ROUTE : kind;
    }

    public enum Kind {
        ROUTE,
        GATE_APRON,
        BUILDING_APRON
    }
}
