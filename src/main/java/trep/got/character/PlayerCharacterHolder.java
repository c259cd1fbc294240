/*
 * Exposes the PlayerCharacterProfile an implementing object holds, through
 * got$getCharacterProfile.
 */
package trep.got.character;

public interface PlayerCharacterHolder {
	PlayerCharacterProfile got$getCharacterProfile();
}
