// Stand-in for Minecraft's RecipeInputInventory (class_8566): a width x height grid read as a crafting input.
package net.minecraft;

import java.util.List;

public interface class_8566 extends class_1263 {
    int getWidth();

    int getHeight();

    List<class_1799> getHeldStacks();

    default class_9694 method_59961() { return createPositionedRecipeInput().input(); }

    default class_9694.Positioned createPositionedRecipeInput() {
        return class_9694.createPositioned(getWidth(), getHeight(), getHeldStacks());
    }
}
