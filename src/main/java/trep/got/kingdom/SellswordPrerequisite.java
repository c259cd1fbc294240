/*
 * A reputation prerequisite that is met once the profile reports a completed sellsword contract.
 */
package trep.got.kingdom;

public class SellswordPrerequisite implements ReputationPrerequisite {
    @Override
    public boolean meetsPrerequisite(ReputationProfile profile) {
        return profile.hasSellswordContractCompleted();
    }
}
