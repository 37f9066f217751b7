// Stand-in for Minecraft's ItemScatterer (class_1264): spilled stacks go to the world's dropped stacks.
package net.minecraft;

public final class class_1264 {
    private class_1264() {}

    public static void method_5451(class_1937 world, class_2338 pos, class_1263 inventory) {
        for (int i = 0; i < inventory.method_5439(); i++) {
            class_1799 stack = inventory.method_5438(i);
            if (stack.method_7960()) continue;
            // Each stack drops whole, while Minecraft splits it into random smaller item entities.
            class_2248.method_9577(world, pos, stack.method_7972());
            stack.method_7939(0);
        }
    }
}
