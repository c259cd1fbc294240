/*
 * Reads and writes single JSON objects in a config folder under the directory taken from the
 * client. Read, parse and write failures are logged as warnings rather than thrown. load returns
 * an empty Optional both for a missing file and for a failed read, so callers keep their defaults.
 * save creates the folder first and overwrites the whole file.
 */
package trep.got.client.util;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

import trep.got.GotMod;

@Environment(EnvType.CLIENT)
public final class ClientJsonConfigHelper {
	private ClientJsonConfigHelper() {
	}

	public static Optional<JsonObject> load(class_310 client, String fileName, String failureMessage) {
		Path path = configPath(client, fileName);
		// A missing file is the normal first-run case and is not logged.
		if (!Files.exists(path)) {
			return Optional.empty();
		}

		try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
			// Parse errors surface as JsonParseException and a top-level value that is not an
			// object as IllegalStateException, so both fall to the logged empty result.
			return Optional.of(JsonParser.parseReader(reader).getAsJsonObject());
		} catch (IOException | IllegalStateException | JsonParseException exception) {
			GotMod.LOGGER.warn(failureMessage, exception);
			return Optional.empty();
		}
	}

	public static void save(class_310 client, String fileName, JsonObject root, String failureMessage) {
		Path path = configPath(client, fileName);
		try {
			// Creates the config folder if needed, so the first save does not fail on a missing
			// parent directory.
			Files.createDirectories(path.getParent());
			try (Writer writer = Files.newBufferedWriter(path, StandardCharsets.UTF_8)) {
				writer.write(root.toString());
			}
		} catch (IOException exception) {
			GotMod.LOGGER.warn(failureMessage, exception);
		}
	}

	private static Path configPath(class_310 client, String fileName) {
		return client.field_1697.toPath().resolve("config").resolve(fileName);
	}
}
