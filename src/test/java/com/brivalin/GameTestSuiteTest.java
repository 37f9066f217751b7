package com.brivalin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import net.minecraft.test.GameTestRunner;
import org.junit.jupiter.api.Test;

/** Runs the mod's game tests (the fabric-gametest entry points) on the stand-in server. */
class GameTestSuiteTest {
    @Test
    void allGameTestsPass() {
        // runAll returns one description per failed test and prints progress to System.out; an
        // empty list means all passed.
        List<String> failures = GameTestRunner.runAll(System.out);
        assertTrue(failures.isEmpty(), failures.size() + " game test(s) failed:\n" + String.join("\n", failures));
    }
}
