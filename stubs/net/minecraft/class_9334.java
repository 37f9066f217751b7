// Stand-in for Minecraft's DataComponentTypes (class_9334): the vanilla components the mod uses.
package net.minecraft;

import com.mojang.serialization.Codec;

public final class class_9334 {
    /**
     * Written book content and custom model data get no codec here, so they are not saved;
     * Minecraft gives both codecs and saves them.
     */
    public static final class_9331<class_9302> field_49606 = register("written_book_content", null);
    public static final class_9331<class_11580<class_2591<?>>> field_49611 = register("block_entity_data", class_11580.CODEC);
    public static final class_9331<class_2561> field_49631 = register("custom_name", class_2561.CODEC);
    public static final class_9331<class_9290> field_49632 = register("lore", class_9290.CODEC);
    public static final class_9331<class_9304> field_49633 = register("enchantments", class_9304.CODEC);
    public static final class_9331<class_9280> field_49637 = register("custom_model_data", null);
    public static final class_9331<Boolean> field_49641 = register("enchantment_glint_override", Codec.BOOL);
    public static final class_9331<class_2561> field_50239 = register("item_name", class_2561.CODEC);

    private class_9334() {
    }

    private static <T> class_9331<T> register(String id, Codec<T> codec) {
        return class_2378.method_10230(class_7923.field_49658, class_2960.method_60656(id), class_9331.<T>method_57873().method_57881(codec).method_57880());
    }
}
