package trep.got.block;

import org.junit.jupiter.api.AfterEach;

/** A test of this part: it hands the shared player back as it found it. */
abstract class SharedPlayer {
    /**
     * Runs after every test, pass or fail, so the next test meets the player as reset leaves it.
     */
    @AfterEach
    void handBackThePlayer() {
        Play.reset();
    }
}
