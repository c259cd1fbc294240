/*
 * Holds one in-progress smithing job: the recipe, the player allowed to hammer it, the result, the
 * stacks set aside for it, and tallies of graded hits. A needle swings across 0 to 110 on a cycle
 * whose length comes from the speed and whose phase comes from the start tick. recordHit grades
 * the needle at a given tick and counts the band. After three hits isComplete is true and
 * qualityScore sums the tallies, while toNbt and fromNbt carry the whole state.
 */
package trep.got.blacksmith;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2960;
import net.minecraft.class_7225;

public final class BlacksmithCraftSession {
    private final class_2960 recipeId;
    private final UUID smithUuid;
    private final class_1799 result;
    private final List<class_1799> reservedStacks;
    private final float speed;
    private final long startedTick;

    /**
     * Tallies start at zero and change only through recordHit or fromNbt.
     */
    private int completedHits;
    private int badHits;
    private int okayHits;
    private int perfectHits;
    private int perfectCenterHits;

    public BlacksmithCraftSession(
            class_2960 recipeId,
            UUID smithUuid,
            class_1799 result,
            List<class_1799> reservedStacks,
            float speed,
            long startedTick
    ) {
        this.recipeId = recipeId;
        this.smithUuid = smithUuid;
        // Stacks are copied with method_7972 here and again in result() and reservedStacks(), and
        // toList() makes the stored list unmodifiable, so outside code cannot alter the session's
        // items.
        this.result = result.method_7972();
        this.reservedStacks = reservedStacks.stream()
                .map(class_1799::method_7972)
                .toList();
        this.speed = speed;
        this.startedTick = startedTick;
    }

    public class_2960 recipeId() {
        return this.recipeId;
    }

    public UUID smithUuid() {
        return this.smithUuid;
    }

    public class_1799 result() {
        return this.result.method_7972();
    }

    public List<class_1799> reservedStacks() {
        return this.reservedStacks.stream()
                .map(class_1799::method_7972)
                .toList();
    }

    public float speed() {
        return this.speed;
    }

    public long startedTick() {
        return this.startedTick;
    }

    public int completedHits() {
        return this.completedHits;
    }

    public int badHits() {
        return this.badHits;
    }

    public int okayHits() {
        return this.okayHits;
    }

    public int perfectHits() {
        return this.perfectHits;
    }

    public int perfectCenterHits() {
        return this.perfectCenterHits;
    }

    public boolean isComplete() {
        // Any three hits finish the job, whatever their bands.
        return this.completedHits >= 3;
    }

    /**
     * Positions of 21 or below, or 90 or above, are BAD; 54 to 56 are PERFECT_CENTER; 51 to 60 are
     * PERFECT; the rest are OKAY. The center band is tested first because the PERFECT range
     * contains it.
     */
    public HitBand evaluateHit(long worldTick) {
        int position = indicatorPosition(worldTick);
        if (position <= 21 || position >= 90) {
            return HitBand.BAD;
        }

        if (position >= 54 && position <= 56) {
            return HitBand.PERFECT_CENTER;
        }

        if (position >= 51 && position <= 60) {
            return HitBand.PERFECT;
        }

        return HitBand.OKAY;
    }

    public HitBand recordHit(long worldTick) {
        HitBand band = evaluateHit(worldTick);
        this.completedHits++;
        switch (band) {
            case BAD -> this.badHits++;
            case OKAY -> this.okayHits++;
            case PERFECT -> this.perfectHits++;
            case PERFECT_CENTER -> this.perfectCenterHits++;
        }
        return band;
    }

    public int qualityScore() {
        // BAD adds 0, OKAY 1, PERFECT 2 and PERFECT_CENTER 3, so three hits score 0 to 9; one
        // PERFECT, one PERFECT_CENTER and one BAD score 5.
        return this.okayHits + (this.perfectHits * 2) + (this.perfectCenterHits * 3);
    }

    public int indicatorPosition(long worldTick) {
        return Math.round(indicatorProgress(worldTick, 0.0F) * 110.0F);
    }

    /**
     * tickDelta lets a renderer place the needle between whole ticks; the single-argument form
     * uses 0.
     */
    public int indicatorPosition(long worldTick, float tickDelta) {
        return Math.round(indicatorProgress(worldTick, tickDelta) * 110.0F);
    }

    // Triangle wave: rises from 0 to 1 over the first half of a cycle and falls back over the second
    public float indicatorProgress(long worldTick, float tickDelta) {
        int period = cycleTicks(this.speed);
        if (period <= 1) {
            return 0.5F;
        }

        // floorMod keeps the elapsed ticks in 0 to period-1 even if worldTick is before
        // startedTick. At speed 0.6 the period is 20: 5 ticks in gives progress 0.25, wave 0.5,
        // position 55 and PERFECT_CENTER, while 10 ticks in gives wave 1.0, position 110 and BAD.
        double elapsedTicks = (double) (Math.floorMod(worldTick - this.startedTick, period)) + tickDelta;
        double loopProgress = elapsedTicks / (double) period;
        double triangular = loopProgress <= 0.5 ? loopProgress * 2.0 : (1.0 - loopProgress) * 2.0;
        return (float) Math.max(0.0, Math.min(1.0, triangular));
    }

    public class_2487 toNbt(class_7225.class_7874 registries) {
        class_2487 nbt = new class_2487();
        nbt.method_10582("recipe_id", this.recipeId.toString());
        nbt.method_25927("smith_uuid", this.smithUuid);
        nbt.method_10566("result", this.result.method_57358(registries));
        nbt.method_10548("speed", this.speed);
        nbt.method_10544("started_tick", this.startedTick);
        nbt.method_10569("completed_hits", this.completedHits);
        nbt.method_10569("bad_hits", this.badHits);
        nbt.method_10569("okay_hits", this.okayHits);
        nbt.method_10569("perfect_hits", this.perfectHits);
        nbt.method_10569("perfect_center_hits", this.perfectCenterHits);

        class_2499 stacks = new class_2499();
        for (class_1799 stack : this.reservedStacks) {
            stacks.add(stack.method_57358(registries));
        }
        nbt.method_10566("reserved_stacks", stacks);
        return nbt;
    }

    public static BlacksmithCraftSession fromNbt(class_2487 nbt, class_7225.class_7874 registries) {
        class_2960 recipeId = class_2960.method_12829(nbt.method_10558("recipe_id"));
        // Without a parsable recipe id or a smith UUID, no session is rebuilt and null is
        // returned.
        if (recipeId == null || !nbt.method_25928("smith_uuid")) {
            return null;
        }

        class_1799 result = class_1799.method_57359(registries, nbt.method_10562("result"));
        class_2499 stacksNbt = nbt.method_10554("reserved_stacks", 10);
        List<class_1799> reservedStacks = new ArrayList<>(stacksNbt.size());
        for (int index = 0; index < stacksNbt.size(); index++) {
            reservedStacks.add(class_1799.method_57359(registries, stacksNbt.method_10602(index)));
        }

        // A missing speed falls back to 0.6, a 20-tick cycle. The hit tallies are set after
        // construction because the constructor takes none.
        BlacksmithCraftSession session = new BlacksmithCraftSession(
                recipeId,
                nbt.method_25926("smith_uuid"),
                result,
                List.copyOf(reservedStacks),
                nbt.method_10545("speed") ? nbt.method_10583("speed") : 0.6F,
                nbt.method_10537("started_tick")
        );
        session.completedHits = nbt.method_10550("completed_hits");
        session.badHits = nbt.method_10550("bad_hits");
        session.okayHits = nbt.method_10550("okay_hits");
        session.perfectHits = nbt.method_10550("perfect_hits");
        session.perfectCenterHits = nbt.method_10550("perfect_center_hits");
        return session;
    }

    public static int cycleTicks(float speed) {
        // Speed is clamped to 0.1 to 1.0 and mapped linearly onto 40 down to 4 ticks, so 0.1 gives
        // 40, 0.6 gives 20 and 1.0 gives 4. A NaN speed rounds to 0, and the outer max lifts that
        // to 4.
        float clamped = Math.max(0.1F, Math.min(1.0F, speed));
        float normalized = (clamped - 0.1F) / 0.9F;
        return Math.max(4, Math.round(40.0F - normalized * 36.0F));
    }

    public enum HitBand {
        BAD,
        OKAY,
        PERFECT,
        PERFECT_CENTER
    }
}
