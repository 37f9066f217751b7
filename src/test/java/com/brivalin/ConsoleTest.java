package com.brivalin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import net.minecraft.server.Main;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Feeds console lines to the stand-in server: items deposited in a digital chest survive a stop and a restart. */
class ConsoleTest {
    @TempDir
    Path dir;

    private String run(String... lines) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Main.run(new BufferedReader(new StringReader(String.join("\n", lines))), new PrintStream(bytes, true, StandardCharsets.UTF_8), dir);
        return bytes.toString(StandardCharsets.UTF_8);
    }

    /** The open GUI lists the stored diamonds as one entry named "... x10". */
    private static boolean showsTenDiamonds(String output) {
        return output.lines().anyMatch(l -> l.contains(": 10 x minecraft:diamond ") && l.contains(" x10\""));
    }

    @Test
    void depositedItemsSurviveRestart() throws IOException {
        String first = run("give minecraft:diamond 10", "give brivalin:digital_chest", "hold 1", "place 2 64 0 north",
                "use 2 64 0", "click 81 shift", "gui", "stop");
        assertTrue(showsTenDiamonds(first), first);

        String second = run("use 2 64 0", "gui");
        assertTrue(second.contains("Loaded world/"), second);
        assertTrue(showsTenDiamonds(second), second);
    }
}
