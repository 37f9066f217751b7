// Stand-in for Minecraft's CommandManager (class_2170): one dispatcher with vanilla /reload; mods register into it when it is built.
package net.minecraft;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.function.Predicate;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.server.MinecraftServer;

public class class_2170 {
    public static final int field_31839 = 2;
    private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();

    public enum class_5364 { ALL, DEDICATED, INTEGRATED }

    // As with Fabric, CommandRegistrationCallback fires when the manager is built, after the vanilla commands.
    public class_2170(class_5364 environment, class_7157 registryAccess) {
        dispatcher.register(method_9247("reload").requires(method_71774(field_31839)).executes(c -> {
            c.getSource().method_9226(() -> class_2561.method_43471("commands.reload.success"), true);
            MinecraftServer.INSTANCE.reloadResources();
            return 0;
        }));
        CommandRegistrationCallback.EVENT.invoker().register(dispatcher, registryAccess, environment);
    }

    public static LiteralArgumentBuilder<class_2168> method_9247(String literal) {
        return LiteralArgumentBuilder.literal(literal);
    }

    public static Predicate<class_2168> method_71774(int level) {
        return source -> source.hasPermissionLevel(level);
    }

    // Runs one command line (leading '/' optional); failures reach the source as error messages.
    public void execute(class_2168 source, String command) {
        try {
            dispatcher.execute(command.startsWith("/") ? command.substring(1) : command, source);
        } catch (CommandSyntaxException e) {
            source.method_9213(class_2561.method_43470(e.getMessage()));
        } catch (RuntimeException e) {
            source.method_9213(class_2561.method_43470("An unexpected error occurred trying to execute that command: " + e));
        }
    }
}
