/*
 * Creates and registers every item of the mod in static field initializers, so all registration
 * happens when the class is first initialized. register itself only logs; calling it is what
 * forces that initialization. Each field goes through registerItem, which builds the settings with
 * the item's registry key before handing them to the factory.
 */
package com.brivalin.item;

import com.brivalin.BrivaLinMod;
import com.brivalin.block.ModBlocks;
import com.brivalin.storage.MetalChestTier;

import java.util.function.Function;

import net.minecraft.class_1792;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_5321;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.minecraft.class_9334;

public class ModItems {

    public static final class_1792 DIGITAL_CHEST = registerItem("digital_chest",
            BrivaLinBlockItem::new);

    public static final class_1792 IRON_CHEST = registerItem("iron_chest",
            settings -> new MetalChestBlockItem(ModBlocks.IRON_CHEST, settings, MetalChestTier.IRON));
    public static final class_1792 GOLD_CHEST = registerItem("gold_chest",
            settings -> new MetalChestBlockItem(ModBlocks.GOLD_CHEST, settings, MetalChestTier.GOLD));
    public static final class_1792 DIAMOND_CHEST = registerItem("diamond_chest",
            settings -> new MetalChestBlockItem(ModBlocks.DIAMOND_CHEST, settings, MetalChestTier.DIAMOND));

    public static final class_1792 DIGITAL_KEY = registerItem("digital_key",
            DigitalKeyItem::new);
    public static final class_1792 QUANTUM_KEY = registerItem("quantum_key",
            QuantumKeyItem::new);

    public static final class_1792 QUANTUM_HOPPER = registerItem("quantum_hopper",
            QuantumHopperBlockItem::new);

    public static final class_1792 QUANTUM_FURNACE = registerItem("quantum_furnace",
            QuantumFurnaceBlockItem::new);

    /**
     * The guide book stacks to one and carries its written contents as a default component built
     * by bookContent.
     */
    public static final class_1792 GUIDE_BOOK = registerItem("digital_chest_guide",
            settings -> new BrivaLinGuideBookItem(
                    settings.method_7889(1)
                            .method_57349(class_9334.field_49606, BrivaLinGuideBookItem.bookContent())));

    /**
     * The key is attached to the settings first because the factory constructs the item from them.
     * The same id then names the registry entry, so "quantum_key" becomes brivalin:quantum_key for
     * both.
     */
    private static class_1792 registerItem(String name, Function<class_1792.class_1793, class_1792> factory) {
        class_2960 id = class_2960.method_60655("brivalin", name);
        class_1792 item = factory.apply(new class_1792.class_1793()
                .method_63686(class_5321.method_29179(class_7924.field_41197, id)));
        return class_2378.method_10230(class_7923.field_41178, id, item);
    }

    /**
     * Calling this static method runs the class's static initializers, which perform the actual
     * registration.
     */
    public static void register() {
        BrivaLinMod.LOGGER.info("Registered items.");
    }
}
