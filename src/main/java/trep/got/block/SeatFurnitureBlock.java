/*
 * A block that faces one of four horizontal ways, comes in two kinds (chair and throne) and also
 * carries a wood value in its state. On the server, using it looks for a SeatEntity tied to this
 * block position, reuses nothing but an occupied one, and otherwise spawns a fresh seat and mounts
 * the player. Replacing the block with a different block discards that entity, so the seat does
 * not outlive the block. Outline and collision read the same shape tables, built once per kind
 * from a north-facing model and indexed by the facing's method_10161 value.
 */
package trep.got.block;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1750;
import net.minecraft.class_1799;
import net.minecraft.class_1922;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_2383;
import net.minecraft.class_2415;
import net.minecraft.class_243;
import net.minecraft.class_2470;
import net.minecraft.class_259;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2741;
import net.minecraft.class_2754;
import net.minecraft.class_3542;
import net.minecraft.class_3726;
import net.minecraft.class_3965;
import net.minecraft.class_4538;
import net.minecraft.class_4970;
import net.minecraft.class_9275;
import net.minecraft.class_9334;

import org.jetbrains.annotations.Nullable;

import trep.got.entity.SeatEntity;

public final class SeatFurnitureBlock extends class_2383 {
    /**
     * The "kind" field goes into the codec next to the settings, so a decoded block keeps whether
     * it is a chair or a throne.
     */
    public static final MapCodec<SeatFurnitureBlock> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            method_54096(),
            Kind.CODEC.fieldOf("kind").forGetter(block -> block.kind))
            .apply(instance, SeatFurnitureBlock::new));
    public static final class_2754<ChairWoodType> WOOD = class_2754.method_11850("wood", ChairWoodType.class);

    /**
     * Both tables are built once in static init and shared by every instance of that kind.
     */
    private static final class_265[] CHAIR_SHAPES = createRotatedShapes(Kind.CHAIR);
    private static final class_265[] THRONE_SHAPES = createRotatedShapes(Kind.THRONE);

    private final Kind kind;

    public SeatFurnitureBlock(class_4970.class_2251 settings, Kind kind) {
        super(settings);
        this.kind = kind;
        // The default state faces field_11043 with DARK_OAK wood; method_9515 must register both
        // properties or these method_11657 calls would have no property to set.
        method_9590(field_10647.method_11664()
                .method_11657(field_11177, class_2350.field_11043)
                .method_11657(WOOD, ChairWoodType.DARK_OAK));
    }

    @Override
    protected MapCodec<? extends class_2383> method_53969() {
        return CODEC;
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(class_2741.field_12481, WOOD);
    }

    @Override
    @Nullable
    public class_2680 method_9605(class_1750 ctx) {
        // The seat takes the opposite of the direction method_8042 reports for the placement
        // context.
        return method_9564().method_11657(field_11177, ctx.method_8042().method_10153());
    }

    @Override
    protected class_2680 method_9598(class_2680 state, class_2470 rotation) {
        return state.method_11657(field_11177, rotation.method_10503(state.method_11654(field_11177)));
    }

    @Override
    protected class_2680 method_9569(class_2680 state, class_2415 mirror) {
        // Mirroring is turned into a rotation of the state by whatever rotation the mirror gives
        // for the current facing.
        return state.method_26186(mirror.method_10345(state.method_11654(field_11177)));
    }

    @Override
    protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        return shapeFor(state);
    }

    @Override
    protected class_265 method_9549(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        return shapeFor(state);
    }

    @Override
    protected class_1269 method_55766(class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_3965 hit) {
        // Order matters: the sneak check, then the client check, so only a server call with
        // method_5715 false can reach the entity code below.
        if (player.method_5715()) {
            return class_1269.field_5811;
        }

        if (world.field_9236) {
            return class_1269.field_5812;
        }

        SeatEntity existing = findSeat(world, pos);
        // A seat with method_5782 true is left alone and the use is consumed, so a second player
        // never gets a second seat on the same block.
        if (existing != null && existing.method_5782()) {
            return class_1269.field_21466;
        }
        if (existing != null) {
            // An empty leftover seat is discarded before a new one is spawned, which keeps at most
            // one seat per position from this path.
            existing.method_31472();
        }

        SeatEntity seat = new SeatEntity(world, pos, seatPosition(pos, state.method_11654(field_11177)), state.method_11654(field_11177));
        world.method_8649(seat);
        // If mounting fails, the just-spawned seat is discarded at once, so no empty seat is left
        // standing.
        if (!player.method_5873(seat, true)) {
            seat.method_31472();
        }
        return class_1269.field_21466;
    }

    @Override
    protected void method_9536(class_2680 state, class_1937 world, class_2338 pos, class_2680 newState, boolean moved) {
        // Only a change to a different block clears the seat; a state change within this block
        // (for example a new facing) leaves it in place.
        if (!state.method_27852(newState.method_26204())) {
            SeatEntity seat = findSeat(world, pos);
            if (seat != null) {
                seat.method_31472();
            }
        }
        super.method_9536(state, world, pos, newState, moved);
    }

    @Override
    public class_1799 method_9574(class_4538 world, class_2338 pos, class_2680 state) {
        class_1799 stack = new class_1799(this);
        // The picked stack stores the WOOD value of this state, so picking a block gives an item
        // that carries the same wood.
        stack.method_57379(class_9334.field_49623, class_9275.field_49284.method_57420(WOOD, state.method_11654(WOOD)));
        return stack;
    }

    private class_265 shapeFor(class_2680 state) {
        // Any kind other than THRONE falls back to the chair shapes.
        class_265[] shapes = kind == Kind.THRONE ? THRONE_SHAPES : CHAIR_SHAPES;
        return shapes[state.method_11654(field_11177).method_10161()];
    }

    @Nullable
    private static SeatEntity findSeat(class_1937 world, class_2338 pos) {
        // Searches a 1.5-wide box around the block's centre, then filters on getSeatBlockPos so
        // seats of nearby blocks are ignored; if several match, the first one returned wins, and
        // none gives null.
        class_238 box = class_238.method_30048(class_243.method_24953(pos), 1.5, 1.5, 1.5);
        List<SeatEntity> seats = world.method_8390(SeatEntity.class, box, seat -> pos.equals(seat.getSeatBlockPos()));
        return seats.isEmpty() ? null : seats.getFirst();
    }

    private static class_243 seatPosition(class_2338 pos, class_2350 facing) {
        class_243 center = class_243.method_24953(pos);
        // The seat point is pushed 0.06 along the facing and set 0.64 above the block's base.
        // Example: block (10, 64, 20) with centre x/z 10.5/20.5 and a facing whose method_10148 is
        // 0 and method_10165 is -1 gives (10.5, 64.64, 20.44).
        class_243 offset = new class_243(facing.method_10148(), 0.0, facing.method_10165()).method_1021(0.06);
        return new class_243(center.field_1352 + offset.field_1352, pos.method_10264() + 0.64, center.field_1350 + offset.field_1350);
    }

    public static float yawFor(class_2350 facing) {
        // The four horizontal facings map to yaws 90 degrees apart; any other facing falls back to
        // 0.
        return switch (facing) {
            case field_11035 -> 0.0F;
            case field_11039 -> 90.0F;
            case field_11043 -> 180.0F;
            case field_11034 -> 270.0F;
            default -> 0.0F;
        };
    }

    private static class_265[] createRotatedShapes(Kind kind) {
        class_265 north = kind == Kind.THRONE ? createThroneShape() : createChairShape();
        class_265[] shapes = new class_265[4];
        // Each of the four horizontal directions stores its shape at its own method_10161 index,
        // the same index shapeFor reads, so the array has no gaps.
        for (class_2350 direction : class_2350.class_2353.field_11062) {
            shapes[direction.method_10161()] = rotateShape(north, direction);
        }
        return shapes;
    }

    private static class_265 createChairShape() {
        // Coordinates are in sixteenths of a block: four 2x8x2 legs at the corners, a seat slab
        // from 8 to 10, a back panel along z 14 to 16 reaching 25 (above the block), and two
        // armrests at x 0 to 3 and 13 to 16.
        return class_259.method_17786(
                class_2248.method_9541(1.0, 0.0, 0.0, 3.0, 8.0, 2.0),
                class_2248.method_9541(13.0, 0.0, 0.0, 15.0, 8.0, 2.0),
                class_2248.method_9541(1.0, 0.0, 14.0, 3.0, 8.0, 16.0),
                class_2248.method_9541(13.0, 0.0, 14.0, 15.0, 8.0, 16.0),
                class_2248.method_9541(0.0, 8.0, 0.0, 16.0, 10.0, 16.0),
                class_2248.method_9541(0.0, 10.0, 14.0, 16.0, 25.0, 16.0),
                class_2248.method_9541(0.0, 12.0, 0.0, 3.0, 15.0, 16.0),
                class_2248.method_9541(13.0, 12.0, 0.0, 16.0, 15.0, 16.0));
    }

    private static class_265 createThroneShape() {
        // Same layout as the chair plus a solid base between the legs, a back reaching 27, and two
        // thin inner rails under the armrests.
        return class_259.method_17786(
                class_2248.method_9541(1.0, 0.0, 0.0, 3.0, 8.0, 2.0),
                class_2248.method_9541(13.0, 0.0, 0.0, 15.0, 8.0, 2.0),
                class_2248.method_9541(1.0, 0.0, 14.0, 3.0, 8.0, 16.0),
                class_2248.method_9541(13.0, 0.0, 14.0, 15.0, 8.0, 16.0),
                class_2248.method_9541(3.0, 0.0, 2.0, 13.0, 10.0, 14.0),
                class_2248.method_9541(0.0, 8.0, 0.0, 16.0, 10.0, 16.0),
                class_2248.method_9541(0.0, 10.0, 14.0, 16.0, 27.0, 16.0),
                class_2248.method_9541(0.0, 12.0, 0.0, 3.0, 15.0, 16.0),
                class_2248.method_9541(13.0, 12.0, 0.0, 16.0, 15.0, 16.0),
                class_2248.method_9541(2.0, 9.0, 2.0, 3.0, 12.0, 14.0),
                class_2248.method_9541(13.0, 9.0, 2.0, 14.0, 12.0, 14.0));
    }

    private static class_265 rotateShape(class_265 shape, class_2350 direction) {
        // field_11043 is the facing the models are drawn for, so it is returned unchanged.
        if (direction == class_2350.field_11043) {
            return shape;
        }

        class_265 rotated = class_259.method_1073();
        for (class_238 box : shape.method_1090()) {
            rotated = class_259.method_1084(rotated, rotateBox(box, direction));
        }
        // Boxes are unioned one at a time, then simplified once at the end.
        return rotated.method_1097();
    }

    private static class_265 rotateBox(class_238 box, class_2350 direction) {
        // Box fields are in block units; multiplying by 16 puts them back into the sixteenths that
        // method_9541 takes.
        double minX = box.field_1323 * 16.0;
        double minY = box.field_1322 * 16.0;
        double minZ = box.field_1321 * 16.0;
        double maxX = box.field_1320 * 16.0;
        double maxY = box.field_1325 * 16.0;
        double maxZ = box.field_1324 * 16.0;

        return switch (direction) {
            // A half turn mirrors both x and z: the leg (1,0,0)-(3,8,2) becomes
            // (13,0,14)-(15,8,16). Min and max swap, so the new minimum comes from the old
            // maximum.
            case field_11035 -> class_2248.method_9541(16.0 - maxX, minY, 16.0 - maxZ, 16.0 - minX, maxY, 16.0 - minZ);
            // Quarter turn one way: new x is old z, new z is 16 minus old x, so the leg
            // (1,0,0)-(3,8,2) becomes (0,0,13)-(2,8,15).
            case field_11039 -> class_2248.method_9541(minZ, minY, 16.0 - maxX, maxZ, maxY, 16.0 - minX);
            // Quarter turn the other way: new x is 16 minus old z, new z is old x, so the same leg
            // becomes (14,0,1)-(16,8,3).
            case field_11034 -> class_2248.method_9541(16.0 - maxZ, minY, minX, 16.0 - minZ, maxY, maxX);
            default -> class_2248.method_9541(minX, minY, minZ, maxX, maxY, maxZ);
        };
    }

    public enum Kind implements class_3542 {
        CHAIR("chair"),
        THRONE("throne");

        /**
         * The codec reads and writes each kind through the string method_15434 returns, "chair" or
         * "throne".
         */
        public static final Codec<Kind> CODEC = class_3542.method_28140(Kind::values);

        private final String name;

        Kind(String name) {
            this.name = name;
        }

        @Override
        public String method_15434() {
            return name;
        }
    }
}
