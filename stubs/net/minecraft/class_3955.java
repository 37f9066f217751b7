// Stand-in for Minecraft's CraftingRecipe (class_3955), with the shapeless kind (shaped: class_1869).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/**
 * Minecraft's CraftingRecipe also reports a crafting category, and its ShapelessRecipe a group and
 * category; neither exists here.
 */
public interface class_3955 extends class_1860<class_9694> {
    @Override
    default class_3956<?> getType() { return class_3956.field_17545; }

    class_1860.IngredientPlacement getIngredientPlacement();

    // What stays in each grid slot after a craft: the item's recipe remainder (e.g. a bucket), else nothing.
    default List<class_1799> getRecipeRemainders(class_9694 input) {
        List<class_1799> remainders = new ArrayList<>();
        for (int i = 0; i < input.size(); i++) {
            class_1799 stack = input.getStackInSlot(i);
            remainders.add(stack.method_7960() ? class_1799.field_8037 : stack.method_7909().method_7858());
        }
        return remainders;
    }

    // Ingredients in any order and place.
    final class ShapelessRecipe implements class_3955 {
        private final List<class_1860.Ingredient> ingredients;
        private final class_1799 result;

        public ShapelessRecipe(List<class_1860.Ingredient> ingredients, class_1799 result) {
            this.ingredients = ingredients;
            this.result = result;
        }

        @Override
        public class_1860.IngredientPlacement getIngredientPlacement() { return new class_1860.IngredientPlacement(ingredients); }

        @Override
        public boolean method_8115(class_9694 input, class_1937 world) {
            List<class_1799> stacks = new ArrayList<>();
            for (int i = 0; i < input.size(); i++) if (!input.getStackInSlot(i).method_7960()) stacks.add(input.getStackInSlot(i));
            return stacks.size() == ingredients.size() && assign(stacks, 0, new boolean[ingredients.size()]);
        }

        private boolean assign(List<class_1799> stacks, int index, boolean[] used) {
            if (index == stacks.size()) return true;
            for (int i = 0; i < ingredients.size(); i++) {
                if (used[i] || !ingredients.get(i).test(stacks.get(index))) continue;
                used[i] = true;
                if (assign(stacks, index + 1, used)) return true;
                used[i] = false;
            }
            return false;
        }

        @Override
        public class_1799 method_8116(class_9694 input, class_7871.class_7872 lookup) { return result.method_7972(); }
    }
}
