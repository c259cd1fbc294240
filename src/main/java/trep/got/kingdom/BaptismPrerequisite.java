/*
 * Passes only when the given reputation profile reports being baptised.
 */
package trep.got.kingdom;

public class BaptismPrerequisite implements ReputationPrerequisite {

   @Override
    public boolean meetsPrerequisite(ReputationProfile profile) {
        return profile.isBaptised();
    }
}
