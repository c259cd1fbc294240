/*
 * Gives access to a ReputationProfile held by the implementing object.
 */
package trep.got.kingdom;

public interface PlayerReputationHolder {
    ReputationProfile got$getReputationProfile();
}
