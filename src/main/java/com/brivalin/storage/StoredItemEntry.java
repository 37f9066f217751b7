package com.brivalin.storage;

import net.minecraft.class_1799;

/**
 * A stored item entry: one unique "type" (item + all components) + total count.
 */
public class StoredItemEntry {

    private final class_1799 template;
    private long count;

    public StoredItemEntry(class_1799 template, long count) {
        // Stored as a count-1 copy, so later changes to the caller's stack do not alter the
        // template.
        this.template = template.method_46651(1);
        this.count = count;
    }

    public class_1799 getTemplate() { return template; }

    public long getCount() { return count; }

    public void setCount(long count) { this.count = count; }

    public void grow(long amount) { this.count += amount; }

    /**
     * Clamped at 0, so over-shrinking never goes negative; removing a zero-count entry is left to
     * callers.
     */
    public void shrink(long amount) { this.count = Math.max(0, this.count - amount); }

    /** Checks if the given stack represents the same item + components as this entry. */
    public boolean matches(class_1799 stack) {
        // Compares item and components and ignores count, so a stack of any size matches its
        // entry.
        return class_1799.method_31577(this.template, stack);
    }

    /** Computes the index key from the stack's item and components. */
    public static int itemKey(class_1799 stack) {
        // Hash-based key; distinct stacks may collide, so matches should confirm an index hit.
        return class_1799.method_57355(stack);
    }
}
