package com.brivalin;

import com.mojang.authlib.GameProfile;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

import net.minecraft.class_2170;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_7157;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;

/**
 * One stand-in server with the mod initialised, shared by the JUnit tests of this JVM.
 */
public final class TestWorld {
    private static MinecraftServer server;
    private static class_2170 commands;

    private TestWorld() {
    }

    /**
     * Synchronized and lazy, so the server and command manager are built once even if tests start
     * in parallel.
     */
    public static synchronized MinecraftServer server() {
        if (server == null) {
            // The host's guard runs BrivaLinMod.onInitialize once per JVM, shared with the game-test runner.
            Main.initialize();
            try {
                server = new MinecraftServer(Files.createTempDirectory("brivalin-test"));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            // Building the command manager fires CommandRegistrationCallback.
            commands = new class_2170(class_2170.class_5364.DEDICATED, new class_7157());
        }
        return server;
    }

    public static class_2170 commands() {
        // Called for its side effect: commands is only set once server() has run.
        server();
        return commands;
    }

    public static class_3218 world() {
        return server().method_30002();
    }

    /** The online player of that name, joined (as an operator) if new. */
    public static class_3222 player(String name) {
        // Looked up by name, so repeated calls return the same player. Tests use distinct names to
        // keep their state apart.
        for (class_3222 p : server().players) {
            if (p.method_7334().name().equals(name)) return p;
        }
        // Name-based UUID, so the same name gets the same UUID on every run.
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        class_3222 player = new class_3222(server, world(), new GameProfile(uuid, name));
        player.permissionLevel = 4;
        server.players.add(player);
        return player;
    }

    public static void tick(int n) {
        // Goes through server() so ticking also initialises the world if needed.
        for (int i = 0; i < n; i++) Main.tick(server());
    }
}
