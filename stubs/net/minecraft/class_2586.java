// Stand-in for Minecraft's BlockEntity (class_2586): type, position, world, cached state and NBT through Read/WriteView.
package net.minecraft;

public abstract class class_2586 {
    private final class_2591<?> type;
    protected final class_2338 field_11867;
    protected class_1937 field_11863;
    private class_2680 cachedState;
    protected boolean removed;

    public class_2586(class_2591<?> type, class_2338 pos, class_2680 state) {
        this.type = type;
        this.field_11867 = pos.method_10062();
        this.cachedState = state;
    }

    public class_1937 method_10997() { return field_11863; }

    public void setWorld(class_1937 world) { this.field_11863 = world; }

    public class_2338 method_11016() { return field_11867; }

    public class_2680 method_11010() { return cachedState; }

    public void setCachedState(class_2680 state) { this.cachedState = state; }

    public class_2591<?> method_11017() { return type; }

    public boolean method_11015() { return removed; }

    public void method_11012() { removed = true; }

    /**
     * This does nothing here, whereas Minecraft marks the chunk for saving and updates
     * neighbouring comparators when a world is set.
     */
    public void method_5431() {}

    // writeData / readData
    protected void method_11007(class_11372 view) {}

    protected void method_11014(class_11368 view) {}

    public final void read(class_11368 view) { method_11014(view); }

    /** The block entity's data alone. */
    public class_2487 createNbt() {
        class_2487 nbt = new class_2487();
        method_11007(new class_11372(nbt));
        return nbt;
    }

    // createNbtWithIdentifyingData: data plus id and position
    public class_2487 method_38242(class_7871.class_7872 registries) {
        class_2487 nbt = createNbt();
        class_2960 id = class_7923.field_41181.method_10221(type);
        // A type with no registered id is skipped silently here, whereas Minecraft throws when
        // writing the id.
        if (id != null) nbt.method_10582("id", id.toString());
        nbt.method_10569("x", field_11867.method_10263());
        nbt.method_10569("y", field_11867.method_10264());
        nbt.method_10569("z", field_11867.method_10260());
        return nbt;
    }

    /** Called when the block is replaced by another one: an inventory spills its contents. */
    public void onBlockReplaced(class_2338 pos, class_2680 oldState) {
        if (this instanceof class_1263 inventory && field_11863 != null) class_1264.method_5451(field_11863, pos, inventory);
    }
}
