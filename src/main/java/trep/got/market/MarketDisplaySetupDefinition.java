/*
 * Describes one market display setup decoded from data: a column count and a non-empty list of
 * weighted trade entries, each pairing a sell item and a buy item with amount ranges. The codecs
 * check field ranges while decoding, and the compact constructors add the checks a codec cannot
 * express: a non-empty list, items other than the one the messages call air, and max not below
 * min. chooseEntries picks distinct entries by weight, and AmountRange.roll turns a range into one
 * number.
 */
package trep.got.market;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1792;
import net.minecraft.class_1802;
import net.minecraft.class_5819;
import net.minecraft.class_7923;

public record MarketDisplaySetupDefinition(int columnCount, List<Entry> entries) {
    /**
     * column_count may be left out and then defaults to 9; values outside 1 to 9 fail decoding,
     * while entries is required.
     */
    public static final Codec<MarketDisplaySetupDefinition> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.intRange(1, 9).optionalFieldOf("column_count", 9).forGetter(MarketDisplaySetupDefinition::columnCount),
            Entry.CODEC.listOf().fieldOf("entries").forGetter(MarketDisplaySetupDefinition::entries)
    ).apply(instance, MarketDisplaySetupDefinition::new));

    public MarketDisplaySetupDefinition {
        if (entries.isEmpty()) {
            throw new IllegalArgumentException("Market setup must define at least one entry");
        }

        // Held as an unmodifiable copy, so later changes to the caller's list do not reach the
        // record.
        entries = List.copyOf(entries);
    }

    public List<Entry> chooseEntries(class_5819 random) {
        // There is one roll per column, capped by the number of entries; columnCount 4 with 6
        // entries gives 4 rolls, and columnCount 9 with 3 entries gives 3.
        int rolls = Math.min(9, Math.min(this.columnCount, this.entries.size()));
        List<Entry> pool = new ArrayList<>(this.entries);
        List<Entry> chosen = new ArrayList<>(rolls);

        // Each pick is removed from pool and the total is recomputed, so no entry is chosen twice.
        // With weights 3, 1, 1 the total is 5; a target of 3 fails 3 < 3 on the first entry and
        // matches on the second, where running reaches 4.
        for (int roll = 0; roll < rolls && !pool.isEmpty(); roll++) {
            int totalWeight = 0;
            for (Entry entry : pool) {
                totalWeight += entry.weight();
            }

            int target = random.method_43048(totalWeight);
            int running = 0;
            for (int index = 0; index < pool.size(); index++) {
                Entry entry = pool.get(index);
                running += entry.weight();
                if (target < running) {
                    chosen.add(entry);
                    pool.remove(index);
                    break;
                }
            }
        }

        return List.copyOf(chosen);
    }

    public record Entry(
            class_1792 sellItem,
            AmountRange sellCount,
            AmountRange saleAmount,
            class_1792 buyItem,
            AmountRange buyAmount,
            int weight
    ) {
        /**
         * Items are read through the codec from class_7923.field_41178. weight may be left out and
         * then defaults to 1, and the codec rejects values below 1.
         */
        public static final Codec<Entry> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                class_7923.field_41178.method_39673().fieldOf("sell_item").forGetter(Entry::sellItem),
                AmountRange.CODEC.fieldOf("sell_count").forGetter(Entry::sellCount),
                AmountRange.CODEC.fieldOf("sale_amount").forGetter(Entry::saleAmount),
                class_7923.field_41178.method_39673().fieldOf("buy_item").forGetter(Entry::buyItem),
                AmountRange.CODEC.fieldOf("buy_amount").forGetter(Entry::buyAmount),
                Codec.intRange(1, Integer.MAX_VALUE).optionalFieldOf("weight", 1).forGetter(Entry::weight)
        ).apply(instance, Entry::new));

        public Entry {
            if (sellItem == class_1802.field_8162) {
                throw new IllegalArgumentException("sell_item cannot be air");
            }
            if (buyItem == class_1802.field_8162) {
                throw new IllegalArgumentException("buy_item cannot be air");
            }
        }
    }

    public record AmountRange(int min, int max) {
        public static final Codec<AmountRange> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Codec.intRange(1, 64).fieldOf("min").forGetter(AmountRange::min),
                Codec.intRange(1, 64).fieldOf("max").forGetter(AmountRange::max)
        ).apply(instance, AmountRange::new));

        public AmountRange {
            if (max < min) {
                throw new IllegalArgumentException("Amount range max cannot be lower than min");
            }
        }

        public int roll(class_5819 random) {
            // When min equals max, min is returned without calling method_39332.
            return min == max ? min : random.method_39332(min, max);
        }
    }
}
