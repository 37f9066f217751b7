// Stand-in for Minecraft's CraftingResultSlot (class_1734): taking the result uses up the grid and leaves remainders.
package net.minecraft;

import java.util.List;

public class class_1734 extends class_1735 {
    private final class_8566 input;

    /**
     * The player argument is not kept here, while Minecraft's crafting result slot stores it for
     * its crafting callbacks.
     */
    public class_1734(class_1657 player, class_8566 input, class_1263 inventory, int index, int x, int y) {
        super(inventory, index, x, y);
        this.input = input;
    }

    @Override public boolean canInsert(class_1799 stack) { return false; }
    @Override public boolean canTakePartial(class_1657 player) { return false; }

    // One of each ingredient goes; a remainder (e.g. an empty bucket) takes its place, joins it, or goes to the player.
    @Override
    public void method_7667(class_1657 player, class_1799 stack) {
        // Unlike Minecraft, no crafted-item callbacks, statistics or recipe unlocks run before the
        // grid is used up.
        class_9694.Positioned positioned = input.createPositionedRecipeInput();
        class_9694 recipeInput = positioned.input();
        List<class_1799> remainders = remainders(recipeInput, player.getWorld());
        for (int row = 0; row < recipeInput.getHeight(); row++) {
            for (int col = 0; col < recipeInput.getWidth(); col++) {
                int slot = col + positioned.left() + (row + positioned.top()) * input.getWidth();
                class_1799 current = input.method_5438(slot);
                class_1799 remainder = remainders.get(col + row * recipeInput.getWidth());
                if (!current.method_7960()) {
                    input.method_5434(slot, 1);
                    current = input.method_5438(slot);
                }
                if (remainder.method_7960()) continue;
                if (current.method_7960()) {
                    input.method_5447(slot, remainder);
                } else if (class_1799.method_31577(current, remainder)) {
                    remainder.method_7933(current.method_7947());
                    input.method_5447(slot, remainder);
                } else if (!player.method_31548().method_7394(remainder)) {
                    player.method_7328(remainder, false);
                }
            }
        }
    }

    private static List<class_1799> remainders(class_9694 input, class_1937 world) {
        if (world != null && world.method_8503() != null) {
            var match = world.method_8503().method_3772().method_8132(class_3956.field_17545, input, world);
            if (match.isPresent()) return match.get().comp_1933().getRecipeRemainders(input);
        }
        return class_2371.method_10213(input.size(), class_1799.field_8037);
    }
}
