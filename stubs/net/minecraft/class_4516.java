// Stand-in for Minecraft's TestContext (class_4516): the helper each game test gets for its test area.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import net.minecraft.server.MinecraftServer;

/**
 * Delayed tasks and final checks run only when runTasks is called; Minecraft's TestContext has no
 * runTasks, and its test runner drives them each tick.
 */
public class class_4516 {
    private final class_3218 world;
    private final class_2338 origin;
    private final List<Runnable> finalTasks = new ArrayList<>();
    private final List<Delayed> delayed = new ArrayList<>();
    public final Set<class_2338> usedPositions = new LinkedHashSet<>();
    public final List<class_3222> mockPlayers = new ArrayList<>();
    public long tick;
    public boolean completed;
    public String failure;

    public class_4516(class_3218 world, class_2338 origin) {
        this.world = world;
        this.origin = origin;
    }

    private record Delayed(long due, Runnable task) {}

    public static class GameTestException extends RuntimeException {
        public GameTestException(String message) { super(message); }
    }

    public class_3218 method_35943() { return world; }

    public class_2338 method_36052(class_2338 relative) {
        return origin.method_10069(relative.method_10263(), relative.method_10264(), relative.method_10260());
    }

    public void method_35986(class_2338 pos, class_2680 state) {
        class_2338 abs = method_36052(pos);
        usedPositions.add(abs);
        world.method_8652(abs, state, 3);
    }

    public class_2680 method_35980(class_2338 pos) { return world.method_8320(method_36052(pos)); }

    public <T extends class_2586> T method_36014(class_2338 pos, Class<T> type) {
        class_2586 be = world.method_8321(method_36052(pos));
        if (be == null) throw new GameTestException("Missing block entity at " + pos.method_23854());
        if (!type.isInstance(be)) throw new GameTestException("Block entity at " + pos.method_23854() + " is not " + type.getSimpleName());
        return type.cast(be);
    }

    public void method_35972(class_2248 block, class_2338 pos) {
        class_2248 actual = method_35980(pos).method_26204();
        if (actual != block) throw new GameTestException("Expected " + block.method_9518().getString()
                + " at " + pos.method_23854() + ", got " + actual.method_9518().getString());
    }

    public void method_73071(String message) { throw new GameTestException(message); }

    public void method_36036() { completed = true; }

    public void method_36018(Runnable check) { finalTasks.add(check); }

    public void method_36003(long ticks, Runnable task) {
        delayed.add(new Delayed(tick + ticks, task));
    }

    public class_3222 method_51891() {
        MinecraftServer server = world.method_8503();
        class_3222 player = new class_3222(server, world, new GameProfile(UUID.randomUUID(), "test-mock-player"));
        player.method_31549().field_7477 = true;
        class_2338 pos = method_36052(class_2338.field_10980);
        player.setPosition(pos.method_10263() + 0.5, pos.method_10264(), pos.method_10260() + 0.5);
        server.players.add(player);
        mockPlayers.add(player);
        return player;
    }

    /** Runs the delayed tasks that are due and tries the final checks; a failed check is kept for the timeout message. */
    public void runTasks() {
        for (int i = 0; i < delayed.size() && !completed; i++) {
            if (delayed.get(i).due() <= tick) delayed.remove(i--).task().run();
        }
        if (completed || finalTasks.isEmpty()) return;
        try {
            for (Runnable check : new ArrayList<>(finalTasks)) check.run();
            completed = true;
        } catch (GameTestException e) {
            failure = e.getMessage();
        }
    }
}
