// Stand-in for Minecraft's MinecraftServer: the worlds, online players, tick counter, recipes and fuels.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1863;
import net.minecraft.class_1937;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3324;
import net.minecraft.class_5321;
import net.minecraft.class_6860;
import net.minecraft.class_9895;

public class MinecraftServer {
    /** The server created last. */
    public static MinecraftServer INSTANCE;

    public final List<class_3222> players = new ArrayList<>();
    private final Path runDirectory;
    private final Map<class_5321<class_1937>, class_3218> worlds = new LinkedHashMap<>();
    private final class_3324 playerManager = new class_3324(this);
    private class_1863 recipeManager = new class_1863();
    private class_9895 fuelRegistry;
    private int ticks;

    public MinecraftServer(Path runDirectory) {
        this.runDirectory = runDirectory;
        worlds.put(class_1937.field_25179, new class_3218(this, class_1937.field_25179));
        worlds.put(class_1937.field_25180, new class_3218(this, class_1937.field_25180));
        INSTANCE = this;
    }

    public Path getRunDirectory() { return runDirectory; }

    // getOverworld
    public class_3218 method_30002() { return worlds.get(class_1937.field_25179); }

    // getWorld
    public class_3218 method_3847(class_5321<class_1937> key) { return worlds.get(key); }

    public Collection<class_3218> getWorlds() { return worlds.values(); }

    // getPlayerManager
    public class_3324 method_3760() { return playerManager; }

    // getRecipeManager
    public class_1863 method_3772() { return recipeManager; }

    public class_9895 getFuelRegistry() {
        if (fuelRegistry == null) fuelRegistry = new class_9895();
        return fuelRegistry;
    }

    /** /reload: the recipes are read anew, then END_DATA_PACK_RELOAD fires. */
    public void reloadResources() {
        recipeManager = new class_1863();
        // Fires no START_DATA_PACK_RELOAD, passes an empty resource manager and always reports
        // success.
        ServerLifecycleEvents.END_DATA_PACK_RELOAD.invoker().endDataPackReload(this, new class_6860() {}, true);
    }

    // getTicks
    public int method_3780() { return ticks; }

    /** One server tick: every world's block entities, then END_SERVER_TICK. */
    public void tick() {
        for (class_3218 world : worlds.values()) world.tickBlockEntities();
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
        // Unlike the real server, which raises its tick counter at the start of a tick, this stub
        // counts up only after END_SERVER_TICK, and it never fires START_SERVER_TICK.
        ticks++;
    }
}
