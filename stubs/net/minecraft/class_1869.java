// Stand-in for Minecraft's ShapedRecipe (class_1869): a pattern (trimmed) of optional ingredients, row-major; also matches mirrored.
package net.minecraft;

import java.util.List;
import java.util.Optional;

public final class class_1869 implements class_3955 {
    private final int width;
    private final int height;
    private final List<Optional<class_1860.Ingredient>> ingredients;
    private final class_1799 result;

    public class_1869(int width, int height, List<Optional<class_1860.Ingredient>> ingredients, class_1799 result) {
        this.width = width;
        this.height = height;
        this.ingredients = ingredients;
        this.result = result;
    }

    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public List<Optional<class_1860.Ingredient>> getIngredients() { return ingredients; }

    @Override
    public class_1860.IngredientPlacement getIngredientPlacement() {
        return new class_1860.IngredientPlacement(ingredients.stream().flatMap(Optional::stream).toList());
    }

    @Override
    public boolean method_8115(class_9694 input, class_1937 world) {
        return input.getWidth() == width && input.getHeight() == height && (matches(input, false) || matches(input, true));
    }

    private boolean matches(class_9694 input, boolean mirrored) {
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                Optional<class_1860.Ingredient> ingredient = ingredients.get((mirrored ? width - 1 - col : col) + row * width);
                class_1799 stack = input.getStackInSlot(col, row);
                if (ingredient.isPresent() ? !ingredient.get().test(stack) : !stack.method_7960()) return false;
            }
        }
        return true;
    }

    @Override
    public class_1799 method_8116(class_9694 input, class_7871.class_7872 lookup) { return result.method_7972(); }
}
