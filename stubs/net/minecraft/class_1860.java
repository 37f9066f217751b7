// Stand-in for Minecraft's Recipe (class_1860), with its input and ingredient types.
package net.minecraft;

import java.util.List;
import java.util.function.Predicate;

public interface class_1860<T extends class_1860.RecipeInput> {
    boolean method_8115(T input, class_1937 world);

    class_1799 method_8116(T input, class_7871.class_7872 lookup);

    class_3956<?> getType();

    // Stand-in for Minecraft's RecipeInput: the stacks a recipe is matched against.
    interface RecipeInput {
        class_1799 getStackInSlot(int slot);

        int size();
    }

    // Stand-in for Minecraft's Ingredient: accepts stacks of any of its items (no tags).
    record Ingredient(List<class_1792> items) implements Predicate<class_1799> {
        @Override
        public boolean test(class_1799 stack) {
            return !stack.method_7960() && items.contains(stack.method_7909());
        }
    }

    // Stand-in for Minecraft's IngredientPlacement: the ingredients a recipe needs, in order.
    record IngredientPlacement(List<Ingredient> ingredients) {
        public List<Ingredient> getIngredients() { return ingredients; }
    }
}
