/*
 * Request holding one castle id string, which CODEC writes and reads as a single string with no
 * other data on the wire.
 */
package trep.got.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record RequestCastleScreenPayload(String castleId) implements class_8710 {
	public static final class_9154<RequestCastleScreenPayload> ID = new class_9154<>(class_2960.method_60655("agob", "request_castle_screen"));
	public static final class_9139<class_9129, RequestCastleScreenPayload> CODEC = class_8710.method_56484((payload, buf) -> buf.method_10814(payload.castleId),
			buf -> new RequestCastleScreenPayload(buf.method_19772()));

	@Override
	public class_9154<? extends class_8710> method_56479() {
		return ID;
	}
}
