/*
 * Starts the skill system and routes player events to it. initialize loads the level curve, then
 * the attribute help entries, then the experience sources. It also registers a Fabric copy hook so
 * a player's skill profile carries over when the server replaces the player entity. getLevelCurve
 * throws until initialize has run, and tick and onFoodConsumed forward straight to the experience
 * sources.
 */
package trep.got.registry;

import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.minecraft.class_1799;
import net.minecraft.class_3222;

import trep.got.GotMod;
import trep.got.skill.PlayerSkillHolder;
import trep.got.skill.PlayerSkillProfile;
import trep.got.skill.SkillDataLoader;
import trep.got.skill.SkillLevelCurve;
import trep.got.skill.source.GotSkillExperienceSources;

public final class GotSkills {
    private static SkillLevelCurve levelCurve;

    private GotSkills() {
    }

    public static void initialize() {
        // Stored in a static field that getLevelCurve guards, so any caller that reaches the curve
        // before this line gets an IllegalStateException.
        levelCurve = SkillDataLoader.loadLevelCurve();
        GotSkillAttributes.initialize();
        GotSkillExperienceSources.initialize();

        ServerPlayerEvents.COPY_FROM.register(GotSkills::copyPlayerSkills);
    }

    public static SkillLevelCurve getLevelCurve() {
        if (levelCurve == null) {
            throw new IllegalStateException("Skill system has not been initialized");
        }
        return levelCurve;
    }

    /**
     * The copy runs whether or not the old player was alive, because the alive flag is not
     * consulted.
     */
    private static void copyPlayerSkills(class_3222 oldPlayer, class_3222 newPlayer, boolean alive) {
        PlayerSkillProfile source = ((PlayerSkillHolder) oldPlayer).got$getSkillProfile();
        ((PlayerSkillHolder) newPlayer).got$getSkillProfile().copyFrom(source);
        GotMod.LOGGER.debug("Copied skill profile for {}", newPlayer.method_7334().getName());
    }

    // Delega ticks de habilidade para sistemas concretos.
    public static void tick(class_3222 player) {
        GotSkillExperienceSources.tick(player);
    }

    public static void onFoodConsumed(class_3222 player, class_1799 stack) {
        GotSkillExperienceSources.onFoodConsumed(player, stack);
    }
}
