// Stand-in for Minecraft's ScreenHandlerType (class_3917): a screen kind with its slot grid size.
package net.minecraft;

public class class_3917<T extends class_1703> {
    public static final class_3917<class_1703> field_18666 = new class_3917<>(9, 4);
    public static final class_3917<class_1703> field_18667 = new class_3917<>(9, 5);
    public static final class_3917<class_1703> field_17327 = new class_3917<>(9, 6);
    public static final class_3917<class_1703> ANVIL = new class_3917<>(3, 1);
    public final int width;
    public final int height;

    // A mod's own type: its factory would build the client's copy, and no client exists.
    public class_3917(Factory<T> factory, class_7701.FeatureSet requiredFeatures) {
        this(0, 0);
    }

    private class_3917(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @FunctionalInterface
    public interface Factory<T extends class_1703> {
        T create(int syncId, class_1661 playerInventory);
    }
}
