// Stand-in for Polymer's PolymerItemUtils: the copy of a stack that a client is sent.
package eu.pb4.polymer.core.api.item;

import java.util.Objects;
import net.minecraft.class_1799;
import net.minecraft.class_9334;
import xyz.nucleoid.packettweaker.PacketContext;

public final class PolymerItemUtils {
    private PolymerItemUtils() {
    }

    // The vanilla item with the stack's name and lore, then the item's own edits; other stacks go as they are.
    public static class_1799 getPolymerItemStack(class_1799 stack, PacketContext context) {
        if (!(stack.method_7909() instanceof PolymerItem item)) return stack;
        class_1799 out = new class_1799(item.getPolymerItem(stack, context), stack.method_7947());
        out.method_57379(class_9334.field_50239, Objects.requireNonNullElse(stack.method_58694(class_9334.field_50239), stack.method_7909().getName()));
        out.method_57379(class_9334.field_49631, stack.method_58694(class_9334.field_49631));
        out.method_57379(class_9334.field_49632, stack.method_58694(class_9334.field_49632));
        item.modifyBasePolymerItemStack(out, stack, context);
        return out;
    }
}
