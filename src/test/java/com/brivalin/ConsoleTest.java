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

/** Feeds console lines to the stand-in server: items deposited in a digital chest survive a stop and a restart; what a client sees. */
class ConsoleTest {
    @TempDir
    Path dir;

    private String run(String... lines) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Every call in a test shares the @TempDir, so a later run starts from what an earlier one
        // saved. Output is read back as UTF-8.
        Main.run(new BufferedReader(new StringReader(String.join("\n", lines))), new PrintStream(bytes, true, StandardCharsets.UTF_8), dir);
        return bytes.toString(StandardCharsets.UTF_8);
    }

    /** The open GUI lists the stored diamonds as one entry named "... x10". */
    private static boolean showsTenDiamonds(String output) {
        // Both the listing line and the entry name must show ten diamonds.
        return output.lines().anyMatch(l -> l.contains(": 10 x minecraft:diamond ") && l.contains(" x10\""));
    }

    @Test
    void depositedItemsSurviveRestart() throws IOException {
        String first = run("give minecraft:diamond 10", "give brivalin:digital_chest", "hold 1", "place 2 64 0 north",
                "use 2 64 0", "click 81 shift", "gui", "stop");
        assertTrue(showsTenDiamonds(first), first);

        // Nothing is given or placed here, so the chest and its diamonds can only come from the
        // saved world.
        String second = run("use 2 64 0", "gui");
        // Confirms this run loaded the saved world instead of starting a new one.
        assertTrue(second.contains("Loaded world/"), second);
        assertTrue(showsTenDiamonds(second), second);
    }

    /** What a player is shown: the open sound, a bound key's lore, the chest's hologram, a hopper's filter slot; /reload answers. */
    @Test
    void showsWhatTheClientSees() throws IOException {
        String out = run("give brivalin:digital_chest", "give brivalin:digital_key", "give minecraft:diamond 10", "give brivalin:quantum_hopper",
                "give minecraft:stone", "place 2 64 0 north", "use 2 64 0", "events", "click 83 shift", "close", "hold 1", "use 2 64 0", "inv",
                "tick 20", "look 2 64 0", "hold 3", "place 0 64 2 north", "hold 5", "use 0 64 2", "click 85", "click 9", "gui", "/reload");
        // Each expected line is a substring check against the whole output. The failure message
        // prints the full output.
        for (String line : new String[] {"sound minecraft:block.chest.open", "-> client 1 x minecraft:trial_key \"Digital Key\" model brivalin:digital_key | ★ Bound",
                "display above text \"10 items\"", "  9: 1 x minecraft:stone", "[chat] commands.reload.success"}) {
            assertTrue(out.contains(line), line + " in:\n" + out);
        }
    }
}
