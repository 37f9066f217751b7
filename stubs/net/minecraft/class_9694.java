// Stand-in for Minecraft's CraftingRecipeInput (class_9694): a crafting grid trimmed to its occupied rows and columns.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_9694 implements class_1860.RecipeInput {
    private final int width;
    private final int height;
    private final List<class_1799> stacks;

    private class_9694(int width, int height, List<class_1799> stacks) {
        this.width = width;
        this.height = height;
        this.stacks = stacks;
    }

    public record Positioned(class_9694 input, int left, int top) {
    }

    public static Positioned createPositioned(int width, int height, List<class_1799> stacks) {
        int left = width, right = -1, top = height, bottom = -1;
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                if (stacks.get(col + row * width).method_7960()) continue;
                left = Math.min(left, col);
                right = Math.max(right, col);
                top = Math.min(top, row);
                bottom = Math.max(bottom, row);
            }
        }
        if (right < 0) return new Positioned(new class_9694(0, 0, List.of()), 0, 0);
        List<class_1799> trimmed = new ArrayList<>();
        for (int row = top; row <= bottom; row++) {
            for (int col = left; col <= right; col++) trimmed.add(stacks.get(col + row * width));
        }
        return new Positioned(new class_9694(right - left + 1, bottom - top + 1, trimmed), left, top);
    }

    @Override public class_1799 getStackInSlot(int slot) { return stacks.get(slot); }
    public class_1799 getStackInSlot(int x, int y) { return stacks.get(x + y * width); }
    @Override public int size() { return stacks.size(); }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
}
