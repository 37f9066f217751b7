// Stand-in for Minecraft's SingleStackRecipeInput (class_9696): one stack, e.g. a furnace input.
package net.minecraft;

public record class_9696(class_1799 item) implements class_1860.RecipeInput {
    @Override
    public class_1799 getStackInSlot(int slot) {
        if (slot != 0) throw new IllegalArgumentException("No item for index " + slot);
        return item;
    }

    @Override public int size() { return 1; }
}
