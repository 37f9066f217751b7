// Stand-in for Minecraft's BlockEntityType (class_2591): a factory plus the blocks it serves.
package net.minecraft;

import java.util.List;
import java.util.Set;

public final class class_2591<T extends class_2586> {
    /**
     * These four types all build one shared container class here, whereas in Minecraft each has
     * its own block entity class.
     */
    public static final class_2591<VanillaContainerBlockEntity> CHEST = vanilla("chest", class_2246.field_10034);
    public static final class_2591<VanillaContainerBlockEntity> BARREL = vanilla("barrel", class_2246.field_16328);
    public static final class_2591<VanillaContainerBlockEntity> HOPPER = vanilla("hopper", class_2246.field_10312);
    public static final class_2591<VanillaContainerBlockEntity> FURNACE = vanilla("furnace", class_2246.field_10181);
    static final List<class_2591<?>> VANILLA = List.of(CHEST, BARREL, HOPPER, FURNACE);

    private BlockEntityFactory<? extends T> factory;
    private final Set<class_2248> blocks;

    public class_2591(BlockEntityFactory<? extends T> factory, Set<class_2248> blocks) {
        this.factory = factory;
        this.blocks = Set.copyOf(blocks);
    }

    public T instantiate(class_2338 pos, class_2680 state) { return factory.create(pos, state); }

    public boolean supports(class_2680 state) { return blocks.contains(state.method_26204()); }

    public Set<class_2248> getBlocks() { return blocks; }

    @Override
    public String toString() {
        class_2960 id = class_7923.field_41181.method_10221(this);
        return "BlockEntityType{" + id + "}";
    }

    private static class_2591<VanillaContainerBlockEntity> vanilla(String id, class_2248 block) {
        class_2591<VanillaContainerBlockEntity> type = new class_2591<>(null, Set.of(block));
        type.factory = (pos, state) -> new VanillaContainerBlockEntity(type, pos, state);
        return class_2378.method_10230(class_7923.field_41181, class_2960.method_60656(id), type);
    }

    @FunctionalInterface
    public interface BlockEntityFactory<T extends class_2586> {
        T create(class_2338 pos, class_2680 state);
    }
}
