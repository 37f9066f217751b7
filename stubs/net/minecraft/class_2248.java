// Stand-in for Minecraft's Block (class_2248).
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_2248 extends class_4970 implements class_1935 {
    /** Block -> its item, filled by each BlockItem (class_1747) as it is created. */
    static final Map<class_2248, class_1792> BLOCK_ITEMS = new HashMap<>();

    protected final class_2689<class_2248, class_2680> field_10647;
    private class_2680 defaultState;

    public class_2248(class_4970.class_2251 settings) {
        super(settings);
        class_2689.class_2690<class_2248, class_2680> builder = new class_2689.class_2690<>(this);
        method_9515(builder);
        field_10647 = builder.build(class_2680::new);
        defaultState = field_10647.method_11664();
    }

    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {}

    public class_2689<class_2248, class_2680> getStateManager() { return field_10647; }

    protected final void method_9590(class_2680 state) { defaultState = state; }

    public final class_2680 method_9564() { return defaultState; }

    public class_2680 method_9605(class_1750 ctx) { return method_9564(); }

    // onPlaced
    public void method_9567(class_1937 world, class_2338 pos, class_2680 state, class_1657 placer, class_1799 stack) {}

    // onBreak: the block is still there; the caller removes it afterwards.
    public class_2680 method_9576(class_1937 world, class_2338 pos, class_2680 state, class_1657 player) { return state; }

    // randomDisplayTick: client-only, never called by a server
    public void method_9496(class_2680 state, class_1937 world, class_2338 pos, class_5819 random) {}

    public static void method_9577(class_1937 world, class_2338 pos, class_1799 stack) {
        // Adds the stack to a list with no item entity or position in this stub, while Minecraft
        // spawns an item entity at the position if the block-drop game rule allows it.
        if (!world.method_8608() && !stack.method_7960()) world.droppedStacks.add(stack);
    }

    public class_1792 method_8389() {
        class_1792 air = class_1802.field_8162; // loads Items, which creates the block items
        return BLOCK_ITEMS.getOrDefault(this, air);
    }

    public String getTranslationKey() {
        class_2960 id = settings.registryKey != null ? settings.registryKey.method_29177() : null;
        return id == null ? "block.unregistered" : "block." + id.method_12836() + "." + id.method_12832();
    }

    public class_5250 method_9518() { return class_2561.method_43471(getTranslationKey()); }

    @Override
    public String toString() {
        return settings.registryKey != null ? "Block{" + settings.registryKey.method_29177() + "}" : "Block{unregistered}";
    }
}
