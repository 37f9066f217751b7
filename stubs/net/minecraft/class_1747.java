// Stand-in for Minecraft's BlockItem (class_1747): places its block, restores BLOCK_ENTITY_DATA, uses up one item.
package net.minecraft;

public class class_1747 extends class_1792 {
    private final class_2248 block;

    public class_1747(class_2248 block, class_1792.class_1793 settings) {
        super(settings);
        this.block = block;
        class_2248.BLOCK_ITEMS.put(block, this);
    }

    public class_2248 getBlock() { return block; }

    @Override
    public class_1269 method_7884(class_1838 context) {
        return place(new class_1750(context));
    }

    public class_1269 place(class_1750 ctx) {
        class_1937 world = ctx.method_8045();
        class_2338 pos = ctx.method_8037();
        if (!ctx.canPlace()) return class_1269.field_5814;
        class_2680 state = block.method_9605(ctx);
        // Only air at the target is checked here; Minecraft also checks that the state can stand
        // there and that no entity is in the way, and plays the placing sound.
        if (state == null || !world.method_8652(pos, state, 11)) return class_1269.field_5814;
        class_1799 stack = ctx.method_8041();
        class_11580<class_2591<?>> data = stack.method_58694(class_9334.field_49611);
        class_2586 be = world.method_8321(pos);
        if (data != null && be != null && data.getType() == be.method_11017()) {
            be.read(new class_11368(data.method_72539()));
            be.method_5431();
        }
        class_1657 player = ctx.method_8036();
        block.method_9567(world, pos, world.method_8320(pos), player, stack);
        if (player == null || !player.method_68878()) stack.method_7934(1);
        return class_1269.field_5812;
    }
}
