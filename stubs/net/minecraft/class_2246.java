// Stand-in for Minecraft's Blocks (class_2246): the vanilla blocks the mod and its tests use.
package net.minecraft;

public final class class_2246 {
    public static final class_2248 field_10124 = register("air", new class_2248(settings("air")));
    public static final class_2248 field_10340 = register("stone", new class_2248(settings("stone")));
    public static final class_2248 field_10085 = register("iron_block", new class_2248(settings("iron_block")));
    public static final class_2248 field_10205 = register("gold_block", new class_2248(settings("gold_block")));
    public static final class_2248 field_10201 = register("diamond_block", new class_2248(settings("diamond_block")));
    public static final class_2248 field_10540 = register("obsidian", new class_2248(settings("obsidian")));
    public static final class_2248 field_10034 = register("chest", new VanillaBlock(settings("chest")) {
        @Override
        protected void method_9515(class_2689.class_2690<class_2248, class_2680> b) { b.method_11667(class_2741.field_12481, class_2741.field_12506); }
    });
    public static final class_2248 field_10443 = register("ender_chest", new VanillaBlock(settings("ender_chest")) {
        @Override
        protected void method_9515(class_2689.class_2690<class_2248, class_2680> b) { b.method_11667(class_2741.field_12481); }
    });
    public static final class_2248 field_16328 = register("barrel", new VanillaBlock(settings("barrel")) {
        @Override
        protected void method_9515(class_2689.class_2690<class_2248, class_2680> b) { b.method_11667(class_2741.field_12525); }
    });
    public static final class_2248 field_10312 = register("hopper", new VanillaBlock(settings("hopper")) {
        @Override
        protected void method_9515(class_2689.class_2690<class_2248, class_2680> b) { b.method_11667(class_2741.field_12545); }
    });
    public static final class_2248 field_10181 = register("furnace", new VanillaBlock(settings("furnace")) {
        @Override
        protected void method_9515(class_2689.class_2690<class_2248, class_2680> b) { b.method_11667(class_2741.field_12481, class_2741.field_12548); }
    });
    /**
     * Placed in its default state in this stub, unlike Minecraft's note block, which takes its
     * instrument from the block below.
     */
    public static final class_2248 NOTE_BLOCK = register("note_block", new class_2248(settings("note_block")) {
        @Override
        protected void method_9515(class_2689.class_2690<class_2248, class_2680> b) { b.method_11667(class_2741.INSTRUMENT, class_2741.NOTE, class_2741.POWERED); }
    });
    /**
     * Placed in its default state in this stub, unlike Minecraft's tripwire, which sets its side
     * connections from neighbouring tripwire and hooks.
     */
    public static final class_2248 TRIPWIRE = register("tripwire", new class_2248(settings("tripwire")) {
        @Override
        protected void method_9515(class_2689.class_2690<class_2248, class_2680> b) {
            b.method_11667(class_2741.ATTACHED, class_2741.DISARMED, class_2741.NORTH, class_2741.EAST, class_2741.SOUTH, class_2741.WEST, class_2741.POWERED);
        }
    });

    private class_2246() {}

    private static class_4970.class_2251 settings(String id) {
        return class_4970.class_2251.create().method_63500(class_5321.method_29179(class_7924.field_41254, class_2960.method_60656(id)));
    }

    private static class_2248 register(String id, class_2248 block) {
        return class_2378.method_10230(class_7923.field_41175, class_2960.method_60656(id), block);
    }

    /** A vanilla block that faces the way it is placed and, for the containers, holds a block entity. */
    static class VanillaBlock extends class_2248 implements class_2343 {
        VanillaBlock(class_4970.class_2251 settings) {
            super(settings);
            class_2680 state = method_9564();
            if (state.contains(class_2741.field_12525)) state = state.method_11657(class_2741.field_12525, class_2350.field_11043);
            if (state.contains(class_2741.field_12548)) state = state.method_11657(class_2741.field_12548, false);
            method_9590(state);
        }

        @Override
        public class_2680 method_9605(class_1750 ctx) {
            class_2680 state = method_9564();
            class_2350 facing = ctx.method_8042().method_10153();
            if (state.contains(class_2741.field_12481)) return state.method_11657(class_2741.field_12481, facing);
            // A barrel here faces away from the player's horizontal facing only, while Minecraft's
            // barrel uses the full look direction, so it can face up or down there.
            if (state.contains(class_2741.field_12525)) return state.method_11657(class_2741.field_12525, facing);
            if (state.contains(class_2741.field_12545)) {
                class_2350 side = ctx.method_8038().method_10153();
                return state.method_11657(class_2741.field_12545, side == class_2350.field_11036 ? class_2350.field_11033 : side);
            }
            return state;
        }

        @Override
        public class_2586 method_10123(class_2338 pos, class_2680 state) {
            for (class_2591<?> type : class_2591.VANILLA) if (type.supports(state)) return type.instantiate(pos, state);
            return null;
        }
    }
}
