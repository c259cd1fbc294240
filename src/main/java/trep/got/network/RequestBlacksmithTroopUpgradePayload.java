/*
 * Request carrying a target entity id plus troop and upgrade-target id strings. CODEC writes the
 * int and then both strings. Swapping the reader's two string reads would silently exchange
 * troopId and upgradeTargetId.
 */
package trep.got.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record RequestBlacksmithTroopUpgradePayload(int targetEntityId, String troopId, String upgradeTargetId) implements class_8710 {
	public static final class_8710.class_9154<RequestBlacksmithTroopUpgradePayload> ID = new class_8710.class_9154<>(class_2960.method_60655("agob", "request_blacksmith_troop_upgrade"));
	public static final class_9139<class_9129, RequestBlacksmithTroopUpgradePayload> CODEC = class_8710.method_56484((payload, buf) -> {
		buf.method_10804(payload.targetEntityId);
		buf.method_10814(payload.troopId);
		buf.method_10814(payload.upgradeTargetId);
	}, buf -> new RequestBlacksmithTroopUpgradePayload(buf.method_10816(), buf.method_19772(), buf.method_19772()));

	@Override
	public class_8710.class_9154<? extends class_8710> method_56479() {
		return ID;
	}
}
