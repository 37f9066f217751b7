// Stand-in for Fabric Transfer API's ItemVariant: an item with its components, no count.
package net.fabricmc.fabric.api.transfer.v1.item;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1935;

public final class ItemVariant {
    private static final ItemVariant BLANK = new ItemVariant(class_1799.field_8037);

    private final class_1799 template;

    private ItemVariant(class_1799 template) {
        this.template = template;
    }

    public static ItemVariant blank() {
        return BLANK;
    }

    public static ItemVariant of(class_1799 stack) {
        return stack.method_7960() ? BLANK : new ItemVariant(stack.method_46651(1));
    }

    public static ItemVariant of(class_1935 item) {
        return of(new class_1799(item));
    }

    public boolean isBlank() {
        return template.method_7960();
    }

    public class_1792 getItem() {
        return template.method_7909();
    }

    public boolean matches(class_1799 stack) {
        return isBlank() ? stack.method_7960() : class_1799.method_31577(template, stack);
    }

    public class_1799 toStack(int count) {
        return isBlank() || count <= 0 ? class_1799.field_8037 : template.method_46651(count);
    }

    @Override
    public boolean equals(Object o) {
        return o == this || o instanceof ItemVariant other && (isBlank() ? other.isBlank() : !other.isBlank() && class_1799.method_31577(template, other.template));
    }

    @Override
    public int hashCode() {
        // Only the item is hashed, so variants differing in components collide; Fabric API hashes
        // the components too.
        return isBlank() ? 0 : template.method_7909().hashCode();
    }

    @Override
    public String toString() {
        return isBlank() ? "ItemVariant{blank}" : "ItemVariant{" + template.method_7909() + "}";
    }
}
