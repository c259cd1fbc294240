package trep.got.item;

import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;

import trep.got.registry.GotClientAccess;

/**
 * Using it opens the journal screen on the client through GotClientAccess; the stack is kept.
 */
public final class JournalItem extends class_1792 {
	public JournalItem(class_1792.class_1793 settings) {
		super(settings);
	}

	@Override
	public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
		class_1799 stack = user.method_5998(hand);
		// Only the client opens the screen; the server side just returns the stack.
		if (world.field_9236) {
			GotClientAccess.openJournal();
		}
		// The same stack is handed back on both sides, so using the item never consumes it.
		return class_1271.method_29237(stack, world.field_9236);
	}
}
