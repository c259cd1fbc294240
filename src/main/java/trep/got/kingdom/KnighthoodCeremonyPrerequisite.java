package trep.got.kingdom;

/**
 * Met only once the profile records a completed knighthood ceremony.
 */
public class KnighthoodCeremonyPrerequisite implements ReputationPrerequisite {
    @Override
    public boolean meetsPrerequisite(ReputationProfile profile) {
        return profile.hasKnighthoodCeremonyCompleted();
    }
}
