/*
 * Gives access to a player's skill profile through a single accessor.
 */
package trep.got.skill;

public interface PlayerSkillHolder {
	PlayerSkillProfile got$getSkillProfile();
}
