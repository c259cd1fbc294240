/*
 * Request carrying a single castle id string. CODEC writes it, and the reader rebuilds the record
 * from that one string. The ID tells the receiver which kind of request arrived.
 */
package trep.got.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record RequestCastleFastTravelPayload(String castleId) implements class_8710 {
	public static final class_9154<RequestCastleFastTravelPayload> ID = new class_9154<>(class_2960.method_60655("agob", "request_castle_fast_travel"));
	public static final class_9139<class_9129, RequestCastleFastTravelPayload> CODEC = class_8710.method_56484((payload, buf) -> {
		buf.method_10814(payload.castleId);
	}, buf -> new RequestCastleFastTravelPayload(buf.method_19772()));

	@Override
	public class_9154<? extends class_8710> method_56479() {
		return ID;
	}
}
