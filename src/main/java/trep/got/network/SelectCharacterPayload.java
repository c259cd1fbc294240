/*
 * Carries a character choice: four id strings, a counted list of personality trait ids and a skin
 * builder profile, under agob:select_character. write emits the four strings, then the trait
 * count, each trait string, and finally the profile through PlayerSkinBuilderProfile.write. read
 * consumes them in the same order and ends with PlayerSkinBuilderProfile.read, so both methods
 * must stay in step. The constructor replaces a null profile with
 * PlayerSkinBuilderProfile.DEFAULT.
 */
package trep.got.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

import trep.got.character.PlayerSkinBuilderProfile;

public record SelectCharacterPayload(
        String religionId,
        String kingdomId,
        String optionId,
        String geneticTraitId,
        String[] personalityTraitIds,
        PlayerSkinBuilderProfile skinBuilderProfile
) implements class_8710 {
    public static final class_8710.class_9154<SelectCharacterPayload> ID = new class_8710.class_9154(
            class_2960.method_60655("agob", "select_character")
    );

    public static final class_9139<class_9129, SelectCharacterPayload> CODEC = class_8710.method_56484(
            SelectCharacterPayload::write,
            SelectCharacterPayload::read
    );

    public SelectCharacterPayload {
        skinBuilderProfile = skinBuilderProfile == null ? PlayerSkinBuilderProfile.DEFAULT : skinBuilderProfile;
    }

    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    private static SelectCharacterPayload read(class_9129 buf) {
        String religionId = buf.method_19772();
        String kingdomId = buf.method_19772();
        String optionId = buf.method_19772();
        String geneticTraitId = buf.method_19772();
        int personalityTraitCount = buf.method_10816();
        // A negative count, or one larger than the number of unread bytes, is rejected before the
        // array is allocated. Each string takes at least one byte, so such a count can never be
        // satisfied. For example, a count of 10 with 6 readable bytes throws
        // IllegalArgumentException.
        if (personalityTraitCount < 0 || personalityTraitCount > buf.readableBytes()) {
            throw new IllegalArgumentException("Invalid personality trait count: " + personalityTraitCount);
        }
        String[] personalityTraitIds = new String[personalityTraitCount];
        for (int index = 0; index < personalityTraitCount; index++) {
            personalityTraitIds[index] = buf.method_19772();
        }
        // The profile is read only after every trait string has been consumed, mirroring write,
        // which writes the profile last.
        return new SelectCharacterPayload(
                religionId,
                kingdomId,
                optionId,
                geneticTraitId,
                personalityTraitIds,
                PlayerSkinBuilderProfile.read(buf)
        );
    }

    private static void write(SelectCharacterPayload value, class_9129 buf) {
        buf.method_10814(value.religionId);
        buf.method_10814(value.kingdomId);
        buf.method_10814(value.optionId);
        buf.method_10814(value.geneticTraitId);
        // The array length is written as the count that read checks and loops over. The array must
        // not be null, because its length is taken here.
        buf.method_10804(value.personalityTraitIds.length);
        for (String traitId : value.personalityTraitIds) {
            buf.method_10814(traitId);
        }
        value.skinBuilderProfile.write(buf);
    }
}
