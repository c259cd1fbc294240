/*
 * Holds one attribute's points, level, experience, and a bonus that shifts the point cap, and
 * clamps every value on each write. The bonus stays within -100..100, so the cap is 100 plus the
 * bonus, anywhere from 0 to 200. Points stay between 0 and that cap, and level and experience are
 * never negative.
 */
package trep.got.skill;

import net.minecraft.class_2487;
import net.minecraft.class_3532;

public final class SkillAttributeState {
	private int points;
	private int level;
	private int experience;
	private int maxPointsBonus;

	public SkillAttributeState() {
		this(0, 0, 0, 0);
	}

	public SkillAttributeState(int points, int level, int experience) {
		this(points, level, experience, 0);
	}

	public SkillAttributeState(int points, int level, int experience, int maxPointsBonus) {
		// The bonus must be set before points, because clampPoints reads the cap. Given points 150
		// and bonus 50, this order keeps 150; the reverse order would clamp it to 100.
		this.maxPointsBonus = clampMaxPointsBonus(maxPointsBonus);
		this.points = clampPoints(points);
		this.level = Math.max(0, level);
		this.experience = Math.max(0, experience);
	}

	public int getPoints() {
		return this.points;
	}

	public void setPoints(int points) {
		this.points = clampPoints(points);
	}

	public int getMaxPoints() {
		return 100 + this.maxPointsBonus;
	}

	public int getMaxPointsBonus() {
		return this.maxPointsBonus;
	}

	public void setMaxPointsBonus(int maxPointsBonus) {
		this.maxPointsBonus = clampMaxPointsBonus(maxPointsBonus);
		// Points are re-clamped against the new cap. With points 120 and bonus 20, setting the
		// bonus to 0 leaves 100 points, and raising it again does not restore the lost 20.
		this.points = clampPoints(this.points);
	}

	public void addMaxPointsBonus(int maxPointsBonus) {
		this.setMaxPointsBonus(this.maxPointsBonus + maxPointsBonus);
	}

	public int getLevel() {
		return this.level;
	}

	public void setLevel(int level) {
		this.level = Math.max(0, level);
	}

	public int getExperience() {
		return this.experience;
	}

	public void setExperience(int experience) {
		this.experience = Math.max(0, experience);
	}

	public SkillAttributeState copy() {
		return new SkillAttributeState(this.points, this.level, this.experience, this.maxPointsBonus);
	}

	public class_2487 toNbt() {
		class_2487 nbt = new class_2487();
		nbt.method_10569("points", this.points);
		nbt.method_10569("level", this.level);
		nbt.method_10569("experience", this.experience);
		nbt.method_10569("max_points_bonus", this.maxPointsBonus);
		return nbt;
	}

	/**
	 * Missing keys read as 0, and the constructor then clamps every value.
	 */
	public static SkillAttributeState fromNbt(class_2487 nbt) {
		return new SkillAttributeState(
			nbt.method_10545("points") ? nbt.method_10550("points") : 0,
			nbt.method_10545("level") ? nbt.method_10550("level") : 0,
			nbt.method_10545("experience") ? nbt.method_10550("experience") : 0,
			nbt.method_10545("max_points_bonus") ? nbt.method_10550("max_points_bonus") : 0
		);
	}

	private int clampPoints(int points) {
		return class_3532.method_15340(points, 0, this.getMaxPoints());
	}

	private static int clampMaxPointsBonus(int maxPointsBonus) {
		// A bonus of -100 makes the cap 0, which forces points to 0.
		return class_3532.method_15340(maxPointsBonus, -100, 100);
	}
}
