/*
 * A single yes-or-no check of whether a reputation profile meets some condition.
 */
package trep.got.kingdom;

public interface ReputationPrerequisite {
	boolean meetsPrerequisite(ReputationProfile profile);
}
