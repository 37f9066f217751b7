// Stand-in for Minecraft's Items (class_1802): the vanilla items the mod uses, registered under their vanilla ids.
package net.minecraft;

import java.util.function.Function;

public final class class_1802 {
    public static final class_1792 field_8162 = register("air");
    /**
     * The buckets here are plain items: using them neither picks up nor places fluid, unlike
     * Minecraft's bucket items.
     */
    public static final class_1792 field_8550 = register("bucket", new class_1792.class_1793().method_7889(16));
    /**
     * The apple has no food component here, so it cannot be eaten as in Minecraft.
     */
    public static final class_1792 field_8279 = register("apple");
    public static final class_1792 field_8107 = register("arrow");
    public static final class_1792 field_8077 = register("barrier");
    public static final class_1792 field_8226 = register("black_dye", st -> new class_1769(class_1767.field_7963, st));
    /**
     * The glass panes and other block items such as crafting_table, cobblestone, dirt, dropper,
     * tnt and the concretes are plain items here, so using them on a block passes instead of
     * placing it; only the items made with a block item place one.
     */
    public static final class_1792 field_8157 = register("black_stained_glass_pane");
    public static final class_1792 field_16306 = register("blast_furnace");
    public static final class_1792 field_8183 = register("blaze_powder");
    public static final class_1792 field_8345 = register("blue_dye", st -> new class_1769(class_1767.field_7966, st));
    public static final class_1792 field_8747 = register("blue_stained_glass_pane");
    public static final class_1792 field_8099 = register("brown_dye", st -> new class_1769(class_1767.field_7957, st));
    public static final class_1792 field_8501 = register("brown_stained_glass_pane");
    public static final class_1792 field_8665 = register("charcoal");
    public static final class_1792 field_8106 = register("chest", st -> new class_1747(class_2246.field_10034, st));
    public static final class_1792 field_8557 = register("clock");
    public static final class_1792 field_8713 = register("coal");
    public static final class_1792 field_20412 = register("cobblestone");
    public static final class_1792 field_8857 = register("comparator");
    public static final class_1792 field_8251 = register("compass");
    public static final class_1792 field_27022 = register("copper_ingot");
    public static final class_1792 field_8465 = register("crafting_table");
    public static final class_1792 field_8632 = register("cyan_dye", st -> new class_1769(class_1767.field_7955, st));
    public static final class_1792 field_8085 = register("cyan_stained_glass_pane");
    public static final class_1792 field_8477 = register("diamond");
    public static final class_1792 field_8831 = register("dirt");
    public static final class_1792 field_8878 = register("dropper");
    public static final class_1792 field_8687 = register("emerald");
    public static final class_1792 field_8466 = register("ender_chest", st -> new class_1747(class_2246.field_10443, st));
    public static final class_1792 field_8449 = register("ender_eye");
    /**
     * Using the ender pearl or ender eye passes here, while Minecraft throws them.
     */
    public static final class_1792 field_8634 = register("ender_pearl", new class_1792.class_1793().method_7889(16));
    /**
     * The fire charge lights nothing when used on a block here, unlike Minecraft.
     */
    public static final class_1792 field_8814 = register("fire_charge");
    public static final class_1792 field_8732 = register("furnace", st -> new class_1747(class_2246.field_10181, st));
    public static final class_1792 field_8695 = register("gold_ingot");
    public static final class_1792 field_8397 = register("gold_nugget");
    public static final class_1792 field_8298 = register("gray_dye", st -> new class_1769(class_1767.field_7944, st));
    public static final class_1792 field_8871 = register("gray_stained_glass_pane");
    public static final class_1792 field_8408 = register("green_dye", st -> new class_1769(class_1767.field_7942, st));
    public static final class_1792 field_8656 = register("green_stained_glass_pane");
    public static final class_1792 field_8054 = register("gunpowder");
    public static final class_1792 field_8239 = register("hopper", st -> new class_1747(class_2246.field_10312, st));
    /**
     * This minecart cannot be placed on rails here, unlike Minecraft's minecart item.
     */
    public static final class_1792 field_8836 = register("hopper_minecart", new class_1792.class_1793().method_7889(1));
    public static final class_1792 field_8620 = register("iron_ingot");
    public static final class_1792 field_8759 = register("lapis_lazuli");
    public static final class_1792 field_8187 = register("lava_bucket", new class_1792.class_1793().method_7889(1).recipeRemainder(field_8550));
    public static final class_1792 field_8273 = register("light_blue_dye", st -> new class_1769(class_1767.field_7951, st));
    public static final class_1792 field_8196 = register("light_blue_stained_glass_pane");
    public static final class_1792 field_8851 = register("light_gray_dye", st -> new class_1769(class_1767.field_7967, st));
    public static final class_1792 field_8240 = register("light_gray_stained_glass_pane");
    public static final class_1792 field_8839 = register("lime_concrete");
    public static final class_1792 field_8131 = register("lime_dye", st -> new class_1769(class_1767.field_7961, st));
    public static final class_1792 field_8581 = register("lime_stained_glass_pane");
    public static final class_1792 field_8669 = register("magenta_dye", st -> new class_1769(class_1767.field_7958, st));
    public static final class_1792 field_8448 = register("name_tag");
    public static final class_1792 field_8137 = register("nether_star");
    public static final class_1792 field_8583 = register("oak_log");
    public static final class_1792 field_8118 = register("oak_planks");
    public static final class_1792 field_50139 = register("ominous_trial_key");
    public static final class_1792 field_8771 = register("orange_concrete");
    public static final class_1792 field_8492 = register("orange_dye", st -> new class_1769(class_1767.field_7946, st));
    public static final class_1792 field_8761 = register("orange_stained_glass_pane");
    public static final class_1792 field_8407 = register("paper");
    public static final class_1792 field_8330 = register("pink_dye", st -> new class_1769(class_1767.field_7954, st));
    public static final class_1792 field_8575 = register("player_head");
    public static final class_1792 field_8296 = register("purple_dye", st -> new class_1769(class_1767.field_7945, st));
    public static final class_1792 field_33402 = register("raw_gold");
    public static final class_1792 field_33400 = register("raw_iron");
    public static final class_1792 field_8197 = register("red_concrete");
    public static final class_1792 field_8264 = register("red_dye", st -> new class_1769(class_1767.field_7964, st));
    public static final class_1792 field_8879 = register("red_stained_glass_pane");
    public static final class_1792 field_8725 = register("redstone");
    public static final class_1792 field_8305 = register("sea_lantern");
    public static final class_1792 field_8236 = register("spectral_arrow");
    public static final class_1792 field_8600 = register("stick");
    public static final class_1792 field_20391 = register("stone", st -> new class_1747(class_2246.field_10340, st));
    public static final class_1792 field_27019 = register("tinted_glass");
    public static final class_1792 field_8626 = register("tnt");
    public static final class_1792 field_47315 = register("trial_key");
    public static final class_1792 field_8705 = register("water_bucket", new class_1792.class_1793().method_7889(1).recipeRemainder(field_8550));
    public static final class_1792 field_8341 = register("white_concrete");
    public static final class_1792 field_8446 = register("white_dye", st -> new class_1769(class_1767.field_7952, st));
    /**
     * The writable book opens no editing screen when used here, unlike Minecraft.
     */
    public static final class_1792 field_8674 = register("writable_book", new class_1792.class_1793().method_7889(1));
    public static final class_1792 field_8360 = register("written_book", new class_1792.class_1793().method_7889(16));
    public static final class_1792 field_8192 = register("yellow_dye", st -> new class_1769(class_1767.field_7947, st));
    public static final class_1792 field_8703 = register("yellow_stained_glass_pane");

    private class_1802() {
    }

    private static class_1792 register(String id) {
        return register(id, class_1792::new);
    }

    private static class_1792 register(String id, Function<class_1792.class_1793, class_1792> factory) {
        return register(id, factory, new class_1792.class_1793());
    }

    private static class_1792 register(String id, class_1792.class_1793 settings) {
        return register(id, class_1792::new, settings);
    }

    private static class_1792 register(String id, Function<class_1792.class_1793, class_1792> factory, class_1792.class_1793 settings) {
        class_5321<class_1792> key = class_5321.method_29179(class_7924.field_41197, class_2960.method_60656(id));
        return class_2378.method_39197(class_7923.field_41178, key, factory.apply(settings.method_63686(key)));
    }
}
