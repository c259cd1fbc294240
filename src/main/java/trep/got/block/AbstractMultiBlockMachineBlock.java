/*
 * Places, lays out and tears down blocks that fill width by depth by height cells, where each cell
 * is this block and carries part indices giving its offset from the origin cell. Placement checks
 * every cell, the placed callback fills them on the server, and breaking any cell resolves the
 * origin through getOriginPos and removes every cell still holding this block. The facing sets the
 * layout: partX runs along method_10170 of facing, partZ runs opposite to facing, and partY runs
 * upward. Only the origin cell gets a block entity, and subclasses supply it and the per-part
 * shapes.
 */
package trep.got.block;

import net.minecraft.class_10;
import net.minecraft.class_1264;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1750;
import net.minecraft.class_1799;
import net.minecraft.class_1922;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2343;
import net.minecraft.class_2350;
import net.minecraft.class_2415;
import net.minecraft.class_2470;
import net.minecraft.class_2586;
import net.minecraft.class_259;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2741;
import net.minecraft.class_2753;
import net.minecraft.class_2758;
import net.minecraft.class_3218;
import net.minecraft.class_3726;
import net.minecraft.class_4970;

import org.jetbrains.annotations.Nullable;

public abstract class AbstractMultiBlockMachineBlock extends class_2248 implements class_2343 {
	public static final class_2753 FACING = class_2741.field_12481;
	/**
	 * Each part property is created with bounds 0 and 1, so with these defaults each dimension can
	 * encode at most two cells. Subclasses can supply other properties through the get...Property
	 * hooks.
	 */
	public static final class_2758 PART_X = class_2758.method_11867("part_x", 0, 1);
	public static final class_2758 PART_Z = class_2758.method_11867("part_z", 0, 1);
	public static final class_2758 PART_Y = class_2758.method_11867("part_y", 0, 1);

	private final int width;
	private final int depth;
	private final int height;

	protected AbstractMultiBlockMachineBlock(class_4970.class_2251 settings, int width, int depth, int height) {
		super(settings);
		this.width = width;
		this.depth = depth;
		this.height = height;
		// The default state is the origin cell (all part indices 0) facing field_11043.
		this.method_9590(
			this.method_9595().method_11664()
				.method_11657(FACING, class_2350.field_11043)
				.method_11657(getPartXProperty(), 0)
				.method_11657(getPartZProperty(), 0)
				.method_11657(getPartYProperty(), 0)
		);
	}

	@Override
	protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
		// Registers whatever the hooks return; an override must return the same property here, in
		// the default state and in every lookup.
		builder.method_11667(FACING, getPartXProperty(), getPartZProperty(), getPartYProperty());
	}

	@Nullable
	@Override
	public class_2680 method_9605(class_1750 ctx) {
		// The structure faces opposite to method_8042, and every cell must pass both checks. A
		// single failing cell returns null, which cancels the placement.
		class_2350 facing = ctx.method_8042().method_10153();
		class_2338 origin = ctx.method_8037();
		class_1937 world = ctx.method_8045();

		for (int partY = 0; partY < this.height; partY++) {
			for (int partZ = 0; partZ < this.depth; partZ++) {
				for (int partX = 0; partX < this.width; partX++) {
					class_2338 partPos = offset(origin, facing, partX, partZ, partY);

					if (world.method_31606(partPos) || !world.method_8320(partPos).method_26166(ctx)) {
						return null;
					}
				}
			}
		}

		// The returned state is the origin cell, because the default state has all part indices at
		// 0.
		return this.method_9564().method_11657(FACING, facing);
	}

	@Override
	public void method_9567(class_1937 world, class_2338 pos, class_2680 state, @Nullable class_1309 placer, class_1799 itemStack) {
		super.method_9567(world, pos, state, placer, itemStack);

		if (world.field_9236) {
			return;
		}

		class_2350 facing = state.method_11654(FACING);

		for (int partY = 0; partY < this.height; partY++) {
			for (int partZ = 0; partZ < this.depth; partZ++) {
				for (int partX = 0; partX < this.width; partX++) {
					class_2338 partPos = offset(pos, facing, partX, partZ, partY);
					class_2680 partState = state
						.method_11657(getPartXProperty(), partX)
						.method_11657(getPartZProperty(), partZ)
						.method_11657(getPartYProperty(), partY);

					world.method_8652(partPos, partState, 3);
				}
			}
		}
	}

	@Override
	protected class_2680 method_9598(class_2680 state, class_2470 rotation) {
		// Rotation and mirroring change only FACING and leave the part indices unchanged.
		return state.method_11657(FACING, rotation.method_10503(state.method_11654(FACING)));
	}

	@Override
	protected class_2680 method_9569(class_2680 state, class_2415 mirror) {
		return state.method_26186(mirror.method_10345(state.method_11654(FACING)));
	}

	@Override
	protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
		// Both shape queries defer to getPartShape, passing false here and true in method_9549.
		return this.getPartShape(state, false);
	}

	@Override
	protected class_265 method_9549(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
		return this.getPartShape(state, true);
	}

	@Override
	public class_2680 method_9576(class_1937 world, class_2338 pos, class_2680 state, class_1657 player) {
		if (!world.field_9236) {
			this.breakStructure(world, pos, state, !player.method_7337());
		}

		return super.method_9576(world, pos, state, player);
	}

	@Nullable
	@Override
	public class_2586 method_10123(class_2338 pos, class_2680 state) {
		// Cells other than the origin get no block entity.
		return this.isOrigin(state) ? this.createOriginBlockEntity(pos, state) : null;
	}

	@Nullable
	protected abstract class_2586 createOriginBlockEntity(class_2338 pos, class_2680 state);

	protected abstract class_265 getPartShape(class_2680 state, boolean collision);

	/**
	 * If the resolved origin is no longer this block, the structure was already removed, so
	 * returning early avoids a second drop. A single item is dropped at the origin coordinates,
	 * and cells holding another block are left in place.
	 */
	protected void breakStructure(class_1937 world, class_2338 pos, class_2680 state, boolean dropItem) {
		class_2338 origin = this.getOriginPos(pos, state);
		class_2680 originState = world.method_8320(origin);

		if (!originState.method_27852(this)) {
			return;
		}

		if (dropItem && world instanceof class_3218 serverWorld) {
			class_1264.method_5449(serverWorld, origin.method_10263(), origin.method_10264(), origin.method_10260(), new class_1799(this.method_8389()));
		}

		class_2350 facing = originState.method_11654(FACING);

		for (int partY = 0; partY < this.height; partY++) {
			for (int partZ = 0; partZ < this.depth; partZ++) {
				for (int partX = 0; partX < this.width; partX++) {
					class_2338 partPos = offset(origin, facing, partX, partZ, partY);
					class_2680 partState = world.method_8320(partPos);

					if (partState.method_27852(this)) {
						world.method_8650(partPos, false);
					}
				}
			}
		}
	}

	protected boolean isOrigin(class_2680 state) {
		return state.method_11654(this.getPartXProperty()) == 0
			&& state.method_11654(this.getPartZProperty()) == 0
			&& state.method_11654(this.getPartYProperty()) == 0;
	}

	/**
	 * Negates the part indices to walk back to the origin: a cell with part_x 1, part_z 0 and
	 * part_y 1 moves one step against method_10170 of facing and one step down.
	 */
	protected class_2338 getOriginPos(class_2338 pos, class_2680 state) {
		return offset(
			pos,
			state.method_11654(FACING),
			-state.method_11654(this.getPartXProperty()),
			-state.method_11654(this.getPartZProperty()),
			-state.method_11654(this.getPartYProperty())
		);
	}

	/**
	 * A public wrapper so code outside this package can find a structure's origin.
	 */
	public class_2338 getOriginForScreen(class_2338 pos, class_2680 state) {
		return this.getOriginPos(pos, state);
	}

	protected class_2338 offset(class_2338 origin, class_2350 facing, int partX, int partZ, int partY) {
		class_2350 right = facing.method_10170();
		class_2350 back = facing.method_10153();
		return origin.method_10079(right, partX).method_10079(back, partZ).method_10086(partY);
	}

	/**
	 * Shapes are authored for field_11043. Each box is remapped inside the unit cell for the other
	 * facings and joined into one shape; for field_11035, a box spanning x from 0 to 0.25 becomes
	 * 0.75 to 1.
	 */
	protected class_265 rotateShape(class_265 shape, class_2350 facing) {
		if (facing == class_2350.field_11043) {
			return shape;
		}

		// Uses a one-element array so the lambda can replace the accumulated shape.
		class_265[] rotated = {class_259.method_1073()};

		shape.method_1089((minX, minY, minZ, maxX, maxY, maxZ) -> {
			class_265 part = switch (facing) {
				case field_11034 -> class_259.method_1081(1.0D - maxZ, minY, minX, 1.0D - minZ, maxY, maxX);
				case field_11035 -> class_259.method_1081(1.0D - maxX, minY, 1.0D - maxZ, 1.0D - minX, maxY, 1.0D - minZ);
				case field_11039 -> class_259.method_1081(minZ, minY, 1.0D - maxX, maxZ, maxY, 1.0D - minX);
				default -> class_259.method_1081(minX, minY, minZ, maxX, maxY, maxZ);
			};

			rotated[0] = class_259.method_1084(rotated[0], part);
		});

		return rotated[0].method_1097();
	}

	@Override
	protected boolean method_9516(class_2680 state, class_10 type) {
		return false;
	}

	protected class_2758 getPartXProperty() {
		return PART_X;
	}

	protected class_2758 getPartZProperty() {
		return PART_Z;
	}

	protected class_2758 getPartYProperty() {
		return PART_Y;
	}
}
