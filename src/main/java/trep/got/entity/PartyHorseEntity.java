/*
 * A horse entity carrying an owner UUID and an integer unit id, both saved to and loaded from NBT
 * alongside the parent's data. It returns one fixed result for every player interaction and
 * refuses damage when GotTroops reports the damaging entity as allied with it. Which riders it
 * accepts depends on its unit id.
 */
package trep.got.entity;

import java.util.UUID;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1498;
import net.minecraft.class_1657;
import net.minecraft.class_1924;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_4048;
import net.minecraft.class_5132;
import net.minecraft.class_5134;

import trep.got.troop.GotTroops;

public final class PartyHorseEntity extends class_1498 {
	private static final String OWNER_UUID_KEY = "gotmod.party_horse_owner_uuid";
	private static final String UNIT_ID_KEY = "gotmod.party_horse_unit_id";
	private UUID ownerUuid;
	/**
	 * The default is -1, and any negative id lets only DynamicTroopEntity riders mount (see
	 * method_5818).
	 */
	private int unitId = -1;

	public PartyHorseEntity(class_1299<? extends PartyHorseEntity> entityType, class_1937 world) {
		super((class_1299<? extends class_1498>) entityType, world);
		this.method_6766(true);
		this.method_6749(100);
	}

	public static class_5132.class_5133 createAttributes() {
		return class_1498.method_26899().method_26868(class_5134.field_23719, 0.28d)
			.method_26868(class_5134.field_23716, 24.0d);
	}

	@Override
	public UUID method_6139() {
		return this.ownerUuid;
	}

	public void method_6732(UUID ownerUuid) {
		this.ownerUuid = ownerUuid;
	}

	public int getUnitId() {
		return this.unitId;
	}

	public void setUnitId(int unitId) {
		this.unitId = unitId;
	}

	@Override
	public class_1269 method_5992(class_1657 player, class_1268 hand) {
		// The same constant result is returned for every player and hand, with nothing else done.
		return class_1269.field_5814;
	}

	@Override
	public boolean method_5643(class_1282 source, float amount) {
		class_1297 attacker = source.method_5529();
		class_1297 sourceEntity = source.method_5526();
		// Both the direct and the source entity are checked, so refusing either one returns false
		// before the parent sees the damage.
		if (GotTroops.areAlliedPartyEntities(attacker, this) || GotTroops.areAlliedPartyEntities(sourceEntity, this)) {
			return false;
		}
		return super.method_5643(source, amount);
	}

	@Override
	protected boolean method_5818(class_1297 passenger) {
		if (passenger instanceof PartyTroopEntity troop) {
			// A PartyTroopEntity may ride only on a matching id, e.g. troop 3 on horse 3 passes,
			// troop 3 on horse -1 fails.
			return troop.getUnitId() == this.unitId;
		}
		return this.unitId < 0 && passenger instanceof DynamicTroopEntity;
	}

	@Override
	protected class_243 method_52533(class_1297 passenger, class_4048 dimensions, float scaleFactor) {
		class_243 pos = super.method_52533(passenger, dimensions, scaleFactor);
		// Lowers the parent's computed passenger position by 1.0 on the y axis.
		return pos.method_1031(0.0d, -1.0d, 0.0d);
	}

	@Override
	public void method_5652(class_2487 nbt) {
		super.method_5652(nbt);
		// The owner key is written only when an owner is set, while the unit id is always written.
		if (this.ownerUuid != null) {
			nbt.method_25927(OWNER_UUID_KEY, this.ownerUuid);
		}
		nbt.method_10569(UNIT_ID_KEY, this.unitId);
	}

	@Override
	public void method_5749(class_2487 nbt) {
		super.method_5749(nbt);
		if (nbt.method_25928(OWNER_UUID_KEY)) {
			this.ownerUuid = nbt.method_25926(OWNER_UUID_KEY);
		}
		// A missing key leaves the current value in place, -1 for a freshly built horse.
		if (nbt.method_10545(UNIT_ID_KEY)) {
			this.unitId = nbt.method_10550(UNIT_ID_KEY);
		}
	}

	public Object method_47827() {
		return super.method_27077();
	}

	public class_1924 method_48926() {
		return super.method_37908();
	}
}
