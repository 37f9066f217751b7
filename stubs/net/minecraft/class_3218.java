// Stand-in for Minecraft's ServerWorld (class_3218): ticks block entities, keeps persistent state, breaks blocks for players.
package net.minecraft;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import net.minecraft.server.MinecraftServer;

public class class_3218 extends class_1937 {
    private final class_26 persistentStateManager;

    public class_3218(MinecraftServer server, class_5321<class_1937> key) {
        super(server, key);
        Path world = server.getRunDirectory().resolve("world");
        // Other dimensions get world/<path>/data here. Minecraft keeps the End under DIM1 and
        // other dimensions under dimensions/<namespace>/<path>.
        persistentStateManager = new class_26((key.equals(field_25179) ? world : world.resolve(key.equals(field_25180) ? "DIM-1" : key.method_29177().method_12832())).resolve("data"));
    }

    public class_26 method_17983() { return persistentStateManager; }

    @Override
    public List<class_3222> method_18456() {
        List<class_3222> list = new ArrayList<>();
        for (class_3222 p : server.players) if (p.method_51469() == this) list.add(p);
        return list;
    }

    /** One world tick: game time advances, then each block entity's ticker runs once. */
    public void tickBlockEntities() {
        time++;
        for (class_2586 be : new ArrayList<>(blockEntities.values())) {
            if (be.method_11015() || blockEntities.get(be.method_11016()) != be) continue;
            class_2680 state = method_8320(be.method_11016());
            if (state.method_26204() instanceof class_2343 provider) tick(provider, state, be);
        }
    }

    @SuppressWarnings("unchecked")
    private <T extends class_2586> void tick(class_2343 provider, class_2680 state, T be) {
        class_2591<T> type = (class_2591<T>) be.method_11017();
        if (!type.supports(state)) return;
        class_5558<T> ticker = provider.method_31645(this, state, type);
        if (ticker != null) ticker.tick(this, be.method_11016(), state, be);
    }

    // spawnParticles: recorded; returns how many players would see them
    public int method_65096(ParticleEffect effect, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        events.add(String.format(Locale.ROOT, "particle %s x%d at %.2f, %.2f, %.2f", effect, count, x, y, z));
        return method_18456().size();
    }

    /**
     * A player breaks the block: the block's onBreak runs, the block is removed (an inventory spills), and a
     * survival player gets the block's item, as a vanilla block's loot table gives it, unless its settings drop nothing.
     */
    public boolean breakBlock(class_2338 pos, class_1657 player) {
        class_2680 state = method_8320(pos);
        if (state.isAir()) return false;
        class_2248 block = state.method_26204();
        block.method_9576(this, pos, state, player);
        method_8650(pos, false);
        if (!player.method_68878() && !block.getSettings().isDropsNothing() && block.method_8389() != class_1802.field_8162) {
            class_2248.method_9577(this, pos, new class_1799(block));
        }
        return true;
    }
}
