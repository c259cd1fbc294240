/*
 * Request with no fields. CODEC writes no bytes and the reader returns a new empty instance, so
 * the payload's ID alone tells the receiver what was asked.
 */
package trep.got.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record RequestCancelVoyagePayload() implements class_8710 {
	public static final class_8710.class_9154<RequestCancelVoyagePayload> ID = new class_8710.class_9154(class_2960.method_60655("agob", "request_cancel_voyage"));
	public static final class_9139<class_9129, RequestCancelVoyagePayload> CODEC = class_8710.method_56484((payload, buf) -> {
	}, buf -> new RequestCancelVoyagePayload());

	@Override
	public class_8710.class_9154<? extends class_8710> method_56479() {
		return ID;
	}
}
