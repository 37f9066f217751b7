// Stand-in for Minecraft's SmeltingRecipe (class_3861): one ingredient smelts into a result.
package net.minecraft;

/**
 * Keeps no group, category, experience or cooking time, which Minecraft's SmeltingRecipe carries.
 */
public final class class_3861 implements class_1860<class_9696> {
    private final class_1860.Ingredient ingredient;
    private final class_1799 result;

    public class_3861(class_1860.Ingredient ingredient, class_1799 result) {
        this.ingredient = ingredient;
        this.result = result;
    }

    @Override
    public class_3956<?> getType() { return class_3956.field_17546; }

    @Override
    public boolean method_8115(class_9696 input, class_1937 world) { return ingredient.test(input.item()); }

    @Override
    public class_1799 method_8116(class_9696 input, class_7871.class_7872 lookup) { return method_59998(input, lookup); }

    public class_1799 method_59998(class_9696 input, class_7871.class_7872 lookup) { return result.method_7972(); }
}
