package trep.got.client;

import net.minecraft.class_1143;
import net.minecraft.class_443;
import net.minecraft.class_5195;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import trep.got.client.audio.GotMusicMode;
import trep.got.client.audio.GotMusicSettings;

import java.io.IOException;
import java.nio.file.Files;

import static org.junit.jupiter.api.Assertions.*;
import static trep.got.client.ClientPlay.*;

class MusicSettingsTest {
    @AfterEach
    void restore() {
        GotMusicSettings.setMusicMode(client(), GotMusicMode.MIXED);
        closeScreen();
    }

    /** The music mode chosen in the sound options decides whether the game's music is swapped for the mod's tracks, and is kept. */
    @Test
    void musicModeSwapsTheGameMusicAndIsSaved() {
        client().method_1507(new class_443(null, client().field_1690));
        assertInstanceOf(class_443.class, screen());

        GotMusicSettings.setMusicMode(client(), GotMusicMode.VANILLA);
        // In vanilla mode the client's music is that exact object, hence assertSame.
        assertSame(class_1143.field_5586, client().method_1544());

        GotMusicSettings.setMusicMode(client(), GotMusicMode.AGOB);
        class_5195 music = client().method_1544();
        assertNotSame(class_1143.field_5586, music);
        assertTrue(music.method_27282());

        // null falls back to MIXED.
        GotMusicSettings.setMusicMode(client(), null);
        assertEquals(GotMusicMode.MIXED, GotMusicSettings.getMusicMode());
        GotMusicSettings.setMusicMode(client(), GotMusicMode.AGOB);
        // Reloading from file still gives AGOB, so the mode was saved.
        GotMusicSettings.initialize(client());
        assertEquals(GotMusicMode.AGOB, GotMusicSettings.getMusicMode());
    }

    /** A settings file cut short is not valid JSON: loading it keeps the mode in use instead of failing. */
    @Test
    void aBrokenSettingsFileIsIgnored() throws IOException {
        GotMusicSettings.setMusicMode(client(), GotMusicMode.VANILLA);
        // The closing brace is missing, so the JSON is cut short.
        Files.writeString(client().field_1697.toPath().resolve("config").resolve("got_music_settings.json"), "{\"music_mode\": \"agob\"");

        GotMusicSettings.initialize(client());
        // The mode set before the broken file was written stays in use.
        assertEquals(GotMusicMode.VANILLA, GotMusicSettings.getMusicMode());
    }
}
