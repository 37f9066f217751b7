// Stand-in for Minecraft's Inventory (class_1263).
package net.minecraft;

public interface class_1263 {
    int method_5439();

    default boolean method_5442() {
        for (int i = 0; i < method_5439(); i++) if (!method_5438(i).method_7960()) return false;
        return true;
    }

    class_1799 method_5438(int slot);

    class_1799 method_5434(int slot, int amount);

    class_1799 method_5441(int slot);

    void method_5447(int slot, class_1799 stack);

    void method_5431();

    boolean method_5443(class_1657 player);

    default int method_5444() { return 99; }

    // clear (from Clearable)
    default void method_5448() {
        for (int i = 0; i < method_5439(); i++) method_5447(i, class_1799.field_8037);
    }

    // canPlayerUse(BlockEntity, PlayerEntity): the block entity is still the one in its world
    static boolean method_49105(class_2586 blockEntity, class_1657 player) {
        // Unlike Minecraft, this does not check the player's distance from the block.
        class_1937 world = blockEntity.method_10997();
        return world != null && !blockEntity.method_11015() && world.method_8321(blockEntity.method_11016()) == blockEntity;
    }
}
