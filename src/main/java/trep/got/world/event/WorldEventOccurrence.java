/*
 * Immutable record of one fired world event, with a flat string map of extra details, that
 * converts to and from a compound tag. toNbt stores the details as a list of key/value compounds
 * in map iteration order. fromNbt rebuilds them into an unmodifiable map in that same order.
 */
package trep.got.world.event;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_2487;
import net.minecraft.class_2499;

public record WorldEventOccurrence(
    UUID playerUuid,
    String triggerId,
    String summary,
    long worldTick,
    Map<String, String> details
) {
  /**
   * The details map must be non-null, since its entrySet is iterated directly.
   */
  public class_2487 toNbt() {
    class_2487 nbt = new class_2487();
    nbt.method_25927("player_uuid", playerUuid);
    nbt.method_10582("trigger_id", triggerId);
    nbt.method_10582("summary", summary);
    nbt.method_10544("world_tick", worldTick);
    class_2499 detailList = new class_2499();
    for (Map.Entry<String, String> entry : details.entrySet()) {
      class_2487 detail = new class_2487();
      detail.method_10582("key", entry.getKey());
      detail.method_10582("value", entry.getValue());
      detailList.add(detail);
    }
    nbt.method_10566("details", detailList);
    return nbt;
  }

  /**
   * Detail entries with a blank key are skipped, and a repeated key keeps its last value.
   */
  public static WorldEventOccurrence fromNbt(class_2487 nbt) {
    Map<String, String> details = new LinkedHashMap<>();
    class_2499 detailList = nbt.method_10554("details", 10);
    for (int i = 0; i < detailList.size(); i++) {
      class_2487 detail = detailList.method_10602(i);
      String key = detail.method_10558("key");
      if (!key.isBlank()) {
        details.put(key, detail.method_10558("value"));
      }
    }
    return new WorldEventOccurrence(
        nbt.method_25926("player_uuid"),
        nbt.method_10558("trigger_id"),
        nbt.method_10558("summary"),
        nbt.method_10537("world_tick"),
        Collections.unmodifiableMap(details)
    );
  }
}
