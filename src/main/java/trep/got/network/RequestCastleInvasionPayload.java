/*
 * Request carrying a castle id and a mode id as two strings. The writer sends castleId first, and
 * the reader's left-to-right argument evaluation puts the first string read into castleId, so the
 * two orders stay matched.
 */
package trep.got.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record RequestCastleInvasionPayload(String castleId, String modeId) implements class_8710 {
	public static final class_9154<RequestCastleInvasionPayload> ID = new class_9154<>(class_2960.method_60655("agob", "request_castle_invasion"));
	public static final class_9139<class_9129, RequestCastleInvasionPayload> CODEC = class_8710.method_56484((payload, buf) -> {
		buf.method_10814(payload.castleId);
		buf.method_10814(payload.modeId);
	}, buf -> new RequestCastleInvasionPayload(buf.method_19772(), buf.method_19772()));

	@Override
	public class_9154<? extends class_8710> method_56479() {
		return ID;
	}
}
