// Stand-in for Minecraft's game-test runner: runs the fabric-gametest entry points' @GameTest methods on one stand-in server.
package net.minecraft.test;

import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import net.fabricmc.fabric.api.gametest.v1.GameTest;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_4516;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;

public final class GameTestRunner {
    private GameTestRunner() {}

    /** Runs every test, each in its own area 100 blocks apart; prints failures and the totals; returns "Class.method: message" per failure. */
    public static List<String> runAll(PrintStream out) {
        Main.initialize();
        MinecraftServer server;
        try {
            server = new MinecraftServer(Files.createTempDirectory("gametest"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        List<String> failures = new ArrayList<>();
        int passed = 0;
        int index = 0;
        for (String className : Main.entrypoints("fabric-gametest")) {
            Class<?> testClass;
            try {
                testClass = Class.forName(className);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("Missing game test class " + className, e);
            }
            List<Method> methods = Arrays.stream(testClass.getDeclaredMethods()).filter(m -> m.isAnnotationPresent(GameTest.class))
                    .sorted(Comparator.comparing(Method::getName)).toList();
            for (Method method : methods) {
                // Each test gets a bare area 100 blocks along x at y 0, without the structure
                // template the real runner places for a test.
                String failure = run(server, testClass, method, new class_2338(100 * ++index, 0, 0));
                if (failure == null) {
                    passed++;
                } else {
                    String line = testClass.getSimpleName() + "." + method.getName() + ": " + failure;
                    failures.add(line);
                    out.println("FAILED " + line);
                }
            }
        }
        out.println(passed + " passed, " + failures.size() + " failed");
        return failures;
    }

    private static String run(MinecraftServer server, Class<?> testClass, Method method, class_2338 origin) {
        class_3218 world = server.method_30002();
        class_4516 context = new class_4516(world, origin);
        String failure = execute(server, context, testClass, method);
        try {
            for (class_3222 player : context.mockPlayers) {
                if (player.field_7512 != player.playerScreenHandler) player.closeHandledScreen();
                server.players.remove(player);
                ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(player.field_13987, server);
            }
            for (class_2338 pos : context.usedPositions) world.method_8650(pos, false);
        } catch (RuntimeException e) {
            if (failure == null) failure = "Clearing the test area: " + describe(e);
        }
        world.droppedStacks.clear();
        world.events.clear();
        return failure;
    }

    private static String execute(MinecraftServer server, class_4516 context, Class<?> testClass, Method method) {
        // Only maxTicks is read, so other settings of the real annotation, such as setup ticks and
        // repeated attempts, have no effect here.
        int maxTicks = method.getAnnotation(GameTest.class).maxTicks();
        try {
            method.invoke(testClass.getDeclaredConstructor().newInstance(), context);
            context.runTasks();
            // Tests run here one after another, each ticking the whole server until it completes
            // or runs out of ticks, while the real runner ticks the tests of a batch side by side.
            while (!context.completed && context.tick < maxTicks) {
                Main.tick(server);
                context.tick++;
                context.runTasks();
            }
            if (context.completed) return null;
            return context.failure != null ? context.failure : "Did not complete within " + maxTicks + " ticks";
        } catch (InvocationTargetException e) {
            return describe(e.getCause());
        } catch (ReflectiveOperationException | RuntimeException | Error e) {
            return describe(e);
        }
    }

    private static String describe(Throwable t) {
        if (t instanceof class_4516.GameTestException) return t.getMessage();
        StackTraceElement[] trace = t.getStackTrace();
        return t + (trace.length > 0 ? " at " + trace[0] : "");
    }
}
