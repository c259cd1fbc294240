/*
 * Integer ids for humanoid NPC animations and how long each plays. Talk and greeting last 15
 * ticks, bow lasts 20, and none or any unknown id lasts 0.
 */
package trep.got.entity;

public final class NpcHumanoidAnimation {
    public static final int NONE = 0;
    public static final int TALK = 1;
    public static final int TALK2 = 2;
    public static final int BOW = 3;
    public static final int GREETING = 4;

    private NpcHumanoidAnimation() {
    }

    public static int durationTicks(int animationId) {
        return switch (animationId) {
            case TALK, TALK2 -> 15;
            case BOW -> 20;
            case GREETING -> 15;
            default -> 0;
        };
    }
}
