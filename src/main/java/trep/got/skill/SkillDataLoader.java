/*
 * Reads the skill level curve from a bundled JSON resource on the class path and builds a
 * SkillLevelCurve from it. The record's constructor validates the values. A missing resource or a
 * read error is rethrown as IllegalStateException.
 */
package trep.got.skill;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public final class SkillDataLoader {
    private static final String LEVEL_CURVE_PATH = "data/agob/skills/level_curve.json";

    private SkillDataLoader() {
    }

    public static SkillLevelCurve loadLevelCurve() {
        // The path has no leading slash because ClassLoader.getResourceAsStream resolves names
        // from the class-path root.
        try (InputStream stream = SkillDataLoader.class.getClassLoader().getResourceAsStream(LEVEL_CURVE_PATH)) {
            if (stream == null) {
                throw new IllegalStateException("Missing skill level curve resource " + LEVEL_CURVE_PATH);
            }

            // The file must hold a top-level object with min_level, max_level, base_experience and
            // exponent; the first three are read as integers and exponent as a double.
            JsonObject root = JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8)).getAsJsonObject();
            return new SkillLevelCurve(
                    root.get("min_level").getAsInt(),
                    root.get("max_level").getAsInt(),
                    root.get("base_experience").getAsInt(),
                    root.get("exponent").getAsDouble()
            );
        } catch (IOException exception) {
            throw new IllegalStateException("Failed to read skill level curve resource " + LEVEL_CURVE_PATH, exception);
        }
    }
}
