// Stand-in for the vanilla chest, barrel, hopper and furnace block entities: 27/27/5/3 slots, no behaviour of their own.
package net.minecraft;

public class VanillaContainerBlockEntity extends class_2586 implements class_1263 {
    private final class_2371<class_1799> stacks;

    public VanillaContainerBlockEntity(class_2591<?> type, class_2338 pos, class_2680 state) {
        super(type, pos, state);
        // Every type other than hopper and furnace gets 27 slots; no other vanilla container size
        // is modelled.
        int size = type == class_2591.HOPPER ? 5 : type == class_2591.FURNACE ? 3 : 27;
        stacks = class_2371.method_10213(size, class_1799.field_8037);
    }

    public int method_5439() { return stacks.size(); }

    public class_1799 method_5438(int slot) { return slot >= 0 && slot < stacks.size() ? stacks.get(slot) : class_1799.field_8037; }

    public class_1799 method_5434(int slot, int amount) {
        class_1799 result = class_1262.method_5430(stacks, slot, amount);
        if (!result.method_7960()) method_5431();
        return result;
    }

    public class_1799 method_5441(int slot) { return class_1262.method_5428(stacks, slot); }

    public void method_5447(int slot, class_1799 stack) {
        stacks.set(slot, stack);
        if (stack.method_7947() > method_5444()) stack.method_7939(method_5444());
        method_5431();
    }

    public boolean method_5443(class_1657 player) { return class_1263.method_49105(this, player); }

    @Override
    protected void method_11007(class_11372 view) { class_1262.writeData(view, stacks); }

    @Override
    protected void method_11014(class_11368 view) { class_1262.readData(view, stacks); }
}
