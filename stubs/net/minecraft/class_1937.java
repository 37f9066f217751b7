// Stand-in for Minecraft's World (class_1937): blocks and block entities in maps (absent = air), game time, recorded events.
package net.minecraft;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import net.minecraft.server.MinecraftServer;

public abstract class class_1937 {
    public static final class_5321<class_1937> field_25179 = class_5321.method_29179(class_7924.field_41223, class_2960.method_60656("overworld"));
    public static final class_5321<class_1937> field_25180 = class_5321.method_29179(class_7924.field_41223, class_2960.method_60656("the_nether"));

    public final class_5819 field_9229 = class_5819.create();
    /** Non-air block states by position. */
    public final Map<class_2338, class_2680> blockStates = new LinkedHashMap<>();
    public final Map<class_2338, class_2586> blockEntities = new LinkedHashMap<>();
    /** Every stack dropped into the world; the console's pickup drains it. */
    public final List<class_1799> droppedStacks = new ArrayList<>();
    /** Sounds, particles and world events, one text line each. */
    public final List<String> events = new ArrayList<>();
    protected final MinecraftServer server;
    private final class_5321<class_1937> key;
    protected long time;

    protected class_1937(MinecraftServer server, class_5321<class_1937> key) {
        this.server = server;
        this.key = key;
    }

    public MinecraftServer method_8503() { return server; }

    public class_5321<class_1937> method_27983() { return key; }

    /**
     * Always false in this stub, unlike Minecraft, where a client world answers true.
     */
    public boolean method_8608() { return false; }

    // getTime: the world's game time in ticks
    public long method_75260() { return time; }

    /**
     * Every position counts as loaded in this stub, unlike Minecraft, which checks whether the
     * chunk is loaded.
     */
    public boolean method_8477(class_2338 pos) { return true; }

    public class_7871.class_7872 method_30349() { return class_7871.class_7872.EMPTY; }

    public class_9895 method_61269() { return server.getFuelRegistry(); }

    public abstract List<? extends class_1657> method_18456();

    public class_2680 method_8320(class_2338 pos) {
        class_2680 state = blockStates.get(pos);
        return state != null ? state : class_2246.field_10124.method_9564();
    }

    public class_2586 method_8321(class_2338 pos) { return blockEntities.get(pos); }

    public boolean method_8501(class_2338 pos, class_2680 state) { return method_8652(pos, state, 3); }

    /** Sets the state; when the block changes, the old block entity is removed (an inventory spills) and a new one created. */
    public boolean method_8652(class_2338 pos, class_2680 state, int flags) {
        // The flags are ignored in this stub, so no neighbour updates or client syncs happen,
        // unlike Minecraft, where they drive both.
        pos = pos.method_10062();
        class_2680 old = method_8320(pos);
        if (old == state) return false;
        if (state.isAir()) blockStates.remove(pos); else blockStates.put(pos, state);
        class_2586 be = blockEntities.get(pos);
        if (old.method_26204() != state.method_26204()) {
            if (be != null) {
                blockEntities.remove(pos);
                be.onBlockReplaced(pos, old);
                be.method_11012();
            }
            if (state.method_26204() instanceof class_2343 provider) {
                class_2586 created = provider.method_10123(pos, state);
                if (created != null) addBlockEntity(created);
            }
        } else if (be != null) {
            be.setCachedState(state);
        }
        return true;
    }

    public void addBlockEntity(class_2586 be) {
        be.setWorld(this);
        class_2586 old = blockEntities.put(be.method_11016(), be);
        if (old != null && old != be) old.method_11012();
    }

    public boolean method_8650(class_2338 pos, boolean move) {
        // Always sets air and ignores move in this stub, while Minecraft sets the block of the
        // fluid there, so a waterlogged block leaves water behind.
        return method_8652(pos, class_2246.field_10124.method_9564(), 3);
    }

    // playSound
    public void method_8396(class_1657 except, class_2338 pos, SoundEvent sound, class_3419 category, float volume, float pitch) {
        // Only records a text line in this stub, while Minecraft sends the sound to nearby players
        // other than except.
        events.add(String.format(Locale.ROOT, "sound %s (%s) at %s volume %.2f pitch %.2f", sound, category, pos.method_23854(), volume, pitch));
    }

    // syncWorldEvent
    public void method_20290(int eventId, class_2338 pos, int data) {
        events.add("world event " + eventId + " at " + pos.method_23854() + (data != 0 ? " data " + data : ""));
    }

    // addParticleClient: client-only, nothing happens on a server
    public void method_8406(ParticleEffect effect, double x, double y, double z, double vx, double vy, double vz) {}

    @Override
    public String toString() { return "World{" + key.method_29177() + "}"; }
}
