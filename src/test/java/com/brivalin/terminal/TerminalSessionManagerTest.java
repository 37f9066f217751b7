/*
 * Checks the per-player query limit against an injected clock: forty queries at one instant pass,
 * the forty-first fails, one 999 ms later still fails, and one a full 1000 ms later passes again.
 */
package com.brivalin.terminal;

import static org.junit.jupiter.api.Assertions.*;

import com.brivalin.TestWorld;

import net.minecraft.class_3222;

import org.junit.jupiter.api.Test;

class TerminalSessionManagerTest {

    @Test
    void queriesAreLimitedTo40PerSecond() {
        class_3222 player = TestWorld.player("LimitQuerier");
        long[] now = {5_000L};
        TerminalSessionManager sessions = new TerminalSessionManager(() -> now[0]);

        for (int i = 0; i < 40; i++) assertTrue(sessions.allowQuery(player), "query " + (i + 1));
        assertFalse(sessions.allowQuery(player));
        now[0] += 999L;
        assertFalse(sessions.allowQuery(player));
        now[0] += 1L;
        assertTrue(sessions.allowQuery(player));
    }
}
