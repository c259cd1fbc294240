/*
 * Sends a full tailor state: a skin builder profile, four string arrays of clothing data and an
 * openScreen flag, under agob:tailor_state. write emits the profile first, then each array as a
 * length followed by its strings, then the flag. read mirrors that order through
 * PlayerSkinBuilderProfile.read and readStrings, so any change to one side must be made to the
 * other.
 */
package trep.got.network;

import java.util.Arrays;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

import trep.got.character.PlayerSkinBuilderProfile;

public record TailorStatePayload(
        PlayerSkinBuilderProfile skinBuilderProfile,
        String[] discoveredClothing,
        String[] unlockedClothing,
        String[] unlockedDyeClothing,
        String[] clothingAttributes,
        boolean openScreen
) implements class_8710 {
    public static final class_8710.class_9154<TailorStatePayload> ID = new class_8710.class_9154(
            class_2960.method_60655("agob", "tailor_state")
    );

    public static final class_9139<class_9129, TailorStatePayload> CODEC = class_8710.method_56484(
            TailorStatePayload::write,
            TailorStatePayload::read
    );

    /**
     * A null profile becomes DEFAULT. Each array is copied with Arrays.copyOf, so later changes to
     * the caller's arrays do not reach the payload. A null array throws NullPointerException here.
     */
    public TailorStatePayload {
        skinBuilderProfile = skinBuilderProfile == null ? PlayerSkinBuilderProfile.DEFAULT : skinBuilderProfile;
        discoveredClothing = Arrays.copyOf(discoveredClothing, discoveredClothing.length);
        unlockedClothing = Arrays.copyOf(unlockedClothing, unlockedClothing.length);
        unlockedDyeClothing = Arrays.copyOf(unlockedDyeClothing, unlockedDyeClothing.length);
        clothingAttributes = Arrays.copyOf(clothingAttributes, clothingAttributes.length);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    private static void writeStrings(class_9129 buf, String[] values) {
        buf.method_10804(values.length);
        for (String value : values) {
            // Null elements are written as empty strings, so a null entry comes back as "" after a
            // round trip.
            buf.method_10814(value == null ? "" : value);
        }
    }

    private static String[] readStrings(class_9129 buf) {
        // The size written by writeStrings sets the array length, and exactly that many strings
        // follow it.
        int size = buf.method_10816();
        String[] values = new String[size];
        for (int index = 0; index < size; index++) {
            values[index] = buf.method_19772();
        }
        return values;
    }

    private static TailorStatePayload read(class_9129 buf) {
        // Left-to-right evaluation reads the profile first, then the four arrays in declaration
        // order, then the flag, which matches write.
        return new TailorStatePayload(
                PlayerSkinBuilderProfile.read(buf),
                readStrings(buf),
                readStrings(buf),
                readStrings(buf),
                readStrings(buf),
                buf.readBoolean()
        );
    }

    private static void write(TailorStatePayload value, class_9129 buf) {
        value.skinBuilderProfile.write(buf);
        writeStrings(buf, value.discoveredClothing);
        writeStrings(buf, value.unlockedClothing);
        writeStrings(buf, value.unlockedDyeClothing);
        writeStrings(buf, value.clothingAttributes);
        buf.method_52964(value.openScreen);
    }
}
