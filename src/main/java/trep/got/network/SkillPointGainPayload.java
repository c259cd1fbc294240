package trep.got.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Carries a player name, a skill id, the points just gained and the new total as the custom
 * payload agob:skill_point_gain. write and read handle the two strings first and then the two
 * ints, in that order.
 */
public record SkillPointGainPayload(String playerName, String skillId, int gainedPoints, int totalPoints) implements class_8710 {
    public static final class_8710.class_9154<SkillPointGainPayload> ID = new class_8710.class_9154(class_2960.method_60655("agob", "skill_point_gain"));

    public static final class_9139<class_9129, SkillPointGainPayload> CODEC = class_8710.method_56484(
            SkillPointGainPayload::write,
            SkillPointGainPayload::read
    );

    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    private static SkillPointGainPayload read(class_9129 buf) {
        // Arguments are evaluated left to right, so playerName, skillId, gainedPoints and
        // totalPoints are read in exactly the order write emits them.
        return new SkillPointGainPayload(buf.method_19772(), buf.method_19772(), buf.method_10816(), buf.method_10816());
    }

    private static void write(SkillPointGainPayload value, class_9129 buf) {
        buf.method_10814(value.playerName);
        buf.method_10814(value.skillId);
        buf.method_10804(value.gainedPoints);
        buf.method_10804(value.totalPoints);
    }
}
